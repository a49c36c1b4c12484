/*
 * Drives the friend-list menu. showMenu builds an implicit list, and commandAction tells its items
 * apart by their label text. Each item opens a screen here, hands off to the message editor or
 * reader, or sends a request through KQQMIDlet.connection with this as the callback. Replies come
 * back to onResponse, which tells them apart by the CMD of the request payload and builds the
 * details form, the search results or an alert. The uin chosen in showMenu is shared state:
 * delete, send and profile all act on it until the menu is opened again.
 */
package QQ;

import QQ.cpMIDlet.KQQMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

/**
 * The friend list's menu and the screens behind it (details, search, delete, status); handles
 * their replies and those of CLTMSG, Ack_AddToList and Logout.
 */
public class LoginHelper implements MessageCallback, CommandListener {
    private long uin = 0; // the friend the menu was opened on
    private List menuList = null;
    private List statusList = null;
    private List resultList = null;
    private Form searchForm = null;
    private Form detailsForm = null;
    /**
     * The screen that was current when details were requested; Back from the details form returns
     * to it.
     */
    private Displayable detailsReturn = null;
    private ChoiceGroup ageChoice = null;
    private ChoiceGroup sexChoice = null;
    private ChoiceGroup provinceChoice = null;
    /**
     * Uins of the last Finger reply as strings, one per row of resultList and in the same order.
     */
    private Vector foundUins = new Vector();
    /**
     * Codes for the rows of statusList, in the order online, away, invisible.
     */
    private String[] statusCodes = new String[]{"10", "30", "40"};

    private Command backCommand = new Command(KQQMIDlet.labels.back, Command.BACK, 2);
    private Command searchCommand = new Command(KQQMIDlet.labels.confirm, Command.SCREEN, 1);
    private Command deleteCommand = new Command(KQQMIDlet.labels.delete, Command.SCREEN, 1);
    private Command addCommand = new Command(KQQMIDlet.labels.addFriend, Command.SCREEN, 1);
    private Command profileCommand = new Command(KQQMIDlet.labels.viewProfile, Command.SCREEN, 2);

    // uin 0: no friend selected
    public void showMenu(long uin) {
        this.uin = uin;
        this.menuList = new List(KQQMIDlet.labels.menu, List.IMPLICIT);
        // Friend-specific items appear only when a friend is selected, and the read item only if
        // SyncManager holds unread chat from that uin.
        if (uin != 0) {
            this.menuList.append(KQQMIDlet.labels.sendMessageItem, null);
            if (KQQMIDlet.syncManager.indexOfPending(uin) >= 0) {
                this.menuList.append(KQQMIDlet.labels.readMessage, null);
            }
            this.menuList.append(KQQMIDlet.labels.userProfileItem, null);
            this.menuList.append(KQQMIDlet.labels.deleteFriend, null);
        }
        this.menuList.append(KQQMIDlet.labels.searchFriend, null);
        this.menuList.append(KQQMIDlet.labels.changeStatus, null);
        this.show(this.menuList);
    }

    // the reply of GetInfo shows them
    public void showDetails(long uin) {
        if (uin == 0) {
            return;
        }
        // Recorded before the request is sent, so Back returns to the menu or result list the user
        // came from.
        this.detailsReturn = KQQMIDlet.instance.currentScreen();
        KQQMIDlet.connection.getInfo("" + uin, this);
    }

    private void show(Displayable d) {
        d.addCommand(this.backCommand);
        d.setCommandListener(this);
        KQQMIDlet.display.setCurrent(d);
    }

    private void showSearch() {
        this.searchForm = new Form(KQQMIDlet.labels.searchFriend);
        this.ageChoice = new ChoiceGroup(KQQMIDlet.labels.selectAgeRange, Choice.POPUP,
                new String[]{"<20", "20-29", "30-39", "40+"}, null);
        this.sexChoice = new ChoiceGroup(KQQMIDlet.labels.selectGender, Choice.POPUP,
                new String[]{KQQMIDlet.labels.maleTitle, KQQMIDlet.labels.femaleTitle}, null);
        this.provinceChoice = new ChoiceGroup(KQQMIDlet.labels.selectProvince, Choice.POPUP, KQQMIDlet.labels.provinces, null);
        this.searchForm.append(this.ageChoice);
        this.searchForm.append(this.sexChoice);
        this.searchForm.append(this.provinceChoice);
        this.searchForm.addCommand(this.searchCommand);
        this.show(this.searchForm);
    }

    public void commandAction(Command cmd, Displayable d) {
        try {
            if (cmd == this.backCommand) {
                // Back goes from the results to the search form, from the details to the recorded
                // screen, and from anything else to the friend list.
                KQQMIDlet.display.setCurrent(d == this.resultList ? this.searchForm : d == this.detailsForm ? this.detailsReturn : KQQMIDlet.friendListCanvas);
                return;
            }
            // Implicit lists send their select command here. The item is found by comparing label
            // text, and any label not matched above falls through to the status list.
            if (d == this.menuList) {
                String item = this.menuList.getString(this.menuList.getSelectedIndex());
                if (item.equals(KQQMIDlet.labels.sendMessageItem)) {
                    KQQMIDlet.statsManager.open(this.uin, false);
                } else if (item.equals(KQQMIDlet.labels.readMessage)) {
                    KQQMIDlet.syncManager.openMessages(true, this.uin);
                } else if (item.equals(KQQMIDlet.labels.userProfileItem)) {
                    this.showDetails(this.uin);
                } else if (item.equals(KQQMIDlet.labels.deleteFriend)) {
                    // The confirm form carries deleteCommand. Its press is handled further down,
                    // because that form is neither of the lists.
                    KQQMIDlet.instance.showForm(KQQMIDlet.labels.deleteFriend, KQQMIDlet.labels.confirmDelete + " " + this.uin + KQQMIDlet.labels.questionMark, this, this.deleteCommand, this.backCommand);
                } else if (item.equals(KQQMIDlet.labels.searchFriend)) {
                    this.showSearch();
                } else {
                    this.statusList = new List(KQQMIDlet.labels.changeStatus, List.IMPLICIT, new String[]{KQQMIDlet.labels.online,
                            KQQMIDlet.labels.away, KQQMIDlet.labels.invisible}, null);
                    this.show(this.statusList);
                }
                return;
            }
            if (d == this.statusList) {
                // Selecting row 1 (away) sends code 30. The friend list is shown at once, and the
                // reply updates the level later.
                KQQMIDlet.connection.changeStatus(this.statusCodes[this.statusList.getSelectedIndex()], this);
                KQQMIDlet.display.setCurrent(KQQMIDlet.friendListCanvas);
                return;
            }
            if (cmd == this.deleteCommand) {
                KQQMIDlet.connection.deleteFromList("" + this.uin, this);
                KQQMIDlet.display.setCurrent(KQQMIDlet.friendListCanvas);
                return;
            }
            if (cmd == this.searchCommand) {
                KQQMIDlet.connection.finger("" + this.ageChoice.getSelectedIndex(), "" + this.sexChoice.getSelectedIndex(),
                        "" + this.provinceChoice.getSelectedIndex(), this);
                return;
            }
            if (cmd == this.addCommand) {
                // foundUins runs parallel to the resultList rows. addCommand is only added when
                // the search found at least one row.
                KQQMIDlet.connection.addToList((String) this.foundUins.elementAt(this.resultList.getSelectedIndex()), this);
                return;
            }
            if (d == this.resultList) {
                this.showDetails(Long.parseLong((String) this.foundUins.elementAt(this.resultList.getSelectedIndex())));
            }
        } catch (Exception e) {
            Log.print("error in loginhelper-commandAction");
            Log.printError(e);
        }
    }

    public void onResponse(String payload, String response) {
        try {
            // CMD is read from the request payload, so each reply is handled by the command that
            // was sent.
            String cmd = Log.parseField("CMD", payload);
            boolean ok = Log.parseField("RES", response).equals("0");
            if (cmd.equals("CLTMSG")) {
                KQQMIDlet.instance.showAlert(KQQMIDlet.labels.sendMessage, ok ? KQQMIDlet.labels.sendSuccess : KQQMIDlet.labels.sendFailed, null);
            } else if (cmd.equals("GetInfo")) {
                this.detailsForm = new Form(KQQMIDlet.labels.userProfile);
                // SX 0 shows the male title and anything else the female one. PV indexes the
                // provinces labels; a non-numeric or out-of-range value ends in the catch below,
                // and no form is shown.
                this.detailsForm.append(KQQMIDlet.labels.nicknameLabel + Log.parseField("NK", response) + "\n"
                        + KQQMIDlet.labels.numberLabel + Log.parseField("UN", response) + "\n"
                        + KQQMIDlet.labels.ageLabel + Log.parseField("AG", response) + "\n"
                        + (Log.parseField("SX", response).equals("0") ? KQQMIDlet.labels.maleTitle : KQQMIDlet.labels.femaleTitle) + "\n"
                        + KQQMIDlet.labels.regionLabel + KQQMIDlet.labels.provinces[Integer.parseInt(Log.parseField("PV", response))]);
                this.show(this.detailsForm);
            } else if (cmd.equals("Finger")) {
                this.resultList = new List(KQQMIDlet.labels.searchResult, List.IMPLICIT);
                this.foundUins.removeAllElements();
                // Entries are numbered fields: CN=2 means UN0/NK0 and UN1/NK1, each listed as
                // "nick (uin)".
                int count = Integer.parseInt(Log.parseField("CN", response));
                for (int i = 0; i < count; i++) {
                    this.foundUins.addElement(Log.parseField("UN" + i, response));
                    this.resultList.append(Log.parseField("NK" + i, response) + " (" + this.foundUins.elementAt(i) + ")", null);
                }
                if (count > 0) {
                    this.resultList.addCommand(this.addCommand);
                    this.resultList.addCommand(this.profileCommand);
                }
                this.show(this.resultList);
            } else if (cmd.equals("AddToList")) {
                // A successful reply with RS 2 says the uin is already a friend; any other success
                // only confirms that the request went out.
                KQQMIDlet.instance.showAlert(KQQMIDlet.labels.addFriend, !ok ? KQQMIDlet.labels.addFailed
                        : Log.parseField("RS", response).equals("2") ? KQQMIDlet.labels.alreadyFriendMessage : KQQMIDlet.labels.commandSent, null);
            } else if (cmd.equals("Ack_AddToList")) {
                if (!ok) {
                    KQQMIDlet.instance.showAlert(KQQMIDlet.labels.systemMessage, KQQMIDlet.labels.addFailed, null);
                } else if (Log.parseField("RS", response).equals("0")) {
                    KQQMIDlet.connection.getFriendList(KQQMIDlet.session);
                    KQQMIDlet.instance.showAlert(KQQMIDlet.labels.systemMessage, KQQMIDlet.labels.addFriendSuccess, null);
                }
            } else if (cmd.equals("DelFromList")) {
                // The pending entry is popped before the result is checked, so it is gone on
                // failure too; the popped value names the friend in the alert.
                String deleted = KQQMIDlet.connection.popPendingId(Log.parseField("SEQ", response));
                if (ok) {
                    KQQMIDlet.connection.getFriendList(KQQMIDlet.session);
                    KQQMIDlet.instance.showAlert(KQQMIDlet.labels.deleteFriend, deleted + " " + KQQMIDlet.labels.deleteFriendSuccess, null);
                }
            } else if (cmd.equals("Change_Stat") && ok) {
                // ST sets the level, and the message repeats the row still selected in statusList.
                KQQMIDlet.friendListCanvas.setLevel(Integer.parseInt(Log.parseField("ST", response)));
                KQQMIDlet.friendListCanvas.showMessage(this.statusList.getString(this.statusList.getSelectedIndex()));
            }
        } catch (Exception e) {
            Log.print("error in loginhelper-onResponse");
            Log.printError(e);
        }
    }

    public void onError(String payload, String error) {
        String cmd = Log.parseField("CMD", payload);
        // the Logout request is sent on the way out: leave whatever the outcome
        if (cmd.equals("Logout")) {
            KQQMIDlet.instance.exitApp();
            return;
        }
        // A failed send gets its own text; every other failure asks the user to retry.
        KQQMIDlet.instance.showAlert(KQQMIDlet.labels.mobileQq, cmd.equals("CLTMSG") ? KQQMIDlet.labels.sendFailed : KQQMIDlet.labels.errorRetryMessage, null);
    }
}
