/*
 * Reads one entry from a stream in a fixed order: a PacketHeader, then a RecordHeader, then a
 * string. Each read replaces all three public fields.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * A friend or user entry: [PacketHeader][RecordHeader][string nickname].
 */
public class ReplyPacket {
    public String name;
    public PacketHeader header;
    public RecordHeader info;

    public void read(DataInputStream input) throws ProtocolException {
        header = new PacketHeader();
        header.read(input);
        info = new RecordHeader();
        info.readFrom(input);
        name = PacketParser.readString(input);
    }
}
