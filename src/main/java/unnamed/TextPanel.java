/*
 * A multi-line text item that wraps its text to the item width and draws it line by line. An
 * editable panel also owns a TextBox, which opens after a select key press and release and writes
 * the trimmed text back when its confirm command fires. Wrapping depends on the font, the width
 * and whether the panel is clickable, so setText and setFont rewrap and then refresh the layout
 * and repaint.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class TextPanel extends CollapsibleItem implements CommandListener {
    private TextBox textBox;
    private String[] lines;
    private String text;

    public TextPanel(String content, int width) {
        this(content, width, false);
    }

    /**
     * Sets the same highlight border colour as the editable case, whatever editable is.
     */
    public TextPanel(String content, int width, boolean editable, boolean expandable) {
        this(content, width, editable);
        borderColor = 0xff7800;
    }

    public TextPanel(String content, int width, boolean editable) {
        if (content == null) {
            content = "";
        }
        this.width = width;
        text = content;
        borderColor = 0;
        if (editable) {
            // The box holds at least 50 characters, or the content length when that is longer; an
            // 80-character text gives 80.
            textBox = new TextBox("", content, Math.max(50, content.length()), TextField.ANY);
            textBox.addCommand(new Command("确定", Command.SCREEN, 1));
            textBox.setCommandListener(this);
            clickable = true;
            hidden = true;
            borderColor = 0xff7800;
        }
        lines = wrapText(content, width);
    }

    public void setFont(Font font) {
        this.font = font;
        setText(text);
        updateHorizontal();
        updateVertical();
        repaint();
    }

    /**
     * Adds 5 pixels of padding to the line height. Three lines at font height 12 give 41, and
     * empty text gives 5.
     */
    public int getContentHeight() {
        return lines.length * font.getHeight() + 5;
    }

    public int getContentWidth() {
        return width;
    }

    /**
     * Returns the pixel width of the first wrapped line, or the item width when there are no
     * lines.
     */
    public int getLineWidth() {
        if (lines != null && lines.length > 0) {
            return font.stringWidth(lines[0]);
        }
        return width;
    }

    /**
     * Works only on editable panels, because textBox is null otherwise and the call would throw
     * NullPointerException.
     */
    public void setMaxLength(int maxLength) {
        textBox.setMaxSize(maxLength);
    }

    /**
     * A null text is ignored and the current text is kept.
     */
    public void setText(String newText) {
        if (newText == null) {
            return;
        }
        text = newText;
        lines = wrapText(newText, width);
        updateHorizontal();
        updateVertical();
        repaint();
    }

    public String getText() {
        return text;
    }

    /**
     * A disabled panel first fills its background. Lines are drawn in the border colour when
     * focused and in the foreground colour otherwise, and clickable panels also get an outline.
     */
    public void paint(Graphics g) {
        if (!enabled) {
            g.setColor(backgroundColor);
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        g.setColor(foregroundColor);
        g.setClip(2, 2, getWidth() - 1, getHeight());
        g.setColor(focused ? borderColor : foregroundColor);
        for (int index = 0; index < lines.length; index++) {
            g.drawString(lines[index], 2, 2 + index * font.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
        if (clickable) {
            g.setClip(0, 0, getWidth() + 10, getHeight() + 10);
            g.drawRect(0, 0, getWidth(), getHeight());
        }
    }

    /**
     * Reserves 40 pixels for plain panels and 10 for clickable ones. The candidate line runs from
     * start up to but not including the current character. It is cut before that character once it
     * reaches the width, or at a newline, which is then skipped. The remainder always becomes the
     * last line. For example, "ab\ncd" yields "ab" then "cd". The temporary array is as long as
     * the text, which is enough because each character ends at most one line.
     */
    private String[] wrapText(String text, int width) {
        if (text == null || text.equals("")) {
            return new String[0];
        }
        if (!clickable) {
            width -= 40;
        } else {
            width -= 10;
        }
        String[] tempLines = new String[text.length()];
        int lineIndex = 0;
        int start = 0;
        for (int index = 0; index < text.length(); index++) {
            String line = text.substring(start, index);
            if (font.stringWidth(line) >= width) {
                start = index;
                tempLines[lineIndex++] = line;
            } else if (text.charAt(index) == '\n') {
                start = index + 1;
                tempLines[lineIndex++] = line;
            }
        }
        String[] result = new String[lineIndex + 1];
        System.arraycopy(tempLines, 0, result, 0, lineIndex);
        result[lineIndex] = text.substring(start);
        return result;
    }

    /**
     * Confirming the box stores the trimmed text, rewraps it, and returns to the screen that owns
     * this panel.
     */
    public void commandAction(Command command, Displayable displayable) {
        setText(textBox.getString().trim());
        updateHorizontal();
        repaint();
        ScreenManager.show(getOwner());
    }

    public int getCommandKey() {
        return 0;
    }

    /**
     * Only the select key on a clickable panel is consumed. The press marks the panel expanded,
     * and the release opens the box only if that press happened while visible, so a stray release
     * does nothing.
     */
    public boolean handleKeyPressed(int keyCode) {
        if (!clickable || keyCode != ScrollableMenuCanvas.selectKey) {
            return false;
        }
        if (visible) {
            expanded = true;
        }
        return true;
    }

    public boolean handleKeyReleased(int keyCode) {
        if (!clickable || keyCode != ScrollableMenuCanvas.selectKey) {
            return false;
        }
        if (visible && expanded) {
            ScreenManager.show(textBox);
            expanded = false;
        }
        return true;
    }
}
