/*
 * Stand-in for the app's login server (not part of the app). Command 8 carries
 * LoginRequest {userName[20], password[20], channel[20], int serialLength} and the serial text;
 * the answer 0x80000001 is LoginResponse {byte status, userId[20], userName[20]}:
 * status 0 logged in, 1 wrong account or password (the connection then ends).
 */
package happyserver;

import java.io.IOException;
import java.net.Socket;

final class LoginServer extends TcpServer {
    static final int LOGIN = 8, RESULT = 0x80000001, PERSON = 2;
    static final int REQUEST_SIZE = 64, RESPONSE_SIZE = 41;

    LoginServer(Data data, int port) throws IOException {
        super(data, port);
    }

    @Override
    void serve(Socket s) throws IOException {
        byte[] p;
        while ((p = Wire.read(s.getInputStream())) != null) {
            if (Wire.cmd(p) != LOGIN || p.length < Wire.HEADER + REQUEST_SIZE) continue;
            String user = Wire.text(p, 16, 20), pass = Wire.text(p, 36, 20);
            Data.Account a = data.check(user, pass);
            byte[] res = new byte[RESPONSE_SIZE];
            res[0] = (byte) (a == null ? 1 : 0);
            if (a != null) {
                Wire.putText(res, 1, 20, "" + a.id);
                Wire.putText(res, 21, 20, "" + a.id);
            }
            Wire.send(s.getOutputStream(), Wire.packet(RESULT, 1, res));
            if (a != null) {
                int[] ref = data.referrers.get(a.id);
                Data.Account by = ref == null ? null : data.accounts.get(ref[0]);
                Data.Room room = ref == null ? null : data.rooms.get(ref[1]);
                String host = room == null ? "" : System.getProperty("happy.server.host", "127.0.0.1");
                String xml = "<?xml version=\"1.0\" encoding=\"GB2312\"?><R><A NM=\"" + Wire.enc(a.nickname)
                        + "\" refName=\"" + (by == null ? "" : Wire.enc(by.nickname)) + "\" refRoomName=\""
                        + (room == null ? "" : Wire.enc(room.name)) + "\" refHeadURL=\"\" refRoomID=\""
                        + (room == null ? 0 : room.id) + "\" refRoomDXIP=\"" + host + "\" refRoomWTIP=\"" + host
                        + "\" refRoomPort=\"" + (room == null ? 0 : Main.ROOM_PORT) + "\"/></R>";
                Wire.send(s.getOutputStream(), Wire.packet(PERSON, 1, xml.getBytes(Wire.GB)));
            } else {
                return;
            }
        }
    }
}
