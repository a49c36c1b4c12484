/*
 * Lets the user pick one SMS option from TomQQ.options[6], starting at the given index, and submit
 * it. The request carries the selected index with a fixed 0 as its second argument. A type 52
 * reply shows the reply's message.
 */
package unnamed;

import com.telmerex.TomQQ;

public class SmsSettingsForm extends FormScreen implements ActionListener, PacketListener {
    private MenuItem submitButton;
	private ExpandableItem smsSettings;

    public SmsSettingsForm(byte selectedIndex) {
        super(1, "短信设置");
        this.smsSettings = new ExpandableItem("短信设置", 3);
        this.smsSettings.addItems(TomQQ.options[6]);
        this.smsSettings.setSelectedIndex(selectedIndex);
        this.addItem(this.smsSettings);
        this.submitButton = new MenuItem("提交");
        this.submitButton.setListener(this);
        this.addSoftKey(this.submitButton);
    }

	public void onAction(Object source, int key) {
        if(source == this.submitButton) {
            byte selected = (byte)this.smsSettings.getSelectedIndex();
            byte[] packet = RequestBuilder.buildSaveSmsSettingPacket(RequestBuilder.userId, (byte)0, selected);
            NetworkSender.setListener(this);
            NetworkSender.send(packet);
        }

    }

    public void handlePacket(PacketParser packet) throws Exception {
        if(packet.type == 52) {
            TomQQ.showMessage(packet.message, this);
        }

    }
}
