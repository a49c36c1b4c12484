/*
 * Once runSync has set polling, every tenth tick sends GetMsgEx; each reply carries one message
 * and the count still waiting. Chat messages go into messages as uin,text pairs and the others
 * into systemMessages as type,uin,code triples; the menus and openMessages read both. openMessages
 * removes what it shows, except a friend request, which stays until commandAction answers it. stop
 * clears both queues for a new login.
 */
package QQ;

import QQ.cpMIDlet.KQQMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Polls GetMsgEx on the session tick and keeps what is unread: chat messages (uin/text pairs, in
 * order of arrival) and system messages (type/uin/code triples: 1 friend request, 2 accepted,
 * 3 rejected).
 */
public class SyncManager implements MessageCallback, CommandListener {
    /**
     * At the default 500 ms period, this means a poll every 5 seconds.
     */
    private final int pollTicks = 10;
    private int ticks = 0;
    /**
     * Set by runSync after the friend list arrives and cleared by stop; ticks only count while it
     * is set.
     */
    private boolean polling = false;
    private Vector messages = new Vector();
    private Vector systemMessages = new Vector();

    private long openUin = 0;
    private Command replyCommand = new Command(KQQMIDlet.labels.reply, Command.SCREEN, 1);
    private Command agreeCommand = new Command(KQQMIDlet.labels.agree, Command.SCREEN, 1);
    private Command rejectCommand = new Command(KQQMIDlet.labels.reject, Command.SCREEN, 2);
    private Command backCommand = new Command(KQQMIDlet.labels.back, Command.BACK, 2);

    // called on every session tick
    public void onTick() {
        if (this.polling && ++this.ticks >= this.pollTicks) {
            this.ticks = 0;
            KQQMIDlet.connection.getMessages(this);
        }
    }

    public boolean isSyncPending() {
        // True while not polling, that is, before the first List reply of a login.
        return !this.polling;
    }

    public void runSync() {
        this.polling = true;
    }

    public void stop() {
        this.polling = false;
        this.messages.removeAllElements();
        this.systemMessages.removeAllElements();
    }

    public int getPendingSystemCount() {
        return this.systemMessages.size() / 3;
    }

    public long getPendingUin() {
        if (this.messages.size() == 0) {
            return 0;
        }
        return Long.parseLong((String) this.messages.elementAt(0));
    }

    public int indexOfPending(long uin) {
        for (int i = 0; i < this.messages.size(); i += 2) {
            if (this.messages.elementAt(i).equals("" + uin)) {
                // Returns the pair number, not the Vector index: the second pair gives 1.
                return i / 2;
            }
        }
        return -1;
    }

    public void onResponse(String payload, String response) {
        try {
            String count = Log.parseField("CN", response);
            // A failed reply or an empty queue adds nothing and plays no sound.
            if (!Log.parseField("RES", response).equals("0") || count.equals("0")) {
                return;
            }
            // more are queued: poll again on the next tick
            if (!count.equals("1")) {
                // With ticks at 10, the next onTick makes it 11 and polls at once instead of
                // waiting 5 seconds.
                this.ticks = this.pollTicks;
            }
            String type = Log.parseField("MT", response);
            if (type.equals("0")) {
                this.messages.addElement(Log.parseField("UN", response));
                // The text is everything after the first "&MG=", so any '&' inside it is kept.
                this.messages.addElement(response.substring(response.indexOf("&MG=") + 4));
                // a sender in neither list: the List reply brings it as a stranger
                if (KQQMIDlet.dataService.indexOf(Log.parseField("UN", response)) < 0) {
                    KQQMIDlet.connection.getFriendList(KQQMIDlet.session);
                }
            } else {
                this.systemMessages.addElement(type);
                this.systemMessages.addElement(Log.parseField("UN", response));
                this.systemMessages.addElement(Log.parseField("CD", response));
                // accepted: the list has gained the friend
                if (type.equals("2")) {
                    KQQMIDlet.connection.getFriendList(KQQMIDlet.session);
                }
            }
            // Sounds once for each message stored, chat or system.
            KQQMIDlet.instance.playAlertSound();
        } catch (Exception e) {
            Log.print("error in syncmanager-onResponse");
            Log.printError(e);
        }
    }

    public void onError(String payload, String error) {
        Log.print("syncmanager:" + error);
    }

    /**
     * chat true: shows and marks read the messages of uin, with a reply; false: shows the first
     * system message, a friend request with agree/reject (it stays pending until answered).
     */
    public void openMessages(boolean chat, long uin) {
        Form form = null;
        if (chat) {
            this.openUin = uin;
            form = new Form("" + uin);
            int id = KQQMIDlet.dataService.indexOfUin(uin);
            if (id >= 0 && KQQMIDlet.dataService.getName(id).length() > 0) {
                form.setTitle(KQQMIDlet.dataService.getName(id));
            }
            // i only moves on when a pair is kept. Removing the text first and then the uin leaves
            // i on the next pair.
            for (int i = 0; i < this.messages.size(); ) {
                if (this.messages.elementAt(i).equals("" + uin)) {
                    form.append(this.messages.elementAt(i + 1) + "\n");
                    this.messages.removeElementAt(i + 1);
                    this.messages.removeElementAt(i);
                } else {
                    i += 2;
                }
            }
            form.addCommand(this.replyCommand);
        } else {
            if (this.systemMessages.size() == 0) {
                return;
            }
            // Types 1 to 3 pick the request, accepted and rejected texts through texts[type - 1].
            int type = Integer.parseInt((String) this.systemMessages.elementAt(0));
            this.openUin = Long.parseLong((String) this.systemMessages.elementAt(1));
            String[] texts = new String[]{KQQMIDlet.labels.authRequestMessage,
                    KQQMIDlet.labels.authAcceptedMessage, KQQMIDlet.labels.authRejectedMessage};
            form = new Form(KQQMIDlet.labels.systemMessage);
            form.append(this.openUin + " " + texts[type - 1]);
            if (type == 1) {
                form.addCommand(this.agreeCommand);
                form.addCommand(this.rejectCommand);
            } else {
                // Only a request is kept; the other types are dropped as soon as they are shown.
                this.dropSystemMessage();
            }
        }
        form.addCommand(this.backCommand);
        form.setCommandListener(this);
        KQQMIDlet.display.setCurrent(form);
    }

    private void dropSystemMessage() {
        // Removed highest index first, so the lower indices still point into the triple when their
        // turn comes.
        this.systemMessages.removeElementAt(2);
        this.systemMessages.removeElementAt(1);
        this.systemMessages.removeElementAt(0);
    }

    public void commandAction(Command cmd, Displayable d) {
        if (cmd == this.replyCommand) {
            KQQMIDlet.statsManager.open(this.openUin, true);
            return;
        }
        if (cmd == this.agreeCommand || cmd == this.rejectCommand) {
            // Agree answers 0 and reject answers 1, with the code stored for the request; the
            // triple is dropped only after that code has been read.
            KQQMIDlet.connection.ackAddToList("" + this.openUin, (String) this.systemMessages.elementAt(2),
                    cmd == this.agreeCommand ? "0" : "1", KQQMIDlet.loginHelper);
            this.dropSystemMessage();
        }
        KQQMIDlet.display.setCurrent(KQQMIDlet.friendListCanvas);
    }
}
