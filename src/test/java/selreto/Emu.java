/*
 * Runs the selreto.mainmenu launcher in MicroEmulator's headless host inside the test JVM and acts
 * as its user through buttons, pastes and fired commands. start must come first: it starts
 * stubs.Servers on a free port, points the JVM's HTTP proxy at it and waits for the launcher page.
 * Every later call reaches the running MIDlet through MIDletBridge, with commands and form edits
 * run on the LCDUI event thread via callSerially. dump renders the current screen as one string,
 * which waitFor polls and the tests match by substring.
 */
package selreto;

import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.Assert;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.device.ui.CommandUI;

/**
 * Test harness: runs the suite (selreto.mainmenu) in MicroEmulator's Headless host inside the test
 * JVM, with the stand-in servers on a free port behind the proxy setting, and drives it as a user.
 */
public class Emu {
    /**
     * The port the servers listen on; test classes build their direct HTTP URLs from it.
     */
    public static int port;

    /** Starts the stand-ins and the suite once per JVM and waits for the launcher page; device: e.g. "-d", descriptor. */
    public static synchronized void start(final String... device) throws Exception {
        // A running MIDlet means start already ran in this JVM, so the device arguments of a later
        // call are ignored.
        if (current() != null) return;
        port = stubs.Servers.start(0);
        // The standard http.proxyHost and http.proxyPort properties route the JVM's
        // HttpURLConnection traffic through the local port.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        // The emulator runs on its own thread, so start can go on to wait for the launcher page.
        new Thread(new Runnable() {
            public void run() {
                // Device arguments come first, then the fixed options, with the MIDlet class last.
                java.util.List<String> args = new java.util.ArrayList<String>(java.util.Arrays.asList(device));
                args.addAll(java.util.Arrays.asList("--logCallLocation", "false", "--rms", "memory",
                        "--appclassloader", "system", "selreto.mainmenu"));
                org.microemu.app.Headless.main(args.toArray(new String[0]));
            }
        }).start();
        waitFor("selectpage");
    }

    /** From the launcher page, selects client index (0 newim, 1 TomQQ, 2 KQQ) and starts it with FIRE. */
    public static void startClient(int index) throws Exception {
        waitFor("selreto.selectpage");
        // Presses DOWN until the launcher's selected index equals index, then SELECT starts that
        // client.
        selectpage page = (selectpage) current();
        while (page.userselectindex != index) press("DOWN");
        press("SELECT");
    }

    static DisplayAccess da() {
        // Null while no MIDlet is running, which makes current return null as well.
        return MIDletBridge.getMIDletAccess() == null ? null : MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public static Displayable current() {
        return da() == null ? null : da().getCurrent();
    }

    /** A phone button: SOFT1 SOFT2 UP DOWN LEFT RIGHT SELECT 0-9 ASTERISK POUND. */
    public static void press(String name) throws Exception {
        // Finds the button by name, ignoring case, among the device's buttons. The 60 ms hold and
        // 150 ms pause give the emulator time to handle the press and release.
        J2SEInputMethod im = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        Vector v = DeviceFactory.getDevice().getButtons();
        for (int i = 0; i < v.size(); i++) {
            J2SEButton b = (J2SEButton) v.get(i);
            if (name.equalsIgnoreCase(b.getName())) {
                im.buttonPressed(b, '\0');
                Thread.sleep(60);
                im.buttonReleased(b, '\0');
                Thread.sleep(150);
                return;
            }
        }
        Assert.fail("no button " + name);
    }

    /** Inserts text into the focused TextField or TextBox, as a paste would. */
    public static void type(String text) throws Exception {
        ((J2SEInputMethod) DeviceFactory.getDevice().getInputMethod()).clipboardPaste(text);
        // Pastes through the input method, then waits 100 ms for the focused item to take the
        // text.
        Thread.sleep(100);
    }

    /** Fires the command with this label on the current screen, on the event thread. */
    public static void cmd(String label) throws Exception {
        // The screen is captured before the lookup, so the command goes out with the displayable
        // it was found on even if the screen changes before the event thread runs it.
        final Displayable d = current();
        Vector v = da().getCurrentUI().getCommandsUI();
        for (int i = 0; i < v.size(); i++) {
            final Command c = ((CommandUI) v.get(i)).getCommand();
            if (label.equals(c.getLabel())) {
                onEventThread(new Runnable() {
                    public void run() {
                        da().commandAction(c, d);
                    }
                });
                return;
            }
        }
        Assert.fail("no command " + label + " on " + dump());
    }

    /**
     * Queues r with callSerially and blocks until it has run or 5 s pass; the finally block marks
     * it done even if r throws. Checking done[0] under the lock before waiting catches a run that
     * finished before this thread reached wait. The closing 150 ms sleep gives screen changes time
     * to appear.
     */
    public static void onEventThread(final Runnable r) throws Exception {
        final boolean[] done = {false};
        da().getDisplay().callSerially(new Runnable() {
            public void run() {
                try {
                    r.run();
                } finally {
                    synchronized (done) {
                        done[0] = true;
                        done.notifyAll();
                    }
                }
            }
        });
        synchronized (done) {
            if (!done[0]) done.wait(5000);
        }
        Thread.sleep(150);
    }

    /** The current screen as text: class, title, commands, and its items, text or elements. */
    public static String dump() {
        Displayable d = current();
        if (d == null) return "null";
        // Example: a Form titled T with commands A and B and a TextField labelled L holding x
        // gives "<class> title=T commands=[A,B,] [L x]". Every command label is followed by a
        // comma, and a null item label prints as null.
        StringBuffer sb = new StringBuffer(d.getClass().getName() + " title=" + d.getTitle() + " commands=[");
        Vector v = da().getCurrentUI().getCommandsUI();
        for (int i = 0; i < v.size(); i++) sb.append(((CommandUI) v.get(i)).getCommand().getLabel()).append(',');
        sb.append(']');
        if (d instanceof Form) {
            for (int i = 0; i < ((Form) d).size(); i++) {
                Item it = ((Form) d).get(i);
                sb.append(" [").append(it.getLabel()).append(' ');
                // Items other than TextField and StringItem show only their label.
                if (it instanceof TextField) sb.append(((TextField) it).getString());
                if (it instanceof StringItem) sb.append(((StringItem) it).getText());
                sb.append(']');
            }
        } else if (d instanceof TextBox) {
            sb.append(" text=").append(((TextBox) d).getString());
        } else if (d instanceof List) {
            for (int i = 0; i < ((List) d).size(); i++) sb.append(" [").append(((List) d).getString(i)).append(']');
        } else if (d instanceof Alert) {
            sb.append(" alert=").append(((Alert) d).getString());
        }
        return sb.toString();
    }

    /** Waits up to 15 s until dump() contains text; fails otherwise. */
    public static String waitFor(String text) throws Exception {
        // Polls every 100 ms for up to 15 s and asserts on the last dump taken, which is also the
        // one returned.
        long end = System.currentTimeMillis() + 15000;
        String d = dump();
        while (d.indexOf(text) < 0 && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            d = dump();
        }
        Assert.assertTrue("waiting for " + text + ", screen: " + d, d.indexOf(text) >= 0);
        return d;
    }

    /** The emulator's screen, for reading pixels of a Canvas. */
    public static BufferedImage shot() {
        java.awt.Image awt = ((J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage()).getImage();
        // Copies the display image into a TYPE_INT_RGB image, so getRGB reads plain RGB values.
        BufferedImage bi = new BufferedImage(awt.getWidth(null), awt.getHeight(null), BufferedImage.TYPE_INT_RGB);
        bi.getGraphics().drawImage(awt, 0, 0, null);
        return bi;
    }
}
