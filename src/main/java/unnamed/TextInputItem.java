/*
 * Shows a single-line text field as an optional label and a bordered box, while editing happens in
 * a separate native TextBox. A select-key press sets a pending flag only while the item is
 * visible, and the matching release shows the TextBox through ScreenManager, so both events are
 * needed. A command from the TextBox copies its trimmed text back, updates the layout and returns
 * to the owner screen. When masked, paint draws one asterisk per character.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Single line text input item.
 */
public class TextInputItem extends CollapsibleItem implements CommandListener {

    /**
     * native text editor (<tt>TextBox</tt>)
     * */
    private TextBox textBox;
    private String text;
    private String label;
    /**
     * When true, only the drawn text is replaced by asterisks; getText still returns the real
     * text.
     */
    private boolean masked = false;

    // the focus button has been pressed
    private boolean pending;

    /**
     * creates an item with empty text
     * */
    public TextInputItem() {
        // The delegated constructor already sets both flags, so these two assignments repeat it.
        this("");
        this.clickable = true;
        this.hidden = true;
    }

    /**
     * @param text initial text
     * */
    public TextInputItem(String text) {
        super();
        this.clickable = true;
        this.hidden = true;
        // A null initial text becomes empty, so the cached text and the editor start out non-null.
        if(text == null) {
        	text = "";
        }
        this.text = text;
        this.pending = false;

        // The editor starts with this text, no title, a 50-character limit and no input
        // constraints; setMaxLength and setConstraints change them later.
        textBox = new TextBox("", text, 50, TextField.ANY);
        textBox.addCommand(new Command("确定", Command.OK, 1));
        // Registering this item routes the editor's command to commandAction.
        textBox.setCommandListener(this);

        borderColor = 0xFF7800;
    }
    
    public void setMasked(boolean masked) {
    	this.masked = masked;
    	repaint();
    }

    public int getCommandKey() {
        return -1;
    }

    public void setConstraints(int constraints) {
        textBox.setConstraints(constraints);
    }

    public void setMaxLength(int maxLength) {
        textBox.setMaxSize(maxLength);
    }

    /**
     * get minimum item content height
     * */
    public int getContentHeight() {
        // One line of the current font plus 4 pixels of padding.
        return font.getHeight() + 4;
    }

    public int getContentWidth() {
        int textWidth = 0;
        int labelWidth = 0;
        // Empty text still reserves 50 pixels, so the total is 50 + the width of the label with ":
        // " + 5.
        if(text == null || text.equals("")) {
            textWidth = 50;
        } else {
            textWidth = font.stringWidth(text);
        }

        if(label == null || label.equals("")) {
            labelWidth = 0;
        } else {
            labelWidth = font.stringWidth(label + ": ");
        }

        return textWidth + labelWidth + 5;
    }

    /**
     * @param text new text of the item and its editor
     * */
    public void setText(String text) {
        if(text == null) {
           // Null is ignored, leaving both the editor and the cached text unchanged.
           return;
        }

        textBox.setString(text);
        this.text = text;
        //set show value
        updateHorizontal();
        repaint();
    }

    public String getText() {
        return text;
    }

    public void setLabel(String label) {
        // The label also becomes the title of the native editor screen.
        textBox.setTitle(label);
        this.label = label;
    }

    /**
     * <p>handle command action</p>
     * */
    public void commandAction(Command c, Displayable d){
        // Any command from the editor commits, and surrounding whitespace is trimmed from the
        // cached copy only.
        text = textBox.getString().trim();
        updateHorizontal();
        repaint();
        //switch back to the owner screen
        ScreenManager.show(this.getOwner());
    }


    /**
     * draw text input item
     *
     *
     * @param g Graphics instance
     * */
    public void paint(Graphics g) {
    	int labelWidth = 0;
        if(label == null || label.equals("")) {
            labelWidth = 0 ;
        } else {
            labelWidth = font.stringWidth(label + ": ");
        }

    	// Centres one text line vertically; height 24 with font height 16 gives y = 4, and an item
    	// shorter than the font clamps y to 0.
    	int y = (this.getHeight() - font.getHeight()) >> 1;
        if(y < 0) {
            y = 0;
        }

        //draw label
        if(label != null && !label.equals("")) { //paint caption
	        g.setColor(this.foregroundColor);
        	//draw label
	        g.drawString(label + ": ", 2 , y , Graphics.TOP|Graphics.LEFT);
        }

        String t = text;
        if(masked) {
        	// Building the mask to the same length keeps its drawn width close to the real text.
        	StringBuffer buffer = new StringBuffer();
        	for(int i = 0; i < t.length(); i++) {
        		buffer.append('*');
        	}
        	t = buffer.toString();
        }
        //draw editable text
        if(text != null && !text.equals("")) {
            g.setColor(this.foregroundColor);
            // The clip starts just right of the label, so long text cannot draw over it.
            g.setClip(labelWidth + 3, y, this.getWidth() - 2, this.getHeight());
            g.drawString(t, labelWidth + 3 , y , Graphics.TOP|Graphics.LEFT);
        }

        //drawRect
        g.setClip(0, 0, this.getWidth() + 10, this.getHeight());
        g.setColor(this.focused ? this.borderColor: this.foregroundColor);
        g.drawRect(2 + labelWidth, 0, this.getWidth() - labelWidth + 1, this.getHeight() - 2);
    }

    
    /**
     * <p>handle key pressed</p>
     *
     * @param keyCode the key code
     * */
    public boolean handleKeyPressed(int keyCode) {
    	// Returns true for a clickable item's select key whether or not it is visible.
    	if(this.clickable && keyCode == ScrollableMenuCanvas.selectKey) {
            if(this.visible) {
            	this.pending = true;
            }
        	return true;
    	}

    	return false;
    }

    public boolean handleKeyReleased(int keyCode) {
    	if(this.clickable && keyCode == ScrollableMenuCanvas.selectKey) {
            if(this.visible) {
            	// The editor opens only on a release that follows a press made while visible, and
            	// clearing pending makes a later lone release do nothing.
            	if(pending) {
                //show dialog
                ScreenManager.show(textBox);
                this.pending = false;
            }
        }
        return true;
    	}

    	return false;
    }
}
