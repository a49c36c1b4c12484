/*
 * Shows one page of a member list returned by the server, with one row per member and soft keys to
 * page back and forth. Each row's icon is picked from its header serial. Paging resends the saved
 * request with a new page number patched in, and the reply is turned into a fresh form through
 * create, which keeps the same return screen and request bytes. Choosing a member sends a
 * member-info request, and a type 53 reply opens a detail form that returns here.
 */
package unnamed;

import com.telmerex.TomQQ;

import javax.microedition.lcdui.Displayable;

public class MemberListForm extends FormScreen implements ActionListener, PacketListener {
    private ResponsePacket[] members;
    private int totalPages;
    private int currentPage;
    private int count;
    private MenuItem prevButton = new MenuItem("上页");
    private MenuItem nextButton = new MenuItem("下页");
    private Object lastSelected;
    private MenuItem[] memberItems;
    /**
     * Raw bytes of the request that produced this page; paging is refused while it is null.
     */
    private byte[] requestData;

    public MemberListForm(ResponsePacket[] members, int totalPages, int currentPage, int count) {
        super(2, "会员列表");
        this.members = members;
        this.totalPages = totalPages;
        this.currentPage = currentPage;
        this.count = count;
        this.buildItems();
    }

    private void buildItems() {
        this.prevButton.setListener(this);
        this.addSoftKey(this.prevButton);
        this.nextButton.setListener(this);
        this.addSoftKey(this.nextButton);
        this.memberItems = new MenuItem[this.members.length];
        for (int i = 0; i < this.memberItems.length; ++i) {
            MenuItem item = new MenuItem(this.members[i].userName);
            item.itemId = this.members[i].header.getId();
            item.setListener(this);
            byte serial = this.members[i].header.getSerial();
            int iconIndex = 0;
            // Serials 0, 1 and 2 map to icons 5, 3 and 1; any other serial keeps icon 0.
            switch (serial) {
                case 0: {
                    iconIndex = 5;
                    break;
                }
                case 1: {
                    iconIndex = 3;
                    break;
                }
                case 2: {
                    iconIndex = 1;
                    break;
                }
            }
            item.setIcon(TomQQ.headIcons[iconIndex]);
            this.memberItems[i] = item;
            this.addItem(this.memberItems[i]);
        }
    }

    private void requestNextPage() {
        // Moves forward only while currentPage is below totalPages: on page 3 of 3 the message is
        // shown instead of a request.
        if (this.currentPage < this.totalPages && this.requestData != null) {
            // The page number is narrowed to short before patchPage writes it into the saved
            // request.
            byte[] packet = RequestBuilder.patchPage(this.requestData, (short) (this.currentPage + 1));
            // This form is registered as the network listener before each send, matching the reply
            // types handlePacket handles.
            NetworkSender.setListener(this);
            NetworkSender.send(packet);
        } else {
            TomQQ.showMessage("已经到达最后一页", this);
        }
    }

    private void requestPrevPage() {
        if (this.currentPage > 1 && this.requestData != null) {
            byte[] packet = RequestBuilder.patchPage(this.requestData, (short) (this.currentPage - 1));
            NetworkSender.setListener(this);
            NetworkSender.send(packet);
        } else {
            TomQQ.showMessage("已经到达第一页", this);
        }
    }

    public void onAction(Object source, int code) {
        this.lastSelected = source;
        if (source == this.nextButton) {
            this.requestNextPage();
        } else if (source == this.prevButton) {
            this.requestPrevPage();
        } else {
            this.getFocusIndex();
            FormItem item = this.getFocusedItem();
            if (item instanceof MenuItem) {
                MenuItem menuItem = (MenuItem) item;
                // Rows whose header id is 0 send no request.
                if (menuItem.itemId != 0) {
                    byte[] packet = RequestBuilder.buildMemberInfoPacket(RequestBuilder.userId, menuItem.itemId);
                    NetworkSender.setListener(this);
                    NetworkSender.send(packet);
                }
            }
        }
    }

    public void handlePacket(PacketParser packet) throws Exception {
        if (packet.type == 33 || packet.type == 34) {
            // Types 33 and 34 carry a new page, and the new form takes this form's return screen,
            // so going back from any page leads to the screen that opened the list.
            ScreenManager.show(create(packet, super.returnScreen, this.requestData));
        } else if (packet.type == 53) {
            // Fields are read by key from the parsed packet and cast to the types the detail form
            // takes.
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

    public static MemberListForm create(PacketParser packet, Displayable displayable, byte[] requestData) {
        ResponsePacket[] members = (ResponsePacket[]) packet.get("MEMBER_LIST");
        Short totalPage = (Short) packet.get("TOTAL_PAGE");
        Short currentPage = (Short) packet.get("CURRENT_PAGE");
        Byte count = (Byte) packet.get("COUNT");
        // Page numbers arrive as Short and the count as Byte; they are unboxed into the int fields
        // here.
        MemberListForm form = new MemberListForm(members, totalPage.shortValue(), currentPage.shortValue(), count.byteValue());
        form.setReturnScreen(displayable);
        // Keeping the request bytes lets the new page request its own neighbours in turn.
        form.requestData = requestData;
        return form;
    }
}
