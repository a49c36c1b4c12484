/*
 * Lists each supplied entry as a menu item and, when one is chosen, opens its product detail
 * screen with this list as the return screen. Each item carries its entry's value so the click
 * handler can find the entry again.
 */
package unnamed;

public class FeaturedForm extends FormScreen implements ActionListener {
	private EntryHeader[] entries;
	private MenuItem[] buttons;

	public FeaturedForm(EntryHeader[] entries) {
        super(1, "精彩推荐");
        this.entries = entries;
        this.initItems();
	}

	private void initItems() {
        int count = this.entries.length;
        this.buttons = new MenuItem[count];

        for(int i = 0; i < count; ++i) {
            MenuItem item = new MenuItem(this.entries[i].title);
            item.value = this.entries[i].value;
            item.setListener(this);
            this.buttons[i] = item;
            // The first item gets layout (8, 5) and every later one gets (11, 5), the same split
            // HelpForm and RecommendForm use.
            if(i == 0) {
                item.setLayout(8, 5);
            } else {
                item.setLayout(11, 5);
            }

            this.addItem(item);
        }

	}

	public void onAction(Object source, int key) {
        if(source instanceof MenuItem) {
            EntryHeader entry = null;
            String value = ((MenuItem)source).value;
            int count = this.entries.length;

            // Looks up by value, not by position. The first entry whose value equals the item's
            // wins, and a miss opens nothing.
            for(int i = 0; i < count; ++i) {
                if(entries[i].value.equals(value)) {
                    entry = entries[i];
                    break;
                }
            }

            if(entry != null) {
                FormScreen detailScreen = new ProductDetailScreen(entry);
                detailScreen.setReturnScreen(this);
                ScreenManager.show(detailScreen);
            }
        }
	}


}
