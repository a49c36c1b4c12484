/*
 * Drives the client in an emulator in a fixed order. JUnit runs the tests by name, and each test
 * starts from the screen the one before it left. The stub servers on Emu.port answer normally.
 * Tests that need a silent or vanishing server stop them, bind a bare ServerSocket on the same
 * port, and restart the stubs afterwards. Session.period is shortened to 5 only around waits for
 * timeouts.
 */
package QQ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import QQ.cpMIDlet.KQQMIDlet;
import selreto.Emu;

/**
 * Jobs Q1-Q5, Q14, Q15 of KQQMIDlet (launcher index 2), logging in as 10001 (小明, stubs/qqserver.txt).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class QQCoreTest {

    /**
     * Runs once for the class. The client itself is launched only by the first test.
     */
    @BeforeClass
    public static void start() throws Exception {
        Emu.start();
    }

    /**
     * Runs on the event thread. It assumes the current screen is a Form whose items 0 and 1 are
     * the number and password TextFields.
     */
    static void fill(final String qq, final String pw) throws Exception {
        Emu.onEventThread(new Runnable() {
            public void run() {
                ((TextField) ((Form) Emu.current()).get(0)).setString(qq);
                ((TextField) ((Form) Emu.current()).get(1)).setString(pw);
            }
        });
    }

    /**
     * Dismisses the alert with the given text and waits for the login form to return.
     */
    static void alertThenLoginForm(String text) throws Exception {
        Emu.waitFor("alert=" + text);
        Emu.cmd("OK");
        Emu.waitFor("title=登录");
    }

    /** Lets 800 ticks of the session pass in 4 s: past the login timeout (240) and the watchdog (600). */
    static void pastTheTimeouts() throws InterruptedException {
        Session.period = 5;
        try {
            Thread.sleep(4000);
        } finally {
            // Restored in finally, so an interrupted sleep cannot leave later tests at the fast
            // rate.
            Session.period = 500;
        }
    }

    /**
     * Looks up the name for the id under the friend-list cursor.
     */
    static String selected() {
        return KQQMIDlet.dataService.getName(KQQMIDlet.friendListCanvas.getSelectedId());
    }

    /**
     * Folds pixels x 40 to 135 of row 190 (22 + 176 - 8) into one int. Overflow is harmless
     * because only equality between two calls is compared.
     */
    static int footer() {
        int sum = 0;
        for (int x = 40; x < 136; x++) sum = sum * 31 + Emu.shot().getRGB(x, 22 + 176 - 8);
        return sum;
    }

    /**
     * Launcher index 2 starts the client, and a ChatScreen must appear before the empty login
     * form.
     */
    @Test
    public void q01SplashThenEmptyLoginForm() throws Exception {
        Emu.startClient(2);
        Emu.waitFor("QQ.ChatScreen");
        Emu.waitFor("title=登录 commands=[登录,帮助,退出,] [QQ号码 ] [QQ密码 ]");
    }

    @Test
    public void q02HelpPagesForwardAndBack() throws Exception {
        Emu.cmd("帮助");
        Emu.waitFor("title=QQ说明 commands=[下一页,返回,]");
        Emu.cmd("下一页");
        Emu.waitFor("title=资费说明 commands=[下一页,上一页,] [null 移动QQ是基于");
        Emu.cmd("下一页");
        Emu.waitFor("title=操作说明");
        Emu.cmd("下一页");
        Emu.waitFor("title=版本说明 commands=[上一页,]");
        Emu.cmd("上一页");
        Emu.cmd("上一页");
        Emu.cmd("上一页");
        Emu.waitFor("title=QQ说明");
        Emu.cmd("返回");
        Emu.waitFor("title=登录");
    }

    @Test
    public void q02bBackWhileTheLoginIsPendingDropsIt() throws Exception {
        stubs.Servers.stop();
        // takes the Login request and answers only by going away, after the back
        ServerSocket silent = new ServerSocket(Emu.port, 5, InetAddress.getByName("127.0.0.1"));
        fill("10001", "abc123");
        Emu.cmd("登录");
        Emu.waitFor("[null 正在登录中");
        // Goes back while the request is still pending. The timeouts then run out with the socket
        // still open, and the login form must remain.
        Emu.cmd("返回");
        pastTheTimeouts(); // the 240 ticks of the login timeout and the 600 of the watchdog
        silent.close();
        // The second after closing lets the client see the connection end before the stubs restart
        // and the screen is checked.
        Thread.sleep(1000);
        stubs.Servers.start(Emu.port);
        assertTrue(Emu.dump(), Emu.dump().startsWith("javax.microedition.lcdui.Form title=登录 commands=[登录,帮助,退出,]"));
    }

    @Test
    public void q03LoginChecksThenFriendList() throws Exception {
        // Three failures in turn: a bad number, a wrong password, and a connection that drops. The
        // fourth try logs in.
        fill("1234", "abc123");
        Emu.cmd("登录");
        alertThenLoginForm("无效的QQ号码");
        fill("10001", "nope");
        Emu.cmd("登录");
        alertThenLoginForm("密码错误");
        pastTheTimeouts(); // the watchdog, which a refused login stops
        assertTrue(Emu.dump(), Emu.dump().startsWith("javax.microedition.lcdui.Form title=登录"));
        stubs.Servers.stop();
        // the port takes the request, then goes away: an instant refusal can come before the progress
        // form, which this host shows only after the command returns, and the form would hide the alert
        ServerSocket gone = new ServerSocket(Emu.port, 5, InetAddress.getByName("127.0.0.1"));
        fill("10001", "abc123");
        Emu.cmd("登录");
        Emu.waitFor("[null 正在登录中");
        gone.close();
        alertThenLoginForm("网络连接失败");
        stubs.Servers.start(Emu.port);
        Emu.cmd("登录");
        Emu.waitFor("QQ.FriendListCanvas title=null commands=[菜单,当前好友,退出,]");
        assertEquals(11, KQQMIDlet.dataService.size());
    }

    @Test
    public void q05FriendListKeys() throws Exception {
        assertEquals("Bob", selected()); // online first: Bob 10, Carol 30, Grace 10, then the offline
        assertEquals(30, KQQMIDlet.dataService.getStatus(KQQMIDlet.dataService.indexOfUin(10003)));
        Emu.press("DOWN");
        Emu.press("DOWN");
        assertEquals("Grace", selected());
        Emu.press("6");
        assertEquals("Ken", selected());
        Emu.press("3");
        assertEquals("Bob", selected());
        Emu.press("4");
        assertEquals("Ken", selected());
        Emu.press("1");
        assertEquals("Bob", selected());
        // The first ASTERISK switches to the filtered view asserted below, and the second switches
        // back before the footer is sampled.
        Emu.press("ASTERISK");
        Emu.press("6");
        assertEquals("Grace", selected()); // online only
        Emu.press("ASTERISK");
        int label = footer();
        // Two POUND presses must leave the footer pixels as they were, so the second undoes the
        // first.
        Emu.press("POUND");
        assertFalse(label == footer()); // own number
        Emu.press("POUND");
        assertEquals(label, footer());
        Emu.press("RIGHT");
        assertEquals("Leo", selected());
        Emu.press("LEFT");
        assertEquals("Bob", selected());
    }

    @Test
    public void q06ExitFromFriendListLogsOut() throws Exception {
        // Cancel on the confirmation must keep the friend list. Only confirming logs out and
        // returns to the launcher page.
        Emu.cmd("退出");
        Emu.waitFor("title=移动QQ commands=[确定,取消,]");
        Emu.cmd("取消");
        Emu.waitFor("FriendListCanvas");
        Emu.cmd("退出");
        Emu.cmd("确定");
        Emu.waitFor("alert=请稍候");
        Emu.cmd("OK");
        Emu.waitFor("selreto.selectpage");
        assertEquals("CMD=List&RES=1", QQMsgTest.post("CMD=List&SEQ=1&UIN=10001&TN=160&UN=0"));
    }

    @Test
    public void q07NextStartRemembersTheAccount() throws Exception {
        // Choosing the client again shows the kept number and a masked password, so logging in
        // needs no fill.
        Emu.cmd("选择");
        Emu.waitFor("[QQ号码 10001] [QQ密码 ******]");
        Emu.cmd("登录");
        Emu.waitFor("FriendListCanvas");
    }

    @Test
    public void q08LostConnectionThenReLogin() throws Exception {
        stubs.Servers.stop();
        // With the stubs stopped and the session period short, the lost-connection screen appears
        // within the wait.
        Session.period = 5;
        try {
            Emu.waitFor("title=连接中断 commands=[重登录,退出,]");
        } finally {
            Session.period = 500;
        }
        stubs.Servers.start(Emu.port);
        // Re-login returns to the filled login form, and the list order afterwards matches q05.
        Emu.cmd("重登录");
        Emu.waitFor("[QQ号码 10001] [QQ密码 ******]");
        Emu.cmd("登录");
        Emu.waitFor("FriendListCanvas");
        assertEquals("Bob", selected());
        Emu.cmd("退出");
        Emu.cmd("确定");
        Emu.cmd("OK");
        Emu.waitFor("selreto.selectpage");
    }

    @Test
    public void q09ExitFromLoginForm() throws Exception {
        // Exit from the login form gives the same wait alert and returns to the launcher page.
        Emu.cmd("选择");
        Emu.waitFor("title=登录");
        Emu.cmd("退出");
        Emu.waitFor("alert=请稍候");
        Emu.cmd("OK");
        Emu.waitFor("selreto.selectpage");
    }

    @Test
    public void q10LoginTimeoutOffersOnlyExit() throws Exception {
        Emu.cmd("选择");
        Emu.waitFor("title=登录");
        stubs.Servers.stop();
        // takes the connection and never answers (kept open to the end: the request stays unanswered)
        new ServerSocket(Emu.port, 5, InetAddress.getByName("127.0.0.1"));
        Emu.cmd("登录");
        Emu.waitFor("title=移动QQ commands=[返回,] [null 正在登录中");
        Session.period = 5;
        try {
            // Only 退出 is offered here, unlike the lost-connection screen in q08, which also has
            // 重登录.
            Emu.waitFor("title=连接中断 commands=[退出,]");
        } finally {
            Session.period = 500;
        }
        // The socket bound above is never closed in this class, so it keeps the port after the
        // last test.
        Emu.cmd("退出");
        Emu.cmd("OK");
        Emu.waitFor("selreto.selectpage");
    }
}
