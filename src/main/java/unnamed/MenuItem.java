/*
 * Draws a label with an optional icon and reports itemId as its command key, so one listener can
 * tell rows apart by number. Its size comes from the text width, the icon and fixed padding, and
 * any change of text or icon triggers a relayout and a repaint. A null text is stored as empty, so
 * measuring and drawing never meet null.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A clickable text, with an optional icon before it. In a list it is a row that is highlighted
 * while focused; as a soft key (compact) it is white text on the bottom bar. The text is centred
 * in the part of the item that lies on the screen, so it shows in the 88 px soft key slots that
 * hang over the screen edges.
 */
public class MenuItem extends CollapsibleItem {
    private String text;
    private Image icon;
    /**
     * Used by screens as an index into their own data, such as ChatListScreen.friends.
     */
    public int itemId;
    public String value;
    public boolean compact;

    public MenuItem(String text) {
        this.text = text == null ? "" : text;
        this.clickable = true;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        updateHorizontal();
        repaint();
    }

    public void setIcon(Image icon) {
        this.icon = icon;
        updateHorizontal();
        repaint();
    }

    public int getCommandKey() {
        return itemId;
    }

    public int getContentWidth() {
        // For 60 px of text and a 16 px icon the width is 60 + 18 + 8 = 86.
        return font.stringWidth(text) + (icon == null ? 0 : icon.getWidth() + 2) + 8;
    }

    public int getContentHeight() {
        int h = font.getHeight();
        if (icon != null && icon.getHeight() > h) {
            h = icon.getHeight();
        }
        // The taller of font and icon plus 4 px; a 14 px font with a 16 px icon gives 20.
        return h + 4;
    }

    public void paint(Graphics g) {
        int w = getWidth();
        int h = getHeight();
        if (!compact && (focused || expanded)) {
            g.setColor(highlightColor);
            g.fillRect(0, 0, w, h);
            g.setColor(borderColor);
            g.drawRect(0, 0, w - 1, h - 1);
        }
        // left and right limit the centring span to the on-screen part; an item at x = -20 starts
        // its span 20 px in.
        int left = positionX < 0 ? -positionX : 0;
        int right = owner == null ? w : Math.min(w, owner.getScreenWidth() - positionX);
        // Adding 8 removes the padding from the content width so only text and icon are centred; a
        // span of 88 with content width 58 gives x = (88 - 58 + 8) / 2 = 19.
        int x = left + (right - left - getContentWidth() + 8) / 2;
        // Content wider than the span starts at its left edge instead of running off it.
        if (x < left) {
            x = left;
        }
        if (icon != null) {
            g.drawImage(icon, x, (h - icon.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            x += icon.getWidth() + 2;
        }
        // Soft keys are white, or the highlight colour while expanded.
        g.setColor(compact ? (expanded ? highlightColor : 0xffffff) : foregroundColor);
        g.drawString(text, x, (h - font.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
    }
}
