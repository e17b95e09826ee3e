package happy.net;

/** The room key (17834357) in the KeyHeader layout: the key is the first 20-byte field. */
class RoomKeyPacket extends KeyHeader
{
	public byte[] key = keyA;
}
