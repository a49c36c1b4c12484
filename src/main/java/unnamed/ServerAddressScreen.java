/*
 * A single form with one address field and a save soft key. The field is filled from
 * HttpSender.baseUrl when the class loads. The screen is its own listener, so any action on it
 * saves: first to HttpSender, then to the record store, and then the screen in returnScreen is
 * shown.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;

/**
 * Edits the server address (`*` on MainCanvas). 保存 sets it for this run and keeps it in record
 * store "SERVERURL", record 1, which TomQQ.startApp reads on the next start.
 */
public class ServerAddressScreen extends FormScreen implements ActionListener {
    public static Displayable instance = new ServerAddressScreen();
    private TextInputItem urlField = new TextInputItem(HttpSender.baseUrl);
    private MenuItem saveButton = new MenuItem("保存");

    private ServerAddressScreen() {
        super(1, "服务器地址");
        urlField.setLabel("地址");
        urlField.setHorizontalAnchor(2, -25);
        addItem(urlField);
        saveButton.setListener(this);
        addSoftKey(saveButton);
    }

    public void onAction(Object source, int commandKey) {
        HttpSender.setBaseUrl(urlField.getText());
        RecordStoreHelper rs = new RecordStoreHelper();
        // If the store cannot be opened, the address still applies for this run and only keeping
        // it is skipped.
        if (rs.openForWrite("SERVERURL")) {
            rs.writeString(urlField.getText());
            rs.close();
        }
        ScreenManager.show(returnScreen);
    }
}
