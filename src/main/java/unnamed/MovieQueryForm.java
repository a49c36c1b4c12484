/*
 * A photo album search form with three drop-downs, for gender, age range and province. The query
 * soft key turns the selections into four search conditions, builds a search packet, sends it with
 * this form as listener and keeps the bytes. A type 55 reply opens a photo list built from the
 * reply, this form and those saved request bytes.
 */
package unnamed;

import com.telmerex.TomQQ;

public class MovieQueryForm extends FormScreen implements ActionListener, PacketListener {
    private MenuItem queryButton = new MenuItem("查询");
    private ExpandableItem genderField;
    private ExpandableItem ageField;
    private ExpandableItem provinceField;
    /**
     * The last search packet sent. It is kept in a field because handlePacket passes it to
     * PhotoListForm.create.
     */
    private byte[] requestBytes;

    public MovieQueryForm() {
        super(1, "影集查询");
        initUi();
    }

    private void initUi() {
        queryButton.setListener(this);
        addSoftKey(queryButton);
        genderField = new ExpandableItem("性别", 3);
        genderField.addItems(TomQQ.options[1]);
        genderField.setHorizontalAnchor(2, -25);
        genderField.setSelectedIndex(2);
        addItem(genderField);
        ageField = new ExpandableItem("年龄", 9);
        ageField.addItems(TomQQ.options[4]);
        ageField.setHorizontalAnchor(2, -25);
        addItem(ageField);
        provinceField = new ExpandableItem("所在省", 40);
        provinceField.addItems(TomQQ.options[0]);
        provinceField.setHorizontalAnchor(2, -25);
        addItem(provinceField);
    }

    /**
     * Condition 0 is the gender index, conditions 1 and 2 are the lower and upper age bounds
     * picked by the age index, and condition 3 is the province index. For example, index 3 gives
     * bounds 20 and 22, and index 0 gives 0 to 100. An age index outside 0 to 8 leaves conditions
     * 1 and 2 null.
     */
    public void onAction(Object item, int index) {
        if (item == queryButton) {
            PacketBuilder[] conditions = new PacketBuilder[4];
            byte gender = (byte) genderField.getSelectedIndex();
            conditions[0] = new PacketBuilder((byte) 0, gender);
            int age = ageField.getSelectedIndex();
            if (age == 0) {
                conditions[1] = new PacketBuilder((byte) 1, (byte) 0);
                conditions[2] = new PacketBuilder((byte) 2, (byte) 100);
            } else if (age == 1) {
                conditions[1] = new PacketBuilder((byte) 1, (byte) 0);
                conditions[2] = new PacketBuilder((byte) 2, (byte) 17);
            } else if (age == 2) {
                conditions[1] = new PacketBuilder((byte) 1, (byte) 18);
                conditions[2] = new PacketBuilder((byte) 2, (byte) 20);
            } else if (age == 3) {
                conditions[1] = new PacketBuilder((byte) 1, (byte) 20);
                conditions[2] = new PacketBuilder((byte) 2, (byte) 22);
            } else if (age == 4) {
                conditions[1] = new PacketBuilder((byte) 1, (byte) 22);
                conditions[2] = new PacketBuilder((byte) 2, (byte) 24);
            } else if (age == 5) {
                conditions[1] = new PacketBuilder((byte) 1, (byte) 24);
                conditions[2] = new PacketBuilder((byte) 2, (byte) 26);
            } else if (age == 6) {
                conditions[1] = new PacketBuilder((byte) 1, (byte) 26);
                conditions[2] = new PacketBuilder((byte) 2, (byte) 30);
            } else if (age == 7) {
                conditions[1] = new PacketBuilder((byte) 1, (byte) 30);
                conditions[2] = new PacketBuilder((byte) 2, (byte) 35);
            } else if (age == 8) {
                conditions[1] = new PacketBuilder((byte) 1, (byte) 35);
                conditions[2] = new PacketBuilder((byte) 2, (byte) 100);
            }
            byte province = (byte) provinceField.getSelectedIndex();
            conditions[3] = new PacketBuilder((byte) 3, province);
            // The packet is stored before sending so that the reply handler can pass along exactly
            // what was asked.
            requestBytes = RequestBuilder.buildPhotoSearchPacket(RequestBuilder.userId, (byte) 0, (short) 1, conditions);
            NetworkSender.setListener(this);
            NetworkSender.send(requestBytes);
        }
    }

    /**
     * Only type 55 replies are handled. The error code is not checked here, and other reply types
     * are ignored.
     */
    public void handlePacket(PacketParser packet) throws Exception {
        if (packet.type == 55) {
            ScreenManager.show(PhotoListForm.create(packet, this, requestBytes));
        }
    }
}
