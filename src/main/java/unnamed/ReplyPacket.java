package unnamed;

import java.io.DataInputStream;

/**
 * A friend or user entry: [PacketHeader][RecordHeader][string nickname].
 */
public class ReplyPacket {
    public String message;
    public PacketHeader header;
    public RecordHeader info;

    public void read(DataInputStream input) throws ProtocolException {
        header = new PacketHeader();
        header.read(input);
        info = new RecordHeader();
        info.readFrom(input);
        message = PacketParser.readString(input);
    }
}
