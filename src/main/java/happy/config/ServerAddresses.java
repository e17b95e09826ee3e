/*
 * Holds a fixed array of four server address strings.
 */
package happy.config;

public class ServerAddresses {

    public static final String[] servers = {"203.0.113.1", "203.0.113.2",
            "203.0.113.3", "203.0.113.4"};

}
