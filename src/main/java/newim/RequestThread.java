/*
 * Runs one server request on its own thread. The constructor starts the thread, and run shows a
 * loading screen unless the request is a heartbeat. It then POSTs the payload over HTTP, splits
 * the reply into length-prefixed packets and dispatches each by its type field. Handlers update
 * shared Protocol state (session, friend list, timers) and switch the display. An empty or failed
 * reply restarts the app and shows an error screen.
 */
package newim;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Display;

public class RequestThread extends Thread {
    
    /**
     * Stays null for heartbeats, so run skips stopTimer for them.
     */
    LoadingCanvas screen = null;
    int type;
    byte[] payload;
    /**
     * Read only by the delete-friend ack handler, to find which friend to remove. Other callers
     * pass 0.
     */
    long seNumber;

    public RequestThread(int type, byte[] payload, long seNumber) {
        this.payload = payload;
        this.type = type;
        this.seNumber = seNumber;
        // The thread starts inside the constructor, so just creating a RequestThread sends the
        // request.
        start();
    }

    public void run() {
        if (type != Protocol.TYPE_HEARTBEAT) {
            screen = new LoadingCanvas(type);
            Display.getDisplay(IMmain.midlet).setCurrent(screen);
        }
        // sendRequest returns null on failure, splitPackets turns that into an empty Vector, and
        // handleResponses treats an empty Vector as an error.
        handleResponses(splitPackets(sendRequest(payload)));
        // Stops the loading animation once every packet has been handled and the next screen has
        // been set.
        if (screen != null) {
            screen.stopTimer();
            screen = null;
        }
    }

    // Splits a response into packets; each packet starts with its total length in two bytes.
    public static Vector splitPackets( byte[] bytes )
    {
        Vector v = new Vector();
        try {
            if( bytes != null )
            {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                int l;
                int p = 0;
                // If only one byte remains, reading bytes[p+1] throws. The catch below then
                // returns the packets collected so far.
                while( p < bytes.length )
                {
                    stream.reset();
                    stream.write( bytes[p] );
                    stream.write( bytes[p+1] );
                    l = (int)Protocol.bytesToLong( stream.toByteArray() , 0 , 2 );
                    // The length counts its own two bytes, so values below 2 or past the end of
                    // the data end the split.
                    if( l < 2 || l > bytes.length - p )
                    {
                        break;
                    }
                    stream.reset();
                    // Copies l bytes starting at the length field and moves p past them. Example:
                    // for 30 bytes whose first length is 20, bytes 0 to 19 form one packet, and
                    // the next length is read at p = 20.
                    for( int i = p , end = p + l ; i < end ; i ++ )
                    {
                        stream.write( bytes[i] );
                        p = i + 1;
                    }
                    v.addElement( stream.toByteArray() );
                }
            }
        } catch ( Exception e )
        {
            
        }
        return v;
    }

    // Posts the request to the server and returns the response body, or null on failure.
    public static byte[] sendRequest( byte[] request )
    {
        HttpConnection connection = null;
        InputStream input = null;
        OutputStream os = null;
        byte[] output = null;
        try {
        connection = ( HttpConnection )Connector.open( Protocol.serverUrl );
        connection.setRequestMethod( HttpConnection.POST );
        os = connection.openOutputStream();
        os.write( request );
        // Any status other than 200 yields null, and the body is never read.
        if( connection.getResponseCode() != HttpConnection.HTTP_OK )
        {
            output = null;
        } else {
            input = connection.openInputStream();
            // getLength gives -1 when the server sends no content length, which sends control to
            // the byte-by-byte branch below.
            int length = (int)connection.getLength();

            if (length > 0)
            {
                output = new byte[length];
                int iBytesRead = 0;
                int iOffset = 0;
                // read may return fewer bytes than asked, so this loops until the declared length
                // is filled. If the stream ends early, the rest of the array stays zero.
                while (iOffset != length)
                {
                    iBytesRead = input.read( output , iOffset , length - iOffset );
                    if (iBytesRead == -1)
                    {
                          break;
                    }
                    iOffset += iBytesRead;
                }
            } else {
                int c;
                ByteArrayOutputStream stream_ = new ByteArrayOutputStream();
                while( ( c = input.read() ) != -1 )
                {
                    stream_.write( (byte) c );
                }
                output = stream_.toByteArray();
            }
        }
        } catch( Exception e )
        {
            output = null;
        } catch( Throwable t )
        {
        } finally {
            // Each close has its own try, so a failure closing one stream doesn't stop the others
            // from closing.
            try {
            if( input != null )
                input.close();
            input = null;       
            } catch( Exception e ) { /* Just ignore... */ }
            try {
                
            if( os != null )
                os.close();
            os = null;
            } catch( Exception e ) { /* Just ignore... */ }
            try {
                
            if( connection != null )
                connection.close();
            connection = null;
            } catch( Exception e ) { /* Just ignore... */ }
        }
        return output;
    }

    // The packet type is at offset 16, the result code at offset 18.
    public void handleResponses( Vector responses )
    {
        try {
            for( int i = 0 ; i < responses.size() ; i ++ )
            {
                byte[] bytes = (byte[])responses.elementAt( i );
            
                // Each packet's type sits in the two bytes at offset 16. The handlers below read a
                // result code or count from byte 18.
                long type = Protocol.bytesToLong( bytes , 16 , 2 );
            
                // Code 0 for type 90 stores bytes 12 to 15, builds the friend list, and starts a
                // blink every second plus one message poll after 20 seconds.
                if( type == Protocol.TYPE_LOGIN_ACK )
                {
                    // Result 0 is a successful login. Any other code goes to a ResultScreen that
                    // shows it.
                    switch( bytes[18] )
                    {
                        case 0x00:
                            // The session id is the four bytes at offset 12.
                            Protocol.loginSession = Protocol.bytesToLong( bytes , 12 , 4 );
                            Protocol.friendList = new FriendListCanvas();
                            
                            Protocol.blinkTimer = new Timer();
                            // Starts blinking right away, then runs every 1000 ms until the timer
                            // is cancelled elsewhere.
                            Protocol.blinkTimer.schedule( new BlinkTask() , 0 , 1000 );
                            
                            // The heartbeat packet is built after loginSession is set above.
                            Protocol.heartbeat = Protocol.buildHeartbeat();

                            
                            Protocol.pollTimer = new Timer();
                            // A single message poll 20 seconds after login, not a repeating
                            // schedule.
                            Protocol.pollTimer.schedule( new MessagePollTask() , 20 * 1000 );
                        break;
                        default:
                            Display.getDisplay( IMmain.midlet ).setCurrent( new ResultScreen( type , bytes[18] , null ) );
                    }
                } else if( type == Protocol.TYPE_FRIEND_STATUS )
                {
                    try {
                        // Byte 18 holds the friend count. Records start at 19, each being a 4-byte
                        // id, a 1-byte name length n, n bytes of UTF-16 name and a 1-byte group.
                        int index = 18 + 1;
                        long friendId;
                        for( int j = 0 ; j < bytes[18] ; j ++ )
                        {
                            friendId = Protocol.bytesToLong( bytes , index , 4 );
                            index += 4;
                            String nickName = Utf16Codec.decode( bytes , index + 1 , bytes[index] );
                            // Example: at index 23 with a length byte of 6, the name is bytes 24
                            // to 29, the group is byte 30, and the next record starts at 31.
                            index += bytes[index] + 1;
                            byte groupId = bytes[index ++];
                            // Friends are keyed by the decimal string of their id. A known friend
                            // only gets its group updated, so its nickname is not refreshed.
                            if( Protocol.friendList.friendKeys.contains( String.valueOf( friendId ) ) )
                            {
                                (( ChatBuffer )Protocol.friendList.friends.get( String.valueOf( friendId ) ) ).groupId = groupId;
                            } else {
                            Protocol.friendList.addFriend( friendId , nickName , "" , false , 0 , groupId );
                            }
                            System.out.println( "" + friendId + "," + nickName + "," + groupId );
                        }
                        Display.getDisplay( IMmain.midlet ).setCurrent( Protocol.friendList );
                    } catch( Exception e )
                    {
                        e.printStackTrace(); 
                        // Rethrowing sends the error to the outer catch, which restarts the app.
                        throw e;
                    }
                } else if( type == Protocol.TYPE_SEARCH_ACK )
                {
                    if( bytes[18] == 0 )
                    {
                        // On success, bytes 19 to 22 give the found SE number, byte 23 the name
                        // length, and the name starts at 24. Gender and age are the two bytes
                        // after the name.
                        String result = String.valueOf( Protocol.bytesToLong( bytes , 19 , 4 ) );
                        String nickName = Utf16Codec.decode( bytes , 24 , bytes[23] );
                        byte gender = bytes[24 + bytes[23]];
                        byte age = bytes[24 + bytes[23] + 1];

                        String name = "昵称: " + nickName;
                        String info;
                        // Any gender value other than 0 is shown as male.
                        if( gender == 0 )
                            info = "性别: 女";
                        else
                            info = "性别: 男";
                        info += " 年龄: " + age;

                        Display.getDisplay( IMmain.midlet ).setCurrent( new ResultScreen( type , bytes[18] , new String[]{ result , name , info } ) );
                    } else {
                        Display.getDisplay( IMmain.midlet ).setCurrent( new ResultScreen( type , bytes[18] , new String[]{ "没有找到好友!" } ) );
                    }
                } else if( type == Protocol.TYPE_DELETE_FRIEND_ACK )
                {
                    if( bytes[18] == 0 )
                    {
                        // Removes the friend whose key matches the seNumber passed to the
                        // constructor, then moves the list cursor back to the first entry.
                        Protocol.friendList.removeFriend( Protocol.friendList.friendKeys.indexOf( String.valueOf( seNumber ) ) );
                        Protocol.friendList.resetCursor( 0 );
                    }
                    Display.getDisplay( IMmain.midlet ).setCurrent( new ResultScreen( type , bytes[18] , null ) );
                } else if( type == Protocol.TYPE_ADD_FRIEND_ACK )
                {
                    byte errCode = bytes[18];
                    String[] content;
                    if( errCode == 0 )
                    {
                        content = new String[1];
                        content[0] = "已发送!";
                    } else {
                        content = new String[1];
                        content[0] = "发送失败!";
                    }
                    Display.getDisplay( IMmain.midlet ).setCurrent( new ResultScreen( type , errCode , content ) );
                } else if( type == Protocol.TYPE_ANSWER_REQUEST_ACK )
                {
                    byte errCode = bytes[18];
                    String[] content;
                    if( errCode == 0 )
                    {
                        content = new String[1];
                        content[0] = "完成!";
                    } else {
                        content = new String[1];
                        content[0] = "失败!";
                    }
                    Display.getDisplay( IMmain.midlet ).setCurrent( new ResultScreen( type , errCode , content ) );
                } else if( type == Protocol.TYPE_REGISTER_ACK )
                {
                    byte errCode = bytes[18];
                    long result = 0;
                    if( errCode == 0 )
                    {
                        // On success, the new SE number is the four bytes at offset 19. On
                        // failure, content[0] is left null.
                        result = Protocol.bytesToLong( bytes , 19 , 4 );
                    }
                    String[] content = new String[1];
                    if( errCode == 0 )
                    {
                        content[0] = "SE号: " + result;
                    }
                    Display.getDisplay( IMmain.midlet ).setCurrent( new ResultScreen( type , errCode , content ) );
                } else if( type == Protocol.TYPE_SEND_MESSAGE_ACK )
                {
                    String[] content;
                    if( bytes[18] == 0 )
                    {
                        content = new String[1];
                        content[0] = "信息已发送!";
                    } else {
                        content = new String[1];
                        content[0] = "信息发送失败!";
                    }
                    Display.getDisplay( IMmain.midlet ).setCurrent( new ResultScreen( type , bytes[18] , content ) );
                } else if( type == Protocol.TYPE_QUERY_ACK )
                {
                    String name = null;
                    
                    // Query acks carry no result code. Byte 18 is the nickname length, and gender
                    // and age follow the name. The ResultScreen always gets code 0.
                    String nickName = Utf16Codec.decode( bytes , 19 , bytes[18] );
                    byte gender = bytes[19 + bytes[18]];
                    byte age = bytes[19 + bytes[18] + 1];

                    name = "昵称: " + nickName;
                    String info;
                    if( gender == 0 )
                        info = "性别: 女";
                    else
                        info = "性别: 男";
                    info += " 年龄: " + age;

                    Display.getDisplay( IMmain.midlet ).setCurrent( new ResultScreen( type , 0 , new String[]{ name , info } ) );
                }
            }
            // No packets, whether from a failed request or an unparsable body, is treated like an
            // exception. The app restarts and shows ResultScreen with code -1.
            if( responses.size() == 0 )
            {
                IMmain.restartApp();
                Display.getDisplay( IMmain.midlet ).setCurrent( new ResultScreen( 0L , -1 , null ) );
            }
        } catch( Exception e )
        {
            IMmain.restartApp();
            Display.getDisplay( IMmain.midlet ).setCurrent( new ResultScreen( 0L , -1 , null ) );
        }
    }
}
