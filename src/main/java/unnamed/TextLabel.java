/*
 * A one-line text label with an optional icon before the text, left-aligned or centered, and drawn
 * in the border color while focused.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextLabel extends FormItem {
    private Image icon;
    private String text;
    private boolean centered;
    private int iconGap = 0;

    public TextLabel(String text) {
        this(text, false);
    }

    public TextLabel(String text, boolean centered) {
        // Null text becomes empty, and setText ignores null, so text stays non-null after
        // construction.
        this.text = text == null ? "" : text;
        this.centered = centered;
        this.borderColor = 16742400;
    }

    public void setText(String text) {
        if (text == null) {
            return;
        }
        this.text = text;
        // Layout is recomputed before repainting because the content width depends on the text.
        this.updateHorizontal();
        this.repaint();
    }

    public int getContentHeight() {
        return this.font.getHeight() + 4;
    }

    public int getContentWidth() {
        // An empty label still reports 5 pixels of padding plus the icon gap.
        if (this.text == null || this.text.equals("")) {
            return 5 + this.iconGap;
        }
        return this.font.stringWidth(this.text) + 5 + this.iconGap;
    }

    public void paint(Graphics graphics) {
        if (!super.enabled) {
            graphics.setColor(this.backgroundColor);
            graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        }
        int contentWidth = this.iconGap;
        if (this.text != null) {
            contentWidth += this.font.stringWidth(this.text);
        }
        int x = 0;
        if (this.centered) {
            // Centering uses the text width plus the icon gap: a width of 100 and content of 40
            // give x 30. Content wider than the item is pinned to 0.
            x = this.getWidth() - contentWidth >> 1;
            if (x < 0) {
                x = 0;
            }
        }
        int y = this.getHeight() - this.font.getHeight() >> 1;
        if (y < 0) {
            y = 0;
        }
        if (this.icon != null) {
            graphics.setClip(0, 0, this.getWidth() - 1, this.getHeight());
            graphics.drawImage(this.icon, x, y, Graphics.TOP | Graphics.LEFT);
            x += this.iconGap;
        }
        if (this.text != null && !this.text.equals("")) {
            graphics.setColor(this.focused ? this.borderColor : this.foregroundColor);
            // The clip starts at the text origin, so the text cannot draw over the icon area to
            // its left.
            graphics.setClip(x, y, this.getWidth() - 1, this.getHeight());
            graphics.drawString(this.text, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }
}
