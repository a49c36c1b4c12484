/*
 * Draws a 32 by 32 ring of eight dots that animates by itself. The Timer made with each instance
 * moves step through 0 to 7 on a background thread and asks for a repaint. paint then gives dot
 * step its own colour.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;

/**
 * A wheel of eight dots, one lit, turning every 150 ms until the request is done (stop) or
 * abandoned (cancel).
 */
public class Spinner extends FormItem {
    private Timer timer = new Timer();
    private int step;

    public Spinner() {
        timer.schedule(new TimerTask() {
            public void run() {
                step = (step + 1) % 8;
                repaint();
            }
        }, 150, 150);
    }

    public int getContentWidth() {
        return 32;
    }

    public int getContentHeight() {
        return 32;
    }

    public void paint(Graphics g) {
        // Dot i sits 45 degrees after dot i-1 on a circle of radius 12 around (16,16).
        int[] dx = {0, 8, 12, 8, 0, -8, -12, -8};
        int[] dy = {-12, -8, 0, 8, 12, 8, 0, -8};
        for (int i = 0; i < 8; i++) {
            g.setColor(i == step ? 0xff7800 : 0x9cc9fe);
            g.fillArc(16 + dx[i] - 3, 16 + dy[i] - 3, 7, 7, 0, 360);
        }
    }

    /**
     * A cancelled java.util.Timer cannot schedule again, so a stopped spinner stays still for
     * good.
     */
    public void stop() {
        timer.cancel();
    }

    public void cancel() {
        timer.cancel();
    }
}
