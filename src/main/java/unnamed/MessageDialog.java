/*
 * Displays a single incoming message in one of three forms, chosen by the constructor: from a
 * known sender, from a stranger identified only by a numeric id, or as a system notice. The first
 * two offer a reply soft key that opens SendMessageForm, which returns here. The stranger form
 * also offers a profile key that requests member info and shows the detail form when a type 53
 * reply comes back.
 */
package unnamed;

public final class MessageDialog extends FormScreen implements ActionListener, PacketListener {
    private ReplyPacket sender;
    private TextPanel messageText;
    private MenuItem replyButton;
    private MenuItem profileButton;
    public boolean stranger = false;
    /**
     * Stays 0 except in the stranger constructor, and onAction sends no profile request while it
     * is 0.
     */
    private int userId = 0;

    public MessageDialog(ReplyPacket sender, String time, String content) {
        super(1, "阅读消息");
        this.sender = sender;
        this.addItem(new TextLabel(new StringBuffer().append("昵称:  ").append(this.sender.name).toString()));
        this.addItem(new TextLabel(new StringBuffer().append("时间:  ").append(time).toString()));
        this.messageText = new TextPanel(new StringBuffer().append("消息:  ").append(content).toString(), this.getWidth() + ScrollableMenuCanvas.scrollBarWidth + 5);
        this.addItem(this.messageText);
        this.replyButton = new MenuItem("回复");
        this.replyButton.setListener(this);
        this.addSoftKey(this.replyButton);
    }

    /**
     * Passes 2 to the superclass where the other constructors pass 1, and adds a second soft key
     * for the profile.
     */
    public MessageDialog(String strangerId, String time, String content) {
        super(2, "陌生人消息");
        this.stranger = true;
        // A stranger has no ReplyPacket, so a blank one is made with only name set to the id.
        // SendMessageForm receives this as the sender.
        this.sender = new ReplyPacket();
        this.sender.name = strangerId;
        // The id must be a decimal integer; anything else throws NumberFormatException out of the
        // constructor.
        this.userId = Integer.valueOf(strangerId);
        this.addItem(new TextLabel(new StringBuffer().append("陌生人id:  ").append(strangerId).toString()));
        this.addItem(new TextLabel(new StringBuffer().append("时间:  ").append(time).toString()));
        this.messageText = new TextPanel(new StringBuffer().append("消息:  ").append(content).toString(), this.getWidth() + ScrollableMenuCanvas.scrollBarWidth + 5);
        this.addItem(this.messageText);
        this.replyButton = new MenuItem("回复");
        this.replyButton.setListener(this);
        this.addSoftKey(this.replyButton);
        this.profileButton = new MenuItem("会员资料");
        this.profileButton.setListener(this);
        this.addSoftKey(this.profileButton);
    }

    /**
     * Builds a system notice with no soft keys, so this dialog offers neither reply nor profile
     * actions.
     */
    public MessageDialog(String id, String time, String content, boolean flag) {
        super(1, "系统消息");
        this.addItem(new TextLabel(new StringBuffer().append("id:  ").append(id).toString()));
        this.addItem(new TextLabel(new StringBuffer().append("时间:  ").append(time).toString()));
        this.messageText = new TextPanel(new StringBuffer().append("消息:  ").append(content).toString(), this.getWidth() + ScrollableMenuCanvas.scrollBarWidth + 5);
        this.addItem(this.messageText);
    }

    public void onAction(Object source, int code) {
        if (source == this.replyButton) {
            // The sender record and the stranger flag are handed to the reply form, which returns
            // to this dialog.
            FormScreen form = new SendMessageForm(this.sender, this.stranger);
            form.setReturnScreen(this);
            ScreenManager.show(form);
        } else if (source == this.profileButton && this.userId != 0) {
            byte[] packet = RequestBuilder.buildMemberInfoPacket(RequestBuilder.userId, this.userId);
            NetworkSender.setListener(this);
            NetworkSender.send(packet);
        }
    }

    public void handlePacket(PacketParser packet) throws Exception {
        // Only member-info replies are handled; any other packet type is ignored.
        if (packet.type == 53) {
            PacketHeader userStatus = (PacketHeader) packet.get("USER_STATUS");
            RecordHeader userAddress = (RecordHeader) packet.get("USER_ADDRESS");
            Integer photoId = (Integer) packet.get("PHOTO_ID");
            Byte count = (Byte) packet.get("COUNT");
            String[] infoItems = (String[]) packet.get("INFO_ITEMS");
            FormScreen form = FriendDetailForm.create(userStatus, userAddress, photoId.intValue(), count.byteValue(), infoItems, false);
            form.setReturnScreen(this);
            ScreenManager.show(form);
        }
    }
}
