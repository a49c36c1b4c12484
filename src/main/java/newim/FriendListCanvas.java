/*
 * Draws the scrollable friend list and handles its keys and menu. friendKeys fixes the row order
 * and friends maps each key to that row's state. The constructor puts a system row with key "0"
 * and a RequestQueue first, and the rows added after it hold ChatBuffers. Key presses move the
 * selection by toggling highlighted flags and adjusting cursorY and scrollOffset. paint draws from
 * those values and flips blinkPhase for pending entries, so each repaint, such as the one from
 * blink, animates them. FIRE either polls a system request into a ResultScreen or opens a friend
 * screen, and menu commands are told apart by priority.
 */
package newim;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//该类实现了CommandListener，因为需要对命令的触发进行响应
public class FriendListCanvas extends Canvas implements SizeConstants, CommandListener
{
	//friendKeys包含所有好友列表的key，friends则包含所有好友队列的相关信息。
	Vector friendKeys;
	/**
	 * Keys are the decimal string of each friendId, and a key's position in friendKeys is its row
	 * number. Other screens read both through Protocol.friendList.
	 */
	Hashtable friends;
	
	Image onlineIcon,
		  offlineIcon,
		  msg1Icon,
		  msg2Icon,
		  sysMsgIcon,
		  sysMsg1Icon,
		  sysMsg2Icon;
	
	/**
	 * Rows are 30 pixels tall and the title bar is 26, so row i is drawn at i*30+26+scrollOffset.
	 * cursorY is the top of the selected row on screen. scrollOffset is zero or negative, in steps
	 * of one row.
	 */
	int rowHeight = 30;
	int selected = 0;
	int cursorY = 26;
	int scrollOffset = 0;
	
	public FriendListCanvas()
	{
		friendKeys = new Vector();
		friends = new Hashtable();
		
		// If any image fails to load, the exception is printed and the constructor carries on with
		// the images it has.
		try{	onlineIcon = Image.createImage("/newim/online.png");
			  offlineIcon = Image.createImage("/newim/offline.png");
			  msg1Icon = Image.createImage("/newim/msg1.png");
			  msg2Icon = Image.createImage("/newim/msg2.png");
			  sysMsgIcon = Image.createImage("/newim/SysMsg.png");
			  sysMsg1Icon = Image.createImage("/newim/SysMsg1.png");
			  sysMsg2Icon = Image.createImage("/newim/SysMsg2.png");
		}catch(Exception e){e.printStackTrace();}
		
		///添加系统消息项///////////////////// 
		RequestQueue q = new RequestQueue();
		// Putting the system entry in first gives it index 0, which paint, keyPressed and
		// commandAction all treat as special.
		friendKeys.addElement("0");
		friends.put("0", q);
			  
			  
		//设置各个命令，以及指定按键
		this.addCommand( new Command("退出",Command.ITEM,1) );
		// commandAction switches on these priorities (1 to 4), since every command has the same
		// ITEM type.
		this.addCommand( new Command("查找",Command.ITEM,2) );
		this.addCommand( new Command("详细信息",Command.ITEM,3) );
		this.addCommand( new Command("删除",Command.ITEM,4) );
		setCommandListener(this);
	}
	
	public void addFriend(long friendId, String nickname, String mood, boolean online, int status, int groupId)
	{
		// New friends go at the bottom. If the same id is added twice, the key appears twice while
		// put replaces the map entry, so both rows show the newer buffer.
		friendKeys.addElement( String.valueOf(friendId) );
			ChatBuffer cb = new ChatBuffer( friendId, nickname, mood, online, status,groupId );
				
		friends.put(String.valueOf(friendId), cb); 
	}
	
	public void removeFriend(int index)
	{
		// The map entry is removed while its key is still in the vector. Rows after index then
		// move up by one, and selected is not changed here.
		friends.remove(friendKeys.elementAt(index));
		
		friendKeys.removeElementAt(index);
	}
	
	public void updateFriend(long friendId, String from, String content)
	{
		// friendId must already have been added. An unknown id gives a null buffer here and the call
		// throws.
		ChatBuffer cb = (ChatBuffer) friends.get(String.valueOf(friendId));
		cb.addMessage(from, content);
	}
	
	/**
	 * Returns the text from the buffer's drainMessages for the row at index. It suits only friend
	 * rows, because row 0's entry is not a ChatBuffer.
	 */
	public String getFriendDetail(int index)
	{
		ChatBuffer cb = (ChatBuffer)friends.get(String.valueOf(friendKeys.elementAt(index)));
		
		return cb.drainMessages();
	}
	
	/**
	 * paint shows the online or message icons only when groupId is 1 and the offline icon for any
	 * other value. As with updateFriend, an id that was never added throws here.
	 */
	public void setFriendStatus( long friendId, int groupId )
	{
		ChatBuffer cb = (ChatBuffer)friends.get(String.valueOf(friendId));
		cb.groupId = groupId;
	}
	
	protected void paint(Graphics g)
	{
		// Any exception while drawing ends paint quietly, leaving the rest of the frame, including
		// the title bar, undrawn.
		try{
		g.setColor( 255, 255, 255);
		// The layout assumes a 176 by 176 drawing area.
		g.fillRect( 0, 0, 176, 176 ); 
		
		// The system row is drawn on its own because its entry is a RequestQueue, not a
		// ChatBuffer.
		RequestQueue q = (RequestQueue)friends.get("0");
		if(q.highlighted==true)
		{
			g.setColor(185,229,158);
		}
		else
		{
			g.setColor( 255, 255, 255);
		}
		// The system row is highlighted while its flag is set, which key handling sets while it is
		// selected.
		g.fillRect( 0, 26 + scrollOffset, 176, rowHeight); 
		g.setFont( Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_PLAIN,Font.SIZE_MEDIUM));
		// Each repaint flips blinkPhase, so pending system messages alternate between two icons and
		// colours.
		if(q.hasPending==true)
		{
			if(q.blinkPhase==true)
			{
				g.drawImage(sysMsg1Icon, 0, 26+scrollOffset, Graphics.LEFT|Graphics.TOP);	
				g.setColor( 0, 153, 51);
				q.blinkPhase=false;
			}
			else
			{
				g.drawImage(sysMsg2Icon, 0, 26+scrollOffset, Graphics.LEFT|Graphics.TOP);	
				g.setColor( 255, 204, 0);
				q.blinkPhase=true;
			}
				
		}
		else{
			g.drawImage(sysMsgIcon, 0, 26+scrollOffset, Graphics.LEFT|Graphics.TOP);	
			g.setColor( 0, 153, 51);
		}
		g.drawString( "系统信息" , 40, 
					  26+scrollOffset,
					  Graphics.LEFT|Graphics.TOP );
		
		// The loop starts at 1 because row 0 is already drawn. For example, with i=2 and
		// scrollOffset -30, the row is drawn at y 2*30+26-30 = 56.
		for( int i = 1; i < friendKeys.size(); i++ )
		{
			int ypos = i * rowHeight + 26 + scrollOffset;
			ChatBuffer cb = (ChatBuffer)friends.get(friendKeys.elementAt(i));
			if(cb.highlighted==true)
			{
				g.setColor(185,229,158); //light
			}
			else
			{
				g.setColor( 255, 255, 255); //white
			}
			g.fillRect( 0, ypos, 176, rowHeight );
				
			g.setFont( Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_PLAIN,Font.SIZE_MEDIUM));
			// The icon is picked before blinkPhase is flipped below, so the icon and the text
			// colour stay in step. msg1Icon goes with green, plain text and msg2Icon with yellow,
			// bold text.
			if(cb.groupId==1)
			{
				if((cb.pending)==true)
				{
					if(cb.blinkPhase==true)
					{
						g.drawImage(msg1Icon, 0, ypos, Graphics.LEFT|Graphics.TOP);	
					}
					else
					{	
						g.drawImage(msg2Icon, 0, ypos, Graphics.LEFT|Graphics.TOP);	
					}
				}
				else
				{
					g.drawImage(onlineIcon, 0, ypos, Graphics.LEFT|Graphics.TOP);
				}
			}
			else
			{
				g.drawImage(offlineIcon, 0, ypos, Graphics.LEFT|Graphics.TOP);	
			}
			
			// blinkPhase flips on every paint, so a friend with pending messages alternates between
			// plain green and bold yellow.
			if((cb.pending)==true)
			{
				if(cb.blinkPhase==true)
				{
					g.setColor( 0, 153, 51);
					g.setFont( Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_PLAIN,Font.SIZE_MEDIUM));
					cb.blinkPhase=false;
				}
				else
				{
					g.setColor( 255, 204, 0);
					g.setFont( Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_BOLD,Font.SIZE_LARGE));
					cb.blinkPhase=true;
				}
			}
			else
			{
				g.setColor( 0, 153, 51);
			}
			g.drawString( cb.nickname , 40, 
			ypos, Graphics.LEFT|Graphics.TOP);
		}
		
		///画标题栏
		g.setColor( 0, 153, 51);
		// The title bar is drawn last so it covers any rows scrolled above y 26.
		g.fillRect( 0, 0, 176, 26); 
		g.setColor( 255, 255, 255);
		g.setFont( Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_LARGE));
		g.drawString( "好友列表", halfWidth, 0, Graphics.HCENTER|Graphics.TOP );	
		
		}catch(Exception e){}
		
	}

	public void keyPressed(int keyCode)
	{
			// Keys are mapped to game actions so that either arrow keys or their number-pad
			// equivalents move the selection.
			int action = getGameAction(keyCode);
			
			switch(action)
			{
				case UP:
					if (selected >0)
					{
						selected--;
						// highlighted marks the selected friend. Moving clears it on the row left
						// and sets it on the row reached; row 0 uses its RequestQueue flag instead.
						if (selected ==0){
							// Moving onto the system row sets the RequestQueue's flag and clears
							// the friend row just left.
							RequestQueue cb0 =(RequestQueue)friends.get("0");
							cb0.highlighted=true;
							
							ChatBuffer cb=(ChatBuffer)friends.get(friendKeys.elementAt(selected+1));
							cb.highlighted=false;
						}
						else
						{
							ChatBuffer cb=(ChatBuffer)friends.get(friendKeys.elementAt(selected));
							cb.highlighted=true;
							cb=(ChatBuffer)friends.get(friendKeys.elementAt(selected+1));
							cb.highlighted=false;
						}
						
						// If the cursor would pass above the title bar, it stays where it is and
						// the list scrolls down one row. For example, cursorY 26 with scrollOffset
						// -30 becomes cursorY 26 with scrollOffset 0.
						cursorY -= rowHeight;
						if (cursorY<26)
						{
							cursorY += rowHeight;
							scrollOffset +=rowHeight;
						}
					}
						
					break;
				case DOWN:					
					// DOWN stops at the last row, and with only the system row present it does
					// nothing.
					if (selected <friendKeys.size()-1)
					{
						selected++;
						if (selected ==1){
							RequestQueue cb0 =(RequestQueue)friends.get("0");
							cb0.highlighted=false;
							
							ChatBuffer cb=(ChatBuffer)friends.get(String.valueOf(friendKeys.elementAt(selected)));
							cb.highlighted=true;
						}
						else
						{
							ChatBuffer cb=(ChatBuffer)friends.get(String.valueOf(friendKeys.elementAt(selected)));
							cb.highlighted=true;
							cb=(ChatBuffer)friends.get(friendKeys.elementAt(selected-1));
							cb.highlighted=false;
						}
						
						cursorY += rowHeight;
						// 176 is the bottom of the screen. For example, when selected reaches 5,
						// cursorY would be 176, so it is set back to 146 and scrollOffset drops by
						// 30. Row 5 is then drawn at 5*30+26-30 = 146.
						if ( cursorY >=176)
						{
							cursorY -= rowHeight;
							scrollOffset -= rowHeight;
						}
					}
					break;
				case FIRE:
					if(selected==0)
					{
						RequestQueue cb0 =(RequestQueue)friends.get(String.valueOf(friendKeys.elementAt(selected)));
						// poll gives null when nothing is queued. Otherwise element 0 tags the
						// kind, "con" for an answer to the user's request or "req" for an incoming
						// request, and the remaining elements carry the SE number, status and
						// reason.
						String [] ret=cb0.poll();
						if(ret!=null)
						{
							// For "con", ret[2] is parsed as the answer status and ret[3] is the
							// reason. ResultScreen shows ret[1] and the reason line.
							if(ret[0]=="con")
							{
								String [] es = new String[2];
								es[0]=ret[1];
								es[1]="原因: "+ret[3];
								Display.getDisplay( IMmain.midlet).setCurrent( 
									new ResultScreen(Protocol.TYPE_REQUEST_ANSWERED,Integer.parseInt(ret[2]),es)
								);
							}
							else if(ret[0]=="req")
							{
								String [] es = new String[2];
								es[0]=ret[1];
								// For "req", ret[2] is the reason. es[0] must be numeric, because
								// ResultScreen parses it into seNumber.
								es[1]="原因: "+ret[2];
								Display.getDisplay( IMmain.midlet).setCurrent( 
									new ResultScreen(Protocol.TYPE_REQUEST_INCOMING,0,es)
								);
							}
						}
					}
					else
					{
						ChatBuffer cb=(ChatBuffer)friends.get(String.valueOf(friendKeys.elementAt(selected)));
						// A friend with unread messages opens those messages first, and otherwise
						// the reply screen opens directly.
						if(cb.pending==true)
						{
							Display.getDisplay( IMmain.midlet).setCurrent( new FriendInfoForm(selected) );
						}
						else
						{
							Display.getDisplay( IMmain.midlet).setCurrent( new MessageForm(selected) );
						}
					}
					
					break;
				default:break;
			}
			// Every key, even one that changes nothing, triggers a repaint, which also moves the
			// blink animation along.
			refresh();
	}
	
	/**
	 * Puts the selection and the view back at the top and marks the system row highlighted. It
	 * does not clear the highlighted flag of any friend row.
	 */
	public synchronized void resetCursor( int limit )
	{
		selected = 0;
		cursorY = 26;
		scrollOffset = 0;
		RequestQueue cb0 =(RequestQueue)friends.get(String.valueOf(friendKeys.elementAt(selected)));
		cb0.highlighted=true;	
	}
	
	public synchronized void refresh()
	{
		// repaint only queues a redraw; paint runs later on the UI thread.
		repaint();
	}
	
	// BlinkTask calls this every second; the repaint flips the blinking state
	public void blink()
	{
		refresh();
	}

	public void commandAction(Command c, Displayable s)
	{
		// The switch is on priority, so a new command needs a priority that is not already used.
		int pri = c.getPriority();
		switch(pri)
		{
			case 1: //退出
				Display.getDisplay( IMmain.midlet).setCurrent( new ExitConfirmCanvas(this) );
				break;
				
			case 2: //查找好友
				Display.getDisplay( IMmain.midlet).setCurrent( new SearchForm() );
				break;
			
			case 3: //查看详细信息(系统消息除外)
			{
				// Row 0 has no friend id. For other rows, the key string is parsed back to the id
				// to build the query.
				if(selected!=0)
				{
					new RequestThread( Protocol.TYPE_QUERY,
						Protocol.buildQuery( Long.parseLong((String)friendKeys.elementAt(selected))),
						0
					);
				}
			}
			break;
			
			case 4: //删除好友(系统消息除外)
			{
				if(selected!=0)
				{
					// DeleteFriendAlert reads the same index from friendKeys, so the list must not
					// change before it is built.
					Display.getDisplay( IMmain.midlet).setCurrent( new DeleteFriendAlert(selected));
				}
			}
			break;
		
			default:
				break;
		}

	}

}
