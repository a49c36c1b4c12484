/*
 * Sends text requests to one server URL by HTTP POST on a single worker thread, started by the
 * constructor, and passes each reply to the callback given with the request. Request methods build
 * key=value payloads with a rolling SEQ. Some enqueue at once; others pass through a throttle that
 * releases one request every stepCost ticks. onTick, called from outside while polling is active,
 * drains that throttle and counts ticks without a successful reply. pendingRequests and
 * pendingCallbacks are kept index-aligned under this object's lock, and the head entry stays
 * queued until its send has finished.
 */
package QQ;

import QQ.cpMIDlet.KQQMIDlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class HttpPoster implements Runnable {

    /**
     * Read by the worker outside any lock, hence volatile; only shutdown sets it.
     */
    private volatile boolean stopped = false;
    private Vector pendingRequests= new Vector();
    private Vector pendingCallbacks=new Vector();
    /**
     * Flat pairs of SEQ string and username, added by deleteFromList and taken out by
     * popPendingId.
     */
    private Vector pendingIds=new Vector();
    private final int retryLimit=6;
    private String uin;
    private int seq;
    private final int stepCost=12;
    /**
     * Ticks left before the throttle is empty; each throttled request adds stepCost.
     */
    private int queueCounter=0;
    private int sendCounter=0;
    /**
     * Flat pairs of payload and callback waiting for their throttle slot.
     */
    private Vector deferredRequests=new Vector();
    private boolean loggedOut=false;

    private int tickCount=0;
    private int idleTicks=0;
    Thread worker = null;
    /**
     * Number of active ticks allowed without a successful reply before the exit dialog is shown.
     */
    private final int idleLimit=600;
    private boolean active = false;

    public HttpPoster() {
        // Starting SEQ from the clock: the cast to int happens first, >>> 1 makes the value
        // non-negative, and % 256 gives 0..255.
        seq = randomSeed();
        worker = new Thread(this);
        worker.setPriority(Thread.MAX_PRIORITY);
        worker.start();
    }

    public String popPendingId(String sequence) {
        String match = null;
        // Even positions hold SEQ keys and odd positions hold usernames. The value is removed
        // before the key so the key's index is still right. Returns null when no pair matches.
        for (int idx = 0; idx < this.pendingIds.size(); idx += 2) {
            if (sequence.equals(this.pendingIds.elementAt(idx))) {
                match = (String) this.pendingIds.elementAt(idx + 1);
                this.pendingIds.removeElementAt(idx + 1);
                this.pendingIds.removeElementAt(idx);
                break;
            }
        }
        return match;
    }

    //Poller start
    public void startPolling() {
        this.active = true;
    }

    //Poller stop
    public void stopPolling() {
        this.active = false;
        // Throttled requests not yet sent are dropped.
        this.deferredRequests.removeAllElements();
    }

    public void onTick() {
        if (!this.active) {
            return;
        }
        this.tickCount++;
        this.drainQueue();
        // sendRequest resets idleTicks on every successful reply, so the dialog appears only after
        // 600 active ticks with no reply.
        if (++this.idleTicks > this.idleLimit) {
            this.idleTicks = 0;
            KQQMIDlet.instance.showExitDialog(true);
        }
    }

    // throttled sending: further requests wait stepCost ticks each
    private void queueOrSend(String payload, MessageCallback handler) {
        synchronized (this.deferredRequests) {
            // Example: three calls in one tick send the first at once and raise the counter to 12,
            // 24 and 36. drainQueue sends the second when the counter falls to 24 and the third
            // when it falls to 12.
            if (this.queueCounter != 0) {
                this.deferredRequests.addElement(payload);
                this.deferredRequests.addElement(handler);
                this.queueCounter += this.stepCost;
            } else {
                this.enqueueRequest(payload, handler);
                this.queueCounter += this.stepCost;
            }
        }
    }

    private void drainQueue() {
        synchronized (this.deferredRequests) {
            if (this.queueCounter != 0) {
                this.queueCounter--;
                // At each multiple of stepCost the oldest deferred pair is released to the worker
                // queue; at 0 the deferred list is empty and the counter stays there.
                if (this.queueCounter % this.stepCost == 0) {
                    if (this.deferredRequests.size() == 0) {
                        return;
                    }
                    enqueueRequest((String) this.deferredRequests.elementAt(0), (MessageCallback) this.deferredRequests.elementAt(1));
                    this.deferredRequests.removeElementAt(1);
                    this.deferredRequests.removeElementAt(0);
                }
            }
        }
    }

    // uin of the logged-in user
    public String getUin() {
        return uin;
    }

    private int randomSeed() {
        return ((int) new Date().getTime() >>> 1) % 256;
    }

    public void login(String uin, String password, MessageCallback handler) {
        this.uin = uin;
        // Only the encoded password goes into the payload, and maskPassword hides it in the log.
        String md5 = PasswordEncoder.encode(password);
        // seq++ inserts the current value and then advances it; every request method does the
        // same.
        enqueueRequest("VER=1.2&CMD=Login&SEQ=" + seq++ + "&UIN=" + this.uin + "&PS=" + md5 + "&M5=1" +
                       "&LG=" + KQQMIDlet.labels.localeId + "&LC=YOUR_LICENSE_CODE", handler);

    }

    public synchronized void getMessages(MessageCallback handler) {
        // Skips the request when a callback with the same toString is already queued or in flight,
        // so repeated polls do not pile up.
        for (int idx = 0; idx < this.pendingCallbacks.size(); idx++) {
            if (((MessageCallback) this.pendingCallbacks.elementAt(idx)).toString().equals(
                    handler.toString())) {
                Log.print("repeat getmsg!");
                return;
            }
        }
        enqueueRequest("VER=1.2&CMD=GetMsgEx&SEQ=" +
                       seq++ +
                       "&UIN=" +
                       uin,
                       handler);
    }

    public void sendMessage(String username, String text, MessageCallback handler) {
        enqueueRequest("VER=1.2&CMD=CLTMSG&SEQ=" + seq++ + "&UIN=" + uin + "&UN=" + username +
                       "&MG=" + text, handler);
    }

    //read friendlist
    public void getFriendList(MessageCallback handler) {
        this.enqueueRequest("VER=1.2&CMD=List&SEQ=" +
                         seq++ +
                         "&UIN=" + uin + "&TN=160&UN=0",
                         handler);
    }

    public void queryStatus(MessageCallback handler) {
        this.queueOrSend("VER=1.2&CMD=Query_Stat&SEQ=" + seq++ + "&UIN=" + uin + "&TN=50&UN=0",
                         handler);
    }

    //获得用户信息
    public void getInfo(String username, MessageCallback handler) {
        this.queueOrSend("VER=1.2&CMD=GetInfo&SEQ=" +
                         seq++ +
                         "&UIN=" + uin + "&LV=2" +
                         "&UN=" + username,
                         handler);
    }

    public void addToList(String username, MessageCallback handler) {
        this.queueOrSend("VER=1.2&CMD=AddToList&SEQ=" + seq++ + "&UIN=" + uin + "&UN=" + username,
                         handler);
    }

    //回应加好友请求
    public void ackAddToList(String username, String cd, String rs, MessageCallback handler) {
        this.queueOrSend("VER=1.2&CMD=Ack_AddToList&SEQ=" + seq++ + "&UIN=" + uin + "&UN=" +
                         username + "&CD=" + cd + "&RS=" + rs, handler);
    }

    //删除好友
    public void deleteFromList(String username, MessageCallback handler) {
        // The pair is stored before seq++ in the payload uses this value, so its key equals this
        // request's SEQ and popPendingId can map the reply back to the username.
        this.pendingIds.addElement(Integer.toString(seq));
        this.pendingIds.addElement(username);
        this.queueOrSend("VER=1.2&CMD=DelFromList&SEQ=" + seq++ + "&UIN=" + uin + "&UN=" +
                         username, handler);
    }

    //查找对象
    public void finger(String age, String gender, String province, MessageCallback handler) {
        this.enqueueRequest("VER=1.2&CMD=Finger&SEQ=" +
                            seq++ +
                            "&UIN=" + uin +
                            "&AG=" + age +
                            "&SX=" + gender +
                            "&PV=" + province, handler);
    }

    //更改状态
    public void changeStatus(String status, MessageCallback handler) {
        enqueueRequest("VER=1.2&CMD=Change_Stat&SEQ=" +
                           seq++ + "&UIN=" + uin + "&ST="+status, handler);
    }

    //退出
    public void logout(MessageCallback handler) {
        // Set before the request is queued. sendRequest checks it once the response stream is open
        // and then calls exitApp instead of reading a reply or calling the handler.
        this.loggedOut = true;
        KQQMIDlet.session.close();
        enqueueRequest("VER=1.2&CMD=Logout&SEQ=" + seq++ + "&UIN=" + uin, handler);
    }

    //增加到队列并唤醒工作线程
    public synchronized void enqueueRequest(String payload, MessageCallback handler) {
        // SEQ restarts at 1 once it reaches 0xFFFF; payloads already built keep the number they
        // were given.
        if (seq >= 0xFFFF) {
            seq = 1;
        }
        this.pendingRequests.addElement(payload);
        this.pendingCallbacks.addElement(handler);
        this.wakeWorker();
    }

    public void wakeWorker() {
        // Callers must hold this object's monitor, as the synchronized enqueueRequest does, or
        // notify throws IllegalMonitorStateException.
        notify();
    }

    public void run() {
        String payload = null;
        MessageCallback handler = null;
        while (!this.stopped) {
            synchronized (this) {
                // Loops because wait can return without a request; a shutdown during the wait ends
                // the thread.
                while (this.pendingRequests.size() == 0) {
                    try {
                        wait();
                    }
                    catch (InterruptedException ex) {
                        System.out.println("error in httpposter-run");
                    }
                    if (this.stopped) {
                        return;
                    }
                }
                // The head is read but left in place, so the two vectors stay aligned and
                // getMessages still sees it as queued.
                payload = (String) this.pendingRequests.elementAt(0);
                handler = (MessageCallback) this.pendingCallbacks.elementAt(0);
            }

            // The network call runs without the lock so that other threads can enqueue in the
            // meantime.
            sendRequest(payload, handler);

            synchronized (this) {
                this.pendingRequests.removeElementAt(0);
                this.pendingCallbacks.removeElementAt(0);
            }
        }
    }

    // hides the password hash of a login request in log lines
    private static String maskPassword(String payload) {
        // Example: "UIN=1&PS=abc&M5=1" becomes "UIN=1&PS=***&M5=1"; a payload without &PS= is
        // returned unchanged.
        int start = payload.indexOf("&PS=");
        if (start < 0) {
            return payload;
        }
        int end = payload.indexOf('&', start + 4);
        return payload.substring(0, start + 4) + "***" + (end < 0 ? "" : payload.substring(end));
    }

    private boolean sendRequest(String payload, MessageCallback handler) {
        HttpConnection conn = null;
        DataInputStream in = null;
        DataOutputStream out = null;
        String response = null;
        String error = null;
        int bodyLength = 0;
        byte[] body = null;
        DataInputStream utfIn = null;
        ByteArrayOutputStream bos = null;
        boolean failed = false;

        try {
            // The third argument asks the connection to throw on timeouts.
            conn = (HttpConnection) Connector.open(KQQMIDlet.serverUrl,
                    Connector.READ_WRITE, true);
            conn.setRequestMethod(HttpConnection.POST);
            Log.print(KQQMIDlet.serverUrl.substring(7));
            conn.setRequestProperty("Connection", "close");
            String logLine = new StringBuffer().append(Calendar.getInstance().toString()).append(
                "send:").append(maskPassword(payload)).toString();
            Log.print(logLine);
            byte[] requestBytes = Log.toBytes(payload);
            // Content-Length is the byte count of the encoded body, not the string length.
            conn.setRequestProperty("Content-Length",
                                    new StringBuffer().append("").append(requestBytes.length).
                                    toString());
            out = conn.openDataOutputStream();
            out.write(requestBytes);
            in = conn.openDataInputStream();
            if (this.loggedOut) {
                KQQMIDlet.instance.exitApp();
                return true;
            }

            // getLength returns -1 when the server sends no length, and the body is then read byte
            // by byte until the end of the stream.
            int totalLength = (int) conn.getLength();
            if (totalLength == -1) {
                bos = new ByteArrayOutputStream();
                int c;
                while ((c = in.read()) != -1) {
                    bos.write(c);
                }
                body = bos.toByteArray();
                bos.close();
            } else {
                body = new byte[totalLength];
                in.readFully(body);
            }
            bodyLength = body.length;
            // Two big-endian length bytes are put in front so that readUTF can decode the body as
            // modified UTF-8; a 300-byte body gets 0x01 and 0x2C.
            byte[] modifiedBody = new byte[bodyLength + 2];

            //增加了2byte的头, readUTF needs the length prefix
            modifiedBody[0] = (byte) (bodyLength >> 8);
            modifiedBody[1] = (byte) bodyLength;

            for (int i = 0; i < bodyLength; i++) {
                modifiedBody[i + 2] = body[i];
            }
            ByteArrayInputStream bytesIn = new ByteArrayInputStream(modifiedBody);
            utfIn = new DataInputStream(bytesIn);
            response = utfIn.readUTF();
            utfIn.close();
            bytesIn.close();
            if (response == null) {
                failed = true;
                error = "http respone null";
            }
        }
        catch (IOException ex1) {
            failed = true;
            error = "http connect error:" + ex1.getMessage();
        }
        finally {
            // Streams and connection are closed whether the exchange failed or not, and errors
            // from close are ignored.
            if (in != null) {
                try {
                    in.close();
                }
                catch (IOException ex2) {
                    // nothing
                }
            }
            if (out != null) {
                try {
                    out.close();
                }
                catch (IOException ex2) {
                    // nothing
                }
            }
            if (conn != null) {
                try {
                    conn.close();
                }
                catch (IOException ex2) {
                    // nothing
                }
            }
        }

        // Failures reach onError with the payload and a message; the worker then removes the
        // request, so it is not sent again.
        if (failed) {
            Log.print(new StringBuffer().append(Calendar.getInstance().toString()).append(
                "receiveError:").append(error).toString());
            handler.onError(payload, error);
            return false;
        }
        else {
            // Any successful reply resets the idle count that onTick uses.
            this.idleTicks = 0;
            Log.print(new StringBuffer().append(Calendar.getInstance().toString()).append("receive:").
                  append(response).toString());
            handler.onResponse(payload, response);
            return true;
        }
    }

    public void shutdown() {
        // The worker sees stopped when notify wakes it from wait, or, if a send is in progress,
        // when it next checks the loop condition.
        this.stopped = true;
        synchronized (this) {
            notify(); //either wakes up this thread if waiting or  run() loop will automatically exit
        }
    }
}
