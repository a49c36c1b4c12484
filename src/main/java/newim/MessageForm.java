/*
 * Lets the user write a message to one friend picked by list position and send it to the server.
 * The friend's id and nickname are read once in the constructor. OK starts a send request only
 * when text is present, and Back returns to the shared friend list.
 */
package newim;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Form for writing a message to the friend at position index in the friend list.
 */
public class MessageForm extends Form implements CommandListener
{
    /**
     * Copied from the friend's ChatBuffer, so later changes to that buffer don't affect this form.
     */
    long targetId;
    TextField replyField;

    public MessageForm( int index)
    {
        super( "写信息" );

        // index must be a valid index into friendKeys, or elementAt throws.
        ChatBuffer targetFriend = ( ChatBuffer )Protocol.friendList.friends.get( Protocol.friendList.friendKeys.elementAt( index ) );

        replyField = new TextField( "" , "" , 200 , TextField.ANY );
        replyField.setLabel( "回复:" );
        // Created with room for 200 characters, then the limit is lowered to 127 through
        // setMaxSize.
        replyField.setMaxSize( 127 );

        append( "发送到: " + targetFriend.nickname + "\r\n" );
        append( replyField );

        addCommand( new Command( "发送" , Command.OK , 1 ) );
        addCommand( new Command( "返回" , Command.BACK , 1 ) );
        setCommandListener( this );
        
        targetId = targetFriend.userId;
        // Clears the local reference after its id has been copied. Only targetId is kept.
        targetFriend = null;
    }
    
    public void commandAction( Command command , Displayable screen )
    {
        if( command.getCommandType() == Command.OK )
        {
            // An empty reply sends nothing and leaves the form on screen.
            if( replyField.getString().length() > 0 )
            {
            // The text is UTF-16 encoded before building the packet. The RequestThread then shows
            // a loading screen and handles the ack.
            new RequestThread( Protocol.TYPE_SEND_MESSAGE , Protocol.buildSendMessage( targetId , Utf16Codec.encode( replyField.getString() ) ) , 0 );
            }
        } else if( command.getCommandType() == Command.BACK )
        {
            Display.getDisplay( IMmain.midlet ).setCurrent( Protocol.friendList );
        }
    }
}
