/*
 * Shows a friend's unread messages in a form and lets the user reply or go back. OK opens a
 * MessageForm for the same list position, and BACK returns to the shared friend list.
 */
package newim;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class FriendInfoForm extends Form implements CommandListener
{
	int index;
    public FriendInfoForm(int index){
    	super("");
    	this.index=index;
    	ChatBuffer cb=(ChatBuffer)Protocol.friendList.friends.get(Protocol.friendList.friendKeys.elementAt(index));
    	setTitle(cb.nickname+"的信息");

        // The text is taken once, at construction, so messages that arrive while the form is open
        // do not appear in it.
        append(cb.drainMessages());

    	addCommand(new Command("回复", Command.OK, 1));
    	addCommand(new Command("返回", Command.BACK, 1));
    	
        setCommandListener(this);
    }
    
	public void commandAction(Command command, Displayable displayable){	
		if(command.getCommandType()==Command.OK){
			// Passing the same index on lets MessageForm address the friend this form shows.
			Display.getDisplay( IMmain.midlet).setCurrent( new MessageForm(index) );
		}
		else if(command.getCommandType()==Command.BACK){
    		Display.getDisplay( IMmain.midlet).setCurrent( Protocol.friendList );
		}		
	}
}
