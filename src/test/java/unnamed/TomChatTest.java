/*
 * Walks TomQQ through SMS subscription, advanced search, the chat list and personal settings by
 * key presses. Each screen is read back as text, and the other member's side talks the binary
 * protocol to the stub TomServer over HTTP. screen turns the current Displayable into a class name
 * plus item texts, and waitFor polls it for a substring. press and choose send keys, and edit
 * fills a TextBox; TomNetTest and TomUiTest reuse these helpers. Tests run in name order on one
 * client: t06 ends by logging in, and every later job starts and ends at MainMenuForm.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import selreto.Emu;

/**
 * Jobs T6 (订阅 by SMS, 产品说明), T11 (advanced search), T14 (情缘聊天) and T15 (个人管理) of TomQQ, logged in
 * as 星河 (10001) against stubs/tomserver.txt; the other member, 小红 (10002), is played by posting to
 * the stand-in directly.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TomChatTest {
    /**
     * Temp file whose path is handed to the emulator as system property sms.out. t06 expects the
     * sent SMS to appear there as one line.
     */
    static File smsOut;

    @BeforeClass
    public static void start() throws Exception {
        smsOut = File.createTempFile("sms-out", ".txt");
        System.setProperty("sms.out", smsOut.getPath());
        Emu.start();
        // The client's icon grid (MainCanvas) must be up before any test presses keys.
        Emu.startClient(1);
        Emu.waitFor("MainCanvas");
        // Points the client's HTTP sender at the /tom path that the emulator serves on its port.
        HttpSender.baseUrl = "http://127.0.0.1:" + Emu.port + "/tom";
    }

    /** The current screen: the dump, then the text of each item of a FormScreen. */
    static String screen() throws Exception {
        Displayable d = Emu.current();
        // A menu canvas is listed item by item after its class name. Any other screen falls back
        // to the emulator's dump, so the strings given to waitFor use either form.
        StringBuffer sb = new StringBuffer(d instanceof ScrollableMenuCanvas ? d.getClass().getName() : Emu.dump());
        if (d instanceof ScrollableMenuCanvas) {
            Field f = ScrollableMenuCanvas.class.getDeclaredField("items");
            f.setAccessible(true);
            FormItem[] items = (FormItem[]) f.get(d);
            // The items array can end in unused null slots, so the loop stops at the first null.
            for (int i = 0; i < items.length && items[i] != null; i++) {
                FormItem it = items[i];
                // Each item kind has its own text getter; for an ExpandableItem it is the chosen
                // option. An item of none of these kinds that is also not a TextLabel appends the
                // word null.
                String t = it instanceof MenuItem ? ((MenuItem) it).getText() : it instanceof TextPanel ? ((TextPanel) it).getText()
                        : it instanceof TextInputItem ? ((TextInputItem) it).getText() : it instanceof ExpandableItem ? ((ExpandableItem) it).getSelectedText() : null;
                if (it instanceof TextLabel) {
                    // TextLabel's text is read from its private field by reflection.
                    Field tf = TextLabel.class.getDeclaredField("text");
                    tf.setAccessible(true);
                    t = (String) tf.get(it);
                }
                // Each item adds " |" and its text, giving strings such as "AdvancedSearchScreen
                // |女 |不限" that the tests match as substrings.
                sb.append(" |").append(t);
            }
        }
        return sb.toString();
    }

    static String waitFor(String text) throws Exception {
        // Polls every 100 ms for up to 15 s. On timeout the assertion fails with the last screen
        // in its message. On success the matching screen string is returned, so callers can run
        // further checks such as endsWith.
        long end = System.currentTimeMillis() + 15000;
        String s = screen();
        while (s.indexOf(text) < 0 && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            s = screen();
        }
        assertTrue("waiting for " + text + ", screen: " + s, s.indexOf(text) >= 0);
        return s;
    }

    static void press(String... keys) throws Exception {
        for (String k : keys) Emu.press(k);
        // One 300 ms pause after the whole batch of keys gives the event thread time to repaint
        // before the next read.
        Thread.sleep(300);
    }

    /** Moves down to the row with this text and selects it. */
    static void choose(String row) throws Exception {
        // Presses DOWN at most 10 times, stopping once the focused item is a MenuItem with exactly
        // this text. If nothing matches, SELECT still fires on whatever is focused, and the next
        // waitFor fails showing that screen.
        for (int i = 0; i < 10 && !(((ScrollableMenuCanvas) Emu.current()).getFocusedItem() instanceof MenuItem
                && row.equals(((MenuItem) ((ScrollableMenuCanvas) Emu.current()).getFocusedItem()).getText())); i++) {
            Emu.press("DOWN");
        }
        press("SELECT");
    }

    /** Opens the TextBox of the focused field and confirms the text. */
    static void edit(final String text) throws Exception {
        press("SELECT");
        Emu.waitFor("TextBox");
        // The TextBox is changed on the emulator's event thread, not the test thread, before 确定
        // hands the text back to the field.
        Emu.onEventThread(new Runnable() {
            public void run() {
                ((TextBox) Emu.current()).setString(text);
            }
        });
        Emu.cmd("确定");
    }

    /** A request of member 10002 straight to the stand-in: the handshake, then the poll; the text of a waiting message. */
    static String pollAs10002() throws Exception {
        // Handshake in session 0 with command 0 and body {1, 0}. The new session is the big-endian
        // short at reply bytes 28 and 29.
        byte[] r = post(packet(0, 0, new byte[] {1, 0}));
        int session = (r[25 + 3] & 0xFF) << 8 | r[25 + 4] & 0xFF;
        long end = System.currentTimeMillis() + 5000;
        // Polls until the reply type at byte 22 is no longer 0, or 5 s have passed. The assertion
        // then requires type 24, a waiting message.
        do {
            r = post(packet(session, 0, new byte[] {2, 0, 0, 0x27, 0x12}));
        } while (r[22] == 0 && System.currentTimeMillis() < end);
        assertEquals("reply type", 24, r[22]);
        // The text starts at byte 48 (25 + 9 + 14): a big-endian short byte count, then the
        // characters in UTF-16LE.
        DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(r, 25 + 9 + 14, r.length));
        byte[] t = new byte[in.readShort()];
        in.readFully(t);
        return new String(t, "UTF-16LE");
    }

    /**
     * Frame layout: marker 0xFDFD, an int length, 13 zero bytes, 0x300, 5 zero bytes, the session,
     * a command byte, the body length plus one, the body, and a closing 0xFD. The length counts
     * everything after the first 6 bytes: for body {1, 0} the frame is 34 bytes and the length
     * field is 28.
     */
    static byte[] packet(int session, int cmd, byte[] body) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        o.writeShort(0xFDFD);
        o.writeInt(26 + body.length);
        o.write(new byte[13]);
        o.writeShort(0x300);
        o.write(new byte[5]);
        o.writeShort(session);
        o.writeByte(cmd);
        o.writeShort(body.length + 1);
        o.write(body);
        o.writeByte(0xFD);
        return b.toByteArray();
    }

    /**
     * Opens a fresh connection for each frame. The reply's 2-byte marker is skipped and its int
     * length sets how many bytes are returned, so every offset into the result starts after those
     * 6 bytes.
     */
    static byte[] post(byte[] p) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Emu.port + "/tom").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(p);
        DataInputStream in = new DataInputStream(c.getInputStream());
        in.readShort();
        byte[] r = new byte[in.readInt()];
        in.readFully(r);
        return r;
    }

    @Test
    public void t06SubscribeSendsTheSmsThroughTheDevice() throws Exception {
        // DOWN moves from icon 0 to the icon below it, which opens the featured list; SELECT then
        // opens the first product's details.
        press("DOWN", "SELECT");
        waitFor("FeaturedForm");
        press("SELECT");
        waitFor("ProductDetailScreen");
        // SOFT1 opens the detail screen's menu and SELECT takes its first entry, which has the
        // device send the SMS into smsOut.
        press("SOFT1", "SELECT");
        long end = System.currentTimeMillis() + 5000;
        while (smsOut.length() == 0 && System.currentTimeMillis() < end) Thread.sleep(100);
        assertEquals("SMS to 10661234: XZ\n", new String(Files.readAllBytes(smsOut.toPath()), "UTF-8"));
        press("SOFT1", "DOWN", "SELECT");
        waitFor("十二星座每日运势，每天早上8点发送到您的手机。");
        press("SOFT2");
        waitFor("ProductDetailScreen");
        press("SOFT2");
        waitFor("FeaturedForm");
        press("SOFT2");
        waitFor("MainCanvas");
        // log in (icon 0) for the member jobs
        press("UP", "SELECT");
        waitFor("MainMenuForm");
    }

    @Test
    public void t11AdvancedSearchListsTheWomenAndNobodyWithAShape() throws Exception {
        choose("会员查询");
        waitFor("MemberQueryScreen");
        choose("高级查询");
        // The advanced search opens with 女 and 不限 preset.
        waitFor("AdvancedSearchScreen |女 |不限");
        press("SOFT1");
        String list = waitFor("MemberListForm");
        // The women in the stub's data, in the order the server returns them; endsWith pins both
        // the names and their order.
        assertTrue(list, list.endsWith(" |小红 |阿梅 |丽丽 |晓雪"));
        press("SOFT2");
        waitFor("AdvancedSearchScreen");
        // 体型 魁梧: no woman has it
        press("DOWN", "DOWN", "DOWN", "DOWN", "SELECT");
        press("DOWN", "DOWN", "DOWN", "DOWN", "DOWN", "DOWN", "DOWN", "SELECT", "SOFT2");
        waitFor("|魁梧 |全部");
        press("SOFT1");
        waitFor("没有找到符合条件的会员。");
        press("SOFT2");
        waitFor("AdvancedSearchScreen");
        press("SOFT2");
        waitFor("MemberQueryScreen");
        press("SOFT2");
        waitFor("MainMenuForm");
    }

    @Test
    public void t14ChatListReadsAndAnswersAFriendAndOpensTheInboxes() throws Exception {
        choose("情缘聊天");
        // the offline messages at login, the system message by the poll
        waitFor("ChatListScreen |[新]陌生人消息 |[新]系统消息 |[新]小红 |大伟");
        // the unread friend's head icon blinks: the colour drawn in its row (x 20, y 68) changes
        press("DOWN", "DOWN");
        // Samples the head-icon pixel 12 times, about 1.2 s in all; a blinking icon gives exactly
        // two distinct colours.
        java.util.HashSet<Integer> seen = new java.util.HashSet<Integer>();
        for (int i = 0; i < 12; i++, Thread.sleep(100)) seen.add(Emu.shot().getRGB(20, 68));
        assertEquals(2, seen.size());
        press("SELECT");
        waitFor("MessageDialog |昵称:  小红 |时间:  2026-12-14 20:0:0 |消息:  你好，在吗？");
        press("SOFT1");
        waitFor("SendMessageForm");
        edit("晚上好");
        press("SOFT1");
        waitFor("消息已发出。");
        // The answer must reach 小红's side: polling as 10002 returns the text just sent.
        assertEquals("晚上好", pollAs10002());
        waitFor("MessageDialog");
        press("SOFT2");
        // Reading the message cleared 小红's [新] mark, while the two inboxes stay new.
        waitFor("ChatListScreen |[新]陌生人消息 |[新]系统消息 |小红 |大伟");
        // UP UP goes from 小红's row back to 陌生人消息.
        press("UP", "UP", "SELECT");
        waitFor("SmsMessageListScreen |id:10003 消息: 交个朋...");
        press("SELECT");
        waitFor("MessageDialog |陌生人id:  10003 |时间:  2026-12-14 20:15:0 |消息:  交个朋友吧。");
        press("SOFT2", "SOFT2");
        // After two backs, only the system inbox is still marked new.
        waitFor("ChatListScreen |陌生人消息 |[新]系统消息");
        press("DOWN", "SELECT");
        waitFor("SmsMessageListScreen |id:0 消息: 欢迎来...");
        press("SELECT");
        waitFor("MessageDialog |id:  0 |时间:  2026-12-14 8:0:0 |消息:  欢迎来到无限情缘！");
        press("SOFT2", "SOFT2");
        waitFor("ChatListScreen |陌生人消息 |系统消息 |小红 |大伟");
        // a friend's profile
        press("DOWN", "DOWN", "SOFT1");
        waitFor("FriendDetailForm |情缘ID: 10005 |昵称: 大伟");
        press("SOFT2");
        waitFor("ChatListScreen");
        press("SOFT2");
        waitFor("MainMenuForm");
    }

    @Test
    public void t15ProfileIsSavedAndTheMessageSettingReachesTheServer() throws Exception {
        choose("个人管理");
        waitFor("PersonalInfoMenu");
        choose("个人资料");
        waitFor("ProfileScreen |情缘ID:  10001 |星河 |男 |19850312 |175 |匀称 |北京 |爱情");
        // DOWN moves from the id line to the nickname, which edit changes to 星星; SOFT1 then saves.
        press("DOWN");
        edit("星星");
        press("SOFT1");
        waitFor("个人资料已保存。");
        press("SOFT2");
        waitFor("ProfileScreen");
        press("SOFT2");
        waitFor("PersonalInfoMenu");
        press("SELECT");
        // Reopening the profile shows 星星, so the save kept the new nickname.
        waitFor("ProfileScreen |情缘ID:  10001 |星星 |男");
        press("SOFT2");
        waitFor("PersonalInfoMenu");
        choose("短信设置");
        waitFor("SmsSettingsForm |全部接受");
        // SELECT opens the choice, DOWN and SELECT pick 接受好友, and SOFT2 returns to the form.
        press("SELECT", "DOWN", "SELECT", "SOFT2");
        waitFor("SmsSettingsForm |接受好友");
        // SOFT1 sends the setting, and the notice echoes the chosen value.
        press("SOFT1");
        waitFor("短信设置已保存：接受好友。");
        press("SOFT2");
        waitFor("SmsSettingsForm");
        press("SOFT2");
        waitFor("PersonalInfoMenu");
        // Reopened, the form still shows 接受好友.
        press("SELECT");
        waitFor("SmsSettingsForm |接受好友");
        press("SOFT2");
        waitFor("PersonalInfoMenu");
    }
}
