/*
 * Converts between strings and byte arrays holding two bytes per character, low byte first. For
 * example, 'A' (0x0041) encodes to 0x41 then 0x00, and those two bytes decode back to 'A'.
 */
package newim;

import java.io.ByteArrayOutputStream;

//只编解码低字节在前的数据
public class Utf16Codec 
{
	///解码的同时，逆序变正序
	public static String decode( byte [] data, int len )
	{
		StringBuffer sb = new StringBuffer("");
		int temp=0, lb=0, hb=0, i=0;
		
		// Bytes are read in pairs, so len should be even. With an odd len, the last pair also
		// reads the byte just past len.
		while(i<len)
		{
			lb=data[i++];
			// Java bytes are signed, so adding 256 turns a negative byte such as -1 into its
			// unsigned value, 255.
			if(lb<0) lb+=256;
			hb=data[i++];
			if(hb<0) hb+=256;
			temp= lb + (hb<<8);
			
			sb.append( (char)temp);
		}
		
		return sb.toString();
	}
	
	public static String decode( byte [] data )
	{
		return decode( data, data.length);
	}
	
	///////解码数组中的某段字符
	public static String decode( byte[] data,int start,int len)
	{
		ByteArrayOutputStream bos=new ByteArrayOutputStream();
		// Copies data[start..start+len) into a new array and decodes all of it. start and len must
		// lie inside data.
		bos.write(data,start,len);
		
		return decode( bos.toByteArray());
	}
	
	
	
	///编码的同时，正序变逆序
	public static byte [] encode( String str )
	{
		int count=str.length();
		// The result holds two bytes per char, so a string of 3 chars becomes 6 bytes.
		byte b[] = new byte[count<<1];
		
		int ci=0, pos=0;
		for(int i=0; i<count; i++)
		{
			ci=str.charAt(i);
			b[pos++]=(byte)(ci&255);
			b[pos++]=(byte)(ci>>8);
		}
		
		return b;
	}
}
