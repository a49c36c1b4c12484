/*
 * Opens a 200-character text box for one uin. Send passes the text to the connection with
 * LoginHelper as the callback. Both Send and Back return to the friend list.
 */
package QQ;

import QQ.cpMIDlet.KQQMIDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * The message editor; LoginHelper gets the CLTMSG reply.
 */
public class StatsManager implements CommandListener {
    private TextBox editor = null;
    private long uin = 0;
    private Command sendCommand = new Command(KQQMIDlet.labels.send, Command.SCREEN, 1);
    private Command backCommand = new Command(KQQMIDlet.labels.back, Command.BACK, 2);

    // reply: opened from the messages of uin
    public void open(long uin, boolean reply) {
        // Each open replaces the editor, so an unsent draft is dropped.
        this.uin = uin;
        this.editor = new TextBox(reply ? KQQMIDlet.labels.reply : KQQMIDlet.labels.sendMessage, "", 200, TextField.ANY);
        this.editor.addCommand(this.sendCommand);
        this.editor.addCommand(this.backCommand);
        this.editor.setCommandListener(this);
        KQQMIDlet.display.setCurrent(this.editor);
    }

    public void commandAction(Command cmd, Displayable d) {
        if (cmd == this.sendCommand) {
            String text = this.editor.getString();
            // An empty text is not sent, and the alert returns to the editor with nothing lost.
            if (text.length() == 0) {
                KQQMIDlet.instance.showAlert(KQQMIDlet.labels.sendMessage, KQQMIDlet.labels.emptyMessageWarning, this.editor);
                return;
            }
            KQQMIDlet.connection.sendMessage("" + this.uin, text, KQQMIDlet.loginHelper);
        }
        // Reached after a send and after Back alike; the result of the send arrives later as an
        // alert.
        KQQMIDlet.display.setCurrent(KQQMIDlet.friendListCanvas);
    }
}
