/*
 * The form is filled from values passed in by the caller and, on 保存, turned into eight entries
 * sent as one request for userId; the text of the type 50 reply is then shown over the form.
 * Numbers are shown as decimal text and read back with Integer.parseInt, and the birthday goes
 * through the bytes and the string forms of SimpleDate.
 */
package unnamed;

import com.telmerex.TomQQ;

import javax.microedition.lcdui.TextField;

/**
 * The own profile (个人资料): nickname, sex, birthday, height, shape, province, aim and
 * self-introduction, edited in place. 保存 sends them with buildSaveProfilePacket, one entry each, coded in
 * the order of the type 49 reply: 0 sex, 1 birthday, 2 height, 3 shape, 4 province, 6 aim, 7
 * nickname, 8 self-introduction (5, the city, is not edited).
 */
public class ProfileScreen extends FormScreen implements ActionListener, PacketListener {
    private MenuItem saveButton = new MenuItem("保存");
    private TextInputItem nickField = new TextInputItem();
    private ExpandableItem sexField = new ExpandableItem("性别", 3);
    private TextInputItem birthField = new TextInputItem();
    private TextInputItem heightField = new TextInputItem();
    private ExpandableItem shapeField = new ExpandableItem("体型", 8);
    private ExpandableItem provinceField = new ExpandableItem("所在省", 40);
    private ExpandableItem goalField = new ExpandableItem("交友目的", 8);
    private TextPanel introField;
    private int userId;

    /**
     * Each boxed argument is unboxed, so none of them may be null.
     */
    public ProfileScreen(int userId, String nick, Byte sex, SimpleDate birthDay, Byte height, Byte shape, Byte provinceId, Byte joinGoal, String selfIntro) {
        super(1, "个人资料");
        this.userId = userId;
        saveButton.setListener(this);
        addSoftKey(saveButton);
        addItem(new TextLabel("情缘ID:  " + userId));
        nickField.setLabel("昵  称");
        nickField.setText(nick);
        nickField.setMaxLength(10);
        addField(nickField);
        sexField.addItems(TomQQ.options[1]);
        sexField.setSelectedIndex(sex.byteValue());
        addField(sexField);
        birthField.setLabel("生  日");
        birthField.setText(new String(birthDay.toBytes()));
        birthField.setMaxLength(8);
        birthField.setConstraints(TextField.NUMERIC);
        addField(birthField);
        heightField.setLabel("身  高");
        // The & 0xFF shows heights above 127 correctly: a stored byte of -76 shows as 180.
        heightField.setText(String.valueOf(height.byteValue() & 0xFF));
        heightField.setMaxLength(3);
        heightField.setConstraints(TextField.NUMERIC);
        addField(heightField);
        shapeField.addItems(TomQQ.options[3]);
        shapeField.setSelectedIndex(shape.byteValue());
        addField(shapeField);
        provinceField.addItems(TomQQ.options[0]);
        provinceField.setSelectedIndex(provinceId.byteValue());
        addField(provinceField);
        goalField.addItems(TomQQ.options[2]);
        goalField.setSelectedIndex(joinGoal.byteValue());
        addField(goalField);
        addItem(new TextLabel("自我介绍:"));
        introField = new TextPanel(selfIntro, getWidth(), true);
        // The panel's right edge leaves room for the scroll bar plus 15 px.
        introField.setHorizontalAnchor(2, -(ScrollableMenuCanvas.scrollBarWidth + 5 + 10));
        addItem(introField);
    }

    private void addField(FormItem field) {
        field.setHorizontalAnchor(2, -25);
        addItem(field);
    }

    public void onAction(Object source, int commandKey) {
        if (source == saveButton) {
            // Array slots differ from the codes: slot 5 carries code 6 and slot 6 carries code 7,
            // because code 5 is never sent.
            PacketBuilder[] fields = new PacketBuilder[8];
            fields[1] = new PacketBuilder((byte) 1, new SimpleDate(birthField.getText()));
            // The byte cast keeps the low 8 bits, so 180 is sent as -76, the same value the
            // constructor reads back with & 0xFF.
            fields[2] = new PacketBuilder((byte) 2, (byte) Integer.parseInt(heightField.getText()));
            fields[0] = new PacketBuilder((byte) 0, (byte) sexField.getSelectedIndex());
            fields[3] = new PacketBuilder((byte) 3, (byte) shapeField.getSelectedIndex());
            fields[4] = new PacketBuilder((byte) 4, (byte) provinceField.getSelectedIndex());
            fields[5] = new PacketBuilder((byte) 6, (byte) goalField.getSelectedIndex());
            fields[6] = new PacketBuilder((byte) 7, nickField.getText());
            fields[7] = new PacketBuilder((byte) 8, introField.getText());
            // The listener is set before sending so the type 50 reply reaches this screen.
            NetworkSender.setListener(this);
            NetworkSender.send(RequestBuilder.buildSaveProfilePacket(userId, fields));
        }
    }

    public void handlePacket(PacketParser packet) throws Exception {
        // Shown whether or not the save worked; message holds the server's text.
        if (packet.type == 50) {
            TomQQ.showMessage(packet.message, this);
        }
    }
}
