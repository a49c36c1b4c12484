/*
 * Turns each client request into one byte array ready to send. A public build method writes its
 * body fields big-endian through a DataOutputStream into a ByteArrayOutputStream. storePacket or
 * storePacketFull then gets a 31-byte header from buildHeader or buildHeaderFull and joins header,
 * body and the 0xFD end byte into a fresh array, which is kept in buffer and returned. Every
 * header build reads the static sequence, version and sessionId, so whatever they hold at that
 * moment goes out. patchPage later rewrites the page field of a built search-type packet in place.
 */
package unnamed;

import com.telmerex.TomQQ;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Builds outgoing packets as a 31-byte header, the body, and one trailing 0xFD byte. Every builder
 * advances the shared sequence and replaces buffer, and returns that new array, or null after
 * showing a busy message if writing fails.
 */
public class RequestBuilder {
	/**
	 * Written into every header at offset 21. Each header build advances it by one.
	 */
	public static byte sequence = 0;
	/**
	 * Static, so a change reaches every header built afterwards by either header builder.
	 */
	public static short version = 0;
	/**
	 * Written into every header at offsets 26 and 27, with version at 17 and 18.
	 */
	public static short sessionId = 0;
	/**
	 * Holds the most recently stored packet. Each build assigns a new array here, so an array
	 * returned earlier is not overwritten by later builds.
	 */
	private static byte[] buffer = null;
	
	public static  int userId = 0;
	/**
	 * 把需要重复发送的包保存到这里，需要的时候直接返回
	 */
	public static byte[] cachedPacket = null;

	/**
	 * Header layout by offset: 0 marker, 2 size, 6 int, 10 short, 14 int (all zero here), 18 zero
	 * byte, 17 version, 19 0x300, 21 sequence, 22 zero int, 26 sessionId, 28 command, 29 body
	 * length plus one. That is 31 bytes in all.
	 */
	private static byte[] buildHeader(short bodySize, byte command) throws IOException{
		byte[] result;
		// The sequence is advanced before it is written, so every header built carries the next
		// value.
		if ((sequence & 0xFF)<0xFF) {
			 sequence++;
		}else {
			 // At 255, held as byte -1 and masked to 0xFF, the test fails and the count restarts
			 // at 1, not 0, so a written sequence is always between 1 and 255.
			 sequence = 1;
		}
		
		ByteArrayOutputStream bout = null;
		DataOutputStream dout = null;
		bout = new ByteArrayOutputStream();
		dout = new DataOutputStream(bout);
		// 0xFDFD opens the packet, and storePacket adds the single 0xFD that closes it.
		dout.writeShort(0xFDFD);//标记位
		// The size field is body length plus 26. A 4-byte int body gives 30 here, while the stored
		// packet is 31 + 4 + 1 = 36 bytes long.
		dout.writeInt(26 + bodySize); //包大小
		// These eleven zero bytes (int, short, int, byte) keep every later field at the same
		// offset as in buildHeaderFull.
		dout.writeInt(0);
		dout.writeShort(0);
		dout.writeInt(0);
		dout.writeByte(0);
		// version and sessionId are read at this moment, so a packet built before they are set
		// carries their earlier values, 0 at start.
		dout.writeShort(version);
		dout.writeShort(0x300);
		dout.writeByte(sequence);//消息包序号
		// Four zero bytes at offsets 22 to 25 put sessionId at 26 and command at 28, the offset
		// patchPage reads back.
		dout.writeInt(0);
		dout.writeShort(sessionId); //sessionId
		dout.writeByte(command); //command
		// Body length plus one, so a 4-byte body gives 5.
		dout.writeShort(bodySize + 1); //body
		// The header is always 2+4+4+2+4+1+2+2+1+4+2+1+2 = 31 bytes, whatever bodySize holds.
		result = bout.toByteArray();
		closeStreams(bout, dout);
		return result;
	}
	
	/**
	 * Same layout as buildHeader. senderId, length and serial fill offsets 6, 10 and 14, where
	 * buildHeader writes zeros.
	 */
	private static byte[] buildHeaderFull(short bodySize, byte command, int senderId, short length, int serial)throws IOException{
		byte[] result;
		// Same wrap rule as buildHeader on the same counter, so calls to either builder, mixed in
		// any order, take consecutive numbers in call order.
		if ((sequence & 0xFF)<0xFF) {
			 sequence++;
		}else {
			 sequence = 1;
		}
		
		ByteArrayOutputStream bout = null;
		DataOutputStream dout = null;
		bout = new ByteArrayOutputStream();
		dout = new DataOutputStream(bout);
		dout.writeShort(0xFDFD);//标记位
		// 26 + bodySize is the packet length minus 6. For a 4-byte body, 36 - 6 = 30.
		dout.writeInt(26 + bodySize); //包大小
		dout.writeInt(senderId);//发送者ID
		// length is written as passed and is not derived from the body. Only bodySize feeds the
		// size fields.
		dout.writeShort(length);
		dout.writeInt(serial);//序号
		dout.writeByte(0);
		dout.writeShort(version);
		dout.writeShort(0x300);
		dout.writeByte(sequence);//消息包序号
		dout.writeInt(0);
		dout.writeShort(sessionId); //sessionId
		dout.writeByte(command); //command
		// As in buildHeader, bodySize + 1 equals the packet bytes after the header: the body plus
		// the closing 0xFD.
		dout.writeShort(bodySize + 1); //body
		result = bout.toByteArray();
		closeStreams(bout, dout);
		return result;
	}
	
	
	/**
	 * Called only after toByteArray has already taken the bytes, so closing does not affect the
	 * result.
	 */
	private static final void closeStreams(ByteArrayOutputStream baos, DataOutputStream dos)throws IOException{
		if (baos != null) {
			baos.close();
			baos = null;
		}
		// Closing a ByteArrayOutputStream has no effect on its contents, and dos.close closes baos
		// a second time, which that stream class allows.
		if (dos != null) {
			dos.close();
			dos = null;
		}
	}
	
	/**
	 * 把消息组装为数据包放在缓存
	 */
	private static final void storePacket(byte[] body, byte command) throws IOException{
		// body.length is cast to short. Only the low 16 bits reach the size fields.
		byte[] head = buildHeader((short)body.length, command);
		buffer = null;
		// One extra byte holds the 0xFD terminator. The two copies end before it, so writing it
		// first does not matter.
		buffer = new byte[head.length + body.length + 1];
		buffer[buffer.length-1] = (byte) 0xFD;
		// For a 4-byte body, head fills 0 to 30, body 31 to 34, and 0xFD at 35 is the last of 36
		// bytes.
		System.arraycopy(head, 0, buffer, 0, head.length);
		System.arraycopy(body, 0, buffer, head.length, body.length);
	}
	
	/**
	 * Same assembly as storePacket, but the header gets senderId, length and serial instead of
	 * zeros.
	 */
	private static final void storePacketFull(byte[] body, byte command, int senderId, short length, int serial) throws IOException{
		byte[] head = buildHeaderFull((short)body.length, command,senderId,length,serial);
		buffer = null;
		buffer = new byte[head.length + body.length + 1];
		buffer[buffer.length-1] = (byte) 0xFD;
		System.arraycopy(head, 0, buffer, 0, head.length);
		System.arraycopy(body, 0, buffer, head.length, body.length);
	}
	
	
	/**
	 * 把字符串以[short 长度][字节]的形式写到数据流
	 */
	public static final void writeString(String str, DataOutputStream dout){
		try {
			byte[] bytes = StringCodec.stringToBytes(str);
			// The length prefix is the encoded byte count, not the character count. writeShort
			// keeps only its low 16 bits.
			dout.writeShort(bytes.length);
			dout.write(bytes);	
		} catch (IOException e) {
			e.printStackTrace();
			// Only a write IOException becomes ProtocolException. Being unchecked, it passes
			// through the builders' catch of IOException, so a failed string write reaches their
			// caller instead of giving the busy message and null.
			throw new ProtocolException();
		}
	}


	/**
	 * 0x00 [byte type][byte value]
	 */
	public static final byte[] buildBytePair(byte type, byte value){
		// Body 2 bytes: size field 28, trailing header short 3, packet 34 bytes.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dout = new DataOutputStream(baos);
		byte[] body = null;
		try {
			dout.writeByte(type);
			dout.writeByte(value);
			body = baos.toByteArray();
			closeStreams(baos, dout);
			storePacket(body, (byte) 0x00);
		} catch (IOException e) {
			TomQQ.showMessage("网络忙，请稍候重试。", NetworkSender.backScreen);
			// Returning null here, not buffer, matters: if the header step threw, buffer still
			// holds the previous packet.
			return null;
		}
		
		// buffer was just set by storePacket, so this is the array built in this call.
		return buffer;
	}
	
	
	/**
	 * 0x00 [byte type][int id]，生成后缓存，之后直接返回缓存的包
	 */
	public static final byte[] buildCachedPacket(byte     type, int         id){
		// Once built, this packet is returned for any type and id, and the sequence is not
		// advanced again. It is rebuilt only after cachedPacket is set back to null. A failed
		// build leaves it null, so the next call tries again.
		if (cachedPacket != null) {
			return cachedPacket;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dout = new DataOutputStream(baos);
		byte[] body = null;
		try {
			dout.writeByte(type);
			// Body 5 bytes (type and int id): size field 31, packet 37 bytes.
			dout.writeInt(id);
			body = baos.toByteArray();
			closeStreams(baos, dout);
			storePacket(body, (byte) 0x00);
		} catch (IOException e) {
			TomQQ.showMessage("网络忙，请稍候重试。", NetworkSender.backScreen);
			return null;
		}
		// cachedPacket points at the same array as buffer. The next build replaces buffer, not
		// this array.
		cachedPacket = buffer;
		return buffer;
	}
	
	/**
	 * 0x02   [int id][string account][string password][byte sex][byte isAlive][string PoliticalFace]
	 */
	public static final byte[] buildLoginPacket(int        id, String account, String password, byte sex,     byte     isAlive, String  PoliticalFace){
		// The body is 4 + 1 + 1 bytes plus three prefixed strings. With account, password and
		// PoliticalFace encoding to 5, 6 and 2 bytes: 4 + 7 + 8 + 1 + 1 + 4 = 25, so the size
		// field is 51 and the packet 57 bytes.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dout = new DataOutputStream(baos);
		byte[] body = null;
		try {
			// id comes first, as in every builder here except buildBytePair and buildCachedPacket,
			// which start with a type byte.
			dout.writeInt(id);
			writeString(account, dout);
			writeString(password, dout);
			dout.writeByte(sex); 
			dout.writeByte(isAlive);
			writeString(PoliticalFace, dout);
			body = baos.toByteArray();
			closeStreams(baos, dout);
			storePacket(body, (byte) 0x02);
		} catch (IOException e) {
			TomQQ.showMessage("网络忙，请稍候重试。", NetworkSender.backScreen);
			return null;
		}
		
		return buffer;
	}

	
	/**
	 * 0x03  [int]
	 */
	public static final byte[] buildLogoutPacket(int id){
		// The body is the id alone, the same shape as commands 0x09, 0x0F, 0x31, 0x33 and 0x68.
		// Only the command byte differs.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dout = new DataOutputStream(baos);
		byte[] body = null;
		try {
			dout.writeInt(id);
			body = baos.toByteArray();
			closeStreams(baos, dout);
			storePacket(body, (byte) 0x03);
		} catch (IOException e) {
			TomQQ.showMessage("网络忙，请稍候重试。", NetworkSender.backScreen);
			return null;
		}
		
		return buffer;
	}
	
	/**
	 * 0x04  [int id][string study][string hobby][byte drink][birthday][byte blood][byte window][string lovePartner][string signature]
	 */
	public static final byte[] buildDetailedPacket(int id, String study, String hobby, byte drink, SimpleDate birthday,byte blood, byte window,String lovePartner, String signature){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dout = new DataOutputStream(baos);
		byte[] body = null;
		try {
			// The body length depends on the encoded strings and on birthday.toBytes(), so it is
			// fixed only when toByteArray runs below.
			dout.writeInt(id);
			writeString(study,dout);
			writeString(hobby,dout);
			dout.writeByte(drink);
			// The birthday bytes are written as they are, with no length prefix. birthday must not
			// be null.
			dout.write(birthday.toBytes());
			dout.writeByte(blood);
			dout.writeByte(window);
			writeString(lovePartner,dout);
			writeString(signature,dout);
			body = baos.toByteArray();
			closeStreams(baos, dout);
			storePacket(body, (byte) 0x04);
		} catch (IOException e) {
			TomQQ.showMessage("网络忙，请稍候重试。", NetworkSender.backScreen);
			return null;
		}
		
		return buffer;
	}
	
	/**
	 * 0x09 [int]
	 */
	public static final byte[] buildOfflineMessagesPacket(int id){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dout = new DataOutputStream(baos);
		byte[] body = null;
		try {
			dout.writeInt(id);
			body = baos.toByteArray();
			closeStreams(baos, dout);
			storePacket(body, (byte) 0x09);
		} catch (IOException e) {
			TomQQ.showMessage("网络忙，请稍候重试。", NetworkSender.backScreen);
			return null;
		}
		
		return buffer;
	}
	
	/**
	 * 0x0F  [int]
	 */
	public static final byte[] buildFriendListPacket(int id){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dout = new DataOutputStream(baos);
		byte[] body = null;
		try {
			dout.writeInt(id);
			body = baos.toByteArray();
			closeStreams(baos, dout);
			storePacket(body, (byte) 0x0F);
		} catch (IOException e) {
			TomQQ.showMessage("网络忙，请稍候重试。", NetworkSender.backScreen);
			return null;
		}
		
		return buffer;
	}
	
	/**
	 * 0x10  [int id][int friendId]
	 */
	public static final byte[] buildBlacklistPacket(int id, int friendId){
		// Body 8 bytes (two ints): size field 34, packet 40 bytes. Commands 0x11, 0x12, 0x35 and
		// 0x36 build the same shape.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dout = new DataOutputStream(baos);
		byte[] body = null;
		try {
			dout.writeInt(id);
			dout.writeInt(friendId);
			body = baos.toByteArray();
			closeStreams(baos, dout);
			storePacket(body, (byte) 0x10);
		} catch (IOException e) {
			TomQQ.showMessage("网络忙，请稍候重试。", NetworkSender.backScreen);
			return null;
		}
		
		return buffer;
	}

	/**
	 * 0x11 [int id][int friendId]
	 */
	public static final byte[] buildDeleteFriendPacket(int id, int friendId){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dout = new DataOutputStream(baos);
		byte[] body = null;
		try {
			dout.writeInt(id);
			dout.writeInt(friendId);
			body = baos.toByteArray();
			closeStreams(baos, dout);
			storePacket(body, (byte) 0x11);
		} catch (IOException e) {
			TomQQ.showMessage("网络忙，请稍候重试。", NetworkSender.backScreen);
			return null;
		}
		
		return buffer;
	}
	
	/**
	 * 0x12 [int id][int memberId]
	 */
	public static final byte[] buildAddFriendPacket(int id, int memberId){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dout = new DataOutputStream(baos);
		byte[] body = null;
		try {
			dout.writeInt(id);
			dout.writeInt(memberId);
			body = baos.toByteArray();
			closeStreams(baos, dout);
			storePacket(body, (byte) 0x12);
		} catch (IOException e) {
			TomQQ.showMessage("网络忙，请稍候重试。", NetworkSender.backScreen);
			return null;
		}
		
		return buffer;
	}
	
	/**
	 * 0x18  [int id][int memberId][byte kind][string text]，包头使用head中的字段
	 */
	public static final byte[] buildAddressPacket(int       id, int      memberId, RecordHeader head, String text){
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dout = new DataOutputStream(baos);
		byte[] body = null;
		try {
			// head must not be null. It is read here and again at the store step below.
			dout.writeInt(id);
			dout.writeInt(memberId);
			// kind comes from head and goes into the body. The header fields come from head's
			// sender, length and serial.
			dout.writeByte(head.getKind());
			RequestBuilder.writeString(text,dout);
			body = baos.toByteArray();
			closeStreams(baos, dout);
			storePacketFull(body, (byte) 0x18, head.getSenderId(), head.getLength(), head.getSerial());
		} catch (IOException e) {
			TomQQ.showMessage("网络忙，请稍候重试。", NetworkSender.backScreen);
			return null;
		}
		
		return buffer;
	}
	
	/**
	 * 0x18  [int id][int memberId][byte 0][string text]
	 */
	public static final byte[] buildMessagePacket(int id, int   memberId, String text){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dout = new DataOutputStream(baos);
		byte[] body = null;
		try {
			dout.writeInt(id);
			dout.writeInt(memberId);
			// Same command and body shape as buildAddressPacket, but kind is 0 and the header
			// carries zeros instead of head's fields.
			dout.writeByte((byte)0);
			// With text encoding to 10 bytes the body is 4 + 4 + 1 + 2 + 10 = 21, the size field
			// 47 and the packet 53 bytes.
			RequestBuilder.writeString(text,dout);
			body = baos.toByteArray();
			closeStreams(baos, dout);
			storePacket(body, (byte) 0x18);
		} catch (IOException e) {
			TomQQ.showMessage("网络忙，请稍候重试。", NetworkSender.backScreen);
			return null;
		}
		
		return buffer;
	}
	
	/**
	 * 0x21 [int id][byte type][short page][byte 数量][conditions...]，conditions为空时不写数量
	 */
	public static final byte[] buildSearchPacket(int id, byte  type, short page,PacketBuilder[] conditions){
		ByteArrayOutputStream 	baos = new ByteArrayOutputStream();
		DataOutputStream 		dout = new DataOutputStream(baos);
		byte[] body = null;
		try {
			dout.writeInt(id);
			dout.writeByte(type);
			// With no conditions the body is 7 bytes, 4 + 1 + 2, and page sits at packet offsets
			// 36 and 37, where patchPage rewrites it.
			dout.writeShort(page);
			// When conditions is null or empty, the count byte is left out too, so the body ends right
			// after page.
			if (conditions != null && conditions.length>0) {
				// The count is written as one byte, so only its low 8 bits are kept. 256 elements
				// would be written as 0.
				dout.writeByte(conditions.length);
				for (int i = 0; i < conditions.length; i++) {
					// Each condition's getData() bytes go in back to back. The count byte is the
					// only framing added here.
					dout.write(conditions[i].getData());
				}
			}
			body = baos.toByteArray();
			closeStreams(baos, dout);
			storePacket(body, (byte) 0x21);
		} catch (IOException e) {
			TomQQ.showMessage("网络忙，请稍候重试。", NetworkSender.backScreen);
			return null;
		}
		return buffer;
	}
	
	/**
	 * 0x22 [int id][byte type][short page]
	 */
	public static final byte[] buildRecommendPacket(int id, byte  type, short page){
		// Same first 7 body bytes as buildSearchPacket, so patchPage finds page at 36 here too.
		// The packet is 39 bytes.
		ByteArrayOutputStream 	baos = new ByteArrayOutputStream();
		DataOutputStream 		dout = new DataOutputStream(baos);
		byte[] body = null;
		try {
			dout.writeInt(id);
			dout.writeByte(type);
			dout.writeShort(page);
			body = baos.toByteArray();
			closeStreams(baos, dout);
			storePacket(body, (byte) 0x22);
		} catch (IOException e) {
			TomQQ.showMessage("网络忙，请稍候重试。", NetworkSender.backScreen);
			return null;
		}
		return buffer;
	}
	
	/**
	 * 0x24  [int id][int friendId][short page]
	 */
	public static final byte[] buildChatHistoryPacket(int id, int  friendId, short page){
		// Here page follows two ints, at packet offsets 39 and 40, and command 0x24 is not one
		// that patchPage rewrites.
		ByteArrayOutputStream 	baos = new ByteArrayOutputStream();
		DataOutputStream 		dout = new DataOutputStream(baos);
		byte[] body = null;
		try {
			dout.writeInt(id);
			dout.writeInt(friendId);
			dout.writeShort(page);
			body = baos.toByteArray();
			closeStreams(baos, dout);
			storePacket(body, (byte) 0x24);
		} catch (IOException e) {
			TomQQ.showMessage("网络忙，请稍候重试。", NetworkSender.backScreen);
			return null;
		}
		return buffer;
	}
	
	/**
	 * 0x31  [int]
	 */
	public static final byte[] buildProfilePacket(int id){
		ByteArrayOutputStream 	baos = new ByteArrayOutputStream();
		DataOutputStream 		dout = new DataOutputStream(baos);
		byte[] body = null;
		try {
			dout.writeInt(id);
			body = baos.toByteArray();
			closeStreams(baos, dout);
			storePacket(body, (byte) 0x31);
		} catch (IOException e) {
			TomQQ.showMessage("网络忙，请稍候重试。", NetworkSender.backScreen);
			return null;
		}
		return buffer;
	}
	
	/**
	 * 0x32  [int id][byte 数量][fields...]
	 */
	public static final byte[] buildSaveProfilePacket(int id, PacketBuilder[] fields){
		ByteArrayOutputStream 	baos = new ByteArrayOutputStream();
		DataOutputStream 		dout = new DataOutputStream(baos);
		byte[] body = null;
		try {
			dout.writeInt(id);
			// fields must not be null. An empty array still writes a count byte of 0.
			dout.writeByte(fields.length);
			for (int i = 0; i < fields.length; i++) {
				// The getData() bytes are appended back to back after the count.
				dout.write(fields[i].getData());
			}
			body = baos.toByteArray();
			closeStreams(baos, dout);
			storePacket(body, (byte) 0x32);
		} catch (IOException e) {
			TomQQ.showMessage("网络忙，请稍候重试。", NetworkSender.backScreen);
			return null;
		}
		return buffer;
	}
	
	/**
	 * 0x33  [int]
	 */
	public static final byte[] buildSmsSettingPacket(int id){
		ByteArrayOutputStream 	baos = new ByteArrayOutputStream();
		DataOutputStream 		dout = new DataOutputStream(baos);
		byte[] body = null;
		try {
			dout.writeInt(id);
			body = baos.toByteArray();
			closeStreams(baos, dout);
			storePacket(body, (byte) 0x33);
		} catch (IOException e) {
			TomQQ.showMessage("网络忙，请稍候重试。", NetworkSender.backScreen);
			return null;
		}
		return buffer;
	}
	
	/**
	 * 0x34  [int id][byte size][byte value]
	 */
	public static final byte[] buildSaveSmsSettingPacket(int id, byte size, byte value){
		// Body 6 bytes, an int and two single bytes: size field 32, packet 38 bytes.
		ByteArrayOutputStream 	baos = new ByteArrayOutputStream();
		DataOutputStream 		dout = new DataOutputStream(baos);
		byte[] body = null;
		try {
			dout.writeInt(id);
			dout.writeByte(size);
			dout.writeByte(value);
			body = baos.toByteArray();
			closeStreams(baos, dout);
			storePacket(body, (byte) 0x34);
		} catch (IOException e) {
			TomQQ.showMessage("网络忙，请稍候重试。", NetworkSender.backScreen);
			return null;
		}
		return buffer;
	}
	
	/**
	 * 0x35 [int id][int memberId]
	 */
	public static final byte[] buildMemberInfoPacket(int id, int memberId ){
		ByteArrayOutputStream 	baos = new ByteArrayOutputStream();
		DataOutputStream 		dout = new DataOutputStream(baos);
		byte[] body = null;
		try {
			dout.writeInt(id);
			dout.writeInt(memberId);
			body = baos.toByteArray();
			closeStreams(baos, dout);
			storePacket(body, (byte) 0x35);
		} catch (IOException e) {
			TomQQ.showMessage("网络忙，请稍候重试。", NetworkSender.backScreen);
			return null;
		}
		return buffer;
	}
	
	/**
	 * 0x36  [int id][int photoId]
	 */
	public static final byte[] buildPhotoPacket(int id, int photoId){
		ByteArrayOutputStream 	baos = new ByteArrayOutputStream();
		DataOutputStream 		dout = new DataOutputStream(baos);
		byte[] body = null;
		try {
			dout.writeInt(id);
			dout.writeInt(photoId);
			body = baos.toByteArray();
			closeStreams(baos, dout);
			storePacket(body, (byte) 0x36);
		} catch (IOException e) {
			TomQQ.showMessage("网络忙，请稍候重试。", NetworkSender.backScreen);
			return null;
		}
		return buffer;
	}

	/**
	 * 0x37  [int id][byte type][short page][byte 数量][conditions...]
	 */
	public static final byte[] buildPhotoSearchPacket(int id, byte type,short page, PacketBuilder[] conditions){
		// conditions must not be null, because its length is read with no check. Two conditions
		// give 8 body bytes before their data.
		ByteArrayOutputStream	baos = new ByteArrayOutputStream();
		DataOutputStream 		dout = new DataOutputStream(baos);
		byte[] body = null;
		try {
			dout.writeInt(id);
			dout.writeByte(type);
			dout.writeShort(page);
			// The count byte is always written here, even for an empty array, unlike
			// buildSearchPacket.
			dout.writeByte(conditions.length);
			for (int i = 0; i < conditions.length; i++) {
				dout.write(conditions[i].getData());
			}
			body = baos.toByteArray();
			closeStreams(baos, dout);
			storePacket(body, (byte) 0x37);
		} catch (IOException e) {
			TomQQ.showMessage("网络忙，请稍候重试。", NetworkSender.backScreen);
			return null;
		}
		return buffer;
	}
	
	/**
	 * 0x64  [int id][byte type]
	 */
	public static final byte[] buildTextPacket(int id, byte type){
		// Body 5 bytes, int id then one byte, as in buildProductDetailPacket: size field 31,
		// packet 37 bytes.
		ByteArrayOutputStream 	baos = new ByteArrayOutputStream();
		DataOutputStream 		dout = new DataOutputStream(baos);
		byte[] body = null;
		try {
			dout.writeInt(id);
			dout.writeByte(type);
			body = baos.toByteArray();
			closeStreams(baos, dout);
			storePacket(body, (byte) 0x64);
		} catch (IOException e) {
			TomQQ.showMessage("网络忙，请稍候重试。", NetworkSender.backScreen);
			return null;
		}
		return buffer;
	}
	
	/**
	 * 0x68  [int]
	 */
	public static final byte[] buildProductListPacket(int id){
		ByteArrayOutputStream 	baos = new ByteArrayOutputStream();
		DataOutputStream 		dout = new DataOutputStream(baos);
		byte[] body = null;
		try {
			dout.writeInt(id);
			body = baos.toByteArray();
			closeStreams(baos, dout);
			storePacket(body, (byte) 0x68);
		} catch (IOException e) {
			TomQQ.showMessage("网络忙，请稍候重试。", NetworkSender.backScreen);
			return null;
		}
		return buffer;
	}
	
	/**
	 * 0x69  [int id][byte major]
	 */
	public static final byte[] buildProductDetailPacket(int id, byte major){
		ByteArrayOutputStream 	baos = new ByteArrayOutputStream();
		DataOutputStream 		dout = new DataOutputStream(baos);
		byte[] body = null;
		try {
			dout.writeInt(id);
			dout.writeByte(major);
			body = baos.toByteArray();
			closeStreams(baos, dout);
			storePacket(body, (byte) 0x69);
		} catch (IOException e) {
			TomQQ.showMessage("网络忙，请稍候重试。", NetworkSender.backScreen);
			return null;
		}
		return buffer;
	}
	
	/**
	 * 对命令字(第28字节)为0x21/0x22/0x23/0x37的包，改写第36、37字节处的short字段(页码)，最小为1
	 */
	public static final byte[] patchPage(byte[] packet, short page){
		// The patch changes the given array itself and returns that same array. If this is
		// cachedPacket, the cached packet changes too.
		// A packet shorter than 29 bytes has no command byte at offset 28 and is returned
		// untouched.
		if (packet == null || packet.length<29) {
			return packet;
		}
		int pos = 28;
		// The command sits at offset 28 because the header puts it right after sessionId at 26 and
		// 27.
		byte type = packet[pos];
		switch (type) {
			// 33, 34, 35 and 55 are commands 0x21, 0x22, 0x23 and 0x37.
			case 33:
			case 34:
			case 35:
			case 55:
				// 28 + 8 = 36, which is body offset 5: after the 31-byte header, the int at 31 to
				// 34 and the byte at 35. For 0x21, 0x22 and 0x37 this is page.
				pos = pos + 8;
				// Zero and negative values are raised to 1, so the field written is never below 1.
				if (page < 1) {
					// page is a local copy, so raising it changes nothing for the caller.
					page = 1;
				}
				// Big-endian, as DataOutputStream wrote it: page 300 is 0x012C, so 0x01 goes to 36
				// and 0x2C to 37.
				packet[pos] = (byte)((page >>8) & 0xFF);//高位
				packet[pos+1] = (byte)(page & 0xFF);//低位
				break;

			// Any other command, 0x24 included, comes back unchanged.
			default:
				break;
		}
		return packet;
	}
	
}
