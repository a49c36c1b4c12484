/*
 * Lets the user page through a list of photos one at a time with previous and next soft keys, and
 * open the owner's member details with a third key. Decoded images are cached per position. A
 * neighbour that is already cached is shown at once; otherwise a photo request goes out through
 * NetworkSender with this screen as listener, and the step is taken only when the reply reaches
 * handlePacket. lastCommand records which key started the pending request, so the reply knows
 * which way to move index.
 */
package unnamed;

import com.telmerex.TomQQ;

import javax.microedition.lcdui.Image;

public class PhotoBrowseScreen extends FormScreen implements ActionListener, PacketListener {

    /**
     * Descriptors of the photos on the current page; index points at the one on display, and
     * images holds decoded pictures at the same positions, null until loaded.
     */
    private ReplyHeader[] photos;
    private int index;
    private MenuItem nextButton;
    private MenuItem prevButton;
    private MenuItem memberButton;
    private ImageItem photoView;
    /**
     * Last soft key pressed; handlePacket reads it to decide whether a photo reply moves index
     * back or forward.
     */
    private Object lastCommand;
    public PhotoBrowseScreen() {
        super(3, "");
        prevButton = new MenuItem("上一张");
        prevButton.setListener(this);
        addSoftKey(prevButton);
        nextButton = new MenuItem("下一张");
        nextButton.setListener(this);
        addSoftKey(nextButton);
        memberButton = new MenuItem("会员资料");
        memberButton.setListener(this);
        addSoftKey(memberButton);
    }
    private Image[] images;
    public void show(ReplyHeader[] photos, int index, Image img){
        this.photos = photos;
        this.index = index;
        // A fresh cache is made on every call, so images from a previously shown list are dropped
        // and only img starts out cached.
        this.images = new Image[photos.length];
        this.images[index] = img;
        setTitle(photos[index].title);
        // The position is worked out only on the first call; later calls swap the image but keep
        // the x offset derived from the first image's width.
        if(photoView == null){
            photoView = new ImageItem(img);
            int innerHeight = getScreenHeight() - bottomBarHeight - topOffset;
            boolean hasVerticalScrollBar = photoView.getContentHeight() > innerHeight;
            int w = photoView.getContentWidth();
            int x;
            // Centres the image in the width left after the scroll bar and 5 more pixels when it
            // is taller than the visible area, then shifts it 10 left; for example a 240-wide
            // screen and a 200-wide image with no scroll bar give (240-200)>>1 = 20, then 10.
            if(hasVerticalScrollBar)
                x = ((getScreenWidth() - scrollBarWidth - 5) - w) >> 1;
            else
                x = (getScreenWidth() - w) >> 1;
            x -= 10;
            photoView.setLayout(0, x);
            addItem(photoView);
        }else{
            photoView.setImage(img);
        }
    }
    public void onAction(Object source, int flags) {
        lastCommand = source;
        if(source == memberButton){
            int userId = photos[index].ownerId;
            byte[] pkt = RequestBuilder.buildMemberInfoPacket(RequestBuilder.userId, userId);
            NetworkSender.setListener(this);
            NetworkSender.send(pkt);
            return;
        }
        if(source == prevButton){
            if(index > 0){
                // A cached neighbour is shown immediately; otherwise index stays put, and
                // handlePacket decrements it once the photo arrives.
                if(images[index - 1] != null){
                    --index;
                    photoView.setImage(images[index]);
                    setTitle(photos[index].title);
                }else{
                    int pid = photos[index - 1].photoId;
                    byte[] pkt = RequestBuilder.buildPhotoPacket(RequestBuilder.userId, pid);
                    NetworkSender.setListener(this);
                    NetworkSender.send(pkt);
                }
            }else{
                // At the first position nothing is requested, and a message tells the user that
                // the first photo on this page is already showing.
                TomQQ.showMessage("已经看到本页的第一张照片了。", this);
            }
            return;
        }
        if(source == nextButton){
            if(index < photos.length - 1){
                if(images[index + 1] != null){
                    ++index;
                    photoView.setImage(images[index]);
                    setTitle(photos[index].title);
                }else{
                    int pid = photos[index + 1].photoId;
                    byte[] pkt = RequestBuilder.buildPhotoPacket(RequestBuilder.userId, pid);
                    NetworkSender.setListener(this);
                    NetworkSender.send(pkt);
                }
            }else{
                TomQQ.showMessage("已经看到本页的最后一张照片了。", this);
            }
            return;
        }
    }
    public void handlePacket(PacketParser pp) throws Exception {
        // Type 0x35 replies become a FriendDetailForm that returns to this screen when it is left.
        if(pp.type == 0x35){
            PacketHeader ph = (PacketHeader) pp.get("USER_STATUS");
            RecordHeader rh = (RecordHeader) pp.get("USER_ADDRESS");
            Integer pid = (Integer) pp.get("PHOTO_ID");
            Byte photoCount = (Byte) pp.get("COUNT");
            String[] infoItems = (String[]) pp.get("INFO_ITEMS");
            FormScreen fs = FriendDetailForm.create(ph, rh, pid.intValue(), photoCount.byteValue(), infoItems, false);
            fs.setReturnScreen(this);
            ScreenManager.show(fs);
        }else if(pp.type == 0x36){
            byte[] photo = (byte[]) pp.get("PHOTO");
            // A null photo leaves index and the display unchanged, and the screen is not shown
            // again.
            if(photo != null){
                // The step is applied only here, so a request that never yields a photo does not
                // move index.
                if(lastCommand == prevButton)--index;
                else if(lastCommand == nextButton)++index;
                Image image = ScrollableMenuCanvas.loadImage(photo);
                images[index] = image;
                photoView.setImage(image);
                setTitle(photos[index].title);
                ScreenManager.show(this);
            }
        }
    }

}
