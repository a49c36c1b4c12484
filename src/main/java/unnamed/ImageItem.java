/*
 * Form item that shows one image. Its content size is the image size, or 0 by 0 when there is no
 * image. setImage recomputes the layout in both directions and repaints.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageItem extends CollapsibleItem {
    public Image image;

    public ImageItem(Image image) {
        this.image = image;
    }

    public void setImage(Image image) {
        this.image = image;
        updateVertical();
        updateHorizontal();
        repaint();
    }

    public int getCommandKey() {
        return -1;
    }

    public int getContentHeight() {
        return this.image == null?0:this.image.getHeight();
    }

    public int getContentWidth() {
        return this.image == null?0:this.image.getWidth();
    }

    /**
     * Fills the whole item with backgroundColor first, so any area the image does not cover is
     * cleared, then draws the image at the top-left corner.
     */
    public void paint(Graphics graphics) {
        graphics.setColor(backgroundColor);
        graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        if(this.image != null) {
            graphics.drawImage(this.image, 0, 0, Graphics.TOP | Graphics.LEFT);
        }

    }
}
