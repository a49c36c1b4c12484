/*
 * Drives the newim client as alice through title, registration, login, search, requests,
 * messaging, list display, details, deletion and network failure. bob and carol exist only as
 * binary packets the test posts to /IMserver/IMserver. Tests run in name order and pass state
 * through static fields: t02 sets alice and bob, t05 sets carol, and each test starts on the
 * screen the previous one left. Replies are split by RequestThread.splitPackets and picked by the
 * 2-byte type at offset 16, where send writes it.
 */
package newim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import selreto.Emu;

/**
 * Jobs N1-N11 of newim.IMmain (launcher index 0) against the stand-in. The emulator is alice; bob and
 * carol are played by the test, sending their packets to the stand-in.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NewimTest {
    /**
     * SE numbers and login sessions of the three users; bob's and carol's sessions are the user
     * field of the packets sent for them.
     */
    static long alice, bob, bobSession, carol, carolSession;
    // over 63 characters: their UTF-16 length byte is over 127
    static final String HELLO = "hello alice, this is bob with a message of more than sixty-three characters";
    static final String REASON = "hi alice, this is carol; may I be your friend? sixty-four chars.";

    @BeforeClass
    public static void start() throws Exception {
        Emu.start();
    }

    // ---- the other users: packets straight to the stand-in ----

    static byte[] body(Object... parts) {
        // Builds a body from parts in order: an Integer becomes one byte and a Long four bytes
        // from Protocol.toBytes. A String becomes its Utf16Codec encoding and a byte[] itself,
        // each of these two after one length byte. For example body(alice, 0, "Y") gives alice's
        // four bytes, a zero byte, then the length and encoding of Y.
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (Object o : parts) {
            byte[] s = o instanceof Long ? Protocol.toBytes((Long) o, 4) : o instanceof String ? Utf16Codec.encode((String) o) : null;
            if (o instanceof Integer) b.write((Integer) o);
            else if (o instanceof Long) b.write(s, 0, 4);
            else {
                if (s == null) s = (byte[]) o;
                b.write(s.length);
                b.write(s, 0, s.length);
            }
        }
        return b.toByteArray();
    }

    /**
     * Frames one request: a zero byte, then a length byte of 18 header bytes plus the body. A
     * fixed 10-byte field follows, then the 4-byte user (callers pass 0, a SE number or a
     * session), the 2-byte type at offset 16, and the body from 18. The reply is read to its end
     * and split into packets.
     */
    static Vector send(long toUser, int type, byte[] body) throws Exception {
        ByteArrayOutputStream p = new ByteArrayOutputStream();
        p.write(0);
        p.write(18 + body.length);
        p.write(new byte[] {1, 0, 0, 0, 0, 1, 0, 0, 0, 0});
        p.write(Protocol.toBytes(toUser, 4));
        p.write(Protocol.toBytes(type, 2));
        p.write(body);
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Emu.port + "/IMserver/IMserver").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(p.toByteArray());
        InputStream in = c.getInputStream();
        ByteArrayOutputStream r = new ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0; ) r.write(b);
        return RequestThread.splitPackets(r.toByteArray());
    }

    /**
     * Returns the first packet whose type at offset 16 equals type. When none does, the
     * AssertionError turns a missing reply into a test failure.
     */
    static byte[] packet(Vector v, int type) {
        for (int i = 0; i < v.size(); i++) {
            byte[] p = (byte[]) v.elementAt(i);
            if (Protocol.bytesToLong(p, 16, 2) == type) return p;
        }
        throw new AssertionError("no packet " + type);
    }

    /** Registers and logs in a user; returns {SE number, session}. */
    static long[] user(String nick, int gender, int age) throws Exception {
        // Registers with type 1020 and reads the new SE number as 4 bytes at offset 19 of the
        // type-70 reply. It then logs in with type 1000 under that number and takes the session
        // from 4 bytes at offset 12 of the type-90 reply, where send places its user field.
        long se = Protocol.bytesToLong(packet(send(0, 1020, body(nick, "pw".getBytes(), "".getBytes(), gender, age)), 70), 19, 4);
        return new long[] {se, Protocol.bytesToLong(packet(send(se, 1000, body("pw".getBytes())), 90), 12, 4)};
    }

    // ---- the emulator's screens ----

    static void set(final TextField f, final String s) throws Exception {
        // Runs the change on the event thread and returns after it has run, through
        // Emu.onEventThread.
        Emu.onEventThread(new Runnable() {
            public void run() {
                f.setString(s);
            }
        });
    }

    /** dump() plus the lines a ResultScreen draws. */
    static String screen() {
        // For a Canvas, dump shows only class, title and commands, so the messages and extraLines
        // of a ResultScreen are appended, each after a space.
        Displayable d = Emu.current();
        StringBuffer sb = new StringBuffer(Emu.dump());
        if (d instanceof ResultScreen) {
            ResultScreen r = (ResultScreen) d;
            String[] extra = r.extraLines;
            for (int i = 0; i < r.messages.size(); i++) sb.append(' ').append(r.messages.elementAt(i));
            for (int i = 0; extra != null && i < extra.length; i++) sb.append(' ').append(extra[i]);
        }
        return sb.toString();
    }

    /**
     * Polls like Emu.waitFor, in 100 ms steps until ms runs out, but over screen(). It returns the
     * screen text so callers can parse values out of it.
     */
    static String see(String text, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (screen().indexOf(text) < 0 && System.currentTimeMillis() < end) Thread.sleep(100);
        assertTrue("waiting for " + text + ", screen: " + screen(), screen().indexOf(text) >= 0);
        return screen();
    }

    static String see(String text) throws Exception {
        return see(text, 15000);
    }

    /**
     * Samples the pixel at x 10 of a row's icon, with rows 30 px apart: row 0 is y 58, row 1 y 88,
     * row 2 y 118. The mask keeps only the 24 RGB bits.
     */
    static int icon(int row) {
        return Emu.shot().getRGB(10, 22 + 26 + 30 * row + 10) & 0xFFFFFF;
    }

    /**
     * Expects the login form to be current, fills both fields, then fires the login command.
     */
    static void login(String se, String pw) throws Exception {
        LoginForm f = (LoginForm) Emu.current();
        set(f.accountField, se);
        set(f.passwordField, pw);
        Emu.cmd("登陆");
    }

    // ---- the jobs ----

    @Test
    public void t01_N1_titleExitAsksFirst() throws Exception {
        // Index 0 of the launcher is newim. The title canvas must show exactly these three
        // commands, and refusing the exit confirmation returns to it.
        Emu.startClient(0);
        Emu.waitFor("newim.TitleCanvas title=null commands=[退出,登陆,注册,]");
        Emu.cmd("退出");
        Emu.waitFor("ExitConfirmCanvas");
        Emu.cmd("否");
        Emu.waitFor("newim.TitleCanvas");
    }

    @Test
    public void t02_N2_registerGivesANewSeNumber() throws Exception {
        // Validation is checked one field at a time: with only the password set, the nickname
        // alert comes first, then the age alert. Each alert is dismissed with OK before the next
        // field is filled.
        Emu.cmd("注册");
        RegisterForm f = (RegisterForm) Emu.current();
        set(f.passwordField, "密码一");
        Emu.cmd("确定");
        Emu.waitFor("alert=请填写昵称!");
        Emu.cmd("OK");
        set(f.nicknameField, "alice");
        Emu.cmd("确定");
        Emu.waitFor("alert=请填写年龄!");
        Emu.cmd("OK");
        set(f.ageField, "25");
        Emu.cmd("确定");
        String s = see("注册成功!");
        // The new SE number is cut out of the success screen with a regex on SE号: and the digits
        // after it.
        alice = Long.parseLong(s.replaceAll(".*SE号: (\\d+).*", "$1"));
        Emu.cmd("登陆");
        Emu.waitFor("newim.LoginForm");
        long[] b = user("bob", 1, 30);
        bob = b[0];
        bobSession = b[1];
        // bob registers straight after alice, so the server must hand out the next number.
        assertEquals(alice + 1, bob);
    }

    @Test
    public void t03_N3_loginChecksNumberAndPassword() throws Exception {
        // A wrong password and an unknown number each lead to their own error screen, and retry
        // goes back to the login form.
        login("" + alice, "wrong");
        see("您的密码有误!");
        Emu.cmd("重试");
        login("99999", "密码一");
        see("没有找到SE号!");
        Emu.cmd("重试");
        login("" + alice, "密码一");
        Emu.waitFor("newim.FriendListCanvas");
    }

    @Test
    public void t04_N7_searchAndAdd() throws Exception {
        Emu.cmd("查找");
        SearchForm f = (SearchForm) Emu.current();
        set(f.seField, "99999");
        // Searching an unknown number finds nothing. The retry sets an age range of 28 to 35 and
        // gender choice 2, which must match bob, registered aged 30.
        Emu.cmd("查找");
        see("没有找到好友!");
        Emu.cmd("重试");
        f = (SearchForm) Emu.current();
        set(f.startAgeField, "28");
        set(f.maxAgeField, "35");
        f.genderGroup.setSelectedIndex(2, true);
        Emu.cmd("查找");
        see("找到好友! " + bob + " 昵称: bob 性别: 男 年龄: 30");
        Emu.cmd("增加");
        set(((AddFriendForm) Emu.current()).reasonField, "hi bob");
        Emu.cmd("确定");
        see("已发送!");
        Emu.cmd("返回");
        // bob polls with type 1 and body 0. The type-1350 packet holds alice's number at offset 18
        // and the reason text after its length byte at 22.
        byte[] p = packet(send(bobSession, 1, body(0)), 1350);
        assertEquals(alice, Protocol.bytesToLong(p, 18, 4));
        assertEquals("hi bob", Utf16Codec.decode(p, 23, p[22]));
    }

    @Test
    public void t05_N8_requestsAndAnswers() throws Exception {
        // bob agrees to alice's request; carol asks alice
        assertEquals(alice, Protocol.bytesToLong(packet(send(bobSession, 1360, body(alice, 0, "Y")), 1310), 19, 4));
        // carol is registered only now, so her number comes after bob's, and her type-1340 request
        // to alice carries REASON.
        long[] c = user("carol", 0, 22);
        carol = c[0];
        carolSession = c[1];
        packet(send(carolSession, 1340, body(alice, REASON)), 1341);
        // alice's message poll (20 s after login) brings both
        see("newim.FriendListCanvas");
        // Waits up to 40 s for the request queue under key "0" to hold both entries. The first
        // SELECT then opens bob's acceptance and the second carol's request.
        long end = System.currentTimeMillis() + 40000;
        while (((RequestQueue) Protocol.friendList.friends.get("0")).requests.size() < 2 && System.currentTimeMillis() < end) Thread.sleep(200);
        Emu.press("SELECT");
        see("对方接受您加入! " + bob);
        Emu.cmd("返回");
        Emu.press("SELECT");
        see("加入请求来自SE号 : " + carol + " 原因: " + REASON);
        Emu.cmd("同意");
        see("完成!");
        Emu.cmd("返回");
        // Agreeing to carol appends her after bob, giving the key order 0, bob, carol. Her next
        // poll must get a type-1370 packet with 0 at offset 22 and a type-1310 packet naming
        // alice.
        assertEquals("[0, " + bob + ", " + carol + "]", Protocol.friendList.friendKeys.toString());
        Vector v = send(carolSession, 1, body(0));
        assertEquals(0, packet(v, 1370)[22]);
        assertEquals(alice, Protocol.bytesToLong(packet(v, 1310), 19, 4));
    }

    @Test
    public void t06_N5_sendMessage() throws Exception {
        // DOWN moves from the system row to bob, and SELECT opens a screen addressed to him whose
        // send command leads to the message form.
        Emu.press("DOWN");
        Emu.press("SELECT");
        Emu.waitFor("发送到: bob");
        Emu.cmd("发送");
        Thread.sleep(500);
        Emu.waitFor("newim.MessageForm");
        TextField f = ((MessageForm) Emu.current()).replyField;
        // Pastes the same 10-character text 20 times, 200 characters in all. It then reads back
        // what the field actually holds, so the check compares against its real content.
        for (int i = 0; i < 20; i++) Emu.type("hi bob ...");
        String typed = f.getString();
        Emu.cmd("发送");
        see("信息已发送!");
        Emu.cmd("返回");
        byte[] p = packet(send(bobSession, 1, body(0)), 220);
        assertEquals(alice, Protocol.bytesToLong(p, 18, 4));
        // The length at offset 29 is masked with 0xFF because a length above 127 is negative as a
        // Java byte.
        assertEquals(typed, Utf16Codec.decode(p, 30, p[29] & 0xFF));
        // bob sends HELLO to alice with type 1882; the type-1892 reply only has to be present.
        packet(send(bobSession, 1882, body(alice, 0, HELLO)), 1892);
    }

    @Test
    public void t07_N4_listMovesAndBlinks() throws Exception {
        // bob's entry in the friend map is a ChatBuffer, whose pending flag turns on once alice's
        // poll delivers HELLO. The test allows up to 70 s for that.
        ChatBuffer b = (ChatBuffer) Protocol.friendList.friends.get("" + bob);
        long end = System.currentTimeMillis() + 70000;
        while (!b.pending && System.currentTimeMillis() < end) Thread.sleep(200);
        assertTrue(b.pending);
        boolean msg1 = false, msg2 = false;
        // Samples bob's icon every 100 ms, up to 30 times, and requires both blink colours to have
        // been seen.
        for (int i = 0; i < 30 && !(msg1 && msg2); i++) {
            msg1 |= icon(1) == 0xE69600;
            msg2 |= icon(1) == 0xFAD278;
            Thread.sleep(100);
        }
        assertTrue("bob's row blinks", msg1 && msg2);
        assertEquals(0x0078DC, icon(0)); // system row, nothing pending
        assertEquals(0x00AA00, icon(2)); // carol online
        Emu.press("DOWN");
        Emu.press("DOWN");
        // Two DOWNs from bob's row leave the selection at 2, the last of the three rows, and UP
        // returns it to 1.
        assertEquals(2, Protocol.friendList.selected);
        Emu.press("UP");
        assertEquals(1, Protocol.friendList.selected);
    }

    @Test
    public void t08_N6_readAndReply() throws Exception {
        // SELECT opens bob's message screen showing HELLO. Reply leads to a screen addressed to
        // bob, and back returns to the list.
        Emu.press("SELECT");
        Emu.waitFor("title=bob的信息");
        Emu.waitFor(HELLO);
        Emu.cmd("回复");
        Emu.waitFor("发送到: bob");
        Emu.cmd("返回");
        Emu.waitFor("newim.FriendListCanvas");
    }

    @Test
    public void t09_N9_details() throws Exception {
        // The details of the selected row, still bob, must show nickname, gender and age as
        // registered.
        Emu.cmd("详细信息");
        see("详细信息! 昵称: bob 性别: 男 年龄: 30");
        Emu.cmd("返回");
    }

    @Test
    public void t10_N10_deleteConfirms() throws Exception {
        // DOWN selects carol. Cancelling the confirmation keeps her, and the second delete
        // confirmed with OK removes her, leaving keys 0 and bob.
        Emu.press("DOWN");
        Emu.cmd("删除");
        Emu.waitFor("alert=真的删除 carol 吗？");
        Emu.cmd("取消");
        Emu.waitFor("newim.FriendListCanvas");
        Emu.cmd("删除");
        Emu.cmd("确定");
        see("好友删除成功!");
        Emu.cmd("返回");
        assertEquals("[0, " + bob + "]", Protocol.friendList.friendKeys.toString());
    }

    @Test
    public void t11_N11_exitToLauncherAndNetworkError() throws Exception {
        // Refusing exit keeps the list. Accepting ends the client and shows the launcher's alert,
        // dismissed with OK before newim is started again.
        Emu.cmd("退出");
        Emu.cmd("否");
        Emu.waitFor("newim.FriendListCanvas");
        Emu.cmd("退出");
        Emu.cmd("是");
        Emu.waitFor("alert=请稍候");
        Emu.cmd("OK");
        Emu.startClient(0);
        // The servers are stopped before logging in, so the client's next request fails.
        stubs.Servers.stop();
        Emu.cmd("登陆");
        final StringBuffer seen = new StringBuffer();
        // Records the class name of each new current screen until a ResultScreen appears or 15 s
        // pass. The thread runs alongside the login and is joined before seen is read.
        Thread watch = new Thread() {
            public void run() {
                Displayable last = null;
                for (long end = System.currentTimeMillis() + 15000; !(last instanceof ResultScreen) && System.currentTimeMillis() < end; )
                    if (Emu.current() != last) seen.append((last = Emu.current()).getClass().getName()).append(' ');
            }
        };
        watch.start();
        login("" + alice, "密码一");
        watch.join();
        // the client restarts at its title screen; the launcher's alert of an ended client never shows
        assertTrue(seen.toString(), seen.indexOf("Alert") < 0);
        see("网络连接出错!");
        Emu.cmd("退出");
        Emu.waitFor("newim.LoginForm");
    }

    @Test
    public void t12_replySplitsIntoItsPacketsAndDropsACutOneAtTheEnd() {
        // Builds a reply from a query packet, a delete-friend packet and the first 3 bytes of
        // another query. Splitting must keep the two whole packets and drop the cut tail; the
        // second packet has type 1321.
        byte[] a = Protocol.buildQuery(5), b = Protocol.buildDeleteFriend(6);
        byte[] r = new byte[a.length + b.length + 3];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        System.arraycopy(a, 0, r, a.length + b.length, 3);
        Vector v = RequestThread.splitPackets(r);
        assertEquals(2, v.size());
        assertEquals(1321, Protocol.bytesToLong((byte[]) v.elementAt(1), 16, 2));
    }
}
