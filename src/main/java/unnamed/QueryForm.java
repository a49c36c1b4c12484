/*
 * Collects a numeric ID or a nickname and, when 查询 is pressed, sends a search request with one
 * strategy. A type 33 reply becomes a member list that is given both the request and this form.
 */
package unnamed;

import javax.microedition.lcdui.TextField;

/**
 * 快速查询界面.
 */
public class QueryForm extends FormScreen implements ActionListener, PacketListener {
    private MenuItem queryButton = new MenuItem("查询");
    private TextInputItem idField = new TextInputItem();
    private TextInputItem nameField = new TextInputItem();

    /**
     * Kept after sending so that the member list built from the reply gets the same request bytes.
     */
    private byte[] request;

    public QueryForm() {
        super(1, "快速查询");
        buildUi();
    }

    private void buildUi() {
        queryButton.setListener(this);
        this.addSoftKey(queryButton);

        idField.setLabel("情缘ID");
        idField.setMaxLength(7);
        idField.setConstraints(TextField.NUMERIC);
        idField.setHorizontalAnchor(2, -25);
        this.addItem(idField);

        nameField.setLabel("昵  称");
        nameField.setMaxLength(10);
        nameField.setHorizontalAnchor(2, -25);
        this.addItem(nameField);
    }

    /**
     * The ID wins when both fields are filled, and nothing is sent when both are empty. The mode
     * byte goes in as the search type, and the strategy tag is 8 with the parsed ID or 9 with the
     * nickname. The ID field holds at most 7 digits, so parseInt stays within int range.
     */
    public void onAction(Object source, int commandKey) {
        int mode = -1;
        String id = idField.getText();
        String name = nameField.getText();

        // 3: search by ID, 2: search by nickname
        if (!id.equals("")) {
            mode = 3;
        } else if (!name.equals("")) {
            mode = 2;
        } else {
            return;
        }
        
        PacketBuilder searchStrategy = null;
        if (mode == 3) {
            searchStrategy = new PacketBuilder((byte) 8, Integer.parseInt(id));
        } else {
            searchStrategy = new PacketBuilder((byte) 9, name);
        }

        request = RequestBuilder.buildSearchPacket(RequestBuilder.userId,
                (byte)mode,
                (short)1,
                new PacketBuilder[]{searchStrategy});

        NetworkSender.setListener(this);
        NetworkSender.send(request);
    }

    public void handlePacket(PacketParser parser) throws Exception {
        if (parser.type == 33){
            FormScreen result = MemberListForm.create(parser,
                    this, request);
            ScreenManager.show(result);
        }
    }
}
