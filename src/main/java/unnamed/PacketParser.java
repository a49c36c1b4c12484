package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public final class PacketParser
{
  private static PacketParser instance;
  private static DataInputStream stream;
  public byte type;
  public byte status;
  public int errorCode;
  public String message;
  private Hashtable fields;

  private PacketParser()
  {
    this.status = 0;

    this.errorCode = 0;
    this.message = null;

    this.fields = new Hashtable();
  }

  public final void clear()
  {
    this.message = null;
    if (this.fields != null)
    {
      this.fields.clear();
      this.fields = null;
    }
  }

  // The packet type is at offset 22; each body parser starts reading at offset 25.
  public static final PacketParser parse(byte[] paramArrayOfByte)
    throws IOException
  {
    if (paramArrayOfByte.length <= 22) {
      throw new IOException("packet too short: " + paramArrayOfByte.length);
    }
    instance = new PacketParser();
    instance.type = paramArrayOfByte[22];

    switch (instance.type)
    {
    case 0:
      instance.parseServerInfo(paramArrayOfByte);
      break;
    case 2:
      instance.parseLogin(paramArrayOfByte);
      break;
    case 4:
      instance.parseSmsInfo(paramArrayOfByte);
      break;
    case 8:
      instance.parseUserInfo(paramArrayOfByte);
      break;
    case 9:
      instance.parseOfflineMessages(paramArrayOfByte);
      break;
    case 15:
      instance.parseFriendList(paramArrayOfByte);
      break;
    case 18:
      instance.parseFriendStatus(paramArrayOfByte);
      break;
    case 33:
    case 34:
    case 35:
      instance.parseMemberList(paramArrayOfByte);
      break;
    case 36:
      instance.parseChatHistory(paramArrayOfByte);
      break;
    case 49:
      instance.parseProfile(paramArrayOfByte);
      break;
    case 51:
      instance.parseSecurityStatus(paramArrayOfByte);
      break;
    case 53:
      instance.parsePhotoInfo(paramArrayOfByte);
      break;
    case 54:
      instance.parsePhoto(paramArrayOfByte);
      break;
    case 55:
      instance.parsePhotoList(paramArrayOfByte);
      break;
    case 104:
      instance.parseRecommendList(paramArrayOfByte);
      break;
    case 100:
      instance.parseText(paramArrayOfByte);
      break;
    case 5:
    case 16:
    case 50:
    case 52:
    case 57:
    case 17:
      instance.parseResult(paramArrayOfByte);
      break;
    case 24:
      instance.parseChatMessage(paramArrayOfByte);
      break;
    case 97:
      instance.parseResult(paramArrayOfByte);
      break;
    case 98:
      instance.parseBroadcastMessages(paramArrayOfByte);
      break;
    case 105:
      instance.parseDetailText(paramArrayOfByte);
      break;
    default:
      instance = null;
    }

    return instance;
  }

  private void parseServerInfo(byte[] paramArrayOfByte)
  {
    stream = new DataInputStream(new ByteArrayInputStream(paramArrayOfByte));

    short i = 0;
    short j = 0;
    try
    {
      stream.skip(25L);
      this.status = stream.readByte();

      if (this.status == 1)
      {
        i = stream.readShort();
        j = stream.readShort();
        this.fields.put("SERVER_ID", new Short(i));
        this.fields.put("SERVER_PWD", new Short(j));
      } else if (this.status == 3)
      {
        instance = null;
      }

      stream.close();
    } catch (IOException localIOException2)
    {
      this.errorCode = -1;
      this.message = localIOException2.toString();
    } finally
    {
      stream = null;
    }
  }

  private void parseLogin(byte[] paramArrayOfByte)
    throws IOException
  {
    stream = new DataInputStream(new ByteArrayInputStream(paramArrayOfByte));
    stream.skip(25L);

    this.errorCode = stream.readByte();
    this.message = readString(stream);

    if (this.errorCode == 0)
    {
      int i = stream.readInt();
      short s = stream.readShort();
      byte b1 = stream.readByte();
      byte b2 = stream.readByte();

      this.fields.put("USER_ID", new Integer(i));

      this.fields.put("FUNCTION_STATUS", new Short(s));
      this.fields.put("UPDATE_FLAG", new Byte(b1));
      this.fields.put("SMS_FEE", new Byte(b2));
    } else {
      this.fields = null;
    }
    stream.close();
    stream = null;
  }

  private void parseSmsInfo(byte[] paramArrayOfByte)
    throws IOException
  {
    stream = new DataInputStream(new ByteArrayInputStream(paramArrayOfByte));
    stream.skip(25L);
    this.errorCode = stream.readByte();
    this.message = readString(stream);
    if (this.errorCode == 0)
    {
      String str1 = readString(stream);
      String str2 = readString(stream);

      this.fields.put("SMS_NO", str1);
      this.fields.put("CONTENT", str2);
    } else {
      this.fields = null;
    }
    stream.close();
    stream = null;
  }

  private void parseResult(byte[] paramArrayOfByte)
    throws IOException
  {
    stream = new DataInputStream(new ByteArrayInputStream(paramArrayOfByte));
    stream.skip(25L);

    this.errorCode = stream.readByte();
    this.message = readString(stream);
    stream.close();
    stream = null;
  }

  private void parseUserInfo(byte[] paramArrayOfByte)
    throws IOException
  {
    stream = new DataInputStream(new ByteArrayInputStream(paramArrayOfByte));
    stream.skip(25L);
    this.errorCode = stream.readByte();
    this.message = readString(stream);

    if (this.errorCode == 0)
    {
      PacketHeader localPacketHeader = new PacketHeader();
      localPacketHeader.read(stream);
      RecordHeader localServiceHeader = new RecordHeader();
      localServiceHeader.readFrom(stream);
      String str = readString(stream);

      this.fields.put("USER_STATUS", localPacketHeader);
      this.fields.put("USER_ADDRESS", localServiceHeader);
      this.fields.put("NICKNAME", str);
    } else {
      this.fields = null;
    }
    stream.close();
    stream = null;
  }

  private void parseOfflineMessages(byte[] paramArrayOfByte)
    throws IOException
  {
    stream = new DataInputStream(new ByteArrayInputStream(paramArrayOfByte));
    stream.skip(25L);
    this.errorCode = stream.readByte();
    this.message = readString(stream);
    if (this.errorCode == 0)
    {
      byte b = stream.readByte();
      DataPacket[] arrayOfDataPacket = null;

      if (b > 0)
      {
        arrayOfDataPacket = new DataPacket[b];
        for (int i = 0; i < b; i++)
        {
          arrayOfDataPacket[i] = new DataPacket();
          arrayOfDataPacket[i].read(stream);
        }

      }

      if (arrayOfDataPacket != null)
        this.fields.put("OFFLINE_MSG", arrayOfDataPacket);
    }
    else {
      this.errorCode = 0;

      this.fields = null;
    }
    stream.close();
    stream = null;
  }

  private void parseBroadcastMessages(byte[] paramArrayOfByte)
    throws IOException
  {
    stream = new DataInputStream(new ByteArrayInputStream(paramArrayOfByte));
    stream.skip(25L);
    this.errorCode = stream.readByte(); 
    this.message = readString(stream);
    if (this.errorCode == 0)
    {
      byte b = stream.readByte();
      DataPacket[] arrayOfDataPacket = null;

      if (b > 0)
      {
        arrayOfDataPacket = new DataPacket[b];
        for (int i = 0; i < b; i++)
        {
          arrayOfDataPacket[i] = new DataPacket();
          arrayOfDataPacket[i].read(stream);
        }

      }

      if (arrayOfDataPacket != null)
        this.fields.put("BROADCAST_MSG", arrayOfDataPacket);
    }
    else {
      this.errorCode = 0;

      this.fields = null;
    }
    stream.close();
    stream = null;
  }

  private void parseFriendList(byte[] paramArrayOfByte)
    throws IOException
  {
    stream = new DataInputStream(new ByteArrayInputStream(paramArrayOfByte));
    stream.skip(25L);
    this.errorCode = stream.readByte();
    this.message = readString(stream);

    if (this.errorCode == 0)
    {
      short s = stream.readShort();
      Vector localVector = new Vector(s);

      if (s > 0)
      {
        for (int i = 0; i < s; i++)
        {
          ReplyPacket localReplyPacket = new ReplyPacket();
          localReplyPacket.read(stream);
          localVector.addElement(localReplyPacket);
        }
      }

      this.fields.put("FRIEND_LIST", localVector);
    } else {
      this.fields = null;
    }
    stream.close();
    stream = null;
  }

  private void parseFriendStatus(byte[] paramArrayOfByte)
    throws IOException
  {
    this.stream = new DataInputStream(new ByteArrayInputStream(paramArrayOfByte));
    this.stream.skip(25L);
    this.errorCode = this.stream.readByte();
    this.message = readString(this.stream);
    if (this.errorCode == 0)
    {
      ReplyPacket localReplyPacket = new ReplyPacket();
      localReplyPacket.read(this.stream);

      this.fields.put("FRIEND_STATUS", localReplyPacket);
    } else {
      this.fields = null;
    }
    this.stream.close();
    this.stream = null;
  }

  private void parseMemberList(byte[] paramArrayOfByte)
    throws IOException
  {
    this.stream = new DataInputStream(new ByteArrayInputStream(paramArrayOfByte));

    this.stream.skip(25L);
    this.errorCode = this.stream.readByte();
    this.message = readString(this.stream);
    if (this.errorCode == 0)
    {
      short s1 = this.stream.readShort();
      short s2 = this.stream.readShort();
      byte b = this.stream.readByte();
      ResponsePacket[] arrayOfResponsePacket = new ResponsePacket[0];

      if (b > 0)
      {
        arrayOfResponsePacket = new ResponsePacket[b];
        for (int i = 0; i < b; i++)
        {
          arrayOfResponsePacket[i] = new ResponsePacket();
          arrayOfResponsePacket[i].readFrom(this.stream);
        }
      }
      this.fields.put("TOTAL_PAGE", new Short(s1));
      this.fields.put("CURRENT_PAGE", new Short(s2));
      this.fields.put("COUNT", new Byte(b));

      this.fields.put("MEMBER_LIST", arrayOfResponsePacket);
    } else {
      this.fields = null;
    }
    this.stream.close();
    this.stream = null;
  }

  private void parseChatHistory(byte[] paramArrayOfByte)
    throws IOException
  {
    this.stream = new DataInputStream(new ByteArrayInputStream(paramArrayOfByte));
    this.stream.skip(25L);
    this.errorCode = this.stream.readByte();
    this.message = readString(this.stream);
    if (this.errorCode == 0)
    {
      short s1 = this.stream.readShort();
      short s2 = this.stream.readShort();
      byte b = this.stream.readByte();
      DataPacket[] arrayOfDataPacket = null;

      if (b > 0)
      {
        arrayOfDataPacket = new DataPacket[b];
        for (int i = 0; i < b; i++)
        {
          arrayOfDataPacket[i] = new DataPacket();
          arrayOfDataPacket[i].read(this.stream);
        }
      }
      this.fields.put("TOTAL_PAGE", new Short(s1));
      this.fields.put("CURRENT_PAGE", new Short(s2));

      if (arrayOfDataPacket != null)
        this.fields.put("CHAT_HISTORY", arrayOfDataPacket);
    }
    else {
      this.fields = null;
    }
    this.stream.close();
    this.stream = null;
  }

  private void parseProfile(byte[] paramArrayOfByte)
    throws IOException
  {
    this.stream = new DataInputStream(new ByteArrayInputStream(paramArrayOfByte));

    this.stream.skip(25L);
    this.errorCode = this.stream.readByte();
    this.message = readString(this.stream);
    if (this.errorCode == 0)
    {
      byte b1 = this.stream.readByte();
      SimpleDate localSimpleDate = new SimpleDate();
      localSimpleDate.readFrom(this.stream);
      byte b2 = this.stream.readByte();
      byte b3 = this.stream.readByte();
      byte b4 = this.stream.readByte();
      byte b5 = this.stream.readByte();
      byte b6 = this.stream.readByte();
      String str1 = readString(this.stream);
      String str2 = readString(this.stream);

      this.fields.put("SEX", new Byte(b1));
      this.fields.put("BIRTH_DAY", localSimpleDate);
      this.fields.put("HEIGHT", new Byte(b2));
      this.fields.put("SHAPE", new Byte(b3));
      this.fields.put("PROVINCE_ID", new Byte(b4));
      this.fields.put("CITY_ID", new Byte(b5));
      this.fields.put("JOIN_GOAL", new Byte(b6));
      this.fields.put("NICK_NAME", str1);
      this.fields.put("CITY_ID", new Byte(b5));
      this.fields.put("SELF_INTRODUCE", str2);
    } else {
      this.fields = null;
    }
    this.stream.close();
    this.stream = null;
  }

  private void parseSecurityStatus(byte[] paramArrayOfByte)
    throws IOException
  {
    this.stream = new DataInputStream(new ByteArrayInputStream(paramArrayOfByte));

    this.stream.skip(25L);
    this.errorCode = this.stream.readByte();
    this.message = readString(this.stream);
    if (this.errorCode == 0)
    {
      byte b = this.stream.readByte();
      this.fields.put("SEC_STATUS", new Byte(b));
    } else {
      this.fields = null;
    }
    this.stream.close();
    this.stream = null;
  }

  private void parsePhotoInfo(byte[] paramArrayOfByte)
    throws IOException
  {
    this.stream = new DataInputStream(new ByteArrayInputStream(paramArrayOfByte));
    this.stream.skip(25L);
    this.errorCode = this.stream.readByte();
    this.message = readString(this.stream);

    if (this.errorCode == 0)
    {
      PacketHeader localPacketHeader = new PacketHeader();
      localPacketHeader.read(this.stream);
      RecordHeader localServiceHeader = new RecordHeader();
      localServiceHeader.readFrom(this.stream);
      int i = this.stream.readInt();
      byte b = this.stream.readByte();
      String[] arrayOfString = new String[0];

      if (b > 0)
      {
        arrayOfString = new String[b];
        for (int j = 0; j < b; j++)
        {
          arrayOfString[j] = readString(this.stream);
        }
      }
      this.fields.put("USER_STATUS", localPacketHeader);
      this.fields.put("USER_ADDRESS", localServiceHeader);
      this.fields.put("PHOTO_ID", new Integer(i));
      this.fields.put("COUNT", new Byte(b));

      this.fields.put("INFO_ITEMS", arrayOfString);
    } else {
      this.fields = null;
    }
    this.stream.close();
    this.stream = null;
  }

  private void parsePhoto(byte[] paramArrayOfByte)
    throws IOException
  {
    this.stream = new DataInputStream(new ByteArrayInputStream(paramArrayOfByte));
    this.stream.skip(25L);
    this.errorCode = this.stream.readByte();
    this.message = readString(this.stream);

    if (this.errorCode == 0)
    {
      short s1 = this.stream.readShort();
      if (s1 < 0) {
        throw new IOException("invalid photo length: " + s1);
      }
      byte[] arrayOfByte = new byte[s1];
      this.stream.readFully(arrayOfByte);

      this.fields.put("PHOTO", arrayOfByte);
    } else {
      this.fields = null;
    }
    this.stream.close();
    this.stream = null;
  }

  private void parsePhotoList(byte[] paramArrayOfByte)
    throws IOException
  {
    this.stream = new DataInputStream(new ByteArrayInputStream(paramArrayOfByte));
    this.stream.skip(25L);
    this.errorCode = this.stream.readByte();
    this.message = readString(this.stream);
    if (this.errorCode == 0)
    {
      short s1 = this.stream.readShort();
      short s2 = this.stream.readShort();
      byte b = this.stream.readByte();
      ReplyHeader[] arrayOfReplyHeader = new ReplyHeader[0];

      if (b > 0)
      {
        arrayOfReplyHeader = new ReplyHeader[b];
        for (int i = 0; i < b; i++)
        {
          arrayOfReplyHeader[i] = new ReplyHeader();
          arrayOfReplyHeader[i].readFrom(this.stream);
        }
      }
      this.fields.put("TOTAL_PAGE", new Short(s1));
      this.fields.put("CURRENT_PAGE", new Short(s2));
      this.fields.put("COUNT", new Byte(b));

      this.fields.put("PHOTO_LIST", arrayOfReplyHeader);
    } else {
      this.fields = null;
    }
    this.stream.close();
    this.stream = null;
  }

  private void parseText(byte[] paramArrayOfByte)
    throws IOException
  {
    this.stream = new DataInputStream(new ByteArrayInputStream(paramArrayOfByte));

    this.stream.skip(25L);
    this.errorCode = this.stream.readByte();
    this.message = readString(this.stream);
    if (this.errorCode == 0)
    {
      String str = readString(this.stream);
      this.fields.put("TEXT", str);
    } else {
      this.fields = null;
    }
    this.stream.close();
    this.stream = null;
  }

  // Chat packets carry no result code; everything after the header fields is the raw message.
  private void parseChatMessage(byte[] paramArrayOfByte)
    throws IOException
  {
    this.stream = new DataInputStream(new ByteArrayInputStream(paramArrayOfByte));
    this.stream.skip(25L);
    int i = 25;
    this.errorCode = 0;
    this.message = "";
    int j = this.stream.readInt();

    this.fields.put("CHAT_SENDER", new Integer(j));
    i += 4;
    this.stream.readInt();
    i += 4;
    byte b = this.stream.readByte();

    this.fields.put("CHAT_TYPE", new Byte(b));
    i++;
    byte[] arrayOfByte = new byte[paramArrayOfByte.length - i];
    System.arraycopy(paramArrayOfByte, i, arrayOfByte, 0, arrayOfByte.length);

    this.fields.put("CHAT_MSG", arrayOfByte);

    this.stream.close();
    this.stream = null;
  }

  private void parseRecommendList(byte[] paramArrayOfByte)
    throws IOException
  {
    this.stream = new DataInputStream(new ByteArrayInputStream(paramArrayOfByte));

    this.stream.skip(25L);
    this.errorCode = this.stream.readByte();
    this.message = readString(this.stream);
    if (this.errorCode == 0)
    {
      byte b = this.stream.readByte();
      EntryHeader[] arrayOfEntryHeader = new EntryHeader[0];

      if (b > 0)
      {
        arrayOfEntryHeader = new EntryHeader[b];
        for (int i = 0; i < b; i++)
        {
          arrayOfEntryHeader[i] = new EntryHeader();
          arrayOfEntryHeader[i].read(this.stream);
        }
      }
      this.fields.put("RECOMMAND_LIST", arrayOfEntryHeader);
    } else {
      this.fields = null;
    }
    this.stream.close();
    this.stream = null;
  }

  private void parseDetailText(byte[] paramArrayOfByte)
    throws IOException
  {
    this.stream = new DataInputStream(new ByteArrayInputStream(paramArrayOfByte));
    this.stream.skip(25L);
    this.errorCode = this.stream.readByte();
    this.message = readString(this.stream);
    if (this.errorCode == 0)
    {
      short s = this.stream.readShort();
      if (s > 0)
      {
        byte[] arrayOfByte = new byte[s];
        this.stream.readFully(arrayOfByte);
        this.fields.put("PICTURE", arrayOfByte);
      }
      String str = readString(this.stream);
      this.fields.put("DETAIL_TEXT", str);
    } else {
      this.fields = null;
    }
    this.stream.close();
    this.stream = null;
  }

  // Reads a string stored as a short length followed by the encoded bytes.
  public static String readString(DataInputStream paramDataInputStream)
    throws ProtocolException
  {
    try
    {
      short s = paramDataInputStream.readShort();
      if (s < 0) {
        throw new IOException("invalid string length: " + s);
      }
      byte[] arrayOfByte = new byte[s];
      paramDataInputStream.readFully(arrayOfByte);
      return StringCodec.bytesToString(arrayOfByte);
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
      throw new ProtocolException();
    }
  }

  public Object get(Object paramObject)
  {
    return this.fields != null ? this.fields.get(paramObject) : null;
  }
}
