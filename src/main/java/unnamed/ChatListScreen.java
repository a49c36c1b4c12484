/*
 * A single screen that lists the two inboxes and the friends, marks rows whose record store opens,
 * and sends each choice to a reader or writer form. Incoming chat replies reach the static keep
 * methods, which append them to record stores and then either rebuild this screen, when it is the
 * one shown, or make the shown screen's title blink. Two timers are involved: the static one flips
 * the head icons of unread friend rows, and the inherited FormScreen one blinks the title.
 */
package unnamed;

import com.telmerex.TomQQ;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * 情缘聊天: the stranger and system inboxes and the friends of TomQQ.list with their head icons.
 * Rows with unread messages carry "[新]" and their head icon blinks. Messages that reach the user are
 * kept by keep() in record stores: "F" + friend id (takeFriendMessage layout), "Stranger" and "System"
 * (takeInboxMessage layout); each kept message counts once in the "Message" counter.
 */
public class ChatListScreen extends FormScreen implements ActionListener, PacketListener {
    /**
     * Created lazily by getInstance; refreshInstance returns early while it is still null.
     */
    private static ChatListScreen instance;
    /**
     * Static so that stopUnreadBlink can cancel it without needing the screen; at most one is kept
     * at a time.
     */
    private static Timer blinkTimer;
    // Inbox messages already taken out of their stores stay listed for the session.
    private static Vector strangerMessages = new Vector();
    private static Vector systemMessages = new Vector();
    private MenuItem strangerItem = new MenuItem("陌生人消息");
    private MenuItem systemItem = new MenuItem("系统消息");
    private MenuItem profileButton = new MenuItem("资料");
    /**
     * friends[i] is the friend of the row whose itemId is i; it is rebuilt together with the rows
     * so the two always match.
     */
    private ReplyPacket[] friends = new ReplyPacket[0];
    /**
     * Rows whose icon blink() toggles; filled by buildItems with the unread friend rows only.
     */
    private Vector blinkItems = new Vector();
    /**
     * Current phase of the blink: true shows the other icon of each pair.
     */
    private boolean blinkOn;

    public static ChatListScreen getInstance() {
        if (instance == null) {
            instance = new ChatListScreen();
        }
        return instance;
    }

    private ChatListScreen() {
        super(1, "情缘聊天");
        strangerItem.setListener(this);
        systemItem.setListener(this);
        profileButton.setListener(this);
        addSoftKey(profileButton);
        buildItems();
    }

    /**
     * Rebuilds the rows from TomQQ.list and the stores, keeping the focused row, and starts the
     * blinking of unread rows. ScreenManager calls it each time the screen is shown.
     */
    public static synchronized void refreshInstance() {
        // The old timer is cancelled first, so a refresh never leaves two timers flipping the same
        // icons.
        stopUnreadBlink();
        if (instance == null) {
            return;
        }
        int focus = instance.focusIndex;
        instance.buildItems();
        // Focus is clamped to the new row count, two inbox rows plus the friends; with 3 friends
        // the last valid index is 3 + 1 = 4.
        instance.setFocusIndex(Math.max(0, Math.min(focus, instance.friends.length + 1)));
        if (instance.blinkItems.size() > 0) {
            // Started only when some row is unread; it first fires after 500 ms and then every 500
            // ms, on the timer's thread.
            blinkTimer = new Timer();
            blinkTimer.schedule(new TimerTask() {
                public void run() {
                    instance.blink();
                }
            }, 500, 500);
        }
    }

    public static synchronized void stopUnreadBlink() {
        if (blinkTimer != null) {
            blinkTimer.cancel();
            blinkTimer = null;
        }
    }

    private synchronized void buildItems() {
        // The inbox items are cleared and added again as the same objects, so their listeners and
        // the identity checks in onAction keep working.
        clearItems();
        blinkItems.removeAllElements();
        strangerItem.setText(hasMessages("Stranger") ? "[新]陌生人消息" : "陌生人消息");
        systemItem.setText(hasMessages("System") ? "[新]系统消息" : "系统消息");
        // Type 8 sets the top edge of the first row, with an offset of 5 (see FormItem.setLayout).
        strangerItem.setLayout(8, 5);
        addItem(strangerItem);
        addItem(systemItem);
        // A null list gives only the two inbox rows.
        int size = TomQQ.list == null ? 0 : TomQQ.list.size();
        friends = new ReplyPacket[size];
        for (int i = 0; i < size; i++) {
            friends[i] = (ReplyPacket) TomQQ.list.elementAt(i);
            // The store name is "F" plus the friend's id, the same name keep writes a friend's
            // messages to.
            boolean unread = hasMessages("F" + friends[i].header.getId());
            MenuItem item = new MenuItem(unread ? "[新]" + friends[i].name : friends[i].name);
            // itemId indexes friends, so onAction and blink find the friend from the row.
            item.itemId = i;
            item.setListener(this);
            item.setIcon(headIcon(friends[i], false));
            if (unread) {
                blinkItems.addElement(item);
            }
            addItem(item);
        }
    }

    // The same head icons as MemberListForm: serial 0, 1 and 2 give icons 5, 3 and 1; the other
    // icon of the pair (4, 2, 0) is the blinking one.
    private static Image headIcon(ReplyPacket friend, boolean other) {
        // A serial other than 0, 1 or 2 leaves index 0, whose blinking partner is 1.
        int iconIndex = 0;
        switch (friend.header.getSerial()) {
            case 0:
                iconIndex = 5;
                break;
            case 1:
                iconIndex = 3;
                break;
            case 2:
                iconIndex = 1;
                break;
        }
        // XOR with 1 flips the lowest bit, so 5 becomes 4 and 3 becomes 2; with no icons loaded
        // the row gets no icon.
        return TomQQ.headIcons == null ? null : TomQQ.headIcons[other ? iconIndex ^ 1 : iconIndex];
    }

    private synchronized void blink() {
        // Each tick switches every unread row between its normal and its other icon, then repaints
        // once.
        blinkOn = !blinkOn;
        for (int i = 0; i < blinkItems.size(); i++) {
            MenuItem item = (MenuItem) blinkItems.elementAt(i);
            item.setIcon(headIcon(friends[item.itemId], blinkOn));
        }
        repaint();
    }

    private static boolean hasMessages(String name) {
        // True exactly when openStore succeeds on the named store; the store is closed again
        // before returning.
        RecordStoreHelper helper = new RecordStoreHelper();
        if (helper.openStore(name)) {
            helper.close();
            return true;
        }
        return false;
    }

    private static int friendIndex(int userId) {
        // Linear search by id; the result is -1 when the sender is not in the list or the list is
        // null.
        int size = TomQQ.list == null ? 0 : TomQQ.list.size();
        for (int i = 0; i < size; i++) {
            if (((ReplyPacket) TomQQ.list.elementAt(i)).header.getId() == userId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Stores the messages of a type 24 (one message), 9 (offline messages) or 98 (system messages)
     * reply; NetworkSender hands every such reply here. Friends' messages go to "F" + id, other
     * senders' to "Stranger" with the sender id in front, type 98 to "System".
     */
    public static void keep(PacketParser packet) {
        if (packet == null) {
            return;
        }
        // Type 24 carries one message and its sender; types 9 and 98 carry arrays of DataPacket.
        if (packet.type == 24) {
            keep(((Integer) packet.get("CHAT_SENDER")).intValue(), (byte[]) packet.get("CHAT_MSG"), false);
        } else if (packet.type == 9 || packet.type == 98) {
            DataPacket[] messages = (DataPacket[]) packet.get(packet.type == 9 ? "OFFLINE_MSG" : "BROADCAST_MSG");
            // A missing array stores nothing instead of failing.
            for (int i = 0; messages != null && i < messages.length; i++) {
                // Only type 98 counts as system, so offline messages from friends still go to
                // their own stores.
                keep(messages[i].senderId, messages[i].data, packet.type == 98);
            }
        } else {
            // Any other type returns before a screen is touched.
            return;
        }
        // After storing, this screen rebuilds itself to show the new marks; other ordinary screens
        // blink their title, except command forms, loading screens and screens shown to a guest.
        Displayable current = ScreenManager.getCurrent();
        if (current == instance) {
            refreshInstance();
        } else if (current instanceof FormScreen && !(current instanceof CommandForm) && !(current instanceof LoadingScreen) && !TomQQ.guest) {
            ((FormScreen) current).startBlink();
        }
    }

    /**
     * Synchronized on the class, so messages arriving on different threads are appended and
     * counted one at a time.
     */
    private static synchronized void keep(int senderId, byte[] message, boolean system) {
        if (message == null) {
            return;
        }
        // System messages always go to the System store, even when the sender is a friend.
        if (!system && friendIndex(senderId) >= 0) {
            RecordStoreHelper.appendRecord("F" + senderId, message);
        } else {
            // Inbox entries carry the sender id as four big-endian bytes ahead of the message; id
            // 0x01020304 gives the bytes 01 02 03 04.
            byte[] entry = new byte[message.length + 4];
            entry[0] = (byte) (senderId >> 24);
            entry[1] = (byte) (senderId >> 16);
            entry[2] = (byte) (senderId >> 8);
            entry[3] = (byte) senderId;
            System.arraycopy(message, 0, entry, 4, message.length);
            RecordStoreHelper.appendRecord(system ? "System" : "Stranger", entry);
        }
        // Grows by one per stored message, so a type 9 reply holding three messages adds three.
        new RecordStoreHelper().incrementCounter();
    }

    // Takes every message out of the store into the inbox vector.
    private static Vector drain(String name, Vector inbox) {
        String[] message;
        // Loops until takeInboxMessage returns null; the same vector goes to the list screen, so
        // messages taken now follow those of earlier visits.
        while ((message = RecordStoreHelper.takeInboxMessage(name)) != null) {
            inbox.addElement(message);
        }
        return inbox;
    }

    public void onAction(Object source, int commandKey) {
        FormScreen form = null;
        if (source == strangerItem) {
            form = new SmsMessageListScreen((byte) 2, drain("Stranger", strangerMessages));
        } else if (source == systemItem) {
            form = new SmsMessageListScreen((byte) 3, drain("System", systemMessages));
        } else if (source == profileButton) {
            // The soft key acts on the focused row; the inbox rows are left out because no friend
            // belongs to them.
            FormItem item = getFocusedItem();
            if (item instanceof MenuItem && item != strangerItem && item != systemItem) {
                byte[] packet = RequestBuilder.buildMemberInfoPacket(RequestBuilder.userId, friends[((MenuItem) item).itemId].header.getId());
                NetworkSender.setListener(this);
                NetworkSender.send(packet);
            }
        } else if (source instanceof MenuItem) {
            ReplyPacket friend = friends[((MenuItem) source).itemId];
            // One stored message is read (and removed) at a time; without one the friend is written to.
            String[] message = RecordStoreHelper.takeFriendMessage("F" + friend.header.getId());
            if (message != null) {
                form = new MessageDialog(friend, message[0], message[1]);
            } else {
                form = new SendMessageForm(friend, false);
            }
        }
        if (form != null) {
            // Every form opened from here returns to this screen.
            form.setReturnScreen(this);
            ScreenManager.show(form);
        }
    }

    public void handlePacket(PacketParser packet) throws Exception {
        // Only a successful type 53 reply, the answer to the member info request, opens the detail
        // form.
        if (packet.type == 53 && packet.errorCode == 0) {
            PacketHeader userStatus = (PacketHeader) packet.get("USER_STATUS");
            RecordHeader userAddress = (RecordHeader) packet.get("USER_ADDRESS");
            Integer photoId = (Integer) packet.get("PHOTO_ID");
            Byte count = (Byte) packet.get("COUNT");
            String[] infoItems = (String[]) packet.get("INFO_ITEMS");
            FormScreen form = FriendDetailForm.create(userStatus, userAddress, photoId.intValue(), count.byteValue(), infoItems, true);
            form.setReturnScreen(this);
            ScreenManager.show(form);
        }
    }
}
