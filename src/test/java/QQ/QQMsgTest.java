/*
 * Drives the KQQ client through messaging, friend requests, the friend menu, search, deletion and
 * status change. The emulator is logged in as 10002, and every other user acts only through HTTP
 * posts to the local server. Tests run in name order and share state: q06 and q07 send to 10001,
 * q08 adds 10012, q12 deletes 10001 and q12b depends on that deletion. Each test begins by waiting
 * for the friend list the previous one returned to, and assertions read both Emu.dump text and
 * static fields of KQQMIDlet.
 */
package QQ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import QQ.cpMIDlet.KQQMIDlet;
import selreto.Emu;

/**
 * Jobs Q6-Q13 of KQQMIDlet: the emulator logs in as Bob (10002); the other users are played by
 * posting requests to the stand-in directly.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class QQMsgTest {

    /**
     * Logs 10001 in through a direct post first, then starts launcher entry 2 and logs 10002 in
     * through the client's own form.
     */
    @BeforeClass
    public static void start() throws Exception {
        Emu.start();
        post("CMD=Login&SEQ=1&UIN=10001&PS=" + PasswordEncoder.encode("abc123") + "&M5=1");
        Emu.startClient(2);
        Emu.waitFor("QQ密码");
        // The form fields are set on the event thread: item 0 gets the number and item 1 the
        // password.
        Emu.onEventThread(new Runnable() {
            public void run() {
                ((TextField) ((Form) Emu.current()).get(0)).setString("10002");
                ((TextField) ((Form) Emu.current()).get(1)).setString("bob2");
            }
        });
        Emu.cmd("登录");
        // Login is complete only once the friend list canvas is current, and every test waits for
        // it again before acting.
        Emu.waitFor("FriendListCanvas");
    }

    // a request of another user straight to the stand-in; returns the reply
    static String post(String body) throws Exception {
        // Each call opens a fresh connection to the root path on Emu.port and prepends VER=1.2&,
        // so callers pass only the command fields.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Emu.port + "/").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("VER=1.2&" + body).getBytes("UTF-8"));
        InputStream in = c.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads the reply byte by byte until end of stream, then decodes it as UTF-8.
        for (int b; (b = in.read()) != -1; ) out.write(b);
        return out.toString("UTF-8");
    }

    /**
     * Polls every 100 ms for up to 15 s. The check is made once more after the loop, so a state
     * reached during the last sleep still passes, and a failure message carries the current screen
     * dump.
     */
    static void waitUntil(String what, Check check) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!check.ok() && System.currentTimeMillis() < end) Thread.sleep(100);
        assertTrue(what + ", screen: " + Emu.dump(), check.ok());
    }

    /**
     * A condition on client state for waitUntil, written as an anonymous class in each test.
     */
    interface Check {
        boolean ok();
    }

    /**
     * Opens the menu, then moves the selection down one row at a time until the highlighted entry
     * equals item, and fires it. Waiting for the bracketed item first makes sure the List is
     * current before the cast.
     */
    static void menu(String item) throws Exception {
        Emu.cmd("菜单");
        Emu.waitFor("[" + item + "]");
        javax.microedition.lcdui.List list = (javax.microedition.lcdui.List) Emu.current();
        while (!list.getString(list.getSelectedIndex()).equals(item)) Emu.press("DOWN");
        Emu.press("SELECT");
    }

    @Test
    public void q06ReceivedMessageIsPendingKey2JumpsFireReadsAndReplies() throws Exception {
        // 10001 sends hi&UN=1 bob to 10002, and the message screen below must show the whole text,
        // including the part after the ampersand.
        post("CMD=CLTMSG&SEQ=2&UIN=10001&UN=10002&MG=hi&UN=1 bob");
        waitUntil("message from 10001 pending", new Check() {
            public boolean ok() {
                return KQQMIDlet.syncManager.getPendingUin() == 10001;
            }
        });
        // Key 2 followed by SELECT opens the pending message, after which 10001 must be gone from
        // the pending list, hence the -1.
        Emu.press("2");
        Emu.press("SELECT");
        Emu.waitFor("title=小明 commands=[回复,返回,] [null hi&UN=1 bob");
        assertEquals(-1, KQQMIDlet.syncManager.indexOfPending(10001));
        Emu.cmd("回复");
        Emu.type("yo");
        Emu.cmd("发送");
        Emu.waitFor("alert=发送成功");
        // Reads 10001's queued messages from the server to confirm the reply arrived with MT=0
        // from 10002.
        assertTrue(post("CMD=GetMsgEx&SEQ=3&UIN=10001").endsWith("MT=0&UN=10002&CD=0&MG=yo"));
    }

    @Test
    public void q07FireOnAFriendOpensTheEditorEmptyIsRefused() throws Exception {
        // Firing on the selected friend opens the editor. Sending it empty must raise the alert
        // and leave the editor open for typing.
        Emu.waitFor("FriendListCanvas");
        Emu.press("SELECT");
        Emu.waitFor("title=发送消息");
        Emu.cmd("发送");
        Emu.waitFor("alert=不可以发送空消息!");
        Emu.waitFor("TextBox title=发送消息");
        Emu.type("second");
        Emu.cmd("发送");
        Emu.waitFor("alert=发送成功");
        assertTrue(post("CMD=GetMsgEx&SEQ=4&UIN=10001").endsWith("&MG=second"));
    }

    @Test
    public void q08FriendRequestAgreedOnKey5BothListsGain() throws Exception {
        Emu.waitFor("FriendListCanvas");
        // 10012 logs in and asks to add 10002; the exact reply string confirms the server took the
        // request before the client is polled for it.
        post("CMD=Login&SEQ=5&UIN=10012&PS=" + PasswordEncoder.encode("pw12") + "&M5=1");
        assertEquals("CMD=AddToList&RES=0&RS=0", post("CMD=AddToList&SEQ=6&UIN=10012&UN=10002"));
        waitUntil("request pending", new Check() {
            public boolean ok() {
                return KQQMIDlet.syncManager.getPendingSystemCount() == 1;
            }
        });
        // Key 5 opens the pending system message. Agreeing must clear the pending count, put MT=2
        // with CD=1 in 10012's queue, add 10002 to 10012's list and finally add 10012 to the
        // client's list.
        Emu.press("5");
        Emu.waitFor("title=系统消息 commands=[同意,拒绝,返回,] [null 10012 请求你通过认证");
        Emu.cmd("同意");
        Emu.waitFor("alert=添加好友成功");
        assertEquals(0, KQQMIDlet.syncManager.getPendingSystemCount());
        assertTrue(post("CMD=GetMsgEx&SEQ=7&UIN=10012").endsWith("MT=2&UN=10002&CD=1&MG="));
        assertTrue(post("CMD=List&SEQ=8&UIN=10012&TN=160&UN=0").contains("UN=10002"));
        waitUntil("Leo in the list", new Check() {
            public boolean ok() {
                return KQQMIDlet.dataService.indexOfUin(10012) >= 0;
            }
        });
    }

    @Test
    public void q09q10MenuAndDetailsOfTheSelectedFriend() throws Exception {
        Emu.waitFor("FriendListCanvas");
        Emu.cmd("菜单");
        // The menu's commands and five entries are checked as one string, in this order. The
        // current-friend command then shows the friend selected in the list.
        Emu.waitFor("title=菜单 commands=[返回,] [发送消息] [用户资料] [删除好友] [查询好友] [改变状态]");
        Emu.cmd("返回");
        Emu.cmd("当前好友");
        Emu.waitFor("title=用户资料 commands=[返回,] [null 昵称 小明\n号码 10001\n年龄 25\n先生\n地区 北京]");
        Emu.cmd("返回");
    }

    @Test
    public void q11SearchNobodyThenFindAndAdd() throws Exception {
        Emu.waitFor("FriendListCanvas");
        // The first search, with the form untouched, must give an empty result carrying only the
        // back command.
        menu("查询好友");
        Emu.waitFor("title=查询好友");
        Emu.cmd("确定");
        Emu.waitFor("title=查询结果 commands=[返回,]");
        Emu.cmd("返回");
        Emu.waitFor("title=查询好友");
        final Form form = (Form) Emu.current();
        // Choice groups 1 and 2 are set on the event thread before searching again. The result
        // must then hold exactly 10005, with add and details commands.
        Emu.onEventThread(new Runnable() {
            public void run() {
                ((ChoiceGroup) form.get(1)).setSelectedIndex(1, true);
                ((ChoiceGroup) form.get(2)).setSelectedIndex(7, true);
            }
        });
        Emu.cmd("确定");
        Emu.waitFor("title=查询结果 commands=[加为好友,察看资料,返回,] [小红 (10005)]");
        Emu.cmd("加为好友");
        Emu.waitFor("alert=命令已发出");
        // The add command must leave an MT=1 entry from 10002 in 10005's queue on the server.
        assertTrue(post("CMD=GetMsgEx&SEQ=9&UIN=10005").contains("MT=1&UN=10002"));
        Emu.waitFor("title=查询结果");
        // Two back commands lead from the result list to the search form, then to the friend list
        // the next test waits for.
        Emu.cmd("返回");
        Emu.cmd("返回");
    }

    @Test
    public void q12DeleteTheSelectedFriend() throws Exception {
        Emu.waitFor("FriendListCanvas");
        // Deletion asks for a confirmation naming 10001. Afterwards the client no longer knows
        // 10001, and the server's list for 10002 no longer contains it.
        menu("删除好友");
        Emu.waitFor("确定要删除 10001吗?");
        Emu.cmd("删除");
        Emu.waitFor("alert=10001 删除好友成功");
        assertEquals(-1, KQQMIDlet.dataService.indexOfUin(10001));
        assertTrue(!post("CMD=List&SEQ=10&UIN=10002&TN=160&UN=0").contains("10001"));
    }

    /**
     * In name order q12Delete runs before this test because D precedes b in character order, so
     * 10001 is no longer a friend here.
     */
    @Test
    public void q12bTheDeletedFriendWritesKey2ReachesItsStrangerRowFireReads() throws Exception {
        Emu.waitFor("FriendListCanvas");
        // A message from the deleted 10001 must bring it back into the client's data with list
        // type 2.
        post("CMD=CLTMSG&SEQ=12&UIN=10001&UN=10002&MG=still there?");
        waitUntil("10001 in the strangers", new Check() {
            public boolean ok() {
                return KQQMIDlet.dataService.getListType(KQQMIDlet.dataService.indexOfUin(10001)) == 2;
            }
        });
        // The tab is 1 before key 2 and 2 after it, with 10001's row selected. Opening that row
        // shows the message and resets the pending uin to 0.
        assertEquals(1, KQQMIDlet.friendListCanvas.tab);
        Emu.press("2");
        assertEquals(2, KQQMIDlet.friendListCanvas.tab);
        assertEquals(10001, KQQMIDlet.dataService.getUin(KQQMIDlet.friendListCanvas.getSelectedId()));
        Emu.press("SELECT");
        Emu.waitFor("title=小明 commands=[回复,返回,] [null still there?");
        assertEquals(0, KQQMIDlet.syncManager.getPendingUin());
        Emu.cmd("返回");
        Emu.press("LEFT");
    }

    @Test
    public void q13ChangeStatusToAwayFooterAndOthersSeeIt() throws Exception {
        Emu.waitFor("FriendListCanvas");
        // DOWN from the first status entry selects the second one. The client's level must become
        // 30, and 10012's status query must report ST=30 for 10002.
        menu("改变状态");
        Emu.waitFor("[上线] [离开] [隐身]");
        Emu.press("DOWN");
        Emu.press("SELECT");
        waitUntil("level 30", new Check() {
            public boolean ok() {
                return KQQMIDlet.friendListCanvas.level == 30;
            }
        });
        assertTrue(post("CMD=Query_Stat&SEQ=11&UIN=10012&TN=50&UN=0").contains("UN=10002&ST=30"));
    }
}
