/*
 * Paints the start-up splash: a pale background, then, once init has run, the mobileQq label
 * centred in large bold navy. Until init runs, the title is null and only the background is drawn.
 */
package QQ;

import QQ.cpMIDlet.KQQMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The splash shown at start; KQQMIDlet's timer replaces it with the login form after 3 ticks.
 */
public class ChatScreen extends Canvas {
    private String title = null;

    public void init() {
        this.title = KQQMIDlet.labels.mobileQq;
        this.repaint();
    }

    public void paint(Graphics g) {
        g.setColor(236, 242, 252);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (this.title != null) {
            g.setColor(0, 0, 128);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
            g.drawString(this.title, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.BASELINE);
        }
    }
}
