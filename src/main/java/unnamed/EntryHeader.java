/*
 * Reads one entry header from a stream: two single bytes, then four strings decoded by
 * PacketParser.readString in field order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class EntryHeader {
	public byte major;
	public byte minor;
	public String title;
	public String value;
	public String hint;
	public String unit;
	
	public void read(DataInputStream in) throws ProtocolException {
        try {
        	major = in.readByte();
        	minor = in.readByte();
        	title = PacketParser.readString(in);
        	value = PacketParser.readString(in);
        	hint = PacketParser.readString(in);
        	unit = PacketParser.readString(in);
        }
        catch(IOException e) {
            e.printStackTrace();
            throw new ProtocolException();
        }
    }
	
}
