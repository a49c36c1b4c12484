/*
 * Runs the login side of a MIDlet that sits behind a host SelreToMIDlet. startApp shows a
 * ChatScreen and starts the session. showLoginForm builds the number and password form, doLogin
 * checks the input and sends a login through the shared HttpPoster, and the reply comes back
 * through onResponse or onError. Each onTimer call moves the progress gauge on and times out the
 * attempt, in whatever state setState last chose. The collaborators sit in public static fields
 * created in the constructor, so other classes reach them through the class, and the help pages
 * link into a ring of commands.
 */
package QQ.cpMIDlet;

import QQ.Cache;
import QQ.ChatScreen;
import QQ.Configuration;
import QQ.Contacts;
import QQ.DataService;
import QQ.FriendListCanvas;
import QQ.HttpPoster;
import QQ.Log;
import QQ.LocaleStrings;
import QQ.LoginHelper;
import QQ.MessageCallback;
import QQ.Router;
import QQ.Session;
import QQ.StatsManager;
import QQ.Storage;
import QQ.SyncManager;
import QQ.UserManager;

import SelreTo.SelreToMIDlet;
import SelreTo.cpMIDlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

/**
 * The static midlet field hides the inherited one, so this.midlet always means the static field,
 * and it must be set before startApp asks it for the Display.
 */
public class KQQMIDlet extends cpMIDlet implements CommandListener, MessageCallback, ItemStateListener {
    public static KQQMIDlet instance = null;
    public static Display display = null;
    public static Runtime runtime = null;
    public static String serverUrl = "http://chat.example:21001";
    public static SelreToMIDlet midlet;
        
    public static LoginHelper loginHelper;
    public static HttpPoster connection;
    public static DataService dataService;
    public static FriendListCanvas friendListCanvas;
    public static SyncManager syncManager;
    public static StatsManager statsManager;
    public static UserManager userManager;
    public static Configuration configuration;
    public static Router router;
    public static Cache cache;
    public static Session session;
    public static Contacts contacts;
    public static LocaleStrings labels;
    public static Storage storage;
    public static ChatScreen chatScreen;
    
    /**
     * Replaced by every showForm call. doLogin appends the gauge to it, and onError compares
     * against it to tell whether the progress screen is up.
     */
    private Form mainForm = null;
    /**
     * Rebuilt by each showLoginForm and stays null until the first call; the back command and
     * every login alert return to it.
     */
    private Form loginForm = null;
        
    /**
     * Several commands share a label but are separate objects, because commandAction tells them
     * apart by identity; the same "next page" label therefore opens different pages.
     */
    protected Command loginCommand = null;
    protected Command backCommand = null;
    protected Command exitCommand = null;
    protected Command reLoginCommand = null;
    protected Command infoNextCommand = null;
    protected Command keyGuideNextCommand = null;
    protected Command keyGuidePrevCommand = null;
    protected Command feePrevCommand = null;
    protected Command versionPrevCommand = null;
    protected Command feeNextCommand = null;
    protected Command startCommand = null;
    protected Command helpCommand = null;
    
    /**
     * Created anew by each doLogin with range 0 to 20; onTimer writes to it in state 2, so doLogin
     * builds it before calling setState(2).
     */
    private Gauge progressGauge = null;
    
    /**
     * 0 while the server has not answered and 1 after a successful login reply; onTimer uses it to
     * let the gauge go past 10.
     */
    public int loginStatus = 0;
    public String qqNumber = null;
    public String password = null;
    
    private TextField qqField = null;
    private TextField passwordField = null;
    
    /**
     * True while the password field shows the mask for a stored password; any edit of the field
     * clears it through itemStateChanged.
     */
    private boolean passwordMasked = false;
    private String savedPassword = null;
    private String lastQqNumber = null;
    
    private boolean firstStart = true;
    private boolean paused = false;
    private boolean pendingResume = false;
    /**
     * The screen that startApp restores after a pause; pauseApp only captures it when no login is
     * running.
     */
    private Displayable savedScreen = null;
    public boolean loggingIn = false;

    /**
     * 0 is idle, 1 shows the login form on the third tick, and 2 is login progress; both counters
     * count ticks within the current state.
     */
    private int state = 0;
    private int stepCounter = 0;
    private int timeoutCounter = 0;
    
    /**
     * While the alert is on screen, currentScreen reports alertReturn in its place.
     */
    private Alert alert = null;
    private Displayable alertReturn = null;
        
    /**
     * labels is created first because every Command below takes its text from it. BACK-type
     * commands go to the device's back key, and a lower priority number ranks higher.
     */
    public KQQMIDlet() {
        instance = this;
        labels = new LocaleStrings();
        connection = new HttpPoster();
        storage = new Storage();
        loginHelper = new LoginHelper();
        dataService = new DataService();
        friendListCanvas = new FriendListCanvas();
        session = new Session();
        syncManager = new SyncManager();
        statsManager = new StatsManager();
        userManager = new UserManager();
        configuration = new Configuration();
        router = new Router();
        cache = new Cache();
        contacts = new Contacts();
        loginCommand = new Command(labels.loginLabel, Command.SCREEN, 1);
        backCommand = new Command(labels.back, Command.BACK, 2);
        exitCommand = new Command(labels.exit, Command.BACK, 2);
        reLoginCommand = new Command(labels.reLogin, Command.SCREEN, 1);
        infoNextCommand = new Command(labels.nextPage, Command.SCREEN, 1);
        keyGuideNextCommand = new Command(labels.nextPage, Command.SCREEN, 1);
        keyGuidePrevCommand = new Command(labels.prevPage, Command.BACK, 2);
        feePrevCommand = new Command(labels.prevPage, Command.BACK, 2);
        feeNextCommand = new Command(labels.nextPage, Command.SCREEN, 1);
        versionPrevCommand = new Command(labels.prevPage, Command.SCREEN, 2);
        startCommand = new Command(labels.start, Command.SCREEN, 1);
        helpCommand = new Command(labels.help, Command.SCREEN, 2);
    }
    
    /**
     * On the first call the Display is fetched from the host MIDlet. After pauseApp the saved
     * screen comes back. Otherwise a new ChatScreen is put on screen before its init and
     * session.start run.
     */
    public void startApp() {
        if (this.firstStart) 
        {
            this.display = Display.getDisplay(this.midlet);
            this.firstStart = false;
        }
        if (this.paused) {
            this.paused = false;
            this.display.setCurrent(this.savedScreen);
         } else {
             this.chatScreen = new ChatScreen();
            this.display.setCurrent(chatScreen);
            this.chatScreen.init();
            session.start();
        }
    }
        
    /**
     * The screen is read through currentScreen, so a visible alert is saved as the screen it
     * returns to.
     */
    public void pauseApp() {
        this.midlet.GETnotifyPaused();
        this.paused = true;
        if (this.loggingIn) {
            this.pendingResume = true;
        } else {
            this.pendingResume = false;
            this.savedScreen = this.currentScreen();
        }
    }
        
    /**
     * The unconditional flag is not read; the data service is closed before storage is flushed.
     */
    public void destroyApp(boolean unconditional) 
    {
        this.dataService.close();
        this.storage.flush();
    }
        
    /**
     * Logout runs before the connection is shut down, and the host is told of the exit only after
     * destroyApp has run.
     */
    public void exitApp() 
    {
        this.session.logoutSession();
        this.connection.shutdown();
        this.destroyApp(false);
        this.midlet.GETnotifyDestroyed();
    }
    
    /**
     * The number and password from this run win over the account saved by Log. lastQqNumber is
     * only refreshed when Log is read, and onResponse compares against it to spot a change of
     * account.
     */
    public void showLoginForm() 
    {
        String qq = null;
        String pwd = null;
        String fieldPassword = null;
        this.passwordMasked = false;
        this.chatScreen = null;
        this.loggingIn = false;
        this.connection.stopPolling();
        if (this.qqNumber != null && this.password != null) 
        {
            qq = this.qqNumber;
            pwd = this.password;
        } 
        else 
        {
            Log.loadAccount();
            this.lastQqNumber = Log.getSavedQqNumber();
            qq = this.lastQqNumber;
            pwd = Log.getSavedPassword();
        }
        if (qq != null && pwd != null) 
        {
            // A saved number of "0" counts as no account, so both fields start blank and no mask
            // is used.
            if (qq.equals("0")) 
            {
                qq = new String("");
                fieldPassword = new String("");
                this.passwordMasked = false;
            } 
            else 
            {
                // The stored password is kept aside; the field only shows a mask
                this.savedPassword = pwd;
                fieldPassword = new String("******");
                this.passwordMasked = true;
            }
        } 
        else 
        {
            qq = new String("");
            fieldPassword = new String("");
        }
        // The number field holds at most 10 digits and the password field at most 16 characters.
        this.qqField = new TextField(this.labels.qqNumber, qq, 10, TextField.NUMERIC);
        this.passwordField = new TextField(this.labels.qqPassword, fieldPassword, 16, TextField.ANY);
        this.loginForm = new Form(this.labels.loginTitle);
        this.loginForm.append(this.qqField);
        this.loginForm.append(this.passwordField);
        this.loginForm.addCommand(this.loginCommand);
        this.loginForm.addCommand(this.helpCommand);
        this.loginForm.addCommand(this.exitCommand);
        this.loginForm.setCommandListener(this);
        // Listening to item changes lets an edit of the password field drop the mask flag.
        this.loginForm.setItemStateListener(this);
        this.display.setCurrent(this.loginForm);
    }
    
    /**
     * Both counters restart at zero, so each new state counts from its first tick. resetState only
     * zeroes state, and the next setState clears the stale counters.
     */
    public void setState(int state) 
    {
        this.timeoutCounter = 0;
        this.stepCounter = 0;
        this.state = state;
    }
        
    public void resetState() 
    {
        this.state = 0;
    }
        
    /**
     * In state 1, after setState(1) the third call shows the login form. Other states do nothing.
     */
    public void onTimer() 
    {
        switch (this.state) 
        {
        case 1:
            this.stepCounter ++;
            if (this.stepCounter == 3) 
            {
                this.resetState();
                this.showLoginForm();
            }
            return;
        case 2:
            // Login progress: the gauge stalls at 10 until the server answers,
            // and the attempt is abandoned after 240 ticks without an answer
            this.stepCounter ++;
            // Example: with no reply, stepCounter climbs 1 to 10 and then holds at 10 while
            // timeoutCounter counts every tick, so on the 241st tick the exit dialog opens without
            // a re-login choice. Once loginStatus is 1, the timeout stops counting and the gauge
            // runs on from 10, capped at 19, below its maximum of 20.
            if (this.loginStatus < 1) 
            {
                if (this.stepCounter > 10) 
                {
                    this.stepCounter = 10;
                }
                this.timeoutCounter ++;
                if (this.timeoutCounter > 240) 
                {
                    this.timeoutCounter = 0;
                    this.resetState();
                    this.showExitDialog(false);
                }
            } 
            else if (this.stepCounter >= 19) 
            {
                this.stepCounter = 19;
            }
            this.progressGauge.setValue(this.stepCounter);
        default:
            return;
        }
    }
    
    /**
     * Polling, the session and sync are stopped and data state is saved before the dialog shows.
     * Both variants share title and text; only the commands differ.
     */
    public void showExitDialog(boolean offerReLogin) {
        this.connection.stopPolling();
        this.session.suspend();
        this.syncManager.stop();
        this.dataService.saveState();
        if (offerReLogin) {
            this.showForm(this.labels.connectionLost, this.labels.networkPoorMessage, this, this.reLoginCommand, this.exitCommand);
        } else {
            this.showForm(this.labels.connectionLost, this.labels.networkPoorMessage, this, this.exitCommand, null);
        }
    }

    /**
     * Each call builds a new Form and stores it in mainForm. A null command is skipped, so a page
     * may carry one command or none.
     */
    public void showForm(String title, String text, CommandListener listener, Command firstCommand, Command secondCommand) {
        this.mainForm = new Form(title);
        this.mainForm.append(text);
        if (firstCommand != null) {
            this.mainForm.addCommand(firstCommand);
        }
        if (secondCommand != null) {
            this.mainForm.addCommand(secondCommand);
        }
        this.mainForm.setCommandListener(listener);
        this.display.setCurrent(this.mainForm);
    }

    /**
     * Runs only when logging is enabled. playSound returns whether a sound was played, and any
     * exception is logged instead of thrown.
     */
    public void playAlertSound() 
    {
        if (!Log.isLogEnabled()) 
        {
            return;
        }
        try 
        {
            boolean played = AlertType.CONFIRMATION.playSound(this.display);
            if (played) 
            {
                Log.log("alert sound");
            }
        } 
        catch (Exception ex) {
            Log.log("error in kqqmidlet-playAlert");
            Log.logException(ex);
        }
    }
    
    /**
     * Reporting the alert's return screen keeps callers from saving the alert itself. showAlert
     * relies on this, since Display rejects an Alert as the screen to follow another Alert.
     */
    public Displayable currentScreen() {
        Displayable current = this.display.getCurrent();
        if (current == this.alert) {
            return this.alertReturn;
        }
        return current;
    }
    
    /**
     * Each call replaces the previous alert. After 2000 ms the display moves to alertReturn, which
     * is the given screen or, when none is given, the screen shown now. Failures are only logged.
     */
    public void showAlert(String title, String message, Displayable returnScreen) 
    {
        try 
        {
            this.alert = new Alert(title, message, null, null);
            this.alert.setType(AlertType.ERROR);
            if (returnScreen != null) 
            {
                this.alertReturn = returnScreen;
            } 
            else 
            {
                this.alertReturn = this.currentScreen();
            }
            this.alert.setTimeout(2000);
            this.display.setCurrent(this.alert, this.alertReturn);
        } 
        catch (Exception ex) 
        {
            Log.log("error in kqqmidlet-showAlert");
            Log.logException(ex);
        }
    }

    /**
     * The help pages form a ring: help or fee-previous opens this page, its next opens fee, fee
     * next opens the key guide, key guide previous goes back to fee and next goes to version, and
     * version previous returns to the key guide. Back here goes to the login form.
     */
    public void showInfoPage() 
    {
        this.showForm(this.labels.qqInfo, this.labels.welcomeMessage, this, this.infoNextCommand, this.backCommand);
    }
    
    private void showFeePage() {
        this.showForm(this.labels.feeTitle, this.labels.feeDescription, this, this.feeNextCommand, this.feePrevCommand);
    }
    
    private void showKeyGuidePage() 
    {
        this.showForm(this.labels.operationGuide, this.labels.keyHelpText, this, this.keyGuideNextCommand, this.keyGuidePrevCommand);
    }
    
    private void showVersionPage() 
    {
        this.showForm(this.labels.versionInfo, this.labels.versionText, this, this.versionPrevCommand, null);
    }
    
    /**
     * Polling starts first, so every rejection path stops it again before showing the
     * invalid-number alert on the login form.
     */
    private void doLogin() {
        long value = 0L;
        this.connection.startPolling();
        this.qqNumber = this.qqField.getString();
        this.password = this.passwordField.getString();
        try {
            boolean validQQ = false;
            // Example: "1234" fails the length test, "10000" parses but is below 10001, and
            // "10001" passes. Text that does not parse throws and reaches the catch, which gives
            // the same alert.
            if (this.qqNumber.length() >= 5) {
                value = Long.parseLong(this.qqNumber);
                if (value >= 10001L) {
                    validQQ = true;
                }
            }
            if (!validQQ) {
                this.connection.stopPolling();
                this.showAlert(this.labels.loginFailed, this.labels.invalidQqNumber, this.loginForm);
                return;
            }
        } catch (Exception ex) {
            Log.log("error in kqqmidlet-login:wrong numberformat");
            Log.logException(ex);
            this.connection.stopPolling();
            this.showAlert(this.labels.loginFailed, this.labels.invalidQqNumber, this.loginForm);
            return;
        }
        // The saved password is sent only while the mask flag is set and the field still holds the
        // mask. Once the field is edited the flag is off, so even typed "******" is sent as it
        // stands.
        if (this.passwordMasked && this.password.equals("******")) {
            this.password = this.savedPassword;
        }
        // loggingIn is set before the request goes out, because onResponse and onError drop
        // replies while it is false.
        this.loggingIn = true;
        // The progress screen carries only the back command, which cancels the attempt.
        this.showForm(this.labels.mobileQq, this.labels.loggingInMessage, this, null, this.backCommand);
        this.progressGauge = new Gauge(new String(), false, 20, 0);
        this.mainForm.append(this.progressGauge);
        this.setState(2);
        this.progressGauge.setValue(0);
        // loginStatus is reset before login is called, so onTimer holds the gauge at 10 until this
        // attempt succeeds.
        this.loginStatus = 0;
        this.connection.login(this.qqNumber, this.password, this);
    }
    
    /**
     * Commands are matched by identity against the fields. Exceptions are printed and not passed
     * back to the caller.
     */
    public void commandAction(Command cmd, Displayable d)
    {
        try
        {
            if (cmd == this.loginCommand) {
                this.doLogin();
                return;
            }
            // Back serves both the progress screen and the info page. Clearing loggingIn makes
            // late replies be dropped, and state 0 stops the gauge and timeout.
            if (cmd == this.backCommand) {
                this.loggingIn = false;
                this.resetState();
                this.connection.stopPolling();
                this.display.setCurrent(this.loginForm);
                return;
            }
            if (cmd == this.reLoginCommand) {
                this.showLoginForm();
                return;
            }
            if (cmd == this.exitCommand) {
                this.exitApp();
                return;
            }
            if (cmd == this.startCommand) {
                this.showLoginForm();
            }
            if (cmd == this.helpCommand || cmd == this.feePrevCommand) {
                this.showInfoPage();
                return;
            }
            if (cmd == this.versionPrevCommand || cmd == this.feeNextCommand) {
                this.showKeyGuidePage();
                return;
            }
            if (cmd == this.infoNextCommand || cmd == this.keyGuidePrevCommand) {
                this.showFeePage();
                return;
            }
            if (cmd == this.keyGuideNextCommand) {
                this.showVersionPage();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Replies are dropped unless a login is running. Success needs CMD equal to LOGIN in any case,
     * with RES and RS both "0"; the RA field carries the server's text for the failure alert.
     */
    public void onResponse(String payload, String response) 
    {
        if (this.loggingIn) 
        {
            String command = Log.parseField("CMD", response);
            String result = Log.parseField("RES", response);
            String subResult = Log.parseField("RS", response);
            String message = Log.parseField("RA", response);
            if (command.toUpperCase().equals("LOGIN") && result.equals("0") && subResult.equals("0")) 
            {
                // With a session already logged in, only status, session start and friend fetch
                // run; loginStatus stays 0 and the account is not saved.
                if (this.session.loggedIn) 
                {
                    this.connection.queryStatus(this.session);
                    this.session.startSession();
                    this.session.fetchFriends();
                    return;
                } 
                this.loginStatus = 1;
                this.connection.getFriendList(this.session);
                // When the same account logs in again, a pending sync runs only if the saved flag
                // is "0", and then contacts are refreshed. A new account is saved with its
                // contacts first. The credentials are saved either way.
                if (this.qqNumber.equals(this.lastQqNumber)) 
                {
                    if (Log.getSavedFlag().equals("0") && this.syncManager.isSyncPending()) 
                    {
                        this.syncManager.runSync();
                    }
                    this.contacts.refreshContacts();
                } 
                else 
                {
                    Log.saveAccountWithContacts(this.qqNumber, "1", this.contacts, "1");
                }
                Log.saveAccount(this.qqNumber, this.password);
            } 
            else if (result.equals("5")) 
            {
                this.showAlert(this.labels.loginFailed, this.labels.invalidQqNumber, this.loginForm);
                this.resetState();
                this.connection.stopPolling();
            } 
            else if (result.equals("0")) 
            {
                this.showAlert(this.labels.loginFailed, message, this.loginForm);
                this.resetState();
                this.connection.stopPolling();
            } 
            else 
            {
                Log.log(new StringBuffer().append("kqqmidlet,wrong response:").append(response).toString());
                this.showAlert(this.labels.loginFailed, this.labels.loginRetryMessage, this.loginForm);
                this.resetState();
                this.connection.stopPolling();
            }
        }
    }
            
    /**
     * The && binds tighter than the ||. Errors are dropped when no login runs, or when the message
     * is null and the progress form is not on screen. A non-null message during a login always
     * raises the network alert, which returns to the login form.
     */
    public void onError(String payload, String errorMessage) 
    {
        if (!this.loggingIn || errorMessage == null && this.currentScreen() != this.mainForm) { return; }
        Log.log(new StringBuffer().append("kqqmidlet:").append(errorMessage).toString());
        this.showAlert(this.labels.loginFailed, this.labels.networkErrorMessage, this.loginForm);
        this.resetState();
        this.connection.stopPolling();
    }
        
    /**
     * Any change to the password field drops the mask, so the field's text is sent as it stands.
     */
    public void itemStateChanged(Item item) 
    {
        if (item == this.passwordField) 
        {
            this.passwordMasked = false;
        }
    }
}
