package happy.net;

/** A debate voice changed (17928788): voice, user, GB2312 user name, voice state and coins. */
public class VoiceRefreshInfo
{
	public static int SIZE = 56;

	public int voiceIdx;
	public int userIdx;
	public byte[] userName = new byte[40];
	public int voiceState;
	public int coins;

	public void decode(byte[] data, int off, int len)
	{
		this.voiceIdx = ByteUtils.readInt(data, off);
		this.userIdx = ByteUtils.readInt(data, off + 4);
		System.arraycopy(data, off + 8, this.userName, 0, 40);
		this.voiceState = ByteUtils.readInt(data, off + 48);
		this.coins = ByteUtils.readInt(data, off + 52);
	}
}
