/*
 * Holds a fixed-size array of CheckBoxItem entries and the index of the one that is checked.
 * addItem appends in order, gives focus to the first entry and points each entry's owner back at
 * this group. select unchecks the remembered entry, checks the new one and stores its array
 * position.
 */
package unnamed;

public class ItemGroup
{
  public ActionListener owner;
  private CheckBoxItem[] items;
  private int selected;
  private int count;
  private int capacity;

  public ItemGroup(int capacity)
  {
    // The selected index starts at 0, so the first select call always unchecks items[0], which
    // must have been added first.
    this.selected = 0;
    this.count = 0;
    this.capacity = 0;

    this.capacity = capacity;
    this.items = new CheckBoxItem[this.capacity];
  }

  public CheckBoxItem getItem(int index) {
    return this.items[index];
  }

  public void selectAt(int index) {
    select(this.items[index]);
  }

  public int getSelectedIndex() {
    return this.selected;
  }

  public void addItem(CheckBoxItem item)
  {
    if (this.count == 0) {
      item.setFocused(true);
    }
    this.items[(this.count++)] = item;
    item.owner = this;
  }

  public int getCapacity() {
    return this.capacity;
  }

  // Checks the given item, unchecks the previous one and remembers its index.
  public void select(CheckBoxItem item) {
    // Re-selecting an entry that is already checked changes nothing and keeps the stored index.
    if (item.isChecked()) return;

    this.items[this.selected].setChecked(false);
    item.setChecked(true);

    // The index is found by identity, so an item that was never added is checked but the stored
    // index keeps pointing at the previous entry.
    for (int i = 0; i < this.items.length; i++)
      if (item == this.items[i]) {
        this.selected = i;
        break;
      }
  }
}
