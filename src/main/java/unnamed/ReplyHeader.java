package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class ReplyHeader {
    public int status;
    public int count;
    public String message;

    public void readFrom(DataInputStream input) throws ProtocolException {
        try {
            status = input.readInt();
            count = input.readInt();
            message = PacketParser.readString(input);
        } catch (IOException e) {
            e.printStackTrace();
            throw new ProtocolException();
        }
    }
}
