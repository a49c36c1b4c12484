/*
 * Posts binary request packets to a configurable base URL on one background thread and hands each
 * response body, or each error, to the callback queued with that packet. Callers enqueue a packet
 * with an optional callback, and run takes pairs in FIFO order from two parallel vectors under
 * this object's lock. run then calls sendRequest outside the lock; sendRequest opens the
 * connection, writes the packet, checks the reply header and reads the body. closeConnection may
 * be called from another thread to abort a request, and the cancelled flag it sets stops any
 * callback. shutdown queues a logout, waits, stops the worker and clears the singleton.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class HttpSender implements Runnable {
    public Thread worker = null;
    public static String baseUrl = "http://203.0.113.1/";
    /**
     * Volatile because the worker loop reads it without holding the lock while shutdown sets it
     * from another thread.
     */
    private volatile boolean stopped = false;
    public static HttpSender instance = null;
    private HttpConnection connection = null;
    /**
     * Parallel queues: element i of pendingCallbacks belongs to element i of pendingRequests, so
     * both are always added and removed together under the lock. A callback may be null.
     */
    public Vector pendingRequests = new Vector();
    public Vector pendingCallbacks = new Vector();
    private DataInputStream inputStream = null;
    private OutputStream outputStream = null;
    /**
     * True from the start of sendRequest until closeStreams runs; shutdown uses it to decide
     * whether to abort a connection.
     */
    private boolean busy = false;
    /**
     * Set by closeConnection, possibly from another thread, and read inside sendRequest to drop
     * results and errors of an aborted request.
     */
    private volatile boolean cancelled = false;

    /**
     * Creates the singleton lazily, and its constructor starts the worker thread. shutdown sets
     * instance to null, so a later call builds a new sender with a new thread. A null base URL is
     * replaced with the fallback before any request uses it.
     */
    public static final HttpSender getInstance() {
        if (baseUrl == null) {
            baseUrl = "http://203.0.113.2/";
        }
        if (instance == null) {
            instance = new HttpSender();
        }
        return instance;
    }

    private HttpSender() {
        stopped = false;
        worker = new Thread(this);
        worker.start();
    }

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    /**
     * When a user id is set, the queues are emptied so that only the logout packet is left, a
     * closing notice is shown, and wait(6000) releases the lock for up to six seconds. In that
     * time the worker can take and send the logout. Afterwards the user id is cleared, any open
     * connection is aborted and the worker is stopped.
     */
    public void shutdown() {
        if (isBusy()) {
            closeConnection();
        }
        if (RequestBuilder.userId != 0) {
            synchronized (this) {
                try {
                    pendingRequests.removeAllElements();
                    pendingCallbacks.removeAllElements();
                    byte[] packet = RequestBuilder.buildLogoutPacket(RequestBuilder.userId);
                    // The lock is already held, so this nested synchronized call re-enters it. Its
                    // notify wakes the worker, which can run only once wait releases the lock.
                    enqueue(packet, null);
                    FormScreen tipForm = new FormScreen(0, "提示", false);
                    TextPanel text = new TextPanel("正在关闭程序，请稍候...", tipForm.getWidth());
                    text.setLayout(8, 5);
                    tipForm.addItem(text);
                    ScreenManager.show(tipForm);
                    wait(6000L);
                } catch (InterruptedException e) {
                }
            }
            RequestBuilder.userId = 0;
            if (isBusy()) {
                closeConnection();
            }
        }
        // stopped is set before notify, so a worker woken from wait sees it at the check that
        // follows and leaves run.
        stopped = true;
        synchronized (this) {
            notify();
        }
        // Requests queued after the logout are also discarded, so no further packets are sent by
        // this instance.
        pendingRequests.removeAllElements();
        pendingCallbacks.removeAllElements();
        instance = null;
    }

    /**
     * Aborts the current request from any thread. Closing the connection usually makes the blocked
     * call in sendRequest throw IOException, which is then dropped because cancelled is true.
     */
    public void closeConnection() {
        if (connection != null) {
            try {
                connection.close();
            } catch (IOException e) {
            }
            connection = null;
        }
        busy = false;
        cancelled = true;
    }

    /**
     * Adds the pair under the lock and wakes the worker if it is waiting on an empty queue.
     */
    public synchronized void enqueue(Object packet, ResultCallback callback) {
        pendingRequests.addElement(packet);
        pendingCallbacks.addElement(callback);
        notify();
    }

    public boolean isBusy() {
        return busy;
    }

    public synchronized int getPendingCount() {
        return pendingRequests.size();
    }

    /**
     * The worker loop. On an empty queue it waits, returns if stopped was set meanwhile, and
     * otherwise loops to re-check the queue, which also covers spurious wakeups. The head pair is
     * removed under the lock, but the network call runs outside it so enqueue is not blocked
     * during I/O. Connection and I/O failures reach the callback, and a NullPointerException is
     * dropped so the loop keeps running.
     */
    public final void run() {
        while (!stopped) {
            Object packet = null;
            ResultCallback callback = null;
            synchronized (this) {
                if (pendingRequests.size() == 0) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                    }
                    if (stopped) {
                        return;
                    }
                    continue;
                }
                packet = pendingRequests.elementAt(0);
                callback = (ResultCallback) pendingCallbacks.elementAt(0);
                pendingRequests.removeElementAt(0);
                pendingCallbacks.removeElementAt(0);
            }
            try {
                sendRequest((byte[]) packet, callback);
            } catch (ConnectionNotFoundException connectionNotFoundException) {
                if (callback != null) {
                    callback.onError(connectionNotFoundException);
                }
            } catch (IOException ioException) {
                if (callback != null) {
                    callback.onError(ioException);
                }
            } catch (NullPointerException e) {
            }
        }
    }

    /**
     * Closes the output stream, the input stream and the connection in that order, ignoring
     * IOException from each. The finally block clears all three references and the busy flag even
     * if a close throws some other exception.
     */
    private void closeStreams() {
        try {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (IOException e) {
                }
            }
        } finally {
            connection = null;
            outputStream = null;
            inputStream = null;
            busy = false;
        }
    }

    /**
     * Reads exactly length bytes in chunks of at most 1024. For length 2500 with full reads, that
     * is 1024, 1024, then 452. A stream that ends early throws EOFException instead of returning a
     * short body.
     */
    private static byte[] readBody(DataInputStream input, int length) throws IOException {
        byte[] chunk = new byte[1024];
        ByteArrayOutputStream body = new ByteArrayOutputStream(Math.min(length, chunk.length));
        int remaining = length;
        while (remaining > 0) {
            int read = input.read(chunk, 0, Math.min(remaining, chunk.length));
            if (read < 0) {
                throw new EOFException();
            }
            body.write(chunk, 0, read);
            remaining -= read;
        }
        return body.toByteArray();
    }

    /**
     * Runs one request and reports it through the callback. Packet byte 28 is the type, and byte
     * 31 is read as a method only for type 0 packets longer than 31 bytes. Type 3 packets return
     * after the response code without reading a body or calling back. The finally block always
     * releases the streams and clears busy, including on early returns.
     */
    private void sendRequest(byte[] packet, ResultCallback callback) throws ConnectionNotFoundException, IOException {
        byte[] responseData;
        int responseCode;
        byte type;
        busy = true;
        cancelled = false;
        responseData = null;
        outputStream = null;
        inputStream = null;
        connection = null;
        responseCode = 0;
        type = packet[28];
        byte method = -1;
        if (type == 0 && packet.length > 31) {
            method = packet[31];
        }
        try {
            connection = (HttpConnection) Connector.open(baseUrl, Connector.READ_WRITE, true);
            // closeConnection may have run while open was blocking; returning here skips the
            // write, and the finally block still closes what was opened.
            if (cancelled) {
                return;
            }
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Configuration/CLDC-1.0");
            connection.setRequestProperty("Content-Length", String.valueOf(packet.length));
            connection.setRequestMethod("POST");
            outputStream = connection.openOutputStream();
            outputStream.write(packet);
            System.out.println(new StringBuffer().append(" -----------------------> ").append(baseUrl).toString());
            responseCode = connection.getResponseCode();
            System.out.println(new StringBuffer().append("getResponseCode = ").append(responseCode).toString());
            if (type == 3) {
                return;
            }
            if (responseCode == 200) {
                inputStream = connection.openDataInputStream();
                // The body is accepted only when the reply starts with the short -515 followed by
                // a positive int length. Otherwise responseData stays null and the reply is
                // rejected as bad.
                if (inputStream.readShort() == -515) {
                    int length = inputStream.readInt();
                    if (length > 0) {
                        responseData = readBody(inputStream, length);
                    }
                }
                if (responseData == null) {
                    throw new IOException("bad reply");
                }
            } else if (!cancelled) {
                throw new ConnectionNotFoundException(new StringBuffer().append("http response code = ").append(responseCode).toString());
            }
            if (!cancelled && responseData != null && callback != null) {
                callback.onResult(responseData);
            }
            return;
        } catch (ConnectionNotFoundException ex) {
            throw ex;
        } catch (IOException ioException) {
            // I/O failures are dropped when the request was cancelled, and also for type 0 packets
            // whose method byte is 2. All other I/O failures go back to run, which passes them to
            // onError.
            if (cancelled || type == 0 && method == 2) {
                return;
            }
            throw ioException;
        } catch (Exception e) {
            if (!cancelled && callback != null) {
                callback.onError(e);
            }
        } finally {
            closeStreams();
        }
    }
}
