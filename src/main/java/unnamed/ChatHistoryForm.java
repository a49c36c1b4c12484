/*
 * Shows one page of chat history with a friend and moves between pages by requesting the
 * neighbouring page from the server. The constructor stores the friend id, page numbers and
 * records in static fields and renders them through initUi. onAction sends a page request with
 * this form registered as the network listener, and handlePacket copies the reply into the same
 * static fields and rebuilds the text panel. Because the state is static, every instance reads the
 * values from the most recent construction or reply.
 */
package unnamed;

import com.telmerex.TomQQ;

public class ChatHistoryForm extends FormScreen implements ActionListener, PacketListener {
    /**
     * These four fields are static, so constructing another form or handling a reply overwrites
     * what any existing instance displays.
     */
    private static int friendId;
    private static short totalPages = 0;
    private static short currentPage = 0;
    private static DataPacket[] history = null;
    private TextLabel totalPageLabel;
    private TextLabel currentPageLabel;
    private TextPanel historyText;
    private MenuItem prevButton;
    private MenuItem nextButton;

    public ChatHistoryForm(int friendId, short totalPages, short currentPage, DataPacket[] history) {
        super(2, "聊天纪录");
        ChatHistoryForm.friendId = friendId;
        ChatHistoryForm.totalPages = totalPages;
        ChatHistoryForm.currentPage = currentPage;
        ChatHistoryForm.history = history;
        initUi();
    }

    /**
     * Builds one block of lines per record: the sender id, then a timestamp taken from the first
     * 14 data bytes, then the message body. A record with 14 or fewer data bytes produces only its
     * sender line, and an empty array produces an empty buffer.
     */
    private static StringBuffer formatHistory(DataPacket[] packets) {
        StringBuffer buffer = new StringBuffer(6);
        for (DataPacket packet : packets) {
            buffer.append(packet.senderId);
            buffer.append("\n");
            // Only data longer than the 14-byte timestamp is parsed further, so the body length
            // read at offsets 14 and 15 always lies inside the array.
            if (packet.data.length > 14) {
                byte[] timestampBytes = new byte[14];
                System.arraycopy(packet.data, 0, timestampBytes, 0, 14);
                Timestamp timestamp = new Timestamp();
                timestamp.parseBytes(timestampBytes);
                StringBuffer line = new StringBuffer(6);
                // The date and time fields are appended with no zero padding, so a single-digit
                // month or minute prints as one digit.
                line.append(new StringBuffer().append(timestamp.getYear()).append("-").toString());
                line.append(new StringBuffer().append(timestamp.getMonth()).append("-").toString());
                line.append(new StringBuffer().append(timestamp.getDay()).append(" ").toString());
                line.append(new StringBuffer().append(timestamp.getHour()).append(":").toString());
                line.append(new StringBuffer().append(timestamp.getMinute()).append(":").toString());
                line.append(timestamp.getSecond());
                buffer.append(line.toString());
                buffer.append("\n");
                if (packet.data.length > 2) {
                    // Offsets 14 and 15 hold the body length as an unsigned big-endian short, and
                    // the body starts at offset 16: bytes 0x01 and 0x02 give 256 + 2 = 258. The
                    // mask turns a negative high byte into 0xff00 rather than a negative value.
                    int length = (packet.data[14] << 8 & 0xffff) + (packet.data[15] & 0xff);
                    byte[] content = new byte[length];
                    // If the data holds fewer than 16 + length bytes, arraycopy throws
                    // IndexOutOfBoundsException.
                    System.arraycopy(packet.data, 16, content, 0, length);
                    buffer.append(StringCodec.bytesToString(content));
                    buffer.append("\n");
                }
            }
        }
        return buffer;
    }

    /**
     * Builds the two page labels from the static page numbers and a text panel as wide as the
     * form. Both soft keys report back to onAction.
     */
    private void initUi() {
        totalPageLabel = new TextLabel(new StringBuffer().append("总页数:").append(totalPages).toString());
        addItem(totalPageLabel);
        currentPageLabel = new TextLabel(new StringBuffer().append("当前页:").append(currentPage).toString());
        addItem(currentPageLabel);
        StringBuffer buffer = formatHistory(history);
        historyText = new TextPanel(buffer.toString(), getWidth());
        addItem(historyText);
        prevButton = new MenuItem("上页");
        prevButton.setListener(this);
        addSoftKey(prevButton);
        nextButton = new MenuItem("下页");
        nextButton.setListener(this);
        addSoftKey(nextButton);
    }

    /**
     * The page numbers are not changed here; they change only when the reply reaches handlePacket.
     * On page 1 Previous only shows a notice, and on the last page Next does. Otherwise the
     * request asks for currentPage minus or plus one, and the listener is set before sending so
     * that the reply comes back to this form.
     */
    public void onAction(Object item, int index) {
        if (item == prevButton) {
            if (currentPage == 1) {
                TomQQ.showMessage("已经到达第一页", this);
            } else {
                byte[] bytes = RequestBuilder.buildChatHistoryPacket(RequestBuilder.userId, friendId, (short) (currentPage - 1));
                NetworkSender.setListener(this);
                NetworkSender.send(bytes);
            }
        }
        if (item == nextButton) {
            if (currentPage == totalPages) {
                TomQQ.showMessage("已经到达最后一页", this);
            } else {
                byte[] bytes = RequestBuilder.buildChatHistoryPacket(RequestBuilder.userId, friendId, (short) (currentPage + 1));
                NetworkSender.setListener(this);
                NetworkSender.send(bytes);
            }
        }
    }

    public void handlePacket(PacketParser packet) throws Exception {
        // Error replies are dropped without any message, so the page shown stays as it was.
        if (packet.errorCode != 0) {
            return;
        }
        switch (packet.type) {
            case 36:
                Short totalPageValue = (Short) packet.get("TOTAL_PAGE");
                Short currentPageValue = (Short) packet.get("CURRENT_PAGE");
                DataPacket[] records = (DataPacket[]) packet.get("CHAT_HISTORY");
                // When the reply carries no record list, the old page numbers and records are
                // kept, even if the reply has page numbers. The labels and text are still rebuilt
                // from the old values.
                if (records != null) {
                    totalPages = totalPageValue.shortValue();
                    currentPage = currentPageValue.shortValue();
                    history = records;
                }
                currentPageLabel.setText(new StringBuffer().append("当前页:").append(currentPage).toString());
                totalPageLabel.setText(new StringBuffer().append("总页数:").append(totalPages).toString());
                StringBuffer buffer = formatHistory(history);
                // The old panel is removed and a new one is added because the wrapped text is
                // sized only when a panel is built. The form is then shown again to bring it back
                // to the front.
                removeItem(historyText);
                historyText = new TextPanel(buffer.toString(), getWidth());
                addItem(historyText);
                ScreenManager.show(this);
                break;
        }
    }
}
