/*
 * Reads framed messages from the LoginTask input stream on its own thread and hands each complete
 * one to LoginTask.work. It first fills a header-sized packet and decodes the declared length. It
 * then either grows the packet to that length, copying what was read, and loops to read the rest,
 * or dispatches the packet. The shared packet field carries partial data between iterations.
 */
package happy.net;

import java.io.IOException;

import happy.util.Logger;

class SocketReader implements Runnable {

	final LoginTask loginTask;

	SocketReader(LoginTask loginTask) {
		this.loginTask = loginTask;
	}

	@Override
	public void run() {
		do {
			try {
				if (null == this.loginTask.packet) {
					this.loginTask.packet = new Packet(SessionHeader.SIZE);
				}

				// Each read asks only for the bytes still missing. A result of n <= 0, meaning end
				// of stream, ends the thread.
				while (this.loginTask.packet.getSize() - this.loginTask.packet.getRealLength() > 0) {
					byte[] temp = new byte[this.loginTask.packet.getSize()
							- this.loginTask.packet.getRealLength()];
					int n = this.loginTask.in.read(temp, 0, temp.length);
					if (n <= 0) {
						return;
					}
					System.arraycopy(temp, 0, this.loginTask.packet.data,
							this.loginTask.packet.position, n);
					this.loginTask.packet.setRange(0,
							this.loginTask.packet.getRealLength() + n);
				}
				SessionHeader head = new SessionHeader();
				head.decode(this.loginTask.packet.data);
				// A declared length shorter than the header is discarded, and a fresh header read
				// starts.
				if (head.messageLength < SessionHeader.SIZE) {
					this.loginTask.packet = null;
					continue;
				}
				Logger.info(this.loginTask.tag, "AVHeader.nMessageLength, m_ReadBuffer.GetRealLen()=="
						+head.messageLength+"; "+this.loginTask.packet.getRealLength());
				if (head.messageLength != this.loginTask.packet.getRealLength()) {
					// Lengths of 10 MiB (10,485,760 bytes) or more end the thread instead of
					// allocating a buffer.
					if (head.messageLength < 1024 * 1024 * 10) {
						Packet intanceBuffer = new Packet(head.messageLength);
						System.arraycopy(this.loginTask.packet.getData(), 0,
								intanceBuffer.data, 0, this.loginTask.packet.getRealLength());
						intanceBuffer.setRange(0, this.loginTask.packet.getRealLength());

						this.loginTask.packet = null;
						this.loginTask.packet = intanceBuffer;
					} else {
						Logger.info(this.loginTask.tag, "else");
						return;
					}
				} else {
					// work gets a copy, and the shared field is cleared first, so the next loop
					// starts on a new header.
					Packet in = new Packet(this.loginTask.packet);
					this.loginTask.packet = null;
					this.loginTask.work(in);
				}

			} catch (Exception e) {

				e.printStackTrace();
				// Non-IO exceptions, including ones thrown by work, are logged and reading
				// continues.
				if (e instanceof IOException) {
					return;
				}
			}
		} while (this.loginTask.running);
	}

}
