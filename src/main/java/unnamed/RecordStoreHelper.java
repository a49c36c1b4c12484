/*
 * Wraps MIDP record stores for small persistent data. An instance holds one open store at a time:
 * open it with openStore or openForWrite, read or add records, then close it. saveRecord replaces
 * a store with one record, and appendRecord concatenates onto its first record. The take methods
 * pop the first entry from a store of back-to-back message entries and write back the rest. They
 * also lower the counter kept as a string in the Message store.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class RecordStoreHelper {
	private RecordStore store;
	private DataOutputStream dataOut;
	private ByteArrayOutputStream byteOut;
	private DataInputStream dataIn;
	private ByteArrayInputStream byteIn;

	public RecordStoreHelper() {
	}

	// recreates the store from scratch
	public boolean openForWrite(String str) {
        try {
            // A failed delete, for example when the store does not exist, is ignored so creation
            // still runs.
            RecordStore.deleteRecordStore(str);
        } catch(Exception ignored) {
            ;
        }
	    try
        {
            store = RecordStore.openRecordStore( str, true);
        }
    	catch(RecordStoreException  e)
    	{
    		return false;
        }

		return true;
	}

	public boolean deleteStore(String str) {
	 	  try
        {
            RecordStore.deleteRecordStore( str);
        }
    	catch(RecordStoreException e)
    	{
			return false;
        }
      return true;
	}

	/**
	 * Opens without creating. Any failure, such as a missing store, returns false and leaves store
	 * unassigned by this call.
	 */
	public boolean openStore( String str)
	{
		boolean flag = false;
		try
        {
        	store = RecordStore.openRecordStore(str, false);
        	flag = true;
        }
        catch ( Exception exception)
        {
            flag = false;
        }
        return flag;
	}

	public byte[] readFirstRecord()
	{
		byte[] data = null;

        try
        {
        	// Record ids in a store start at 1, so this is the record written by the first
        	// addRecord after openForWrite.
        	data = store.getRecord( 1);
        }
        catch (RecordStoreException recordstoreexception)
        {
        	data = null;
        }

        return data;
	}

    public void writeRecord(byte[] data)
    {
    	try
        {
           store.addRecord(data, 0, data.length);
        }
    	catch(RecordStoreException recordstoreexception)
        {
			;
        }
    }

	/**
	 * Returns an empty string when reading the record or decoding it fails.
	 */
	public String readString(int id)
	{
		String s;
        try
        {
        	byte[] data = store.getRecord(id);
        	byteIn = new ByteArrayInputStream(data);
        	dataIn = new DataInputStream(byteIn);
            byteIn = new ByteArrayInputStream(data, 0, data.length);
            dataIn = new DataInputStream(byteIn);
            s = dataIn.readUTF();


        }
        catch ( RecordStoreException recordstoreexception )
        {
            return "";
        }
        catch ( IOException ioexception )
        {
            return "";
        }

        return s;
	}

	public void close()
	{
		 try
	        {
	            store.closeRecordStore();
	        }
	        catch ( RecordStoreException recordstoreexception )
	        {
	            ;
	        }
	}

	public void writeString(String str)
	{
        // Encodes with writeUTF, the format readString reads back.
        byteOut = new ByteArrayOutputStream();
        dataOut = new DataOutputStream( byteOut);
        try
        {
            dataOut.writeUTF(str);

        }
        catch ( IOException ioexception )
        {
        }
        byte[] data = byteOut.toByteArray();
        try
        {
            store.addRecord(data, 0, data.length);

        }
        catch ( RecordStoreException recordstoreexception )
        {
        }
    }

    public final void incrementCounter()
    {
        int counter = 0;
        // A missing store or unparsable text counts as 0, so the first increment writes "1".
        if(this.openStore("Message")) {
        	try {
        		counter = Integer.parseInt(this.readString(1));
        	} catch (NumberFormatException e) {
        	}
            this.close();
        }
    	++counter;
       	// The store is recreated, so the counter is always record 1.
       	this.openForWrite("Message");
       	this.writeString(Integer.toString(counter));
       	this.close();
    }

    public final void decrementCounter() {
       int counter = 0;
       if(this.openStore("Message")) {
           try {
               counter = Integer.parseInt(this.readString(1));
           } catch (NumberFormatException e) {
           }
           this.close();
       }

       --counter;
       // A negative value is never written. With a stored 0 the decrement gives -1 and the store
       // is left as it is.
       if(counter >= 0) {
           this.openForWrite("Message");
           this.writeString(Integer.toString(counter));
           this.close();
       }

    }

    public static final void saveRecord(String name, byte[] data) {
       RecordStoreHelper helper = new RecordStoreHelper();
       // The old store is deleted before writing, so afterwards it holds only data, as record 1.
       if(helper.openForWrite(name)) {
          helper.writeRecord(data);
          helper.close();
       }

       helper = null;
    }

    public static final void appendRecord(String name, byte[] data) {
       RecordStoreHelper helper = new RecordStoreHelper();
       if(helper.openStore(name)) {
          byte[] combined = null;
          byte[] existing = null;
          // Reads first and closes before saveRecord reopens the same store.
          existing = helper.readFirstRecord();
          helper.close();
          // If the store opened but has no first record, nothing is written.
          if(existing != null) {
              // An existing 30-byte record plus 10 new bytes gives a 40-byte record, with the new
              // data at offset 30.
              combined = new byte[existing.length + data.length];
              System.arraycopy(existing, 0, combined, 0, existing.length);
              System.arraycopy(data, 0, combined, existing.length, data.length);
              saveRecord(name, combined);
              combined = null;
          }
       } else {
          saveRecord(name, data);
       }

       helper = null;
       data = null;
    }

    // record layout: 14-byte timestamp, 2-byte text length, UTF-16LE text; the consumed entry is removed
    public static final String[] takeFriendMessage(String name) {
       RecordStoreHelper helper = new RecordStoreHelper();
       String[] result = null;
       if(helper.openStore(name)) {
           byte[] record = helper.readFirstRecord();
           helper.close();
          // The record needs more than the 16 header bytes. A shorter or missing record returns
          // null and leaves the store untouched.
          if(record != null && record.length > 16) {
            result = new String[2];
            byte[] timeBytes = new byte[14];
            System.arraycopy(record, 0, timeBytes, 0, 14);
            Timestamp timestamp = new Timestamp();
            timestamp.parseBytes(timeBytes);
            StringBuffer buffer = new StringBuffer(6);
            buffer.append(timestamp.getYear() + "-");
            buffer.append(timestamp.getMonth() + "-");
            buffer.append(timestamp.getDay() + " ");
            buffer.append(timestamp.getHour() + ":");
            buffer.append(timestamp.getMinute() + ":");
            buffer.append(timestamp.getSecond());
            result[0] = buffer.toString();
            // Big-endian text length in bytes. Bytes 0x01 and 0x2C give 256 + 44 = 300, which is
            // 150 characters.
            int offset = (record[14] << 8 & '\uffff') + (record[15] & 255);
           if(offset > 0) {
        	   byte[] text = new byte[offset];
        	   System.arraycopy(record, 16, text, 0, offset);
               result[1] = StringCodec.bytesToString(text);
               text = null;
               // offset now points past this entry, so a 10-byte text puts the next entry at 26.
               offset += 16;
               // More than 16 bytes left means another entry follows. An optional -3 marker byte
               // before it is skipped, and the rest becomes the new first record. Otherwise the
               // store is removed.
               if(record.length - offset > 16) {
                   if(record[offset] == -3) {
                	   ++offset;
                   }

                   text = new byte[record.length - offset];
                   System.arraycopy(record, offset, text, 0, record.length - offset);
                   saveRecord(name, text);
                   text = null;
               } else {
                   helper.deleteStore(name);
               }
           } else {
               // A zero length yields no text and drops the whole store.
               helper.deleteStore(name);
           }

           // One message has been consumed, so the Message counter goes down by one.
           helper.decrementCounter();
          }
       }

       helper = null;
       name = null;
       return result;
    }

    // record layout: 4-byte id, 14-byte timestamp, 2-byte text length, UTF-16LE text; the consumed entry is removed
    public static final String[] takeInboxMessage(String name) {
       RecordStoreHelper helper = new RecordStoreHelper();
       String[] result = null;
       if(helper.openStore(name)) {

           byte[] record = helper.readFirstRecord();
           helper.close();
           if(record != null && record.length > 20) {
              result = new String[3];
              int id = 0;
              // Big-endian id: bytes 0, 0, 1, 2 give 256 + 2 = 258.
              id = (record[0] << 24 & -16777216) + (record[1] << 16 & 16777215) + (record[2] << 8 & '\uffff') + (record[3] & 255);
              result[0] = String.valueOf(id);
              byte[] timeBytes = new byte[14];
              System.arraycopy(record, 4, timeBytes, 0, 14);
              Timestamp timestamp = new Timestamp();
              timestamp.parseBytes(timeBytes);
              StringBuffer buffer = new StringBuffer(6);
              buffer.append(timestamp.getYear() + "-");
              buffer.append(timestamp.getMonth() + "-");
              buffer.append(timestamp.getDay() + " ");
              buffer.append(timestamp.getHour() + ":");
              buffer.append(timestamp.getMinute() + ":");
              buffer.append(timestamp.getSecond());
              result[1] = buffer.toString();
              // The text length sits at bytes 18 and 19, after the id and the timestamp.
              int offset = (record[18] << 8 & '\uffff') + (record[19] & 255);
             if(offset > 0) {
            	 byte[] text = new byte[offset];
            	 System.arraycopy(record, 20, text, 0, offset);
                result[2] = StringCodec.bytesToString(text);
                text = null;
                offset += 20;
                // Same rule as takeFriendMessage, but the threshold is 20 bytes.
                if(record.length - offset > 20) {
                    if(record[offset] == -3) {
                	   ++offset;
                    }

                    text = new byte[record.length - offset];
                    System.arraycopy(record, offset, text, 0, record.length - offset);
                    saveRecord(name, text);
                    text = null;
                } else {
                    helper.deleteStore(name);
                }
              } else {
                 helper.deleteStore(name);
              }

                helper.decrementCounter();
            }
        }

       helper = null;
       name = null;
       return result;
    }


}
