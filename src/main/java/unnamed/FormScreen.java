/*
 * Every screen built on it gets a title label and a back soft key that shows returnScreen, which
 * has to be set before that key is pressed. The soft key count passed up includes the back key
 * when there is one. The title blink runs on its own timer and stops whenever the screen is
 * hidden, so the timer never outlives the screen being shown.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Base of the client's screens: a title bar at the top, and along the bottom bar the back key
 * (right) followed by n more keys (left, or in the 选项 popup when there are more than two).
 */
public class FormScreen extends OptionsMenuForm {
    public MenuItem backCommand;
    public Displayable returnScreen;
    private TextLabel titleLabel;
    private Timer blinkTimer;

    public FormScreen(int n, String title) {
        this(n, title, true);
    }

    public FormScreen(int n, String title, boolean withBack) {
        // With a back key, n = 1 asks the parent for two soft keys.
        super(withBack ? n + 1 : n);
        titleLabel = new TextLabel(title, true);
        titleLabel.foregroundColor = 0xffffff;
        titleLabel.backgroundColor = 0x3070c0;
        showPopup(titleLabel);
        backCommand = new MenuItem("返回");
        // returnScreen is read only when the key is pressed, so setReturnScreen may be called
        // after construction.
        backCommand.setListener(new ActionListener() {
            public void onAction(Object source, int commandKey) {
                ScreenManager.show(returnScreen);
            }
        });
        if (withBack) {
            addSoftKey(backCommand);
        }
    }

    public void setReturnScreen(Displayable returnScreen) {
        this.returnScreen = returnScreen;
    }

    public void setTitle(String title) {
        titleLabel.setText(title);
    }

    public void addSoftKey(FormItem item) {
        // Soft keys are marked compact, so they are drawn as text on the bar without the row
        // highlight.
        if (item instanceof MenuItem) {
            ((MenuItem) item).compact = true;
        }
        super.addSoftKey(item);
    }

    public void paintSoftKeys(Graphics g) {
        // The clip limits the blue fill to the bottom bar strip before the keys are drawn on it.
        g.setClip(0, getScreenHeight() - getBottomBarHeight(), getScreenWidth(), getBottomBarHeight());
        g.setColor(0x3070c0);
        g.fillRect(0, getScreenHeight() - getBottomBarHeight(), getScreenWidth(), getBottomBarHeight());
        super.paintSoftKeys(g);
    }

    /**
     * The title text turns orange and back every half second until stopBlink.
     */
    public void startBlink() {
        // A second call while already blinking keeps the one existing timer.
        if (blinkTimer == null) {
            blinkTimer = new Timer();
            blinkTimer.schedule(new TimerTask() {
                public void run() {
                    titleLabel.focused = !titleLabel.focused;
                    repaint();
                }
            }, 500, 500);
        }
    }

    public void stopBlink() {
        if (blinkTimer != null) {
            blinkTimer.cancel();
            blinkTimer = null;
        }
        // The label is reset even when no timer ran, so the title never stays in the blink colour.
        titleLabel.focused = false;
    }

    /**
     * Hiding the screen always stops the blink.
     */
    protected void hideNotify() {
        stopBlink();
    }
}
