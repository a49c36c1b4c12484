/*
 * Draws a waiting screen: a fixed bar outline with a 22-pixel block that moves one step each
 * paint, and a message picked in the constructor from the Protocol request type. The constructor
 * starts a Timer that runs RepaintTask every 100 ms, and stopTimer cancels it.
 */
package newim;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Shows a looping progress bar with a message chosen by the request type passed in.
 */
public class LoadingCanvas extends Canvas implements SizeConstants {
    int progressOffset = 0;
    String message;
    Timer timer;

    public LoadingCanvas(int type) {

	if (type == Protocol.TYPE_LOGIN)
	    message = "请稍候，正在登陆..";
	else if (type == Protocol.TYPE_SEND_MESSAGE)
	    message = "请稍候，信息正在发送..";
	else if (type == Protocol.TYPE_REGISTER)
	    message = "请稍候，正在注册..";
	else if (type == Protocol.TYPE_SEARCH)
	    message = "请稍候，正在查找..";
	else if (type == Protocol.TYPE_ADD_FRIEND)
	    message = "请稍候，正在增加好友..";
	else if (type == Protocol.TYPE_DELETE_FRIEND)
	    message = "请稍候，正在删除好友..";
	else
	    message = "请稍候...";

	timer = new Timer();
	timer.schedule(new RepaintTask(this), 0, 100);
    }

    /**
     * Cancels the timer started in the constructor; without this the repaint task keeps running.
     */
    public void stopTimer() {
	try {
	    timer.cancel();
	    timer = null;
	} catch (Exception ex) {
	    ex.printStackTrace();
	}
    }

    protected void paint(Graphics g) {
	g.setColor(255, 255, 255);
	g.fillRect(0, 0, 176, 176);

	g.setColor(0, 0, 160);
	g.drawRect(10, 70, 155, 5);

	g.setColor(166, 166, 255);
	g.fillRect(11 + progressOffset, 71, 22, 4);
	// Block positions step 0, 22, ..., 132; at 154 the offset wraps to 0, so the last block spans
	// x 143 to 165, the outline's right edge.
	progressOffset += 22;
	if (progressOffset >= 154) {
	    progressOffset = 0;
	}

	g.setColor(159, 0, 159);
	g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
		Font.SIZE_MEDIUM));
	g.drawString(message, 10, 80, Graphics.TOP | Graphics.LEFT);
    }

}
