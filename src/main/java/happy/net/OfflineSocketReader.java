/*
 * Runs on its own thread, reading framed packets from the offline server while owner.connected is
 * true. Each frame begins with a SessionHeader whose length field gives the whole frame size. The
 * reader first fills a header-sized Packet; if the length differs, it grows the buffer to that
 * length and keeps reading, then passes the full frame to owner.dispatchPacket. The partly read
 * frame lives in owner.pendingPacket between passes. End of stream, a frame length of 10 MiB or
 * more, and an IOException while still connected each send message 1133 to owner.handler and end
 * the thread.
 */
package happy.net;

import java.io.IOException;
import java.net.SocketTimeoutException;

class OfflineSocketReader implements Runnable {
    final OfflineSocket owner;

    OfflineSocketReader(OfflineSocket owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Packet grown;
        int len;

        while (owner.connected) {
            try {
                if (owner.pendingPacket == null) {
                    owner.pendingPacket = new Packet(SessionHeader.SIZE);
                }

                // Keeps reading until the buffer is full, because one read may return fewer bytes
                // than asked. Each read extends the filled range by len, and a read timeout simply
                // retries.
                while (owner.pendingPacket.capacity() - owner.pendingPacket.length() > 0) {
                    try {
                        len = owner.inputStream.read(owner.pendingPacket.data, owner.pendingPacket.position,
                                owner.pendingPacket.capacity() - owner.pendingPacket.length());
                    } catch (SocketTimeoutException e1) {
                        continue;
                    }
                    if (len <= 0) {
                        // 作为断线的上报条件
                        owner.handler.sendMessage(owner.handler.obtainMessage(1133, 0, 0, 0));
                        return;
                    }

                    owner.pendingPacket.setRange(0, len + owner.pendingPacket.length());
                }
                SessionHeader header = new SessionHeader();
                header.decode(owner.pendingPacket.data);

                // A length below the header size cannot describe a frame, so the buffer is dropped
                // and the next pass starts a new header.
                if (header.length < SessionHeader.SIZE) {
                    owner.pendingPacket = null;
                    continue;
                }

                // On the first pass only the header is held, so a larger length copies those bytes
                // into a Packet of the full length and loops to read the rest. On the next pass
                // length equals header.length, and the frame is dispatched.
                if (header.length != owner.pendingPacket.length()) {
                    if (header.length < 10 * 1024 * 1024) {
                        grown = new Packet(header.length);
                        System.arraycopy(owner.pendingPacket.bytes(), 0, grown.data, 0, owner.pendingPacket.length());
                        grown.setRange(0, owner.pendingPacket.length());
                        owner.pendingPacket = grown;
                        continue;

                    } else {
                        owner.socket.close();
                        // 作为断线的上报条件
                        owner.handler.sendMessage(owner.handler.obtainMessage(1133, 0, 0, 0));
                        return;
                    }
                }
                owner.dispatchPacket(owner.pendingPacket);
                // Cleared so the next frame starts with a fresh header-sized buffer.
                owner.pendingPacket = null;
            } catch (IOException e) {
                e.printStackTrace();
                // 作为断线的上报条件
                if (owner.connected)
                    owner.handler.sendMessage(owner.handler.obtainMessage(1133, 0, 0, 0));
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
