/*
 * Exercises TomQQ screens that need little network: the grid's focus frame, the stored server
 * address, the terms, help and about texts, cancelling a load, and the province chooser. Results
 * come from screenshot pixels, the client's fields and TomChatTest's screen strings. t16 builds a
 * second server that wraps TomServer and can hold requests, and t18 reuses it through the shared
 * statics. The tests therefore only work in name order, and grid focus also carries over from one
 * test to the next.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.TomChatTest.choose;
import static unnamed.TomChatTest.edit;
import static unnamed.TomChatTest.press;
import static unnamed.TomChatTest.screen;
import static unnamed.TomChatTest.waitFor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import selreto.Emu;

/**
 * Jobs T1, T2, T4, T7, T8, T16 and T17 of TomQQ: the icon grid, the server address, the terms,
 * help and about texts, 取消 on the loading screen and the drop-down fields, against the stand-in
 * TomServer.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TomUiTest {
    static String url;

    @BeforeClass
    public static void start() throws Exception {
        Emu.start();
        Emu.startClient(1);
        Emu.waitFor("MainCanvas");
        url = "http://127.0.0.1:" + Emu.port + "/tom";
    }

    /** Whether the grid's black frame is drawn around icon i (top edge, full-screen canvas). */
    static boolean frameAt(int i) {
        // Three icons per row, 58 px apart across and 65 px down. Icon 4 (row 1, column 1) is read
        // at (88, 125), and black there means the frame's top edge.
        return (Emu.shot().getRGB(30 + 58 * (i % 3), 60 + 65 * (i / 3)) & 0xFFFFFF) == 0;
    }

    @Test
    public void t01GridArrowsMoveTheFrame() throws Exception {
        MainCanvas grid = (MainCanvas) Emu.current();
        assertTrue(frameAt(0));
        // RIGHT then DOWN goes 0 → 1 → 4.
        press("RIGHT", "DOWN");
        assertEquals(4, grid.selected);
        assertTrue(frameAt(4));
        assertFalse(frameAt(0));
        // UP goes to 1, LEFT to 0, and the second LEFT wraps to the last icon, 5; RIGHT from 5
        // wraps back to 0.
        press("UP", "LEFT", "LEFT");
        assertEquals(5, grid.selected);
        press("RIGHT");
        assertEquals(0, grid.selected);
    }

    @Test
    public void t02StarKeepsTheServerAddressForTheNextStart() throws Exception {
        press("ASTERISK");
        waitFor("ServerAddressScreen");
        // Enters the stub's own address so that requests still work after the restart.
        edit(url);
        waitFor("ServerAddressScreen |" + url);
        press("SOFT1");
        waitFor("MainCanvas");
        assertEquals(url, HttpSender.baseUrl);
        // the next start reads record store SERVERURL
        HttpSender.baseUrl = "http://127.0.0.1:1/tom";
        // the grid's right soft key is its 退出
        press("SOFT2");
        waitFor("是否退出");
        press("SOFT1");
        Emu.waitFor("alert=请稍候");
        Emu.cmd("OK");
        // The restarted client must read the saved address back over the dead one set above.
        Emu.startClient(1);
        waitFor("MainCanvas");
        assertEquals(url, HttpSender.baseUrl);
    }

    @Test
    public void t04TermsText() throws Exception {
        // Icon 1 opens the terms.
        press("RIGHT", "SELECT");
        waitFor("ProtocolScreen |无限情缘服务条款");
        // drawn full-screen: the title bar at the top edge, the soft key bar at the bottom edge
        assertEquals(0x3070c0, Emu.shot().getRGB(2, 0) & 0xFFFFFF);
        // Both pixels are read from fresh screenshots of the same screen.
        assertEquals(0x3070c0, Emu.shot().getRGB(2, 219) & 0xFFFFFF);
        press("SOFT2");
        waitFor("MainCanvas");
    }

    @Test
    public void t07HelpTopicOpensItsText() throws Exception {
        // Icon 4 opens the help.
        press("RIGHT", "RIGHT", "RIGHT", "SELECT");
        waitFor("HelpForm |基本帮助 |操作技巧 |常见问题 |在线公告");
        // the release of the key that opened the help must not choose a topic
        Thread.sleep(1000);
        assertTrue(screen().startsWith("unnamed.HelpForm"));
        choose("常见问题");
        waitFor("如何加好友");
        press("SOFT2");
        waitFor("HelpForm");
        press("SOFT2");
        waitFor("MainCanvas");
    }

    @Test
    public void t08AboutByTheLeftSoftKey() throws Exception {
        // Focus moves to icon 5; SOFT1 opens the about text without selecting the icon.
        press("RIGHT", "SOFT1");
        waitFor("缘来是你");
        press("SOFT2");
        waitFor("MainCanvas");
    }

    /** A stand-in of its own that holds the requests it gets while paused; held counts them. */
    static volatile boolean paused;
    static volatile int held;
    /**
     * Address of the holding server, set by t16 and used again by t18.
     */
    static String pausable;

    @Test
    public void t16CancelAbandonsTheRequest() throws Exception {
        final HttpHandler tom = new stubs.TomServer();
        // Port 0 lets the system pick a free port, which is read back below to build the address.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/tom", new HttpHandler() {
            public void handle(HttpExchange x) throws IOException {
                // Counts every request as it arrives, before the pause, so a test can tell that
                // one is being held.
                held++;
                while (paused) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                    }
                }
                // Once released, the request is answered by an ordinary TomServer.
                tom.handle(x);
            }
        });
        slow.start();
        pausable = "http://127.0.0.1:" + slow.getAddress().getPort() + "/tom";
        HttpSender.baseUrl = pausable;
        paused = true;
        // Icon 5's request is held, so the loading screen stays up until SOFT2 cancels it.
        press("SELECT");
        waitFor("LoadingScreen");
        press("SOFT2");
        waitFor("MainCanvas");
        // Releases the held request. The 1.5 s wait lets its reply arrive, and the client must
        // ignore it and stay on the grid.
        paused = false;
        Thread.sleep(1500);
        assertTrue(screen().startsWith("unnamed.MainCanvas"));
        HttpSender.baseUrl = url;
        // Through the ordinary address, the same icon's request now completes and shows the about
        // text.
        press("SELECT");
        waitFor("缘来是你");
        press("SOFT2");
        waitFor("MainCanvas");
    }

    @Test
    public void t17DropDownPicksTheProvinceOfTheQuery() throws Exception {
        // Three LEFTs from icon 5 reach icon 2, the guest entry, whose menu reaches the album
        // query without a login.
        press("LEFT", "LEFT", "LEFT", "SELECT");
        waitFor("MainMenuForm");
        choose("影集查询");
        waitFor("MovieQueryForm |女 |不限 |未选");
        // The third field, the province, opens a chooser of CheckBoxItems.
        press("DOWN", "DOWN", "SELECT");
        waitFor("FormScreen");
        ScrollableMenuCanvas chooser = (ScrollableMenuCanvas) Emu.current();
        // Twenty DOWNs land on 湖南. After SELECT checks it, the first option must stay unchecked.
        for (int i = 0; i < 20; i++) Emu.press("DOWN");
        CheckBoxItem hunan = (CheckBoxItem) chooser.getFocusedItem();
        assertEquals("湖南", hunan.getText());
        press("SELECT");
        assertTrue(hunan.isChecked());
        chooser.setFocusIndex(0);
        assertFalse(((CheckBoxItem) chooser.getFocusedItem()).isChecked());
        press("SOFT2");
        // SOFT2 carries the pick back to the form. The list then holds only that province's
        // photos: 岳麓山 but not 海边.
        waitFor("MovieQueryForm |女 |不限 |湖南");
        press("SOFT1");
        String list = waitFor("PhotoListForm");
        assertTrue(list, list.indexOf("岳麓山") > 0 && list.indexOf("海边") < 0);
        press("SOFT2");
        waitFor("MovieQueryForm");
        press("SOFT2");
        waitFor("MainMenuForm");
        press("SOFT2");
        waitFor("MainCanvas");
    }

    @Test
    public void t18CancelWhileTheMessagePollHoldsTheConnection() throws Exception {
        HttpSender.baseUrl = pausable;
        // Two LEFTs from icon 2 reach icon 0, the member login, so the message poll runs.
        press("LEFT", "LEFT", "SELECT");
        waitFor("MainMenuForm |情缘推荐");
        choose("帮助中心");
        waitFor("HelpForm");
        // the poll (every 4 s) is held; the request queues behind it
        paused = true;
        // Waits up to 6 s for the next request to arrive; with paused set, that poll stays held.
        int before = held;
        for (int i = 0; i < 60 && held == before; i++) Thread.sleep(100);
        // The sender is busy with the held poll, so the help topic's request waits in its queue as
        // the one pending request.
        assertTrue(HttpSender.getInstance().isBusy());
        press("SELECT");
        waitFor("LoadingScreen");
        assertEquals(1, HttpSender.getInstance().getPendingCount());
        // Cancel drops the pending request. After the poll is released and answered, the screen
        // must still be HelpForm, and a new topic request must get through.
        press("SOFT2");
        waitFor("HelpForm");
        paused = false;
        Thread.sleep(1500);
        assertTrue(screen(), screen().startsWith("unnamed.HelpForm"));
        choose("常见问题");
        waitFor("如何加好友");
    }
}
