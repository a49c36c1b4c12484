/*
 * Reads a reply header: the photo id and the owner id as 4-byte ints, then a title through
 * PacketParser.readString. An IOException is printed and rethrown as ProtocolException.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class ReplyHeader {
    public int photoId;
    public int ownerId;
    public String title;

    public void readFrom(DataInputStream input) throws ProtocolException {
        try {
            photoId = input.readInt();
            ownerId = input.readInt();
            title = PacketParser.readString(input);
        } catch (IOException e) {
            e.printStackTrace();
            throw new ProtocolException();
        }
    }
}
