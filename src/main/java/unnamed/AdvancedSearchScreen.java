/*
 * A form whose soft key turns the chosen options into condition entries, sends them as one search
 * request and waits for the reply. Each option goes out as its selected index in one byte, except
 * age, whose single index becomes a pair of bounds through the two tables. The built request is
 * kept in a field so the member list can be made from it together with the reply.
 */
package unnamed;

import com.telmerex.TomQQ;

/**
 * 高级查询: members by sex, age, province, aim, shape and photo. The conditions go out as search type
 * 4 of buildSearchPacket, coded 0 sex, 1/2 lowest/highest age (as MovieQueryForm), 3 province, 4 aim,
 * 5 shape, 6 photo; a type 33 reply opens the member list.
 */
public class AdvancedSearchScreen extends FormScreen implements ActionListener, PacketListener {
    // Age bounds for each entry of TomQQ.options[4].
    private static final byte[] MIN_AGE = {0, 0, 18, 20, 22, 24, 26, 30, 35};
    /**
     * Read with the same index as MIN_AGE, so both tables must keep the same length and order; for
     * example index 3 sends 20 and 22, and index 0 sends 0 and 100.
     */
    private static final byte[] MAX_AGE = {100, 17, 20, 22, 24, 26, 30, 35, 100};
    private MenuItem queryButton = new MenuItem("查询");
    private ExpandableItem sexField = new ExpandableItem("性别", 3);
    private ExpandableItem ageField = new ExpandableItem("年龄", 9);
    private ExpandableItem provinceField = new ExpandableItem("所在省", 40);
    private ExpandableItem goalField = new ExpandableItem("交友目的", 8);
    private ExpandableItem shapeField = new ExpandableItem("体型", 8);
    private ExpandableItem photoField = new ExpandableItem("照片", 2);
    private byte[] request;

    public AdvancedSearchScreen() {
        super(1, "高级查询");
        queryButton.setListener(this);
        addSoftKey(queryButton);
        addField(sexField, TomQQ.options[1]);
        sexField.setSelectedIndex(2);
        addField(ageField, TomQQ.options[4]);
        addField(provinceField, TomQQ.options[0]);
        addField(goalField, TomQQ.options[2]);
        addField(shapeField, TomQQ.options[3]);
        addField(photoField, TomQQ.options[5]);
    }

    private void addField(ExpandableItem field, String[] choices) {
        field.addItems(choices);
        // Anchor type 2 with offset -25 fixes the right edge of each field, and every field gets
        // the same pair so they line up.
        field.setHorizontalAnchor(2, -25);
        addItem(field);
    }

    public void onAction(Object source, int commandKey) {
        if (source == queryButton) {
            int age = ageField.getSelectedIndex();
            PacketBuilder[] conditions = new PacketBuilder[] {
                new PacketBuilder((byte) 0, (byte) sexField.getSelectedIndex()),
                new PacketBuilder((byte) 1, MIN_AGE[age]),
                new PacketBuilder((byte) 2, MAX_AGE[age]),
                new PacketBuilder((byte) 3, (byte) provinceField.getSelectedIndex()),
                new PacketBuilder((byte) 4, (byte) goalField.getSelectedIndex()),
                new PacketBuilder((byte) 5, (byte) shapeField.getSelectedIndex()),
                new PacketBuilder((byte) 6, (byte) photoField.getSelectedIndex())};
            // The listener is set before the send because NetworkSender hands each reply to
            // whichever single listener is set; request stays in the field for the member list.
            request = RequestBuilder.buildSearchPacket(RequestBuilder.userId, (byte) 4, (short) 1, conditions);
            NetworkSender.setListener(this);
            NetworkSender.send(request);
        }
    }

    public void handlePacket(PacketParser packet) throws Exception {
        if (packet.type == 33) {
            if (packet.errorCode != 0) {
                // Nobody found: the server's text.
                TomQQ.showMessage(packet.message, this);
                return;
            }
            // MemberListForm gets this screen and the original request as well as the reply.
            ScreenManager.show(MemberListForm.create(packet, this, request));
        }
    }
}
