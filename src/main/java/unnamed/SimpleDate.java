/*
 * Holds a year, month and day and converts them to and from an eight-byte ASCII form yyyyMMdd,
 * built from a string, from a stream or from numbers. The byte form is cached in cachedBytes:
 * parse keeps the buffer it is given, and toBytes builds one lazily. No setter changes the fields,
 * so the cache stays in step with them.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class SimpleDate{

	private int year;
	private int month;
	private int day;
	private byte[] cachedBytes;
	
	public SimpleDate() {
	}
	
	/**
	 * 
	 * @param dateStr in the form yyyyMMdd
	 */
	public SimpleDate(String dateStr){
		// Only the length is checked; non-digit text makes Integer.parseInt throw
		// NumberFormatException.
		if(dateStr.length() != 8)
			throw new IllegalArgumentException("date string's length must be 8");
		year = Integer.parseInt(dateStr.substring(0, 4));
		month = Integer.parseInt(dateStr.substring(4, 6));
		day = Integer.parseInt(dateStr.substring(6, 8));
	}
	
	public SimpleDate(int year, int month, int day){
		this.year = year;
		this.month = month;
		this.day = day;
	}
	
	private void parse(byte[] buf){
		if(buf.length != 8)
			throw new IllegalArgumentException("date array's length must be 8");
		cachedBytes = buf;
		// Each byte is a digit character, so subtracting '0' gives its value; month bytes '1','2'
		// give 12.
		year = (buf[0] - '0') * 1000 + (buf[1] - '0') * 100 + (buf[2] - '0') * 10
			+ buf[3] - '0';
		month = (buf[4] - '0') * 10 + buf[5] - '0';
		day = (buf[6] - '0') * 10 + buf[7] - '0';
	}
	
	public byte[] toBytes(){
		if(cachedBytes == null){
			cachedBytes = new byte[8];
			int v = year;
			// Each digit is found by dividing by its place value and then subtracting that part
			// back out, so year 987 becomes '0','9','8','7' and month 7 becomes '0','7'.
			cachedBytes[0] = (byte) (v / 1000 + '0');
			v -= (cachedBytes[0] - '0') * 1000;
			cachedBytes[1] = (byte) (v / 100 + '0');
			v -= (cachedBytes[1] - '0') * 100;
			cachedBytes[2] = (byte) (v / 10 + '0');
			v -= (cachedBytes[2] - '0') * 10;
			cachedBytes[3] = (byte) (v + '0');
			v = month;
			cachedBytes[4] = (byte) (v / 10 + '0');
			v -= (cachedBytes[4] - '0') * 10;
			cachedBytes[5] = (byte) (v + '0');
			v = day;
			cachedBytes[6] = (byte) (v / 10 + '0');
			v -= (cachedBytes[6] - '0') * 10;
			cachedBytes[7] = (byte) (v + '0');
		}
		
		return cachedBytes;
	}
	
	public boolean equals(Object that){
		// Only the three numbers are compared; cachedBytes plays no part.
		if(!(that instanceof SimpleDate))
			return false;
		SimpleDate thd = (SimpleDate)that;
		return thd.year == year && thd.month == month
			&& thd.day == day;
	}
	
	public void readFrom(DataInputStream dis) throws ProtocolException{
		byte[] buf = new byte[8];
		try{
			// readFully blocks until all eight bytes arrive, and it throws EOFException, an
			// IOException, if the stream ends first.
			dis.readFully(buf);
		}catch(IOException e){
			e.printStackTrace();
			throw new ProtocolException();
		}
		parse(buf);
	}
	
	public int getDay(){
		return day;
	}
	
	public int getYear(){
		return year;
	}
	
	public int getMonth(){
		return month;
	}
	
}
