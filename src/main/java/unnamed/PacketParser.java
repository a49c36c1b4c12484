/*
 * Decodes one binary response packet into a result object with a type, an error code, a message
 * and a table of named fields. parse reads the type byte, creates a fresh static instance and
 * sends the whole packet to one body parser. Most body parsers read a one-byte result code and a
 * length-prefixed string, then read the payload only when the code is 0. On a non-zero code they
 * drop the field table. Callers read values through get, which returns null for missing keys and
 * for dropped tables. Payloads are read in order from a DataInputStream held in a shared static
 * field, and nested records read themselves from that same stream.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public final class PacketParser
{
  /**
   * A new instance is made on every parse call. A body parser can set this to null, which makes
   * parse return null for that packet.
   */
  private static PacketParser instance;
  /**
   * Each body parser points this at a new stream over the whole packet and sets it back to null
   * before returning.
   */
  private static DataInputStream stream;
  public byte type;
  /**
   * Only the server-info parser sets this field; for every other packet type it stays 0.
   */
  public byte status;
  /**
   * This is the first body byte, read as a signed value. The server-info parser sets it to -1 when
   * a read fails.
   */
  public int errorCode;
  public String message;
  /**
   * Keys are upper-case strings. Values are boxed numbers, strings, arrays, a Vector or records
   * read from the stream. The table is null after a failed result or after clear.
   */
  private Hashtable fields;

  private PacketParser()
  {
    this.status = 0;

    this.errorCode = 0;
    this.message = null;

    this.fields = new Hashtable();
  }

  /**
   * After this call, get returns null for every key and message is null. The type, status and
   * error code are left as they were.
   */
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
  public static final PacketParser parse(byte[] packet)
    throws IOException
  {
    // A packet of 22 bytes is rejected, while a 23-byte packet has a type byte at index 22. Body
    // parsers can still run out of data and throw from their own reads.
    if (packet.length <= 22) {
      throw new IOException("packet too short: " + packet.length);
    }
    instance = new PacketParser();
    instance.type = packet[22];

    // Type values that are not listed make parse return null instead of throwing. Types 5, 16, 17,
    // 50, 52, 57 and 97 carry only the result code and message.
    switch (instance.type)
    {
    case 0:
      instance.parseServerInfo(packet);
      break;
    case 2:
      instance.parseLogin(packet);
      break;
    case 4:
      instance.parseSmsInfo(packet);
      break;
    case 8:
      instance.parseUserInfo(packet);
      break;
    case 9:
      instance.parseOfflineMessages(packet);
      break;
    case 15:
      instance.parseFriendList(packet);
      break;
    case 18:
      instance.parseFriendStatus(packet);
      break;
    case 33:
    case 34:
    case 35:
      instance.parseMemberList(packet);
      break;
    case 36:
      instance.parseChatHistory(packet);
      break;
    case 49:
      instance.parseProfile(packet);
      break;
    case 51:
      instance.parseSecurityStatus(packet);
      break;
    case 53:
      instance.parsePhotoInfo(packet);
      break;
    case 54:
      instance.parsePhoto(packet);
      break;
    case 55:
      instance.parsePhotoList(packet);
      break;
    case 104:
      instance.parseRecommendList(packet);
      break;
    case 100:
      instance.parseText(packet);
      break;
    case 5:
    case 16:
    case 50:
    case 52:
    case 57:
    case 17:
      instance.parseResult(packet);
      break;
    case 24:
      instance.parseChatMessage(packet);
      break;
    case 97:
      instance.parseResult(packet);
      break;
    case 98:
      instance.parseBroadcastMessages(packet);
      break;
    case 105:
      instance.parseDetailText(packet);
      break;
    default:
      instance = null;
    }

    return instance;
  }

  /**
   * This is the only body parser that catches its own read errors. A failure is recorded as error
   * code -1 plus the exception text, and parse still returns the instance.
   */
  private void parseServerInfo(byte[] packet)
  {
    stream = new DataInputStream(new ByteArrayInputStream(packet));

    short serverId = 0;
    short serverPwd = 0;
    try
    {
      stream.skip(25L);
      this.status = stream.readByte();

      // Status 1 carries two shorts. Status 3 cancels the whole result, and parse returns null.
      // Any other status returns the instance with an empty field table.
      if (this.status == 1)
      {
        serverId = stream.readShort();
        serverPwd = stream.readShort();
        this.fields.put("SERVER_ID", new Short(serverId));
        this.fields.put("SERVER_PWD", new Short(serverPwd));
      } else if (this.status == 3)
      {
        instance = null;
      }

      stream.close();
    } catch (IOException e)
    {
      this.errorCode = -1;
      this.message = e.toString();
    } finally
    {
      // The shared stream reference is cleared even when a read failed.
      stream = null;
    }
  }

  private void parseLogin(byte[] packet)
    throws IOException
  {
    stream = new DataInputStream(new ByteArrayInputStream(packet));
    stream.skip(25L);

    // This code decides whether the payload is present. The message string is read in either case,
    // so it is available for failures too.
    this.errorCode = stream.readByte();
    this.message = readString(stream);

    if (this.errorCode == 0)
    {
      int userId = stream.readInt();
      short functionStatus = stream.readShort();
      byte updateFlag = stream.readByte();
      byte smsFee = stream.readByte();

      this.fields.put("USER_ID", new Integer(userId));

      this.fields.put("FUNCTION_STATUS", new Short(functionStatus));
      this.fields.put("UPDATE_FLAG", new Byte(updateFlag));
      this.fields.put("SMS_FEE", new Byte(smsFee));
    } else {
      // Dropping the table means get returns null for every key, which tells callers that no login
      // payload came back.
      this.fields = null;
    }
    stream.close();
    stream = null;
  }

  private void parseSmsInfo(byte[] packet)
    throws IOException
  {
    stream = new DataInputStream(new ByteArrayInputStream(packet));
    stream.skip(25L);
    this.errorCode = stream.readByte();
    this.message = readString(stream);
    if (this.errorCode == 0)
    {
      String smsNo = readString(stream);
      String content = readString(stream);

      this.fields.put("SMS_NO", smsNo);
      this.fields.put("CONTENT", content);
    } else {
      this.fields = null;
    }
    stream.close();
    stream = null;
  }

  /**
   * Used for acknowledgement-style replies. The outcome is carried in errorCode and message, and
   * the field table stays empty.
   */
  private void parseResult(byte[] packet)
    throws IOException
  {
    stream = new DataInputStream(new ByteArrayInputStream(packet));
    stream.skip(25L);

    this.errorCode = stream.readByte();
    this.message = readString(stream);
    stream.close();
    stream = null;
  }

  private void parseUserInfo(byte[] packet)
    throws IOException
  {
    stream = new DataInputStream(new ByteArrayInputStream(packet));
    stream.skip(25L);
    this.errorCode = stream.readByte();
    this.message = readString(stream);

    if (this.errorCode == 0)
    {
      // The order of these reads matters, because each nested record advances the same stream
      // before the nickname string is read.
      PacketHeader userStatus = new PacketHeader();
      userStatus.read(stream);
      RecordHeader userAddress = new RecordHeader();
      userAddress.readFrom(stream);
      String nickname = readString(stream);

      this.fields.put("USER_STATUS", userStatus);
      this.fields.put("USER_ADDRESS", userAddress);
      this.fields.put("NICKNAME", nickname);
    } else {
      this.fields = null;
    }
    stream.close();
    stream = null;
  }

  private void parseOfflineMessages(byte[] packet)
    throws IOException
  {
    stream = new DataInputStream(new ByteArrayInputStream(packet));
    stream.skip(25L);
    this.errorCode = stream.readByte();
    this.message = readString(stream);
    if (this.errorCode == 0)
    {
      // The count is a signed byte, so values from 128 to 255 come through as negative. Like 0,
      // they produce no array and no OFFLINE_MSG entry.
      byte count = stream.readByte();
      DataPacket[] messages = null;

      if (count > 0)
      {
        messages = new DataPacket[count];
        for (int i = 0; i < count; i++)
        {
          messages[i] = new DataPacket();
          messages[i].read(stream);
        }

      }

      if (messages != null)
        this.fields.put("OFFLINE_MSG", messages);
    }
    else {
      // On a non-zero code the error is cleared to 0 but the table is dropped. Callers therefore
      // see success with no messages rather than a failure.
      this.errorCode = 0;

      this.fields = null;
    }
    stream.close();
    stream = null;
  }

  /**
   * Uses the same layout and failure handling as the offline-message packet, but stores the result
   * under BROADCAST_MSG.
   */
  private void parseBroadcastMessages(byte[] packet)
    throws IOException
  {
    stream = new DataInputStream(new ByteArrayInputStream(packet));
    stream.skip(25L);
    this.errorCode = stream.readByte(); 
    this.message = readString(stream);
    if (this.errorCode == 0)
    {
      byte count = stream.readByte();
      DataPacket[] messages = null;

      if (count > 0)
      {
        messages = new DataPacket[count];
        for (int i = 0; i < count; i++)
        {
          messages[i] = new DataPacket();
          messages[i].read(stream);
        }

      }

      if (messages != null)
        this.fields.put("BROADCAST_MSG", messages);
    }
    else {
      this.errorCode = 0;

      this.fields = null;
    }
    stream.close();
    stream = null;
  }

  private void parseFriendList(byte[] packet)
    throws IOException
  {
    stream = new DataInputStream(new ByteArrayInputStream(packet));
    stream.skip(25L);
    this.errorCode = stream.readByte();
    this.message = readString(stream);

    if (this.errorCode == 0)
    {
      // The friend count is a short, unlike the byte counts in the other list packets.
      short count = stream.readShort();
      Vector friends = new Vector(count);

      if (count > 0)
      {
        for (int i = 0; i < count; i++)
        {
          ReplyPacket friend = new ReplyPacket();
          friend.read(stream);
          friends.addElement(friend);
        }
      }

      // A Vector is always stored on success, even with zero friends, so callers get an empty list
      // instead of null.
      this.fields.put("FRIEND_LIST", friends);
    } else {
      this.fields = null;
    }
    stream.close();
    stream = null;
  }

  private void parseFriendStatus(byte[] packet)
    throws IOException
  {
    stream = new DataInputStream(new ByteArrayInputStream(packet));
    stream.skip(25L);
    this.errorCode = stream.readByte();
    this.message = readString(stream);
    if (this.errorCode == 0)
    {
      ReplyPacket friend = new ReplyPacket();
      friend.read(stream);

      this.fields.put("FRIEND_STATUS", friend);
    } else {
      this.fields = null;
    }
    stream.close();
    stream = null;
  }

  /**
   * Shared by packet types 33, 34 and 35, which use the same paging layout: total page, current
   * page, then a byte count of records.
   */
  private void parseMemberList(byte[] packet)
    throws IOException
  {
    stream = new DataInputStream(new ByteArrayInputStream(packet));

    stream.skip(25L);
    this.errorCode = stream.readByte();
    this.message = readString(stream);
    if (this.errorCode == 0)
    {
      short totalPage = stream.readShort();
      short currentPage = stream.readShort();
      byte count = stream.readByte();
      // This starts as an empty array, so MEMBER_LIST is never null on success. A count of zero or
      // a negative count stores an empty array.
      ResponsePacket[] members = new ResponsePacket[0];

      if (count > 0)
      {
        members = new ResponsePacket[count];
        for (int i = 0; i < count; i++)
        {
          members[i] = new ResponsePacket();
          members[i].readFrom(stream);
        }
      }
      this.fields.put("TOTAL_PAGE", new Short(totalPage));
      this.fields.put("CURRENT_PAGE", new Short(currentPage));
      // COUNT stores the raw byte. A negative value here pairs with an empty MEMBER_LIST.
      this.fields.put("COUNT", new Byte(count));

      this.fields.put("MEMBER_LIST", members);
    } else {
      this.fields = null;
    }
    stream.close();
    stream = null;
  }

  private void parseChatHistory(byte[] packet)
    throws IOException
  {
    stream = new DataInputStream(new ByteArrayInputStream(packet));
    stream.skip(25L);
    this.errorCode = stream.readByte();
    this.message = readString(stream);
    if (this.errorCode == 0)
    {
      short totalPage = stream.readShort();
      short currentPage = stream.readShort();
      byte count = stream.readByte();
      DataPacket[] messages = null;

      if (count > 0)
      {
        messages = new DataPacket[count];
        for (int i = 0; i < count; i++)
        {
          messages[i] = new DataPacket();
          messages[i].read(stream);
        }
      }
      // Page numbers are always stored on success. CHAT_HISTORY appears only when at least one
      // message was read, so callers must handle it being absent.
      this.fields.put("TOTAL_PAGE", new Short(totalPage));
      this.fields.put("CURRENT_PAGE", new Short(currentPage));

      if (messages != null)
        this.fields.put("CHAT_HISTORY", messages);
    }
    else {
      this.fields = null;
    }
    stream.close();
    stream = null;
  }

  private void parseProfile(byte[] packet)
    throws IOException
  {
    stream = new DataInputStream(new ByteArrayInputStream(packet));

    stream.skip(25L);
    this.errorCode = stream.readByte();
    this.message = readString(stream);
    if (this.errorCode == 0)
    {
      // The field order on the wire is fixed. The sex byte, the date record and five more bytes
      // come before the two strings, and reading any of them out of order would shift every later
      // field.
      byte sex = stream.readByte();
      SimpleDate birthDay = new SimpleDate();
      birthDay.readFrom(stream);
      byte height = stream.readByte();
      byte shape = stream.readByte();
      byte provinceId = stream.readByte();
      byte cityId = stream.readByte();
      byte joinGoal = stream.readByte();
      String nickName = readString(stream);
      String selfIntroduce = readString(stream);

      this.fields.put("SEX", new Byte(sex));
      this.fields.put("BIRTH_DAY", birthDay);
      this.fields.put("HEIGHT", new Byte(height));
      this.fields.put("SHAPE", new Byte(shape));
      this.fields.put("PROVINCE_ID", new Byte(provinceId));
      this.fields.put("CITY_ID", new Byte(cityId));
      this.fields.put("JOIN_GOAL", new Byte(joinGoal));
      this.fields.put("NICK_NAME", nickName);
      this.fields.put("CITY_ID", new Byte(cityId));
      this.fields.put("SELF_INTRODUCE", selfIntroduce);
    } else {
      this.fields = null;
    }
    stream.close();
    stream = null;
  }

  private void parseSecurityStatus(byte[] packet)
    throws IOException
  {
    stream = new DataInputStream(new ByteArrayInputStream(packet));

    stream.skip(25L);
    this.errorCode = stream.readByte();
    this.message = readString(stream);
    if (this.errorCode == 0)
    {
      byte secStatus = stream.readByte();
      this.fields.put("SEC_STATUS", new Byte(secStatus));
    } else {
      this.fields = null;
    }
    stream.close();
    stream = null;
  }

  /**
   * A user status record, an address record, an int photo id and a byte-counted list of strings
   * follow the result header. INFO_ITEMS is an empty array when the count is not positive.
   */
  private void parsePhotoInfo(byte[] packet)
    throws IOException
  {
    stream = new DataInputStream(new ByteArrayInputStream(packet));
    stream.skip(25L);
    this.errorCode = stream.readByte();
    this.message = readString(stream);

    if (this.errorCode == 0)
    {
      PacketHeader userStatus = new PacketHeader();
      userStatus.read(stream);
      RecordHeader userAddress = new RecordHeader();
      userAddress.readFrom(stream);
      int photoId = stream.readInt();
      byte count = stream.readByte();
      String[] infoItems = new String[0];

      if (count > 0)
      {
        infoItems = new String[count];
        for (int j = 0; j < count; j++)
        {
          infoItems[j] = readString(stream);
        }
      }
      this.fields.put("USER_STATUS", userStatus);
      this.fields.put("USER_ADDRESS", userAddress);
      this.fields.put("PHOTO_ID", new Integer(photoId));
      this.fields.put("COUNT", new Byte(count));

      this.fields.put("INFO_ITEMS", infoItems);
    } else {
      this.fields = null;
    }
    stream.close();
    stream = null;
  }

  private void parsePhoto(byte[] packet)
    throws IOException
  {
    stream = new DataInputStream(new ByteArrayInputStream(packet));
    stream.skip(25L);
    this.errorCode = stream.readByte();
    this.message = readString(stream);

    if (this.errorCode == 0)
    {
      // The photo length is a signed short, which caps one photo at 32767 bytes. A negative length
      // is rejected before allocation, and a short packet makes readFully throw EOFException.
      short length = stream.readShort();
      if (length < 0) {
        throw new IOException("invalid photo length: " + length);
      }
      byte[] photo = new byte[length];
      stream.readFully(photo);

      this.fields.put("PHOTO", photo);
    } else {
      this.fields = null;
    }
    stream.close();
    stream = null;
  }

  private void parsePhotoList(byte[] packet)
    throws IOException
  {
    stream = new DataInputStream(new ByteArrayInputStream(packet));
    stream.skip(25L);
    this.errorCode = stream.readByte();
    this.message = readString(stream);
    if (this.errorCode == 0)
    {
      short totalPage = stream.readShort();
      short currentPage = stream.readShort();
      byte count = stream.readByte();
      ReplyHeader[] photos = new ReplyHeader[0];

      if (count > 0)
      {
        photos = new ReplyHeader[count];
        for (int i = 0; i < count; i++)
        {
          photos[i] = new ReplyHeader();
          photos[i].readFrom(stream);
        }
      }
      this.fields.put("TOTAL_PAGE", new Short(totalPage));
      this.fields.put("CURRENT_PAGE", new Short(currentPage));
      this.fields.put("COUNT", new Byte(count));

      this.fields.put("PHOTO_LIST", photos);
    } else {
      this.fields = null;
    }
    stream.close();
    stream = null;
  }

  private void parseText(byte[] packet)
    throws IOException
  {
    stream = new DataInputStream(new ByteArrayInputStream(packet));

    stream.skip(25L);
    this.errorCode = stream.readByte();
    this.message = readString(stream);
    if (this.errorCode == 0)
    {
      String text = readString(stream);
      this.fields.put("TEXT", text);
    } else {
      this.fields = null;
    }
    stream.close();
    stream = null;
  }

  // Chat packets carry no result code; everything after the header fields is the raw message.
  private void parseChatMessage(byte[] packet)
    throws IOException
  {
    stream = new DataInputStream(new ByteArrayInputStream(packet));
    stream.skip(25L);
    // This offset tracks how far the stream has read in the packet. After the sender int, a second
    // int and the type byte, it reaches 34, and the raw message is copied from there.
    int offset = 25;
    this.errorCode = 0;
    this.message = "";
    int sender = stream.readInt();

    this.fields.put("CHAT_SENDER", new Integer(sender));
    offset += 4;
    // This int is read only to move past it; its value is not kept.
    stream.readInt();
    offset += 4;
    byte chatType = stream.readByte();

    this.fields.put("CHAT_TYPE", new Byte(chatType));
    offset++;
    // For a 40-byte packet, the message array is 40 - 34 = 6 bytes. The bytes are copied directly
    // from the packet, not through the stream.
    byte[] chatMessage = new byte[packet.length - offset];
    System.arraycopy(packet, offset, chatMessage, 0, chatMessage.length);

    this.fields.put("CHAT_MSG", chatMessage);

    stream.close();
    stream = null;
  }

  /**
   * The byte count is followed by that many EntryHeader records, stored as an array under the key
   * shown. The array is empty when the count is not positive.
   */
  private void parseRecommendList(byte[] packet)
    throws IOException
  {
    stream = new DataInputStream(new ByteArrayInputStream(packet));

    stream.skip(25L);
    this.errorCode = stream.readByte();
    this.message = readString(stream);
    if (this.errorCode == 0)
    {
      byte count = stream.readByte();
      EntryHeader[] entries = new EntryHeader[0];

      if (count > 0)
      {
        entries = new EntryHeader[count];
        for (int i = 0; i < count; i++)
        {
          entries[i] = new EntryHeader();
          entries[i].read(stream);
        }
      }
      this.fields.put("RECOMMAND_LIST", entries);
    } else {
      this.fields = null;
    }
    stream.close();
    stream = null;
  }

  private void parseDetailText(byte[] packet)
    throws IOException
  {
    stream = new DataInputStream(new ByteArrayInputStream(packet));
    stream.skip(25L);
    this.errorCode = stream.readByte();
    this.message = readString(stream);
    if (this.errorCode == 0)
    {
      short length = stream.readShort();
      // The picture is optional. A length of 0 or less stores no PICTURE key and reads no bytes,
      // and the detail text string is then read straight after the length.
      if (length > 0)
      {
        byte[] picture = new byte[length];
        stream.readFully(picture);
        this.fields.put("PICTURE", picture);
      }
      String detailText = readString(stream);
      this.fields.put("DETAIL_TEXT", detailText);
    } else {
      this.fields = null;
    }
    stream.close();
    stream = null;
  }

  // Reads a string stored as a short length followed by the encoded bytes.
  public static String readString(DataInputStream input)
    throws ProtocolException
  {
    try
    {
      // The length is a big-endian signed short. For example, bytes 00 03 followed by three bytes
      // give a three-byte string, and the string can be at most 32767 bytes long.
      short length = input.readShort();
      if (length < 0) {
        // This exception is thrown inside the try, so a negative length ends up as a
        // ProtocolException, the same as a truncated packet.
        throw new IOException("invalid string length: " + length);
      }
      byte[] bytes = new byte[length];
      input.readFully(bytes);
      return StringCodec.bytesToString(bytes);
    }
    catch (IOException e)
    {
      // The original IOException is only printed; the ProtocolException that callers receive does
      // not carry its detail.
      e.printStackTrace();
      throw new ProtocolException();
    }
  }

  public Object get(Object key)
  {
    // Returns null for an unknown key and also when the table was dropped, so a null result alone
    // cannot tell a failed reply from a missing field.
    return this.fields != null ? this.fields.get(key) : null;
  }
}
