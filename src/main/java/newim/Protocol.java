/*
 * Builds the client's outgoing binary packets and holds the session state that the whole app
 * shares. Every packet starts with the 18-byte header from buildHeader, and the builder then
 * appends its payload. Bytes 0 and 1 of the result are then overwritten with the total packet
 * length. Numbers go out big-endian through toBytes and are read back with bytesToLong, which
 * MessagePollTask also uses on replies. Each builder returns null if any step fails, a null header
 * included.
 */
package newim;

import java.io.ByteArrayOutputStream;
import java.util.Timer;

import javax.microedition.rms.RecordStore;

public class Protocol {
	// 各种packet类型的code
	final static int TYPE_LOGIN = 1000;
	final static int TYPE_SEND_MESSAGE = 1882;
	final static int TYPE_REGISTER = 1020;
	final static int TYPE_SEARCH = 1380;
	final static int TYPE_ADD_FRIEND = 1340;
	final static int TYPE_ANSWER_REQUEST = 1360;
	final static int TYPE_DELETE_FRIEND = 1321;
	final static int TYPE_HEARTBEAT = 1;
	final static int TYPE_POLL = 1410;
	final static int TYPE_QUERY = 1620;
	final static int TYPE_FRIEND_STATUS = 1310;
	final static int TYPE_LOGIN_ACK = 90;
	final static int TYPE_REGISTER_ACK = 70;
	final static int TYPE_SEARCH_ACK = 1390;
	final static int TYPE_REQUEST_INCOMING = 1350;
	final static int TYPE_REQUEST_ANSWERED = 1370;
	final static int TYPE_DELETE_FRIEND_ACK = 1322;
	final static int TYPE_RECEIVE_MESSAGE = 220;
	final static int TYPE_GROUP_LIST = 1420;
	final static int TYPE_QUERY_ACK = 1630;
	final static int TYPE_ADD_FRIEND_ACK = 1341;
	final static int TYPE_ANSWER_REQUEST_ACK = 1361;
	final static int TYPE_SEND_MESSAGE_ACK = 1892;	
	
	// 用来记录packet流水号
	static long packetCounter = 0L;
	/**
	 * sessionId fills header bytes 8 to 11. Most builders pass loginSession as toUser, so it lands
	 * in bytes 12 to 15.
	 */
	static int sessionId = 0;
	static long loginSession = 0L;
	
	// 定义通信url
	public static String serverUrl="http://chat.example/IMserver/IMserver";
	// 好友列表
	public static FriendListCanvas friendList;
	// 定时任务
	public static Timer blinkTimer;
	/**
	 * MessagePollTask schedules each next poll on this timer, and IMmain.destroyApp cancels and
	 * clears both timers.
	 */
	public static Timer pollTimer;
	// 心跳包
	public static byte[] heartbeat;
	// 持久数据库
	public static RecordStore recordStore;
	// 帐号信息
	public static String userAccount;
	public static String userId;
	    /*
	    * 构建新的数据报头
	    * 因为所有请求都用到这里，为了省事，直接返回ByteArrayOutputStream。需要重置流，强转byte[]
	    * */
	   public static ByteArrayOutputStream buildHeader(int packetType, long toUser)
	   {
	       // Layout: four fixed bytes, the sequence at 4, sessionId at 8, toUser at 12 and the
	       // type at 16, 18 bytes in all. Every builder overwrites bytes 0 and 1 with the length,
	       // so only the last two fixed bytes reach the wire unchanged.
	       try {
	           ByteArrayOutputStream baos = new ByteArrayOutputStream();
	           baos.write(0xF0);
	           baos.write(0x0F);
	           baos.write(0x01);
	           baos.write(0x00);
	           baos.write(toBytes(nextSequence(), 4));
	           baos.write(toBytes(sessionId, 4));
	           baos.write(toBytes(toUser, 4));
	           baos.write(toBytes(packetType, 2));
	           return baos;
	       } catch (Exception e)
	       {
	           return null;
	       }
	   }

	    /*
	        * 加好友POST包
	        * */
	    public static byte[] buildAddFriend(long targetId, String content)
	    {
	        try {
	            // After the header come the target id (4 bytes), a one-byte count of encoded bytes
	            // and the encoded text. write(int) keeps only the low 8 bits of that count.
	            ByteArrayOutputStream baos = buildHeader(TYPE_ADD_FRIEND, loginSession);
	            baos.write(toBytes(targetId, 4));
	            baos.write(Utf16Codec.encode(content).length);
	            baos.write(Utf16Codec.encode(content));
	            byte[] bytes = baos.toByteArray();
	            // The length covers header and payload: with 10 encoded bytes the packet is
	            // 18+4+1+10 = 33 bytes, written as 0x00 0x21.
	            byte[] packetLength = toBytes(baos.size(), 2);
	            bytes[0] = packetLength[0];
	            bytes[1] = packetLength[1];
	            return bytes;
	        } catch (Exception e)
	        {
	            return null;
	        }
	    }
	    
	    /*
	        * 答复好友请求POST包
	        * */
	    public static byte[] buildAnswerRequest(long targetId, int answer, String content)
	    {
	        try {
	            ByteArrayOutputStream baos = buildHeader(TYPE_ANSWER_REQUEST, loginSession);
	            baos.write(toBytes(targetId, 4));
	            // The answer goes out as a single byte between the target id and the text.
	            baos.write(answer);
	            baos.write(Utf16Codec.encode(content).length);
	            baos.write(Utf16Codec.encode(content));
	            byte[] bytes = baos.toByteArray();
	            byte[] packetLength = toBytes(baos.size(), 2);
	            bytes[0] = packetLength[0];
	            bytes[1] = packetLength[1];
	            return bytes;
	        } catch (Exception e)
	        {
	            return null;
	        }
	    }
	    
	    /*
	        * 删除好友POST包
	        * */
	    public static byte[] buildDeleteFriend(long targetId)
	    {
	        try {
	            ByteArrayOutputStream baos = buildHeader(TYPE_DELETE_FRIEND, loginSession);
	            // The packet is 22 bytes: the header plus the 4-byte target id.
	            baos.write(toBytes(targetId, 4));
	            byte[] bytes = baos.toByteArray();
	            byte[] packetLength = toBytes(baos.size(), 2);
	            bytes[0] = packetLength[0];
	            bytes[1] = packetLength[1];
	            return bytes;
	        } catch (Exception e)
	        {
	            return null;
	        }
	    }
	    
	    /*
	        * 获取用户信息POST包 
	        * */
	    public static byte[] buildQuery(long targetId)
	    {
	        try {
	            ByteArrayOutputStream baos = buildHeader(TYPE_QUERY, loginSession);
	            baos.write(toBytes(targetId, 4));
	            byte[] bytes = baos.toByteArray();
	            byte[] packetLength = toBytes(baos.size(), 2);
	            bytes[0] = packetLength[0];
	            bytes[1] = packetLength[1];
	            return bytes;
	        } catch (Exception e)
	        {
	            return null;
	        }
	    }
	    
	    /*
	        * 登陆POST包 
	        * */
	    public static byte[] buildLogin(String seNumber, String password)
	    {
	        try {
	            // The account number string fills the toUser field instead of loginSession. A
	            // non-numeric value makes parseLong throw, and the method returns null.
	            ByteArrayOutputStream baos = buildHeader(TYPE_LOGIN, Long.parseLong(seNumber));
	            baos.write(password.getBytes("UTF-8").length);
	            baos.write(password.getBytes("UTF-8"));
	            byte[] bytes = baos.toByteArray();
	            byte[] packetLength = toBytes(baos.size(), 2);
	            bytes[0] = packetLength[0];
	            bytes[1] = packetLength[1];
	            return bytes;
	        } catch (Exception e)
	        {
	            return null;
	        }
	    }
	    
	    /*
	        * 发送信息POST包
	        * */
	    public static byte[] buildSendMessage(long toUser, byte[] content)
	    {
	        try {
	            ByteArrayOutputStream baos = buildHeader(TYPE_SEND_MESSAGE, loginSession);
	            baos.write(toBytes(toUser, 4));
	            // After the header come the recipient id, one zero byte, one length byte and the
	            // content bytes, which the caller has already encoded.
	            baos.write(0); // reserved
	            baos.write(content.length);
	            baos.write(content);
	            byte[] bytes = baos.toByteArray();
	            byte[] packetLength = toBytes(baos.size(), 2);
	            bytes[0] = packetLength[0];
	            bytes[1] = packetLength[1];
	            return bytes;
	        } catch (Exception e)
	        {
	            return null;
	        }
	    }
	    
	    /*
	        * 拉消息POST包
	        * */
	    public static byte[] buildPoll()
	    {
	        // 建立报头流
	        try {
	            ByteArrayOutputStream baos = buildHeader(TYPE_POLL, loginSession);
	            baos.write(0); // reserved;
	            byte[] bytes = baos.toByteArray();
	            byte[] packetLength = toBytes(baos.size(), 2);
	            bytes[0] = packetLength[0];
	            bytes[1] = packetLength[1];
	            return bytes;
	        } catch (Exception e)
	        {
	            return null;
	        }
	    }
	    
	    /*
	        * 心跳包
	        * */
	    public static byte[] buildHeartbeat()
	    {
	        // 建立报头流
	        try {
	            ByteArrayOutputStream baos = buildHeader(TYPE_HEARTBEAT, loginSession);
	            // Heartbeat and poll packets carry one zero byte after the header, so both are 19
	            // bytes long.
	            baos.write(0); // reserved;
	            byte[] bytes = baos.toByteArray();
	            byte[] packetLength = toBytes(baos.size(), 2);
	            bytes[0] = packetLength[0];
	            bytes[1] = packetLength[1];
	            return bytes;
	        } catch (Exception e)
	        {
	            return null;
	        }
	    }
	    

	    /* 注册POST包
	         */
	    public static byte[] buildRegister(byte[] nickname, String password, String phone, int gender, int age)
	    {
	        try {
	            // toUser is 0 here. The nickname, password and phone follow, each with a length
	            // byte, then gender and age as single bytes.
	            ByteArrayOutputStream baos = buildHeader(TYPE_REGISTER, 0L);
	            baos.write(nickname.length);
	            baos.write(nickname);
	            baos.write(password.getBytes("UTF-8").length);
	            baos.write(password.getBytes("UTF-8"));
	            baos.write(phone.getBytes("UTF-8").length);
	            baos.write(phone.getBytes("UTF-8"));
	            baos.write(gender);
	            baos.write(age);
	            byte[] bytes = baos.toByteArray();
	            byte[] packetLength = toBytes(baos.size(), 2);
	            bytes[0] = packetLength[0];
	            bytes[1] = packetLength[1];
	            return bytes;
	        } catch (Exception e)
	        {
	            return null;
	        }
	    }
	    
	    /*
	        * 查找好友POST包
	        * */
	    public static byte[] buildSearch(long seNumber, int minAge, int maxAge, int gender)
	    {
	        try {
	            ByteArrayOutputStream baos = buildHeader(TYPE_SEARCH, loginSession);
	            // The payload order is gender, minimum age and maximum age, one byte each, then
	            // the 4-byte number.
	            baos.write(gender);
	            baos.write(minAge);
	            baos.write(maxAge);
	            baos.write(toBytes(seNumber, 4));
	            byte[] bytes = baos.toByteArray();
	            byte[] packetLength = toBytes(baos.size(), 2);
	            bytes[0] = packetLength[0];
	            bytes[1] = packetLength[1];
	            return bytes;
	        } catch (Exception e)
	        {
	            return null;
	        }
	    }
	    
	    // protocol functions
	    // 下一个序号，超过上限后归零
	    synchronized public static long nextSequence()
	    {
	        // synchronized so the poll thread and the UI never get the same number. At 99999999
	        // the next call returns 100000000, the call after that returns 0, and counting starts
	        // again at 1.
	        if (packetCounter>99999999)
	        {
	            packetCounter = 0L;
	            return packetCounter;
	        }
	        packetCounter=packetCounter+1L;
	        return packetCounter;
	    }
	    // 对二进制数字的方法。把无符号long找转成带符号然后取byte；与0xFF前要转换，因为long取值范围扩大，不转之取到的byte仍然是负数。
	    public static byte[] toBytes(long value, int size)
	    {
	        byte[] b = new byte[size];
	        try {
	            // Fills from the last index backwards, so the most significant byte comes first
	            // and bits above size bytes are dropped. Example: toBytes(300, 2) gives 0x01 0x2C.
	            for (int i=size-1; i>=0; i--)
	            {
	                long downCast = (value & 0xFF);
	                if (downCast>127)
	                    downCast = downCast - 256;
	                b[i] = (byte)downCast;
	                value>>=8;
	            }
	        } catch (Exception e)
	        {
	        }
	        return b;
	    }
	    // 由二进制转到无符号数字
	    public static long bytesToLong(byte[] toParse, int from, int bytesLength)
	    {
	        long result = 0L;
	        try {
	            for (int i=0; i<bytesLength; i++)
	            {
	                // Only bytes after the first are made unsigned, so the value is read as
	                // big-endian two's complement: 0x01 0x2C gives 300, and 0xFF 0xFF gives -1.
	                long read = toParse[from+i];
	                if (i>0 & read<0)
	                    read = read + 256;
	                result = result*256 + read;
	            }
	        } catch (Exception e){}
	        // Reading past the end of the array stops quietly and returns the value built from the
	        // bytes read so far.
	        return result;
	    }

}
