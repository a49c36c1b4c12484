/*
 * Runs a background thread that sleeps one period and then calls, in order, the MIDlet's timer,
 * the connection's tick and, unless suspended, the friend list's and SyncManager's ticks. It also
 * fills DataService from the List and Query_Stat replies and then has the friend list reloaded.
 * The first List reply of a login sets loggedIn and starts message polling. While the MIDlet is
 * logging in, that reply also replaces the login screen with the friend list.
 */
package QQ;

import QQ.cpMIDlet.KQQMIDlet;

/**
 * Drives the one repeating tick of the client and handles the List and Query_Stat replies.
 */
public class Session implements MessageCallback, Runnable {
    // tick length in milliseconds; all counts of the client are in ticks
    public static int period = 500;

    // true once a friend list has arrived for this login
    public boolean loggedIn = false;

    /**
     * The tick thread reads it and other threads write it, hence volatile; clearing it ends run
     * after the current sleep.
     */
    private volatile boolean ticking = false;
    private boolean suspended = false;

    // starts the tick and the splash count
    public void start() {
        KQQMIDlet.instance.setState(1);
        this.ticking = true;
        new Thread(this).start();
    }

    public void run() {
        while (this.ticking) {
            try {
                Thread.sleep(period);
            } catch (InterruptedException ex) {
                Log.logException(ex);
            }
            // Checked again after the sleep so that no tick runs once logoutSession has cleared
            // the flag.
            if (!this.ticking) {
                return;
            }
            try {
                KQQMIDlet.instance.onTimer();
                KQQMIDlet.connection.onTick();
                if (!this.suspended) {
                    KQQMIDlet.friendListCanvas.onTick();
                    KQQMIDlet.syncManager.onTick();
                }
            } catch (Exception ex) {
                Log.print("error in session-tick");
                Log.printError(ex);
            }
        }
    }

    public void startSession() {
        this.suspended = false;
    }

    public void fetchFriends() {
        KQQMIDlet.connection.getFriendList(this);
    }

    public void suspend() {
        this.suspended = true;
    }

    public void close() {
        this.suspended = true;
        this.loggedIn = false;
    }

    public void reset() {
        this.suspended = false;
        this.loggedIn = false;
    }

    // stops the tick
    public void logoutSession() {
        this.ticking = false;
    }

    public void onResponse(String payload, String response) {
        try {
            // Unlike LoginHelper, this reads the command from the reply itself.
            String command = Log.parseField("CMD", response);
            // A failed reply goes to onError, which only reaches the MIDlet while it is logging
            // in.
            if (!Log.parseField("RES", response).equals("0")) {
                this.onError(payload, response);
                return;
            }
            DataService data = KQQMIDlet.dataService;
            // UN and ST are comma lists read by position. List adds NK, FC and TP in the same
            // order, so index i of each list belongs to one friend.
            String[] uins = split(Log.parseField("UN", response));
            String[] states = split(Log.parseField("ST", response));
            if (command.equals("List")) {
                String[] names = split(Log.parseField("NK", response));
                String[] faces = split(Log.parseField("FC", response));
                String[] types = split(Log.parseField("TP", response));
                // The table is rebuilt from scratch. If it fills up, add returns -1 and setStatus
                // ignores that row.
                data.clear();
                for (int i = 0; i < uins.length; i++) {
                    int id = data.add(Long.parseLong(uins[i]), names[i], Short.parseShort(faces[i]), Integer.parseInt(types[i]));
                    data.setStatus(id, Short.parseShort(states[i]));
                }
            } else if (command.equals("Query_Stat")) {
                // friends missing from the reply are offline
                for (int id = 0; id < data.size(); id++) {
                    data.setStatus(id, (short) 20);
                }
                for (int i = 0; i < uins.length; i++) {
                    // An unknown uin gives -1, which setStatus ignores.
                    data.setStatus(data.indexOf(uins[i]), Short.parseShort(states[i]));
                }
            } else {
                // Other commands leave the screen untouched.
                return;
            }
            KQQMIDlet.friendListCanvas.markReady();
            KQQMIDlet.friendListCanvas.reload();
            if (command.equals("List")) {
                this.loggedIn = true;
                this.startSession();
                KQQMIDlet.syncManager.runSync();
                if (KQQMIDlet.instance.loggingIn) {
                    KQQMIDlet.display.setCurrent(KQQMIDlet.friendListCanvas);
                    KQQMIDlet.instance.resetState();
                    KQQMIDlet.instance.loggingIn = false;
                }
            }
        } catch (Exception ex) {
            Log.print("error in session-onResponse");
            Log.printError(ex);
        }
    }

    public void onError(String payload, String error) {
        Log.log(new StringBuffer().append("session:").append(error).toString());
        if (KQQMIDlet.instance.loggingIn) {
            KQQMIDlet.instance.onError(payload, error);
        }
    }

    // "a,b,c" -> {"a","b","c"}; "" -> {}
    private static String[] split(String text) {
        // The count is the number of commas plus one: "a,,b" gives three parts, the middle one
        // empty.
        int n = text.length() == 0 ? 0 : 1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == ',') {
                n++;
            }
        }
        String[] parts = new String[n];
        int start = 0;
        for (int i = 0; i < n; i++) {
            int end = text.indexOf(',', start);
            if (end < 0) {
                end = text.length();
            }
            parts[i] = text.substring(start, end);
            start = end + 1;
        }
        return parts;
    }
}
