/*
 * Draws a one-line choice field: an optional "title: " label, then a framed box with the selected
 * option's text and a small triangle. Each option is kept twice, in an ItemGroup that tracks the
 * selection and as a CheckBoxItem on its own FormScreen. Pressing the select key marks the item
 * expanded. Releasing it either calls the listener with key 20 or, when there is no listener,
 * shows that form. The form's 确定 command goes back to the owner screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ExpandableItem extends CollapsibleItem {
    private ItemGroup items;
    private String title;
    public FormScreen form;

    /**
     * This sets the inherited hidden field, not highlightHidden. The size becomes the ItemGroup's
     * capacity, which is the bound setSelectedIndex checks.
     */
    public ExpandableItem(String title, int size) {
        super.clickable = true;
        super.hidden = true;
        items = new ItemGroup(size);
        this.title = title;
        form = new FormScreen(0, title);
        form.backCommand.setText("确定");
        // owner is read when the command fires, so the form returns to whichever screen holds this
        // item at that moment.
        form.backCommand.setListener(new ActionListener(){
            public void onAction(Object source, int commandKey) {
                ScreenManager.show(owner);
            }
        });

        borderColor = 0xff7800;
    }

    public int getContentHeight() {
        return font.getHeight() + 2+2;
    }

    /**
     * Starts from 20 pixels. The title width is added only when there is selected text, so title
     * "A" with empty text gives just 20.
     */
    public int getContentWidth() {
        int totalWidth = 20;
        //title
        int titleWidth = 0;
        if (title != null && !title.equals("")) {
            titleWidth = font.stringWidth(title + ": ");
        }
        //current text
        String text = getSelectedText();
        if (text != null && !text.equals("")) {
            totalWidth += font.stringWidth(text);
            totalWidth += titleWidth;
        }

        return totalWidth;
    }

    /**
     * An index at or above capacity leaves the selection unchanged, but the item still repaints.
     */
    public void setSelectedIndex(int index) {
        if (index < items.getCapacity()) {
            items.selectAt(index);
        }
        this.repaint();
    }

    public int getSelectedIndex() {
        return items.getSelectedIndex();
    }

    public String getSelectedText() {
        return items.getItem(items.getSelectedIndex()).getText();
    }

    
    public void addItems(String[] items){
        for (int i=0;i<items.length;i++){
            addItem(items[i]);
        }
    }

    public void addItem(String text){
        CheckBoxItem item = new CheckBoxItem(text);
        items.addItem(item);
        form.addItem(item);
    }

    public int getCommandKey(){
        return 20;
    }

    public void paint(Graphics g) {
        //title
        int titleWidth = 0;
        if (title != null && !title.equals("")) {
            titleWidth = font.stringWidth(title + ": ");
        }

        // The first clip reaches ten pixels past the item's width. It is later narrowed for the
        // option text, so long text stops fifteen pixels short of the right edge, where the
        // triangle is drawn.
        g.setClip(0, 0, this.getWidth()+10, this.getHeight());
        
        g.setColor(this.focused?borderColor:this.foregroundColor);
        g.drawRect(titleWidth+2, 0,
                this.getWidth()-titleWidth+1, this.getHeight()-2);

        //title
        if (title != null && !title.equals("")) {

            //draw title
            g.setColor(this.foregroundColor);
            g.drawString(title + ": ", 2, 2, Graphics.TOP | Graphics.LEFT);
        }

        //selected item
        String text = this.getSelectedText();
        if (text != null && !text.equals("")) {
            g.setColor(this.foregroundColor);
            g.setClip(2, 2, this.getWidth() - 10 - 5, this.getHeight());
            g.drawString(text, titleWidth + 4, 2, Graphics.TOP | Graphics.LEFT);
        }

        //arrow
        g.setClip(0, 0, this.getWidth(), this.getHeight());
        // Moves the origin 15 pixels left of the right edge and 5 down. Row i runs from i to 10-i,
        // so the six rows shrink from 11 pixels (row 0) to 1 pixel (row 5).
        g.translate(this.getWidth() - 10 - 5, 5);
        for (int i = 0; i <= 5; i++) {
            g.drawLine(i, i, 10 - i, i);
        }

    }

    public boolean handleKeyPressed(int keyCode) {
        if (this.clickable == true && keyCode == ScrollableMenuCanvas.selectKey) {
            setExpanded(true);
            return true;
        }
        return false;
    }

    /**
     * Unlike the parent, the release checks only that the item is visible, not that it was
     * expanded by a press.
     */
    public boolean handleKeyReleased(int keyCode) {
        if (this.clickable == true && keyCode == ScrollableMenuCanvas.selectKey) {
            if (visible == true) {
                if (super.listener != null) {
                    super.listener.onAction(this,this.getCommandKey());
                }else{
                    ScreenManager.show(form);
                }
            }
            setExpanded(false);
            return true;
        }

        return false;
    }

}
