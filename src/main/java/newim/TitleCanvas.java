/*
 * Shows the title image and offers exit, login and register commands. All three are Command.ITEM,
 * so commandAction tells them apart by priority: 1 opens an ExitConfirmCanvas pointing back here,
 * 2 a LoginForm and 3 a RegisterForm.
 */
package newim;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TitleCanvas extends Canvas implements SizeConstants,
	CommandListener {

    Image titleImage;

    public TitleCanvas() {
	// A failed image load is ignored and leaves titleImage null.
	try {
	    titleImage = Image.createImage("/newim/title.png");
	} catch (Exception e) {
	}
	addCommand(new Command("退出", Command.ITEM, 1));
	addCommand(new Command("登陆", Command.ITEM, 2));
	addCommand(new Command("注册", Command.ITEM, 3));
	setCommandListener(this);
    }

    protected void paint(Graphics g) {
	g.drawImage(titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    public void commandAction(Command command, Displayable d) {
	// Priority rather than type selects the action, since every command here shares one type.
	switch (command.getPriority()) {
	case 1:
	    //exit
	    Display.getDisplay(IMmain.midlet).setCurrent(
		    new ExitConfirmCanvas(this));
	    break;
	case 2:
	    //login
	    Display.getDisplay(IMmain.midlet).setCurrent(new LoginForm());
	    break;

	case 3:
	    //register
	    Display.getDisplay(IMmain.midlet).setCurrent(new RegisterForm());
	    break;
	}
    }

    /**
     * Ends the application through IMmain.exitApp.
     */
    public void confirmExit() {
	Alert a = new Alert("星河即时通");
	a.setString("really exit ?");
	a.setType(AlertType.CONFIRMATION);
	IMmain.exitApp();
    }
}
