/*
 * Every request goes through send, which remembers the screen to come back to, may show a loading
 * screen, and queues the packet with the replies callback. Each reply passes through onResult,
 * which first updates the session values in RequestBuilder and stores chat messages, then hands
 * the reply to the listener and, if the loading screen is still showing afterwards, goes back to
 * the remembered screen or shows the error. The pushes callback serves only the poll timer and
 * never reaches the listener or shows an error. A count of sends lets a late reply see that a
 * newer request has taken over.
 */
package unnamed;

import com.telmerex.TomQQ;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Sends packets through HttpSender and hands each parsed reply to the one listener. Keeps the
 * session values of the handshake and login replies, and polls for messages once a member is in.
 */
public final class NetworkSender implements ResultCallback {
    public static Displayable backScreen;
    /**
     * Only one listener at a time: setting a new one replaces any listener still waiting on an
     * earlier request.
     */
    private static PacketListener listener;
    private static LoadingScreen loading;
    /**
     * Incremented on each send; onResult compares it so that a reply to an older request does not
     * close a newer loading screen.
     */
    private static int sent = 0;
    private static Timer poller;
    private static final NetworkSender replies = new NetworkSender(false);
    private static final NetworkSender pushes = new NetworkSender(true);
    /**
     * True for the poll callback: its replies still update session state and storage, but they
     * never reach the listener or the error dialog.
     */
    private final boolean quiet;

    private NetworkSender(boolean quiet) {
        this.quiet = quiet;
    }

    /**
     * False while there is no session: the handshake is sent instead, and its type 0 status 1 reply
     * makes the listener send its request again.
     */
    public static boolean isReady(PacketListener packetListener) {
        if (RequestBuilder.sessionId != 0) {
            return true;
        }
        setListener(packetListener);
        // The handshake's type 0 reply sets version and sessionId in onResult.
        send(RequestBuilder.buildBytePair((byte) 1, (byte) 0), "连接服务器...");
        return false;
    }

    public static void setListener(PacketListener packetListener) {
        listener = packetListener;
    }

    public static void send(byte[] packet) {
        send(packet, "请稍候...");
    }

    public static void send(byte[] packet, boolean withLoading) {
        if (withLoading) {
            send(packet);
        } else {
            send(packet, null);
        }
    }

    /**
     * A null text sends without the loading screen.
     */
    public static void send(byte[] packet, String text) {
        if (packet == null) {
            return;
        }
        Displayable current = ScreenManager.getCurrent();
        // A loading screen is never kept as backScreen, so a send made while one is up still
        // returns to the screen before it.
        if (!(current instanceof LoadingScreen)) {
            backScreen = current;
        }
        sent++;
        // Cleared first, so a send without text leaves no older loading screen for onResult to
        // stop.
        loading = null;
        if (text != null) {
            loading = new LoadingScreen(text);
            loading.setReturnScreen(backScreen);
            ScreenManager.show(loading);
        }
        HttpSender.getInstance().enqueue(packet, replies);
    }

    /**
     * After login: the loading screen and the listener are dropped, and a member's messages are
     * polled from now on.
     */
    public static void release() {
        loading = null;
        listener = null;
        // A guest with userId 0 is never polled, and a second release keeps the existing timer.
        if (RequestBuilder.userId != 0 && poller == null) {
            poller = new Timer();
            poller.schedule(new TimerTask() {
                public void run() {
                    HttpSender sender = HttpSender.getInstance();
                    // A tick is skipped while anything is queued or in flight, so polls never pile
                    // up behind user requests; the first poll comes 4 s after release and then
                    // every 4 s.
                    if (RequestBuilder.userId != 0 && sender.getPendingCount() == 0 && !sender.isBusy()) {
                        sender.enqueue(RequestBuilder.buildCachedPacket((byte) 2, RequestBuilder.userId), pushes);
                    }
                }
            }, 4000L, 4000L);
        }
    }

    public static void reset() {
        if (poller != null) {
            poller.cancel();
            poller = null;
        }
        listener = null;
        loading = null;
        RequestBuilder.cachedPacket = null;
    }

    public static void shutdown() {
        reset();
        backScreen = null;
    }

    public void onResult(byte[] body) {
        PacketParser parser;
        try {
            // A parse failure goes to onError, which stays silent for the poll callback.
            parser = PacketParser.parse(body);
        } catch (Exception e) {
            onError(e);
            return;
        }
        if (parser == null) {
            return;
        }
        // Session values are stored before the listener runs, and cachedPacket is cleared whenever
        // the session or the user changes.
        if (parser.type == 0 && parser.status == 1) {
            RequestBuilder.version = ((Short) parser.get("SERVER_ID")).shortValue();
            RequestBuilder.sessionId = ((Short) parser.get("SERVER_PWD")).shortValue();
            RequestBuilder.cachedPacket = null;
        } else if (parser.type == 2 && parser.errorCode == 0) {
            RequestBuilder.userId = ((Integer) parser.get("USER_ID")).intValue();
            RequestBuilder.cachedPacket = null;
        } else if (parser.type == 24 || parser.type == 9 || parser.type == 98) {
            ChatListScreen.keep(parser);
        }
        PacketListener target = listener;
        if (quiet || target == null) {
            return;
        }
        final LoadingScreen shown = loading;
        // Copied for the deferred check, since sent and loading may change before it runs.
        final int count = sent;
        final PacketParser reply = parser;
        if (shown != null) {
            shown.stopLoading();
        }
        try {
            target.handlePacket(parser);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Checked after the screens shown meanwhile: if the screen ignored the reply, the loading
        // screen is left.
        if (shown != null) {
            // Queued on the UI thread; count == sent confirms that no newer send has replaced this
            // request in the meantime.
            Display.getDisplay(TomQQ.midlet).callSerially(new Runnable() {
                public void run() {
                    if (count == sent && ScreenManager.getCurrent() == shown) {
                        if (reply.errorCode != 0) {
                            TomQQ.showMessage(reply.message, backScreen);
                        } else {
                            ScreenManager.show(backScreen);
                        }
                    }
                }
            });
        }
    }

    public void onError(Exception e) {
        if (quiet) {
            return;
        }
        if (loading != null) {
            // The loading screen is cancelled before the error message appears over backScreen.
            loading.cancel();
        }
        TomQQ.showMessage("网络忙，请稍候重试。", backScreen);
    }
}
