/*
 * A pop-up list of menu items drawn upward from offsetY, with wraparound up/down selection and
 * activation when select is released. While visible it consumes the navigation keys. Its item
 * array must be sized by setItemCount and filled by setItem before it is shown. Row size comes
 * from the menu background image when that loads, else from the system font.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuList {
	public boolean visible;
	public MenuItem items[];
	public int offsetY;
	public int marginY;
	public int itemHeight;
	public int itemWidth;

	public Image background = ScrollableMenuCanvas.loadImageFromName("/menu.png");
	public Image selectorImage = ScrollableMenuCanvas.loadImageFromName("/selected.png");

	public int selectedIndex = 0;
	public int normalBgColor = 16777215;
	public int normalTextColor = 0;
	public int selectedBgColor = 16770168;
	public int selectedTextColor = 0;
	private Font font;

	public MenuList() {
	  this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);

		if (this.background == null) {
			int textWidth = this.font.stringWidth("宽");
			// Fallback width fits four wide glyphs plus 2 pixels; the height is one font line plus
			// 2.
			this.itemWidth = textWidth * 4 + 2;
			this.itemHeight = this.font.getHeight() + 2;
		} else {
			this.itemWidth = this.background.getWidth();
			this.itemHeight = this.background.getHeight();
		}
	}

	public void setItem(FormItem item, int itemIndex) {
		this.items[itemIndex] = (MenuItem) item;
	}

	public void setItemCount(int itemCount) {
		if (this.items != null) {
			this.items = null;
		}

		// Earlier items are discarded, so setItem must be called again for every index.
		this.items = new MenuItem[itemCount];
	}

	public boolean handleKeyPress(int keyCode) {
		if (!this.visible) {
			return false;
		} else {
			if (keyCode == ScrollableMenuCanvas.upKeyCode) {
				// Adding length before subtracting keeps the result non-negative: with 4 items, up
				// from 0 gives (0 + 4 - 1) % 4 = 3. An empty array would divide by zero here.
				this.selectedIndex = (this.selectedIndex + this.items.length - 1) % this.items.length;
				return true;
			} else if (keyCode == ScrollableMenuCanvas.downKeyCode) {
				this.selectedIndex = (this.selectedIndex + 1) % this.items.length;
				return true;
			} else if (keyCode == ScrollableMenuCanvas.selectKey) {
				// Select is only consumed on press; the action fires on release.
				return true;
			} else {
				return false;
			}
		}
	}

	public boolean handleKeyRelease(int keyCode) {
		if (!this.visible) {
			return false;
		} else {
			if (keyCode == ScrollableMenuCanvas.upKeyCode) {
				return true;
			} else if (keyCode == ScrollableMenuCanvas.downKeyCode) {
				return true;
			} else if (keyCode == ScrollableMenuCanvas.selectKey) {
				// The listener gets the selected item and its command key, then the list hides
				// whether or not a listener was set.
				if (((CollapsibleItem) this.items[this.selectedIndex]).listener != null) {
					((CollapsibleItem) this.items[this.selectedIndex]).listener.onAction(this.items[this.selectedIndex],
							this.items[this.selectedIndex].getCommandKey());
				}

				this.visible = false;
				return true;
			} else {
				// Any other key closes the list but is left for the caller to handle.
				this.visible = false;
				return false;
			}
		}
	}

	public void paint(Graphics g) {
		if (!this.visible) {
			return;
		}

		int oldTransX = g.getTranslateX();
		int oldTransY = g.getTranslateY();
		// The net translation puts the list's bottom edge at offsetY: with offsetY 300, itemHeight
		// 20 and 3 items, the top row starts at y 240.
		g.translate(0, -oldTransY + offsetY - itemHeight * items.length);
		g.setClip(0, 0, itemWidth, itemHeight * items.length);
		for (int i = 0; i < this.items.length; ++i) {
			this.paintItem(g, i);
		}

		g.drawImage(selectorImage, 0, selectedIndex * itemHeight, Graphics.TOP | Graphics.LEFT);
		// Restores the translation saved on entry.
		g.translate(oldTransX - g.getTranslateX(), oldTransY - g.getTranslateY());
	}

	private void paintItem(Graphics g, int index) {
		boolean selected = index == selectedIndex;
		int itemY = index * itemHeight;
		int itemX = 0;

		if (this.background == null) {
			g.setColor(selected ? selectedBgColor : normalBgColor);
			g.fillRect(itemX, itemY, itemWidth, itemHeight);
		} else {
			g.drawImage(this.background, itemX, itemY, Graphics.TOP | Graphics.LEFT);
		}

		String itemLabel = items[index].getText();
		g.setColor(selected ? selectedTextColor : normalTextColor);
		if (this.background == null) {
			// Without a background the label is centered: width 66 and a 30-pixel text give x 18.
			itemX = itemWidth - font.stringWidth(itemLabel) >> 1;
			itemY = index * itemHeight + (itemHeight - font.getHeight() >> 1);
			g.drawString(itemLabel, itemX, itemY, Graphics.TOP | Graphics.LEFT);
		} else {
			// With a background the label sits at a fixed x of 13.
			itemX = 13;
			itemY = index * itemHeight + (itemHeight - font.getHeight() >> 1);
			g.drawString(itemLabel, itemX, itemY, Graphics.TOP | Graphics.LEFT);
		}
	}
}
