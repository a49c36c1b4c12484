/*
 * Lists one page of a member's photo album by title and pages through it by resending the saved
 * request bytes with a patched page number. Choosing a row fetches that photo. The chosen row
 * index is kept, so when the photo reply arrives the shared browse screen opens at that photo with
 * the whole page's list. A type 55 reply replaces the form with a new page; a type 54 reply
 * carries the photo bytes.
 */
package unnamed;

import com.telmerex.TomQQ;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public class PhotoListForm extends FormScreen implements ActionListener, PacketListener {
    private ReplyHeader[] photos;
    private int totalPages;
    private int currentPage;
    private int count;
    private MenuItem prevButton = new MenuItem("上页");
    private MenuItem nextButton = new MenuItem("下页");
    private Object lastSelected;
    private MenuItem[] photoItems;
    private byte[] requestData;
    /**
     * Index of the row whose photo was last requested; it is read when the type 54 reply arrives.
     */
    private int selectedIndex;
    /**
     * Created for the first photo shown and reused after that.
     */
    private PhotoBrowseScreen photoViewer;

    public PhotoListForm(ReplyHeader[] photos, int totalPages, int currentPage, int count) {
        super(2, "影集列表");
        this.photos = photos;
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
        this.photoItems = new MenuItem[this.photos.length];
        for (int i = 0; i < this.photoItems.length; ++i) {
            this.photoItems[i] = new MenuItem(this.photos[i].title);
            if (i == 0) {
                // The first row gets layout type 8 instead of 11.
                this.photoItems[i].setLayout(8, 5);
            } else {
                this.photoItems[i].setLayout(11, 5);
            }
            this.photoItems[i].setListener(this);
            this.addItem(this.photoItems[i]);
        }
    }

    public static PhotoListForm create(PacketParser packet, Displayable displayable, byte[] requestData) {
        ReplyHeader[] photos = (ReplyHeader[]) packet.get("PHOTO_LIST");
        Short totalPage = (Short) packet.get("TOTAL_PAGE");
        Short currentPage = (Short) packet.get("CURRENT_PAGE");
        Byte count = (Byte) packet.get("COUNT");
        // The Short and Byte values are unboxed into the int fields.
        PhotoListForm form = new PhotoListForm(photos, totalPage.shortValue(), currentPage.shortValue(), count.byteValue());
        form.setReturnScreen(displayable);
        form.requestData = requestData;
        return form;
    }

    public void handlePacket(PacketParser packet) throws Exception {
        if (packet.type == 55) {
            // A new page keeps this form's return screen and request bytes, as in create.
            ScreenManager.show(create(packet, super.returnScreen, this.requestData));
        } else if (packet.type == 54) {
            byte[] photoData = (byte[]) packet.get("PHOTO");
            if (photoData != null) {
                Image image = ScrollableMenuCanvas.loadImage(photoData);
                // Bytes that fail to decode into an image leave the screen unchanged.
                if (image != null) {
                    if (this.photoViewer == null) {
                        this.photoViewer = new PhotoBrowseScreen();
                    }
                    this.photoViewer.show(this.photos, this.selectedIndex, image);
                    this.photoViewer.setReturnScreen(this);
                    ScreenManager.show(this.photoViewer);
                }
            } else {
                // A reply without photo bytes shows a notice, passing this form and a 2000 ms
                // delay.
                ScreenManager.showDelayed(new CommandForm("提示", "该会员没有照片", this), this, 2000L);
            }
        }
    }

    public void onAction(Object source, int code) {
        this.lastSelected = source;
        if (source == this.nextButton) {
            this.requestNextPage();
        } else if (source == this.prevButton) {
            this.requestPrevPage();
        } else {
            // The focus index is used directly as an index into photos; this lines up because
            // photo rows are the only items added, in the same order.
            this.selectedIndex = this.getFocusIndex();
            int photoId = this.photos[this.selectedIndex].photoId;
            byte[] packet = RequestBuilder.buildPhotoPacket(RequestBuilder.userId, photoId);
            NetworkSender.setListener(this);
            NetworkSender.send(packet);
        }
    }

    private void requestNextPage() {
        // Uses the same bounds as the member list: on page 1 of 1 both directions show a message
        // instead of sending a request.
        if (this.currentPage < this.totalPages && this.requestData != null) {
            byte[] packet = RequestBuilder.patchPage(this.requestData, (short) (this.currentPage + 1));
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
}
