/*
 * Checks TomQQ's networked jobs end to end. These are guest and member login, recommendations,
 * paged member and photo lists, quick search, profile actions, chat history, logout, and the case
 * of no server. Keys go through TomChatTest's helpers. Results are read from the client's statics
 * (RequestBuilder, TomQQ.list, HttpSender), or by posting raw frames as other members. t13b calls
 * TomServer.reply and PacketParser directly. Tests run in name order on one client: t01 and t02
 * leave focus on icon 0, t03 logs in, and each later job ends at MainMenuForm.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.TomChatTest.edit;
import static unnamed.TomChatTest.packet;
import static unnamed.TomChatTest.post;
import static unnamed.TomChatTest.press;
import static unnamed.TomChatTest.waitFor;

import com.telmerex.TomQQ;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import selreto.Emu;
import stubs.TomServer;
import stubs.TomServer.Out;

/**
 * Jobs T3, T5 (t02), T9 (t19), T10, T11 (online lists, quick search), T12 and T13 of TomQQ through
 * NetworkSender and the stand-in TomServer (stubs/tomserver.txt), logged in as 星河 (10001); the other
 * members are played by posting to the stand-in directly. t01: the server not running.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TomNetTest {
    /**
     * Address of the stub on the emulator's port. t01 restores it after pointing the client at
     * port 1.
     */
    static String url;

    @BeforeClass
    public static void start() throws Exception {
        Emu.start();
        Emu.startClient(1);
        Emu.waitFor("MainCanvas");
        url = "http://127.0.0.1:" + Emu.port + "/tom";
    }

    /** The text of the title bar of the current FormScreen. */
    static String title() throws Exception {
        // Reads the private titleLabel of the current screen, then that label's private text, so
        // the current screen must be a FormScreen.
        Field f = FormScreen.class.getDeclaredField("titleLabel");
        f.setAccessible(true);
        Field t = TextLabel.class.getDeclaredField("text");
        t.setAccessible(true);
        return (String) t.get(f.get(Emu.current()));
    }

    static String friends() {
        StringBuffer sb = new StringBuffer();
        // Appends each entry's name and one space in list order, so two friends give "小红 大伟 " with
        // a trailing space.
        for (int i = 0; i < TomQQ.list.size(); i++) sb.append(((ReplyPacket) TomQQ.list.elementAt(i)).name).append(' ');
        return sb.toString();
    }

    /** A session of its own with the stand-in: the handshake. */
    static int session() throws Exception {
        byte[] r = post(packet(0, 0, new byte[] {1, 0}));
        // Same handshake as pollAs10002: the session is the big-endian short at reply bytes 28 and
        // 29.
        return (r[28] & 0xFF) << 8 | r[29] & 0xFF;
    }

    @Test
    public void t01NoServerShowsTheBusyMessage() throws Exception {
        // The test relies on nothing listening on loopback port 1, so the login request fails and
        // the busy message shows.
        HttpSender.baseUrl = "http://127.0.0.1:1/tom";
        press("SELECT");
        waitFor("网络忙，请稍候重试。");
        press("SOFT2");
        waitFor("MainCanvas");
        HttpSender.baseUrl = url;
    }

    @Test
    public void t02GuestMeetsMembersOnlyAndLeaves() throws Exception {
        // Icon 2 enters as a guest, so no user id is set.
        press("RIGHT", "RIGHT", "SELECT");
        waitFor("MainMenuForm");
        assertEquals(0, RequestBuilder.userId);
        // The first menu entry is refused for guests.
        press("SELECT");
        waitFor("该功能限会员使用");
        press("SOFT2");
        waitFor("MainMenuForm");
        press("SOFT2");
        waitFor("MainCanvas");
        // Leaving the guest menu leaves no session behind.
        assertEquals(0, RequestBuilder.sessionId);
        // Back to icon 0 for t03's login.
        press("LEFT", "LEFT");
    }

    @Test
    public void t03MemberLoginBringsFriendsAndOfflineMessages() throws Exception {
        press("SELECT");
        waitFor("MainMenuForm |情缘推荐");
        assertEquals(10001, RequestBuilder.userId);
        assertEquals("小红 大伟 ", friends());
        // the offline messages (type 9) reached the chat hub's stores
        assertTrue(new RecordStoreHelper().openStore("F10002"));
    }

    @Test
    public void t10RecommendationsOfTheSameCity() throws Exception {
        press("SELECT");
        waitFor("RecommendForm");
        press("SELECT");
        String list = waitFor("MemberListForm");
        // Same-city members in the stub's order; the second row, 丽丽, opens as profile 10004.
        assertTrue(list, list.endsWith(" |小红 |丽丽 |大伟 |思思"));
        press("DOWN", "SELECT");
        waitFor("FriendDetailForm |情缘ID: 10004 |昵称: 丽丽");
        press("SOFT2", "SOFT2", "SOFT2");
        waitFor("MainMenuForm");
    }

    @Test
    public void t11OnlineWomenPagedAndQuickSearch() throws Exception {
        press("DOWN", "SELECT");
        waitFor("MemberQueryScreen");
        press("SELECT");
        String list = waitFor("MemberListForm");
        assertTrue(list, list.endsWith(" |小红 |阿梅 |晓雪 |思思"));
        // SOFT1, DOWN and SELECT take the list menu's second entry, the next page. That page holds
        // only 婷婷, so the string ends right after the class name and one item.
        press("SOFT1", "DOWN", "SELECT");
        list = waitFor("|婷婷");
        assertTrue(list, list.endsWith("MemberListForm |婷婷"));
        press("SOFT2");
        waitFor("MemberQueryScreen");
        // Three DOWNs from the first entry reach the quick search form.
        press("DOWN", "DOWN", "DOWN", "SELECT");
        waitFor("QueryForm");
        // An id that no member has gives the not-found notice.
        edit("99999");
        waitFor("QueryForm |99999");
        press("SOFT1");
        waitFor("没有找到符合条件的会员。");
        press("SOFT2");
        waitFor("QueryForm");
        // Clears the id so the search goes by the nickname field below it; "小" then matches 小红 and
        // 小刚.
        edit("");
        waitFor("QueryForm | |");
        press("DOWN");
        edit("小");
        waitFor("QueryForm | |小");
        press("SOFT1");
        list = waitFor("MemberListForm");
        assertTrue(list, list.endsWith(" |小红 |小刚"));
        press("SOFT2", "SOFT2", "SOFT2");
        waitFor("MainMenuForm");
    }

    @Test
    public void t12ProfilePhotoMessageFriendsAndHistory() throws Exception {
        press("SELECT");
        waitFor("MemberQueryScreen");
        press("DOWN", "DOWN", "DOWN", "SELECT");
        waitFor("QueryForm");
        edit("10003");
        waitFor("QueryForm |10003");
        press("SOFT1");
        waitFor("MemberListForm |阿梅");
        press("SELECT");
        waitFor("FriendDetailForm |情缘ID: 10003");
        // a line of the profile opens in its editor
        press("SELECT");
        Emu.waitFor("TextBox title= commands=[确定,] text=情缘ID: 10003");
        Emu.cmd("确定");
        waitFor("FriendDetailForm |情缘ID: 10003");
        // SOFT1 and SELECT take the menu's first entry, the photo. It is a plain FormScreen, so it
        // is identified by its title.
        press("SOFT1", "SELECT");
        waitFor("FormScreen");
        assertEquals("看照片", title());
        press("SOFT2");
        waitFor("FriendDetailForm");
        press("SOFT1", "DOWN", "SELECT");
        waitFor("SendMessageForm");
        edit("你好阿梅");
        waitFor("SendMessageForm |发送到:  10003 |你好阿梅");
        press("SOFT1");
        waitFor("消息已发出。");
        // 阿梅 polls and hears it
        int session = session();
        // Polls as 阿梅 up to 30 times, 100 ms apart, until the reply type at byte 22 is 24, a
        // waiting message.
        byte[] r = post(packet(session, 0, new byte[] {2, 0, 0, 0x27, 0x13}));
        for (int i = 0; i < 30 && r[22] != 24; i++) {
            Thread.sleep(100);
            r = post(packet(session, 0, new byte[] {2, 0, 0, 0x27, 0x13}));
        }
        assertEquals(24, r[22]);
        // The body starts at byte 25: the sender's int id, then 19 skipped bytes, then the short
        // byte count and UTF-16LE text. This is the same byte 48 that pollAs10002 reads from.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(r, 25, r.length - 25));
        assertEquals(10001, in.readInt());
        in.skipBytes(4 + 1 + 14);
        byte[] t = new byte[in.readShort()];
        in.readFully(t);
        assertEquals("你好阿梅", new String(t, "UTF-16LE"));
        waitFor("FriendDetailForm");
        // The fourth menu entry adds 阿梅 as a friend, and TomQQ.list grows by her name.
        press("SOFT1", "DOWN", "DOWN", "DOWN", "SELECT");
        waitFor("加好友成功");
        assertEquals("小红 大伟 阿梅 ", friends());
        waitFor("FriendDetailForm");
        // The third entry blacklists her after a confirm, which removes her from the friend list
        // again.
        press("SOFT1", "DOWN", "DOWN", "SELECT");
        waitFor("要把阿梅加入黑名单吗");
        press("SOFT1");
        waitFor("已将阿梅加入黑名单。");
        assertEquals("小红 大伟 ", friends());
        press("SOFT2", "SOFT2", "SOFT2", "SOFT2", "SOFT2");
        waitFor("MainMenuForm");
        // a friend: the chat history in pages of 5, then deleted
        press("DOWN", "DOWN", "SELECT");
        waitFor("ChatListScreen");
        // Row 2 of the chat list is 小红; SOFT1 opens her profile.
        press("DOWN", "DOWN", "SOFT1");
        waitFor("FriendDetailForm |情缘ID: 10002");
        // The fifth menu entry opens the history; the stub's messages fill two pages of 5.
        press("SOFT1", "DOWN", "DOWN", "DOWN", "DOWN", "SELECT");
        waitFor("ChatHistoryForm |总页数:2 |当前页:1");
        // The menu's second entry shows page 2. Its entries run newest first, each as id, time and
        // text on separate lines.
        press("SOFT1", "DOWN", "SELECT");
        waitFor("当前页:2 |10001\n2026-12-1 9:31:0\n早，今天去哪儿？\n10002\n2026-12-1 9:30:0\n早上好！");
        press("SOFT2");
        waitFor("FriendDetailForm");
        // The fourth entry deletes 小红 after a confirm, leaving only 大伟.
        press("SOFT1", "DOWN", "DOWN", "DOWN", "SELECT");
        waitFor("要从好友列表中删除小红吗");
        press("SOFT1");
        waitFor("已将小红从好友列表中删除。");
        assertEquals("大伟 ", friends());
        press("SOFT2", "SOFT2", "SOFT2");
        waitFor("MainMenuForm");
    }

    @Test
    public void t13AlbumPagesPhotosAndTheOwner() throws Exception {
        press("UP", "SELECT");
        waitFor("MovieQueryForm");
        press("SOFT1");
        String list = waitFor("PhotoListForm");
        // The first page of four photos, each shown as "owner: title".
        assertTrue(list, list.endsWith(" |小红: 海边 |小红: 生日 |阿梅: 旅行 |晓雪: 岳麓山"));
        press("SOFT1", "DOWN", "SELECT");
        waitFor("PhotoListForm |思思: 公园 |婷婷: 白云山 |丽丽: 书房");
        // The first entry of SOFT1's menu returns to page 1.
        press("SOFT1", "SELECT");
        waitFor("|小红: 海边");
        press("SELECT");
        waitFor("PhotoBrowseScreen");
        assertEquals("小红: 海边", title());
        // The menu's second entry moves to the next photo. The title changes once the photo
        // arrives, so it is polled for up to 5 s.
        press("SOFT1", "DOWN", "SELECT");
        for (int i = 0; i < 50 && !"小红: 生日".equals(title()); i++) Thread.sleep(100);
        assertEquals("小红: 生日", title());
        int[] rgb = new int[1];
        ((ImageItem) getItem(0)).image.getRGB(rgb, 0, 1, 0, 0, 1, 1);
        assertEquals(0xCC6699, rgb[0] & 0xFFFFFF);
        // The third entry opens the owner's profile, 10002.
        press("SOFT1", "DOWN", "DOWN", "SELECT");
        waitFor("FriendDetailForm |情缘ID: 10002");
        press("SOFT2", "SOFT2", "SOFT2", "SOFT2");
        waitFor("MainMenuForm");
    }

    @Test
    public void t13bRepliesWithoutEntriesGiveEmptyLists() throws Exception {
        // Request frame with an empty body, used only as the request that each built reply
        // answers.
        byte[] req = packet(0, 0, new byte[0]);
        // Each reply declares zero entries, and the parser must still put an empty array under the
        // list's key, since the cast and length read here need an array.
        assertEquals(0, ((Object[]) PacketParser.parse(TomServer.reply(req, 33, new Out().b(0).str("").s(1).s(1).b(0))).get("MEMBER_LIST")).length);
        assertEquals(0, ((Object[]) PacketParser.parse(TomServer.reply(req, 53, new Out().b(0).str("").i(10002).b(2).b(1).i(10002).s(0).i(0).i(0).b(0))).get("INFO_ITEMS")).length);
        assertEquals(0, ((Object[]) PacketParser.parse(TomServer.reply(req, 55, new Out().b(0).str("").s(1).s(1).b(0))).get("PHOTO_LIST")).length);
        assertEquals(0, ((Object[]) PacketParser.parse(TomServer.reply(req, 104, new Out().b(0).str("").b(0))).get("RECOMMAND_LIST")).length);
    }

    @Test
    public void t13cAPhotoGoneFromTheListShowsTheNotice() throws Exception {
        // A photo that is no longer in the stub's list, shown in a one-entry list over the main
        // menu.
        ReplyHeader gone = new ReplyHeader();
        gone.photoId = 20099;
        gone.ownerId = 10002;
        gone.title = "小红: 旧照";
        PhotoListForm list = new PhotoListForm(new ReplyHeader[] {gone}, 1, 1, 1);
        // SOFT2 on the list returns to this screen, the main menu.
        list.setReturnScreen(Emu.current());
        ScreenManager.show(list);
        waitFor("PhotoListForm |小红: 旧照");
        press("SELECT");
        waitFor("该会员没有照片");
        // the notice goes back to the list by itself
        waitFor("PhotoListForm");
        press("SOFT2");
        waitFor("MainMenuForm");
    }

    /**
     * Reads the private items array of the current ScrollableMenuCanvas; i must be within it.
     */
    static FormItem getItem(int i) throws Exception {
        Field f = ScrollableMenuCanvas.class.getDeclaredField("items");
        f.setAccessible(true);
        return ((FormItem[]) f.get(Emu.current()))[i];
    }

    /** 0 when 10001 is online, as another member's search finds it, else 1. */
    static int online() throws Exception {
        // Posts, in a fresh session, command 0x21 with a body that names 10001, and returns byte
        // 25 of the reply.
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        o.writeInt(0);
        o.write(new byte[] {3, 0, 1, 2, 8});
        o.writeInt(10001);
        o.write(new byte[] {7, 1});
        return post(packet(session(), 0x21, b.toByteArray()))[25];
    }

    @Test
    public void t19ExitLogsOutAndTheClientStartsAgain() throws Exception {
        // While the client is logged in, another member's search sees 10001 online.
        assertEquals(0, online());
        press("SOFT2");
        waitFor("是否退出");
        press("SOFT1");
        waitFor("正在关闭程序，请稍候...");
        Emu.waitFor("请稍候");
        Emu.cmd("OK");
        Emu.waitFor("selreto.selectpage");
        // After the client exits, the same search gives 1, so exiting logged the member out.
        assertEquals(1, online());
        Emu.startClient(1);
        waitFor("MainCanvas");
        press("SELECT");
        waitFor("MainMenuForm |情缘推荐");
    }
}
