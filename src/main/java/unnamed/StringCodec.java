/*
 * Static helpers that are the reverse of each other, two bytes per character. bytesToString
 * decodes the message text read by RecordStoreHelper.
 */
package unnamed;

// converts between strings and little-endian UTF-16 bytes
public class StringCodec {
	public static String bytesToString(byte[] bytesData)
	{
        // An odd trailing byte is dropped, so 5 bytes give 2 characters.
        char[] charData = new char[bytesData.length >> 1];

        for(int i = 0; i < charData.length; ++i)
        {
        	charData[i] = (char)((bytesData[(i << 1) + 1] << 8)
        			| (bytesData[i << 1] & 255));
        }

        return new String(charData);
	}

	public static byte[] stringToBytes(String str) {
		byte[] bytes = new byte[str.length() << 1];

		for(int i = 0; i < str.length(); ++i) {
		   char ch = str.charAt(i);
		   // 'A' (0x0041) becomes the bytes 0x41, 0x00.
		   bytes[i * 2 + 1] = (byte)(ch >>> 8 & 255);
		   bytes[i * 2] = (byte)(ch & 255);
		}

		return bytes;
	}

}
