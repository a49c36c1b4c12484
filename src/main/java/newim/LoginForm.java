/*
 * Collects an account number and a password and turns them into a login request. The OK command
 * passes both strings to Protocol.buildLogin and starts a RequestThread of type TYPE_LOGIN; the
 * Exit command returns to a new TitleCanvas.
 */
package newim;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class LoginForm extends Form implements CommandListener {

    /**
     * Built as ANY with size 15; the constructor relabels it, raises the size and restricts it to
     * digits.
     */
    TextField accountField = new TextField("", "", 15, TextField.ANY);

    TextField passwordField;

    public LoginForm() {
	super("系统登陆");

	accountField.setLabel("SE号:");
	accountField.setMaxSize(20);
	accountField.setConstraints(TextField.NUMERIC);

	passwordField = new TextField("", "", 15, TextField.ANY);
	passwordField.setLabel("密码:");
	// ANY is zero, so PASSWORD alone means any text, shown masked.
	passwordField.setConstraints(TextField.PASSWORD);
	passwordField.setMaxSize(20);

	append(accountField);
	append(passwordField);
	addCommand(new Command("登陆", Command.OK, 1));
	addCommand(new Command("退出", Command.EXIT, 1));
	setCommandListener(this);
    }

    public void commandAction(Command command, Displayable d) {
	if ((command.getCommandType() == Command.OK)) {
	    //login
	    new RequestThread(Protocol.TYPE_LOGIN, Protocol.buildLogin(accountField
		    .getString(), passwordField.getString()), 0);
	} else if ((command.getCommandType() == Command.EXIT)) {
	    //back to the title screen
	    Display.getDisplay(IMmain.midlet)
		    .setCurrent(new TitleCanvas());
	}
    }

}
