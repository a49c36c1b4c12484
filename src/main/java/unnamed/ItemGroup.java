package unnamed;

public class ItemGroup
{
  public ActionListener owner;
  private CheckBoxItem[] items;
  private int selected;
  private int count;
  private int capacity;

  public ItemGroup(int paramInt)
  {
    this.selected = 0;
    this.count = 0;
    this.capacity = 0;

    this.capacity = paramInt;
    this.items = new CheckBoxItem[this.capacity];
  }

  public CheckBoxItem getItem(int paramInt) {
    return this.items[paramInt];
  }

  public void selectAt(int paramInt) {
    focus(this.items[paramInt]);
  }

  public int getSelectedIndex() {
    return this.selected;
  }

  public void addItem(CheckBoxItem paramCheckBoxItem)
  {
    if (this.count == 0) {
      paramCheckBoxItem.setFocused(true);
    }
    this.items[(this.count++)] = paramCheckBoxItem;
    paramCheckBoxItem.owner = this;
  }

  public int getCapacity() {
    return this.capacity;
  }

  // Checks the given item, unchecks the previous one and remembers its index.
  public void focus(CheckBoxItem paramCheckBoxItem) {
    if (paramCheckBoxItem.isChecked()) return;

    this.items[this.selected].setChecked(false);
    paramCheckBoxItem.setChecked(true);

    for (int i = 0; i < this.items.length; i++)
      if (paramCheckBoxItem == this.items[i]) {
        this.selected = i;
        break;
      }
  }
}
