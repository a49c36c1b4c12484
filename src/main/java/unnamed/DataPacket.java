package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * One message: [int packetId][14-digit time][short length][UTF-16LE text]; data keeps everything
 * after packetId.
 */
public class DataPacket {
    public int packetId;
    public byte[] data;

    public void read(DataInputStream input) throws ProtocolException {
        try {
            packetId = input.readInt();
            byte[] head = new byte[16];
            input.readFully(head);
            int length = (head[14] << 8 & 0xffff) + (head[15] & 0xff);
            data = new byte[16 + length];
            System.arraycopy(head, 0, data, 0, 16);
            input.readFully(data, 16, length);
        } catch (IOException e) {
            e.printStackTrace();
            throw new ProtocolException();
        }
    }
}
