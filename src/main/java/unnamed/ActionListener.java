/*
 * Callback through which menu items and soft keys report that they were chosen.
 */
package unnamed;

/**
 * Told when an item or soft key is chosen: source is the item, commandKey its getCommandKey().
 */
public interface ActionListener {
    void onAction(Object source, int commandKey);
}
