package unnamed;

/**
 * Base for selectable items: pressing the select key marks the item expanded, and releasing it
 * fires the listener with the subclass command key.
 */
public abstract class CollapsibleItem extends FormItem {
    public ActionListener listener;
    public boolean clickable;
    public boolean expanded = false;
    public boolean highlightHidden = false;

    public CollapsibleItem(){
        borderColor = 0x5b8b;
        this.highlightColor = 0xffe241;
        highlighted = true;
    }
    
    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public void setHighlightHidden(boolean hidden) {
        // This writes highlightHidden, not the inherited hidden field.
        this.highlightHidden = hidden;
    }

    public abstract int getCommandKey();

    public void setExpanded(boolean expanded) {
        // Does nothing when the item is not visible or already in the requested state, so it
        // repaints only on a change.
        if (visible == false || expanded == this.expanded) {
            return;
        }

        this.expanded = expanded;
        repaint();
    }

    public boolean handleKeyPressed(int keyCode) {
        if (this.clickable == true && keyCode == ScrollableMenuCanvas.selectKey) {
            setExpanded(true);
            return true;
        }

        return false;
    }

    public boolean handleKeyReleased(int keyCode) {
        if (this.clickable == true && keyCode == ScrollableMenuCanvas.selectKey) {
            // Only a release that follows a press on this item fires: the release of the key
            // that opened this screen must not.
            if (listener != null && expanded) {
                listener.onAction(this, this.getCommandKey());
            }
            setExpanded(false);
            return true;
        }

        return false;
    }
}
