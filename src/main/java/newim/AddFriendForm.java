/*
 * Shows a form to send a friend request to a given SE number with a short reason. OK posts the
 * request on a background RequestThread, and Back returns to the shared friend list.
 */
package newim;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class AddFriendForm extends Form implements CommandListener {

    TextField reasonField;
    /**
     * SE number of the user to add. It is only shown on the form and sent, and never checked here.
     */
    long targetId;

    public AddFriendForm( long id ) {
        super( "加入好友" );
        
        this.targetId = id;
        // The reason is limited to 64 characters of any kind.
        reasonField = new TextField( "" , "" , 64 , TextField.ANY );
        reasonField.setLabel( "原因:" );
        reasonField.setMaxSize( 64 );
        reasonField.setConstraints( TextField.ANY );
        append( "SE号: " + id );
        append( reasonField );
        
        addCommand( new Command( "确定" , Command.OK , 1 ) );
        addCommand( new Command( "返回" , Command.BACK , 1 ) );
        setCommandListener( this );
    }

    public void commandAction( Command command , Displayable screen ) {
        if( command.getCommandType() == Command.OK )
        {
            // The reason is passed through Utf16Codec encode and then decode, so buildAddFriend
            // gets a String. The RequestThread starts itself on construction, so nothing more is
            // called.
            new RequestThread( Protocol.TYPE_ADD_FRIEND , Protocol.buildAddFriend( targetId , Utf16Codec.decode( Utf16Codec.encode( reasonField.getString() ) ) ) , 0 );
        } else if( command.getCommandType() == Command.BACK )
        {
            Display.getDisplay( IMmain.midlet ).setCurrent( Protocol.friendList );
        }
    }
}
