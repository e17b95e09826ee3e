package happy.model;

/**
 * A login server from baseconfig.xml: Info/ID, Name, IP, IP2, Port.
 */
public class ServerInfo {
    public int id;
    public String name;
    public String host;
    public String host2;
    public int port;

    @Override
    public String toString() {
        return id + "," + name + "," + host + "," + host2 + ":" + port;
    }
}
