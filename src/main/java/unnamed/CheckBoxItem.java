/*
 * A check box form item of fixed 24-pixel height: a 12-pixel square with an optional label to its
 * right, filled when checked. Pressing select toggles the box itself, or calls the owning group's
 * select when owner is set. Releasing select reports the action to the group's owner if there is
 * one, else to the item's own listener.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class CheckBoxItem extends CollapsibleItem {
	public ItemGroup owner;
	private String label;
	private boolean checked;

	public CheckBoxItem(String label) {
		this.label = "";
		this.clickable = true;
		this.hidden = true;
		if (label == null) {
		  label = "";
		}
		
		this.label = label;
		this.checked = false;
	}

	public String getText() {
		return this.label;
	}

	public int getContentHeight() {
		return 24;
	}

	public int getContentWidth() {
		// Width is the 26-pixel box column plus the label width, so an empty label gives 26.
		return label == null || label.equals("") ? 26 : 26 + super.font.stringWidth(this.label);
	}

	/**
	 * Without an owner, gaining focus checks the box and losing it unchecks it. With an owner,
	 * owner.select is called on both gain and loss.
	 */
	public void setFocused(boolean focused) {
		if (this.owner != null) {
			this.owner.select(this);
		} else {
			this.setChecked(focused);
		}
	}

	public boolean isChecked() {
		return this.checked;
	}

	public int getCommandKey() {
		return 1;
	}

	public void paint(Graphics g) {
		g.setClip(0, 0, this.getWidth(), this.getHeight());
		if ((this.expanded || this.focused) && !this.highlightHidden) {
			g.setColor(this.highlightColor);
			g.fillRect(0, 0, this.getWidth(), this.getHeight());
		} else if (!this.enabled) {
			g.setColor(this.backgroundColor);
			g.fillRect(0, 0, this.getWidth(), this.getHeight());
		}

		g.setColor(this.expanded || this.focused ? this.borderColor : this.foregroundColor);
		if (this.label != null && !this.label.equals("")) {
			// The label starts at x 24, just right of the box, and is centered vertically: a
			// height of 24 with a 16-pixel font gives y 4.
			g.drawString(this.label, 24, this.getHeight() - super.font.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
		}

		g.setColor(this.expanded || this.focused ? this.borderColor : this.foregroundColor);
		g.drawRect(6, 5, 12, 12);
		if (this.checked) {
			g.setColor(this.foregroundColor);
			// The mark is inset 3 pixels inside the 12-pixel box drawn at (6, 5).
			g.fillRect(9, 8, 7, 7);
		}

	}

	public boolean handleKeyPressed(int keyCode) {
		if (this.clickable && keyCode == ScrollableMenuCanvas.selectKey) {
			if (this.owner != null) {
				this.owner.select(this);
			} else {
				this.checked = !this.checked;
			}

			// Expanding on press keeps the highlight on until the matching release collapses it
			// again.
			this.setExpanded(true);
			return true;
		} else {
			return false;
		}
	}

	public boolean handleKeyReleased(int keyCode) {
		if (this.clickable && keyCode == ScrollableMenuCanvas.selectKey) {
			if (this.owner != null && this.owner.owner != null) {
				this.owner.owner.onAction(this, this.getCommandKey());
			} else if (super.listener != null) {
				super.listener.onAction(this, this.getCommandKey());
			}

			this.setExpanded(false);
			return true;
		} else {
			// Any other released key also collapses the item, but it is reported as not handled.
			this.setExpanded(false);
			return false;
		}
	}

	public void setChecked(boolean checked) {
		if (checked != this.checked) {
			this.checked = checked;
			this.repaint();
		}
	}
}
