/*
 * Asks the user to confirm removing the friend at a given list position before any request is
 * sent. The constructor looks the friend up in the shared friend list, keeps its id, and puts a
 * warning first when that friend has unread messages. OK starts a RequestThread carrying a
 * delete-friend request built for that id, and BACK shows the friend list again.
 */
package newim;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

//首先实现CommandListener接口用于接收和处理响应事件
public class DeleteFriendAlert extends Alert implements CommandListener
{
	int index;
	long friendId;
	public DeleteFriendAlert(int index)
	{
				super("删除好友");
				this.index=index;
				// The key at index is turned into a string to find the buffer. Row 0 holds a
				// RequestQueue rather than a ChatBuffer, so this cast only works for friend rows.
				// FriendListCanvas opens this alert only when its selection is not 0.
				ChatBuffer friend=(ChatBuffer)Protocol.friendList.friends.get(String.valueOf(Protocol.friendList.friendKeys.elementAt(index)));
				friendId=friend.userId;
				String warning = "";
				// The pending flag marks unread messages, and it only adds a warning line in front
				// of the question.
				if(friend.pending)
				{
					warning = "你还有"+friend.nickname+"的信息没读取!\r\n";
				}
				
				setString( warning+"真的删除 "+friend.nickname+" 吗？");
        		// commandAction tells the two buttons apart by their command types, OK and BACK,
        		// not by their labels.
        		addCommand(new Command("确定", Command.OK, 1));
        		addCommand(new Command("取消", Command.BACK, 1));
        		setCommandListener(this);
	}
	
	
    //当响应事件发生时将会触发下面的这个方法，里面有两个参数
    //参数c中包含了事件源信息，这里根据c的类型区分确定和取消。
    //参数s则是发生命令事件时正在显示中的屏幕的引用.
    public  void commandAction(Command c, Displayable s)
    {
        if (c.getCommandType() == Command.OK)
		{
			// This branch does not change the screen and does not remove the entry from friendList
			// itself.
			new RequestThread( Protocol.TYPE_DELETE_FRIEND,
				Protocol.buildDeleteFriend( friendId ),
				friendId
			);
		}
		else if(c.getCommandType() == Command.BACK)
		{
			Display.getDisplay(IMmain.midlet).setCurrent(Protocol.friendList);
		}
    }
}
