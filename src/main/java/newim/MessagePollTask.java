/*
 * Fetches pending server packets through a chain of timer tasks that schedule one another. Each
 * run posts a heartbeat packet over HTTP and splits the reply into length-prefixed packets. It
 * then applies each packet, chosen by its type field, to the shared friend list: group updates,
 * friend requests, request answers and chat messages. Handling ends by scheduling the next task on
 * Protocol.pollTimer, so polling goes on only while that timer exists.
 */
package newim;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;

public class MessagePollTask
extends TimerTask
{
	public void run(){
		// 拉
		Vector messages = parseMessages(postRequest(Protocol.buildHeartbeat()));
		// 处理各消息
		handleMessages(messages);
	}
    // 解析数据包
    public static Vector parseMessages(byte[] bytes)
    {
    	// Never returns null: a null reply gives an empty Vector, and a packet cut off at the end
    	// of the buffer stops parsing but keeps the packets already collected.
    	Vector vec = new Vector();
    	try {
	        if (bytes!=null)
	        {
	            ByteArrayOutputStream data = new ByteArrayOutputStream();
	            int next=0;
	            // 开始解析
	            for (int start=0; start<bytes.length; start=next)
	            {
	                // 获取长度
	                data.reset();
	                data.write(bytes[start]);
	                data.write(bytes[start+1]);
	                // The first two bytes of each packet hold its total length, header included.
	                // Example: a 41-byte reply starting with 0x00 0x13 yields a 19-byte packet.
	                // The next length is then read at offset 19, and a value of 22 exactly fills
	                // the remaining bytes.
	                int length=(int)Protocol.bytesToLong(data.toByteArray(),0,2);
	                // A zero or negative length would never advance start, and one longer than the
	                // rest of the buffer cannot be copied, so either case stops parsing.
	                if (length<=0 || length>bytes.length-start)
	                    break;
	                data.reset();
	                for (int i=start; i<start+length; i++)
	                {
	                    data.write(bytes[i]);
	                    next=i+1;
	                }
	                // 向临时容器添加一个packet
	                vec.addElement(data.toByteArray());
	            }
	        }
    	}
    	catch (Exception e)
    	{
    	}
        return vec;
    }
    // POST包
    public static byte[] postRequest(byte[] buffer)
    {
    	OutputStream os=null;
    	HttpConnection c=null;
    	InputStream i=null;
    	byte[] resp=null;
    	try
        {
    		try
			{
            	c=(HttpConnection)Connector.open(Protocol.serverUrl);
            	c.setRequestMethod(HttpConnection.POST);
            	os=c.openOutputStream();
            	os.write(buffer);
            	int rc = c.getResponseCode();
                if (rc!=HttpConnection.HTTP_OK)
                {
                	resp=null;
                } else {
                	i=c.openInputStream();
                    int ch=0;
                    int length=(int)c.getLength(); // 获取响应长度
                    if (length>0) // 如果返回了长度
	                {
                    	resp=new byte[length];
	                    int progress=0;
	                    // getLength is -1 when the server sends no content length, which leads to
	                    // the byte-by-byte branch. Here read may return fewer bytes than asked, so
	                    // it loops until the array is full or the stream ends, and any unread tail
	                    // stays zero.
	                    while (progress!=length && ch!=-1)
	                    {
	                        ch = i.read(resp,progress,length-progress);
	                        progress += ch;
	                    }
	                } else { // 没有返回长度
	                    ByteArrayOutputStream resp_stream=new ByteArrayOutputStream();
	                    while ((ch = i.read())!=-1)
	                        resp_stream.write((byte) ch);
	                    resp=resp_stream.toByteArray();
	                    resp_stream=null;
	                }
                }
			}
			catch (Exception e2)
			{
				resp=null;
			}	        
        } catch (Throwable e)
        {
        }
        // 关闭一切
        try
        {
            // The input stream, the output stream and the connection are each closed in their own
            // try, so a failure while closing one still lets the others close.
            if (i!=null)
            	i.close();
            i=null;
        } catch (Exception e) {}
        try
        {
            if (os!=null)
            	os.close();
            os=null;
        } catch (Exception e) {}
        try
        {
            if (c!=null)
            	c.close();
            c=null;
        } catch (Exception e) {}        
		return resp;
    }
	// 处理收到的各数据包
    public void handleMessages(Vector receivedBytes)
    {
    	// 处理
    	try {
	        for (int i=0; i<receivedBytes.size(); i++)
	        {
	            byte[] receivedBuffer = (byte[])receivedBytes.elementAt(i);
	            // 判断数据类型
	            long receivedType = Protocol.bytesToLong(receivedBuffer,16,2);
	            if (receivedType == Protocol.TYPE_FRIEND_STATUS)
	            {
	            	try
	            	{
	                    // Byte 18 is the record count. Each record is a 4-byte friend id, a
	                    // name-length byte, the UTF-16 name and a group byte. With a 6-byte name
	                    // at readPos 23, the name spans 24 to 29, the group is at 30 and the next
	                    // record starts at 31.
	                    int readPos=19; // 读指针，指向类型+1，读取groups
	                    for (int readGroups=0; readGroups<receivedBuffer[18]; readGroups++)
	                    {
	                        long friendId = Protocol.bytesToLong(receivedBuffer, readPos, 4);
	                        readPos+=4;
	                        String nickname = Utf16Codec.decode(receivedBuffer,readPos+1,receivedBuffer[readPos]);
	                        readPos=readPos+receivedBuffer[readPos]+1;
	                        byte groupId=receivedBuffer[readPos++];
	                        if (Protocol.friendList.friendKeys.contains(String.valueOf(friendId)))
	                        {
	                        	((ChatBuffer)Protocol.friendList.friends.get(String.valueOf(friendId))).groupId=groupId;
	                        } else {
	                        	Protocol.friendList.addFriend(friendId,nickname,"",false,0,groupId);
	                        }
	                    }
	            	}catch (Exception e)
	            	{
	            		e.printStackTrace();
	            	}
	            }
	            else if (receivedType == Protocol.TYPE_REQUEST_INCOMING)
	            {
	            /* 收到好友请求 */
	            	long userId = Protocol.bytesToLong(receivedBuffer, 18, 4);
	            	String nickname = Utf16Codec.decode(receivedBuffer,23,receivedBuffer[22]&0xFF);
	            	// 有待处理的请求，向用户询问是否好友
	            	RequestQueue rq=(RequestQueue)Protocol.friendList.friends.get("0");
	            	// The queue is kept in the friend table under key "0", and this entry holds
	            	// the tag "req", the user id and the nickname.
	            	rq.enqueue(new String[]{"req", String.valueOf(userId),nickname});
	            	AlertType.INFO.playSound(Display.getDisplay(IMmain.midlet));
	            }
	            else if (receivedType == Protocol.TYPE_REQUEST_ANSWERED)
	            {
	            /* 消息接收集合服务器反馈新增好友用户信息 */
	                long userId = Protocol.bytesToLong(receivedBuffer, 18, 4);
	                String nickname = Utf16Codec.decode(receivedBuffer,24,receivedBuffer[23]);
	                // 有待处理的请求，向用户询问是否好友
	            	RequestQueue rq=(RequestQueue)Protocol.friendList.friends.get("0");
	            	// Byte 22 holds the answer and is passed as its decimal string, so the name
	            	// length moves to 23 and the name starts at 24.
	            	rq.enqueue(new String[]{"con",String.valueOf(userId),String.valueOf(receivedBuffer[22]),nickname});
	            	AlertType.INFO.playSound(Display.getDisplay(IMmain.midlet));
	            }
	            else if (receivedType == Protocol.TYPE_RECEIVE_MESSAGE)
	            {
	            	long sender = Protocol.bytesToLong(receivedBuffer, 18, 4);
	            	// The two-byte value at 22 and bytes 24 to 27 are joined into a Y/M/D h:m
	            	// string with no zero padding. Byte 28 is skipped and byte 29 holds the text
	            	// length.
	            	String dateString=""+Protocol.bytesToLong(receivedBuffer,22,2)+"/"+receivedBuffer[24]+"/"+receivedBuffer[25]+" "+receivedBuffer[26]+":"+receivedBuffer[27];
	                String message = Utf16Codec.decode(receivedBuffer,30,receivedBuffer[29]&0xFF);
	                // 将消息加入对应用户的聊天框
	                if (!Protocol.friendList.friendKeys.contains(String.valueOf(sender)))
	                {
	                	// An unknown sender is added first, with its id as the name, so the lookup
	                	// below always finds an entry.
	                	Protocol.friendList.addFriend(sender, String.valueOf(sender), "n/a", false, 0,0);
	                }
	                ((ChatBuffer)Protocol.friendList.friends.get(String.valueOf(sender))).addMessage(dateString,message);
	                AlertType.INFO.playSound(Display.getDisplay(IMmain.midlet));
	            }
	        }
    	}
    	catch (Exception e)
    	{
    	}
    	try {
    		// This still runs when a packet above threw and ended the loop. New packets bring the
    		// next poll in 20 s, and an empty reply brings it in 60 s. A TimerTask runs once per
    		// schedule, so each poll creates a new task.
    		if (receivedBytes.size()>0)
    		{
            	Protocol.pollTimer.schedule(new MessagePollTask(),  20000);
    		}
    		else
    		{
            	Protocol.pollTimer.schedule(new MessagePollTask(),  60000);
    		}
    	}
    	catch (Exception e)
    	{
        	Protocol.pollTimer.schedule(new MessagePollTask(),  60000);
    	}
        // 清除数据句柄
        receivedBytes=null;
    }
}
