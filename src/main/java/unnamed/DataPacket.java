/*
 * Reads one message from a stream, keeping the sender id apart from the bytes that get stored.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * One message: [int senderId][14-digit time][short length][UTF-16LE text]; data keeps everything
 * after senderId.
 */
public class DataPacket {
    public int senderId;
    public byte[] data;

    public void read(DataInputStream input) throws ProtocolException {
        try {
            senderId = input.readInt();
            byte[] head = new byte[16];
            input.readFully(head);
            // Bytes 14 and 15 of the head give the big-endian text length; 0x01 and 0x02 give 256
            // + 2 = 258.
            int length = (head[14] << 8 & 0xffff) + (head[15] & 0xff);
            // data is the 16-byte head followed by the text, so stored entries keep the time and
            // length in front.
            data = new byte[16 + length];
            System.arraycopy(head, 0, data, 0, 16);
            input.readFully(data, 16, length);
        } catch (IOException e) {
            e.printStackTrace();
            throw new ProtocolException();
        }
    }
}
