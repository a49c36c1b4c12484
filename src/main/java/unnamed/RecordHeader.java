/*
 * Reads an 11-byte record header in this order: a kind byte, a 4-byte sender id, a 2-byte length
 * and a 4-byte serial, each big-endian as DataInputStream reads them. An IOException is printed
 * and rethrown as ProtocolException, and fields read before the failure keep their new values.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class RecordHeader {
    private byte kind;
    private int senderId;
    private short length;
    private int serial;

    public void readFrom(DataInputStream input) throws ProtocolException {
        try {
            kind = input.readByte();
            senderId = input.readInt();
            length = input.readShort();
            serial = input.readInt();
        } catch (IOException e) {
            e.printStackTrace();
            throw new ProtocolException();
        }
    }

    public int getSerial() {
        return serial;
    }

    public int getSenderId() {
        return senderId;
    }

    public short getLength() {
        return length;
    }

    public byte getKind() {
        return kind;
    }
}
