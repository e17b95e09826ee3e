/*
 * Stand-in for the app's servers (not part of the app): the HTTP API and config files (port 80),
 * the same over HTTPS (443, key in -Dhappy.server.keystore, default stubs/server/test.p12), the
 * login server (7526 and 7531), the room server (7530) and the private-message server (6000),
 * all in one program. Data lives under -Dhappy.server.data (default target/server-data); the
 * address it gives out for its sockets is -Dhappy.server.host (default 127.0.0.1).
 * Tests start it with Main.start(dir) and end it with stop().
 */
package happyserver;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class Main {
    public static final int HTTP_PORT = 80, HTTPS_PORT = 443, LOGIN_PORT = 7526, LOGIN_TEST_PORT = 7531,
            ROOM_PORT = 7530, OFFLINE_PORT = 6000;

    public final Data data;
    final String host = System.getProperty("happy.server.host", "127.0.0.1");
    final int loginPort = LOGIN_PORT, roomPort = ROOM_PORT;
    final RoomServer room;
    private final TcpServer[] tcp;
    private final Http http;

    private Main(Path dir) throws IOException {
        data = new Data(dir);
        room = new RoomServer(data, ROOM_PORT);
        tcp = new TcpServer[] {room, new LoginServer(data, LOGIN_PORT), new LoginServer(data, LOGIN_TEST_PORT),
                new OfflineServer(data, OFFLINE_PORT)};
        http = new Http(data, this, HTTP_PORT, HTTPS_PORT,
                Paths.get(System.getProperty("happy.server.keystore", "stubs/server/test.p12")));
    }

    public static Main start(Path dataDir) throws IOException {
        return new Main(dataDir);
    }

    public void stop() throws IOException {
        http.stop();
        for (TcpServer t : tcp) t.stop();
    }

    public static void main(String[] args) throws Exception {
        start(Paths.get(System.getProperty("happy.server.data", "target/server-data")));
        System.out.println("happyserver: http :" + HTTP_PORT + ", https :" + HTTPS_PORT + ", login :" + LOGIN_PORT
                + " :" + LOGIN_TEST_PORT
                + ", room :" + ROOM_PORT + ", offline :" + OFFLINE_PORT);
        Thread.currentThread().join();
    }
}
