/*
 * Holds the position, size, layout rules, state and colours shared by every item laid out on a
 * ScrollableMenuCanvas. Subclasses report their content size and paint themselves, and their key
 * handlers return false unless overridden. Each setter that changes size or placement asks the
 * owner for a new layout, and state changes ask it to repaint; both requests do nothing while the
 * item has no owner.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Base of the items a ScrollableMenuCanvas lays out. The canvas reads the layout fields and
 * writes the position and size. By default an item sits at the left edge, right under the one
 * before it, and is as large as its content.
 */
public abstract class FormItem {
    /**
     * Null while the item is on no canvas; repaint and layout requests are then dropped.
     */
    public ScrollableMenuCanvas owner;
    /**
     * Can be negative when the item hangs over the left screen edge, which MenuItem.paint allows
     * for.
     */
    public int positionX;
    public int positionY;
    public int width;
    public int height;
    // horizontal: layoutType 0-5 with paddingTop gives the left edge, horizontalAnchor 1-7 with
    // horizontalOffset the right edge; vertical: verticalLayoutType 8-11 with paddingBottom the
    // top edge, verticalAnchor 9-13 with verticalOffset the bottom edge.
    public int layoutType = 0;
    public int paddingTop = 0;
    public int horizontalAnchor = 7;
    public int horizontalOffset = 0;
    public int verticalLayoutType = 11;
    public int paddingBottom = 0;
    public int verticalAnchor = 13;
    public int verticalOffset = 0;
    public boolean enabled = true;
    public boolean visible = true;
    public boolean focused = false;
    public boolean hidden = false;
    public boolean highlighted = false;
    public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public int borderColor = 0;
    /**
     * Colours are 0xRRGGBB values; text and border default to black on white.
     */
    public int highlightColor = 0xffe241;
    public int foregroundColor = 0;
    public int backgroundColor = 0xffffff;

    public int getPositionX() {
        return positionX;
    }

    public int getPositionY() {
        return positionY;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public abstract int getContentWidth();

    public abstract int getContentHeight();

    public abstract void paint(Graphics g);

    public boolean handleKeyPressed(int keyCode) {
        return false;
    }

    public boolean handleKeyReleased(int keyCode) {
        return false;
    }

    /**
     * Focus changes only repaint, because they do not change the item's size.
     */
    public void focus() {
        focused = true;
        repaint();
    }

    public void unfocus() {
        focused = false;
        repaint();
    }

    public void repaint() {
        if (owner != null) {
            owner.repaint();
        }
    }

    public void updateHorizontal() {
        if (owner != null) {
            owner.requestLayout();
        }
    }

    /**
     * A vertical change triggers the same full relayout as a horizontal one.
     */
    public void updateVertical() {
        updateHorizontal();
    }

    public ScrollableMenuCanvas getOwner() {
        return owner;
    }

    public void setFont(Font font) {
        this.font = font;
        updateHorizontal();
    }

    /**
     * Types 0-5 place the left edge (see ScrollableMenuCanvas.layoutItems), types 8-11 the top
     * edge; the offset is added to it.
     */
    public void setLayout(int type, int offset) {
        // Values below 8 are horizontal types, so the two ranges must stay apart; setLayout(8, 5)
        // sets verticalLayoutType 8 and paddingBottom 5 and leaves layoutType alone.
        if (type < 8) {
            layoutType = type;
            paddingTop = offset;
        } else {
            verticalLayoutType = type;
            paddingBottom = offset;
        }
        updateHorizontal();
    }

    public void setHorizontalAnchor(int anchor, int offset) {
        horizontalAnchor = anchor;
        horizontalOffset = offset;
        updateHorizontal();
    }

    public void setVerticalAnchor(int anchor, int offset) {
        verticalAnchor = anchor;
        verticalOffset = offset;
        updateVertical();
    }
}
