/*
 * Reads a packet header followed by two strings, the user name and then the password, so the
 * sender must write them in that order.
 */
package unnamed;

import java.io.DataInputStream;

public class ResponsePacket {
    public PacketHeader header;
    public String userName;
    public String userPassword;

    public void readFrom(DataInputStream input) throws ProtocolException {
        header = new PacketHeader();
        header.read(input);
        userName = PacketParser.readString(input);
        userPassword = PacketParser.readString(input);
    }
}
