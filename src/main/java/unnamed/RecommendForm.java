/*
 * Offers four recommendation categories. Picking one sends a request for page 1 of that category
 * and keeps the request bytes in pendingPacket. A type 34 reply opens MemberListForm with that
 * reply, this form and those bytes.
 */
package unnamed;

public class RecommendForm extends FormScreen implements ActionListener, PacketListener {
    private String[] labels;
    private MenuItem[] buttons;
    private int selected;
    private byte[] pendingPacket;

	public RecommendForm() {
		super( 0, "情缘推荐");
		labels = new String[]{"同城速配", "同生情缘", "最新上传照片", "最新加入会员"};
        this.buttons = new MenuItem[this.labels.length];
        this.selected =  -1;
        this.initButtons();
	}

	 private void initButtons() {
        for(int i = 0; i < this.buttons.length; ++i) {
            this.buttons[i] = new MenuItem( this.labels[i]);
            if(i == 0) {
                this.buttons[i].setLayout(8, 5);
            } else {
                this.buttons[i].setLayout(11, 5);
            }

            this.buttons[i].setListener(this);
            this.addItem(this.buttons[i]);
        }

	 }

	 public void onAction(Object source, int key) {
		byte index = -1;

        // The button's position becomes the category index, so the third button sends 2. A source
        // that matches no button still sends, with index -1.
        for(int i = 0; i < this.buttons.length; ++i) {
            if(source == this.buttons[i]) {
                selected = i;
                index = (byte)i;
            }
        }

        this.pendingPacket =  RequestBuilder.buildRecommendPacket(RequestBuilder.userId, index, (short)1);
        NetworkSender.setListener(this);
        NetworkSender.send(this.pendingPacket);
	 }

	 public void handlePacket(PacketParser packet) throws Exception {
		 if(packet.type == 34) {
			 ScreenManager.show(MemberListForm.create(packet, this, pendingPacket));
		 }

	 }

}
