/*
 * Shows one product from an EntryHeader: its unit text and two soft keys. When minor is 0 the
 * first key reads 订阅; pressing it sends an SMS of hint to value and shows manual instructions if
 * sendSms returns 1. Otherwise the key reads 呼叫 and does nothing. The 产品说明 key asks for details,
 * and a type 105 reply builds and shows a detail form that returns here.
 */
package unnamed;

import com.telmerex.TomQQ;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class ProductDetailScreen extends FormScreen implements ActionListener, PacketListener {
    private EntryHeader product;
    private MenuItem subscribeButton;
    private MenuItem detailButton;    
    private FormScreen detailForm;

    public ProductDetailScreen(EntryHeader product) {
        super(2, product.title);
        this.product = product;
        buildUi();
    }

    private void buildUi() {
        FormItem unitText = new TextPanel(product.unit, this.getWidth());
        unitText.setHorizontalAnchor(2, -25);
        this.addItem(unitText);

        String subscribeLabel = product.minor == 0?
                    "订阅":"呼叫";
        subscribeButton = new MenuItem(subscribeLabel);
        subscribeButton.setListener(this);
        addSoftKey(subscribeButton);

        detailButton = new MenuItem("产品说明");
        detailButton.setListener(this);
        addSoftKey(detailButton);
    }

    /**
     * One listener serves both buttons, so the source reference decides which action runs.
     */
    public void onAction(Object source, int commandKey) {
        if (source == detailButton) {
            byte[] packet = RequestBuilder.buildProductDetailPacket(0, product.major);
            NetworkSender.setListener(this);
            NetworkSender.send(packet);
        } else if (source == subscribeButton) {
            if (product.minor == 0) {
                if (new SmsSender().sendSms(product.value, product.hint) == 1) {
                    // 5 is only the starting capacity; the buffer grows as the message parts are
                    // appended.
                    StringBuffer buffer = new StringBuffer(5);
                    buffer.append("如要开通此项服务，请退出本程序，并发送短信:");
                    buffer.append(product.hint);
                    buffer.append(" 至");
                    buffer.append(product.value);
                    TomQQ.showMessage(buffer.toString(), this);
                }
            }            
        }
    }

    public void handlePacket(PacketParser parser) throws Exception {
        switch (parser.type) {
            case 105:
                Object obj0 = parser.get("PICTURE");
                Object obj1 = parser.get("DETAIL_TEXT");
                // Each type 105 reply builds a fresh detail form and replaces the one held before.
                detailForm = null;
                detailForm = new FormScreen(1, "产品说明") {
                    public void paint(Graphics g) {
                        paintBackground(g);
                        paintTitle(g);
                        paintItems(g);
                        paintSoftKeys(g);
                        paintPopup(g);
                    }
                };
                
                // Unlike the 订阅 soft key, this action sends the SMS whatever minor is, and the
                // message returns to the detail form.
                detailForm.addTextItem("订阅", new ActionListener() {
                    public void onAction(Object source, int commandKey) {
                        if (new SmsSender().sendSms(product.value, product.hint)
                                == 1) {
                            StringBuffer buffer = new StringBuffer(5);
                            buffer.append("如要开通此项服务，请退出本程序，并发送短信:");
                            buffer.append(product.hint);
                            buffer.append(" 至");
                            buffer.append(product.value);
                            TomQQ.showMessage(buffer.toString(), detailForm);
                        }
                    }
                });
                if (obj0 != null) {
                    ImageItem image = new ImageItem(ScrollableMenuCanvas.loadImage((byte[]) obj0));
                    // A scroll bar is expected when the picture is taller than the screen less the
                    // bottom bar and top offset. The picture is then centered in the width left
                    // after the bar and 5 more pixels. For example, a 240 screen, a 10 bar and a
                    // 100-wide picture give (240-10-5-100)>>1 = 62, and the offset set is 52.
                    boolean hasScrollBar = image.getContentHeight()
                            > detailForm.getScreenHeight()
                            - detailForm.bottomBarHeight
                            - detailForm.topOffset;
                    int width = image.getContentWidth();
                    int left;
                    if (hasScrollBar == true) {
                        left = (detailForm.getScreenWidth()
                                - detailForm.scrollBarWidth
                                -5-width) >> 1;
                    } else {
                        left = (detailForm.getScreenWidth()-width) >>1;
                    }
                    image.setLayout(0, left-10);
                    detailForm.addItem(image);    
                }

                // The text panel is wider than this screen by the scroll bar width. A missing
                // DETAIL_TEXT is passed on as a null string.
                TextPanel text = new TextPanel((String)obj1,
                        this.getWidth()+ScrollableMenuCanvas.scrollBarWidth);
                detailForm.addItem(text);
                detailForm.setReturnScreen(this);
                ScreenManager.show(detailForm);
                break;
        }
    }
}
