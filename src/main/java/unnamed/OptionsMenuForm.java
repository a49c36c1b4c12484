package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Menu canvas that folds extra soft keys into a popup list once keyTotal is above 2.
 */
public class OptionsMenuForm extends ScrollableMenuCanvas {
	private int keyTotal;
	private int keyCount;

    private MenuList optionsPanel;
	private ScrollableMenuCanvas self;

	public OptionsMenuForm( int keyTotal) {
		self = this;
		keyCount = 0;
		this.keyTotal = keyTotal;
	}

	/**
	 * keyCount counts the keys added so far. Key 1 stays a soft key. Key 2 creates the options
	 * button and takes row 0. Key n takes row n-2, so key 4 lands in row 2.
	 */
	public void addSoftKey(FormItem item) {
        ++this.keyCount;

        // above keyTotal 2, the first key stays a soft key and the rest go into an "options" popup list
        if (this.keyTotal > 2) {
            if(this.keyCount < 2) {
                item.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE));
                super.addSoftKey(item);
            } else if(this.keyCount == 2) {
                MenuItem optionsButton = new MenuItem("选项");
                optionsButton.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE));
                optionsButton.compact = true;
                optionsButton.setListener( new ActionListener() {
                	// Set in the instance initializer to the enclosing form, so the listener can
                	// reach its private panel.
                	OptionsMenuForm self;
                    public void onAction(Object source, int key) {
                        self.optionsPanel.visible = !self.optionsPanel.visible;
                        // Opening the popup always resets the selection to the first row.
                        if(self.optionsPanel.visible) {
                            self.optionsPanel.selectedIndex = 0;
                        }

                        self.repaint();
                    }

                     {
                	 	this.self = OptionsMenuForm.this;
                 	}
                } );

                super.addSoftKey(optionsButton);
                this.initOptions();
                this.optionsPanel.setItem(item, 0);
            } else {
                this.optionsPanel.setItem(item, this.keyCount - 2);
            }
        } else {
            item.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE));
            super.addSoftKey(item);
        }

	}

	public void keyPressed(int keyCode) {
        // While the popup is open it takes every key, and the canvas sees none.
        if(this.optionsPanel != null && this.optionsPanel.visible) {
            if(this.optionsPanel.handleKeyPress(keyCode)) {
                this.repaint();
            }
        } else {
            super.keyPressed(keyCode);
        }

    }

	 public void keyReleased(int keyCode) {
        if(this.optionsPanel != null && this.optionsPanel.visible) {
            this.optionsPanel.handleKeyRelease(keyCode);
            this.repaint();
        } else {
            super.keyReleased(keyCode);
        }

    }

	 public void paint(Graphics graphics) {
        super.paint(graphics);
        if (this.optionsPanel != null) {
            this.optionsPanel.paint(graphics);
        }

    }

	private void initOptions() {
		 optionsPanel =  new MenuList();
		 // Places the panel just above the menu bar.
		 optionsPanel.offsetY = this.getScreenHeight() - this.getBottomBarHeight();
		 // Gives keyTotal - 1 rows, so at most keyTotal keys fit. keyTotal 4 gives rows 0–2 for keys 2–4.
		 optionsPanel.setItemCount(keyTotal - 2 + 1);
	}

	public static MenuList getOptions(OptionsMenuForm form) {
		return form.optionsPanel;
	}

}
