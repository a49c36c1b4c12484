/*
 * Serializes a one-byte type code followed by a single payload (one byte, a big-endian int, a
 * string or an eight-digit date) into a byte array, using a DataOutputStream over an in-memory
 * buffer. Each constructor builds the whole packet at once and getData hands it out. Any
 * IOException is printed and rethrown as the unchecked ProtocolException.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PacketBuilder {
    
    private byte[] data;
    public PacketBuilder(byte type, byte b){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeByte(type);
            // writeByte keeps only the low eight bits, so a negative value such as -1 becomes 255
            // and is sent as 0xFF on either branch.
            if(b >= 0)dos.writeByte(b);
            else dos.writeByte(b + 0x100);
            // The packet here is exactly two bytes: the type code, then b.
            data = baos.toByteArray();
            baos.close();
            baos = null;
            dos.close();
            dos = null;
        } catch (IOException e) {
            e.printStackTrace();
            throw new ProtocolException();
        }
    }
    public PacketBuilder(byte type, int i){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeByte(type);
            // writeInt emits four bytes, high byte first, giving a five-byte packet.
            dos.writeInt(i);
            data = baos.toByteArray();
            baos.close();
            baos = null;
            dos.close();
            dos = null;
        } catch (IOException e) {
            e.printStackTrace();
            throw new ProtocolException();
        }
    }
    public PacketBuilder(byte type, String str){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeByte(type);
            RequestBuilder.writeString(str, dos);
            data = baos.toByteArray();
            baos.close();
            baos = null;
            dos.close();
            dos = null;
        } catch (IOException e) {
            e.printStackTrace();
            throw new ProtocolException();
        }
    }
    public PacketBuilder(byte type, SimpleDate date){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeByte(type);
            // toBytes yields eight ASCII digits, so this packet is nine bytes long.
            dos.write(date.toBytes());
            data = baos.toByteArray();
            baos.close();
            baos = null;
            dos.close();
            dos = null;
        } catch (IOException e) {
            e.printStackTrace();
            throw new ProtocolException();
        }
    }
    public final byte[] getData(){
        // Returns the internal array itself, so a caller that writes into it changes the packet.
        return data;
    }
}
