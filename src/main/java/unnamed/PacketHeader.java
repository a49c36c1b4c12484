/*
 * Reads a user's id and serial from a stream, turning any I/O failure into ProtocolException.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A user's id and head-icon serial, as [int id][byte serial].
 */
public class PacketHeader {
    private int id;
    private byte serial;

    public void read(DataInputStream input) throws ProtocolException {
        try {
            // Fields are set one by one, so a failure after readInt leaves id updated while serial
            // keeps its old value.
            id = input.readInt();
            serial = input.readByte();
        } catch (IOException e) {
            e.printStackTrace();
            throw new ProtocolException();
        }
    }

    public int getId() {
        return id;
    }

    public byte getSerial() {
        return serial;
    }
}
