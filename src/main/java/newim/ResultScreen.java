/*
 * Shows the outcome of a request or an incoming event as an icon plus lines of text, with matching
 * commands. The constructor picks the icon, lines and commands from resultType and status.
 * commandAction then acts on the same pair together with the priority of the chosen command. A
 * status of -1 is handled before resultType as a network error. extraLines are added to the lines
 * on the first paint. For a successful search or an incoming request, seNumber is parsed from
 * extraLines[0] and is used to open AddFriendForm or to answer the request.
 */
package newim;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ResultScreen extends Canvas implements SizeConstants, CommandListener
{
	/**
	 * messages holds the lines drawn under the icon, in order. extraLines holds the caller's lines
	 * until paint moves them into messages.
	 */
	Vector messages;
	int status;
	String [] extraLines;
	Image icon;
	Timer timer;
	long resultType;
	/**
	 * Set only for a successful search or an incoming request, and 0 for every other result.
	 */
	long seNumber;
	
	public ResultScreen( long resultType, int status, String [] extraLines)
	{
		this.resultType = resultType;
		this.status = status;
		messages = new Vector();
		this.extraLines = extraLines;
		
		
	// An exception, such as a missing image or a non-numeric extraLines[0], skips the rest of its
	// branch along with any commands added after that point. setCommandListener below still runs.
	try{	
		// A network error wins over any resultType and only offers a command that leads to
		// LoginForm.
		if(status==-1)
		{
			icon = Image.createImage("/newim/fail.png");
			messages.addElement("网络连接出错!");
			messages.addElement("请稍候再试...");
			addCommand(new Command("退出",Command.ITEM,1));
		}
		else if(resultType==Protocol.TYPE_LOGIN_ACK) //登陆命令
		{
			// Only statuses 1 and 2 set an icon and text here. Both retry and exit are added
			// whatever the status.
			switch(status)
			{
				case 1: 
					icon = Image.createImage("/newim/fail.png");
					messages.addElement("登陆失败!");
					messages.addElement("没有找到SE号!");
					break;
				case 2: 
					icon = Image.createImage("/newim/fail.png");
					messages.addElement("登陆失败!");
					messages.addElement("您的密码有误!");
					break;
											
				default:break;
			}
			//增加命令
			addCommand(new Command("退出",Command.ITEM,1));
			// Priority 1 always means exit or back and priority 2 the follow-up action.
			// commandAction relies on these numbers, not on the labels.
			addCommand(new Command("重试",Command.ITEM,2));
		}
		else if(resultType==Protocol.TYPE_REGISTER_ACK) //注册命令
		{
			switch(status)
			{
				case 0: 
					icon = Image.createImage("/newim/success.png");
					messages.addElement("注册成功!");
					addCommand(new Command("登陆",Command.ITEM,2));
					break;
					
				case 1: 
					icon = Image.createImage("/newim/fail.png");
					messages.addElement("注册失败!");
					addCommand(new Command("重试",Command.ITEM,2));
					break;
											
				default:break;
			}
			//增加命令
			addCommand(new Command("退出",Command.ITEM,1));
		}
		else if(resultType==Protocol.TYPE_SEARCH_ACK) //查找好友命令
		{
			switch(status)
			{
				case 0: 
					icon = Image.createImage("/newim/success.png");
					messages.addElement("找到好友!");
					addCommand(new Command("增加",Command.ITEM,2));
					// Only a successful search carries a number to add, and it is parsed after the
					// add command is created.
					seNumber = Long.parseLong(extraLines[0]);
					break;
				case 1: 
					icon = Image.createImage("/newim/fail.png");
					messages.addElement("找不到好友!");
					addCommand(new Command("重试",Command.ITEM,2));
					break;
											
				default:break;
			}
			//增加命令
			addCommand(new Command("返回",Command.ITEM,1));
		}
		else if(resultType==Protocol.TYPE_REQUEST_INCOMING) //加入好友请求到达
		{
			icon = Image.createImage("/newim/question.png");
			messages.addElement( "加入请求来自SE号 :" );
			
			//增加命令
			addCommand(new Command("返回",Command.ITEM,1));
			addCommand(new Command("同意",Command.ITEM,2));
			addCommand(new Command("不同意",Command.ITEM,3));
			// Three choices map to priorities 1, 2 and 3, which commandAction reads as back,
			// accept and decline.
			seNumber = Long.parseLong(extraLines[0]);
		}
		else if(resultType==Protocol.TYPE_REQUEST_ANSWERED) //加入好友请求结果
		{
			switch(status)
			{
				case 0: 
					icon = Image.createImage("/newim/success.png");
					messages.addElement("对方接受您加入!");
					break;
				case 1: 
					icon = Image.createImage("/newim/fail.png");
					messages.addElement("对方不接受您加入!");
					break;
											
				default:break;
			}
			//增加命令
			addCommand(new Command("返回",Command.ITEM,1));
		}
		else if(resultType==Protocol.TYPE_DELETE_FRIEND_ACK) //删除好友结果
		{
			switch(status)
			{
				case 0: 
					icon = Image.createImage("/newim/success.png");
					messages.addElement("好友删除成功!");
					break;
				case 1: 
					icon = Image.createImage("/newim/fail.png");
					messages.addElement("好友删除失败!");
					break;
											
				default:break;
			}
			//增加命令
			addCommand(new Command("返回",Command.ITEM,1));
		}
		else if(resultType==Protocol.TYPE_ADD_FRIEND_ACK)
		{
			switch(status)
			{
				// These acknowledgements add no text of their own, so any wording comes from
				// extraLines.
				case 0: icon = Image.createImage("/newim/success.png");
						break;
				case 1: icon = Image.createImage("/newim/fail.png");
						break;
											
				default:break;
			}
			//增加命令
			addCommand(new Command("返回",Command.ITEM,1));
		}
		else if(resultType==Protocol.TYPE_ANSWER_REQUEST_ACK)
		{
			switch(status)
			{
				case 0: icon = Image.createImage("/newim/success.png");
						break;
				case 1: icon = Image.createImage("/newim/fail.png");
						break;
											
				default:break;
			}
			//增加命令
			addCommand(new Command("返回",Command.ITEM,1));
		}
		else if(resultType==Protocol.TYPE_SEND_MESSAGE_ACK)
		{
			switch(status)
			{
				case 0: icon = Image.createImage("/newim/success.png");
						break;
				case 1: icon = Image.createImage("/newim/fail.png");
						break;
											
				default:break;
			}
			//增加命令
			addCommand(new Command("返回",Command.ITEM,1));
		}
		else if(resultType==0)
		{
			// A resultType of 0 gets a fail icon and a single command, which commandAction sends
			// to LoginForm.
			icon = Image.createImage("/newim/fail.png");
			addCommand(new Command("退出",Command.ITEM,1));
		}
		else if(resultType==Protocol.TYPE_QUERY_ACK)
		{
			switch(status)
			{
				case 0: icon = Image.createImage("/newim/success.png");
						messages.addElement("详细信息!");
						break;
				case 1: icon = Image.createImage("/newim/fail.png");
						messages.addElement("错误!");
						break;
						
				default:break;
			}
			addCommand(new Command("返回",Command.ITEM,1));
		}
		else{
			// Any resultType not listed above is shown as an unknown error with a single command.
			icon = Image.createImage("/newim/fail.png");
			messages.addElement("不明错误!");
			addCommand(new Command("退出",Command.ITEM,1));
		}
	}
	catch(Exception e){}
		
		setCommandListener(this);
		
	}
	
	protected void paint(Graphics g)
	{
		g.setColor( 255, 255, 255);
		g.fillRect( 0, 0, 176, 176 );

		// halfWidth comes from SizeConstants, so the icon is centred just below the 26-pixel title
		// bar.
		g.drawImage( icon, halfWidth, 31, Graphics.HCENTER|Graphics.TOP );
		
		// Adding the lines here puts them after the constructor's lines. For example, an incoming
		// request shows its heading, then the number, then the reason.
		if(extraLines!=null)
		{
			for(int i=0; i<extraLines.length; i++)
			{
				messages.addElement(extraLines[i]);
			}
			//附加行只追加一次，重绘时不再重复
			extraLines = null;
		}
		

		g.setColor( 0, 153, 51);
		g.setFont( Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_PLAIN,Font.SIZE_LARGE));
		for( int i=0; i<messages.size(); i++)
		{
			// Lines are 20 pixels apart, starting at y 92 (title 26 + icon area 61 + gap 5), so
			// the second line sits at 112.
			g.drawString( (String)messages.elementAt(i),
				5, 
				( i * 20 ) + 26 + 61 + 5,
				Graphics.LEFT|Graphics.TOP
			);
		}
		
		///画标题栏
		g.setColor( 0, 153, 51);
		g.fillRect( 0, 0, 176, 26); 
		g.setColor( 255, 255, 255);
		g.setFont( Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_LARGE));
		g.drawString( "索尼爱立信即时通", halfWidth, 0, Graphics.HCENTER|Graphics.TOP );	
		
	}

	public void commandAction(Command c, Displayable s)
	{
		// On a network error, any command opens a new LoginForm.
		if(status==-1) {Display.getDisplay( IMmain.midlet).setCurrent( new LoginForm() );}
		else if(resultType==Protocol.TYPE_LOGIN_ACK) //登陆命令返回
		{
			if(c.getPriority()==1)
			{
				IMmain.exitApp();
			}
			else if(c.getPriority()==2)
			{
				Display.getDisplay( IMmain.midlet).setCurrent( new LoginForm() );
			}
		}
		else if(resultType==Protocol.TYPE_REGISTER_ACK) //注册命令返回
		{
			// Priority 2 depends on status: after success it opens LoginForm, and after failure
			// RegisterForm. Priority 1 exits whatever the status.
			switch(status)
			{
				case 0: 
					if(c.getPriority()==2)
					{
						Display.getDisplay( IMmain.midlet).setCurrent( new LoginForm() );
					}
					break;
				case 1: 
					if(c.getPriority()==2)
					{
						Display.getDisplay( IMmain.midlet).setCurrent( new RegisterForm() );
					}
					break;
											
				default: break;
			}
			if(c.getPriority()==1)
			{
				IMmain.exitApp();
			}
		}
		else if(resultType==Protocol.TYPE_SEARCH_ACK) //查找好友返回
		{
			// After a successful search, priority 2 opens AddFriendForm with seNumber, and after a
			// failed one it opens a new SearchForm. Priority 1 returns to the friend list.
			switch(status)
			{
				case 0: 
					
					if(c.getPriority()==2)
					{
						Display.getDisplay( IMmain.midlet).setCurrent( new AddFriendForm(seNumber) );
					}
					break;
				case 1: 
					if(c.getPriority()==2)
					{
						Display.getDisplay( IMmain.midlet).setCurrent( new SearchForm() );
					}
					break;
											
				default: break;
			}
			if(c.getPriority()==1)
			{
				Display.getDisplay( IMmain.midlet).setCurrent( Protocol.friendList);
			}
		}
		else if(resultType==Protocol.TYPE_REQUEST_INCOMING)
		{
			if(c.getPriority()==1)
			{
				Display.getDisplay( IMmain.midlet).setCurrent( Protocol.friendList);
			}
			else if(c.getPriority()==2) //同意
			{
				// Accepting sends status 0 with "Y" and declining sends 1 with "N", both for
				// seNumber. Neither branch changes the screen here.
				new RequestThread( Protocol.TYPE_ANSWER_REQUEST,
					Protocol.buildAnswerRequest( seNumber, 0, "Y" ),
					0
				);
			}
			else if(c.getPriority()==3) //不同意
			{
				new RequestThread( Protocol.TYPE_ANSWER_REQUEST,
					Protocol.buildAnswerRequest( seNumber,1, "N"),
					0
				);
			}
		}
		else if(resultType==Protocol.TYPE_REQUEST_ANSWERED)
		{
			if(c.getPriority()==1)
			{
				Display.getDisplay( IMmain.midlet).setCurrent( Protocol.friendList);
			}
		}
		else if(resultType==Protocol.TYPE_DELETE_FRIEND_ACK)
		{
			if(c.getPriority()==1)
			{
				Display.getDisplay( IMmain.midlet).setCurrent( Protocol.friendList);
			}
		}
		else if(resultType==Protocol.TYPE_ADD_FRIEND_ACK)
		{
			if(c.getPriority()==1){Display.getDisplay( IMmain.midlet).setCurrent( Protocol.friendList );}
		}
		else if(resultType==Protocol.TYPE_ANSWER_REQUEST_ACK)
		{
			if(c.getPriority()==1){Display.getDisplay( IMmain.midlet).setCurrent( Protocol.friendList );}
		}
		else if(resultType==Protocol.TYPE_SEND_MESSAGE_ACK)
		{
			if(c.getPriority()==1){Display.getDisplay( IMmain.midlet).setCurrent( Protocol.friendList );}
		}
		else if(resultType==0) 
		{
			// A resultType of 0 leads back to LoginForm rather than to the friend list.
			if(c.getPriority()==1){Display.getDisplay( IMmain.midlet).setCurrent( new LoginForm() );}
		}
		
		else
		{
			// The fallback branch returns to the friend list.
			if(c.getPriority()==1){Display.getDisplay( IMmain.midlet).setCurrent( Protocol.friendList );}
		}
	}
		
}
