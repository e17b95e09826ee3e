package happy.net;

import java.io.IOException;
import java.net.SocketTimeoutException;

// ReadThread class
class PacketReader implements Runnable
{
	/**
	 * Reads framed packets from the socket and passes each complete one to the connection; a
	 * packet is assembled across reads in connection.packet.
	 */
	final RoomSocket connection;

	PacketReader(RoomSocket connection)
	{
		this.connection = connection;
	}

	@Override
	public void run()
	{
		int len = 0;

		// Each pass either fills the current buffer or dispatches one complete packet, until
		// connected turns false.
		for (; connection.connected;)
		{
			try
			{
				if (connection.packet == null)
				{
					// Start with room for the 16-byte header only, so the full length can be read
					// before the real buffer is sized.
					connection.packet = new Packet(SessionHeader.SIZE);
				}

				while ((connection.packet.capacity() - connection.packet.size()) > 0)
				{

					try
					{
						len = connection.inputStream.read(connection.packet.buffer, connection.packet.offset, connection.packet.capacity()
								- connection.packet.size());
					}
					catch (SocketTimeoutException e)
					{
						// A read timeout retries the same read with the buffer unchanged.
						continue;
					}

					if (len <= 0)
					{
						// A closed stream reports message 1133 to the handler and ends this
						// thread.
						connection.handler.sendMessage(connection.handler.obtainMessage(1133, 0, 0, Integer.valueOf(0)));
						return;
					}

					connection.packet.setRange(0, len + connection.packet.size());
				}

				SessionHeader header = new SessionHeader();
				header.decode(connection.packet.buffer);

				// A declared length below the header size cannot frame a packet, so the bytes are
				// dropped and the next header is awaited.
				if (header.sessionA < SessionHeader.SIZE)
				{
					connection.packet = null;
					continue;
				}

				// the header's first field is the full packet length; grow the buffer until it is read
				if (header.sessionA != connection.packet.size())
				{
					// Lengths of 10 * 1024 * 1024 = 10,485,760 bytes or more close the socket
					// instead of allocating.
					if (header.sessionA < (1 * 1024 * 1024 * 10))
					{
						Packet packet = new Packet(header.sessionA);
						// Keep the header bytes already read, so the next pass reads only the rest
						// of the body.
						System.arraycopy(connection.packet.getBytes(), 0, packet.buffer, 0, connection.packet.size());
						packet.setRange(0, connection.packet.size());
						connection.packet = packet;
					}
					else
					{
						connection.socket.close();
						connection.handler.sendMessage(connection.handler.obtainMessage(1133, 0, 0, Integer.valueOf(0)));
						return;
					}

					continue;
				}

				connection.dispatch(connection.packet);
				// Clearing the packet makes the next pass start again with a header-sized buffer.
				connection.packet = null;
			}
			catch (Exception exception)
			{
				// Any other exception keeps the current partial packet, and the loop carries on; a
				// stream error ends this thread, reporting message 1133 to the handler unless the
				// connection was closed on purpose.
				exception.printStackTrace();
				if (exception instanceof IOException)
				{
					if (connection.connected)
						connection.handler.sendMessage(connection.handler.obtainMessage(1133, 0, 0, Integer.valueOf(0)));
					return;
				}
			}
		}
	}

}
