/*
 * Decodes 21 bytes: a single flag byte, then 20 raw bytes.
 */
package happy.net;

class PayloadHeader
{
	public static int SIZE = 1 + 20;

	public byte flag = 0;
	public byte[] data = new byte[20];

	public void decode(byte[] bodyData, int off, int len)
	{
		this.flag = bodyData[off + 0];
		System.arraycopy(bodyData, off + 1, this.data, 0, this.data.length);
	}
}
