/*
 * Drives the launcher's select page on the shared emulator. Which of the three rows is focused is
 * read from screenshot pixels. The tests move the focus with wrapping, start a client, exit it and
 * start it again, then exit the whole suite. All tests share one emulator and run in name order,
 * each starting on the screen the previous one left. Digits sort before letters, so
 * lastExitEndsTheSuite runs after l1, l2 and l4.
 */
package selreto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs L1-L4: the select page, moving and starting, a client's exit, and the suite's exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LauncherTest {
    /**
     * RGB value without alpha that border is compared against for the focused row.
     */
    static final int SELECTED = 0xE67800;

    @BeforeClass
    public static void start() throws Exception {
        Emu.start();
    }

    /**
     * Reads the pixel at x 100 on a row's top border: rows 0, 1 and 2 map to y 22, 82 and 141. The
     * mask drops the alpha byte so the value compares with SELECTED.
     */
    static int border(int row) {
        // the canvas starts 22 px down the screen, under the status bar
        return Emu.shot().getRGB(100, 22 + new int[] {0, 60, 119}[row]) & 0xFFFFFF;
    }

    @Test
    public void l1SelectPageShowsThreeClientsFirstSelected() throws Exception {
        Emu.waitFor("selreto.selectpage");
        Emu.waitFor("commands=[退出,选择,]");
        Thread.sleep(500); // the first paint
        assertEquals(SELECTED, border(0));
        assertNotEquals(SELECTED, border(1));
        assertNotEquals(SELECTED, border(2));
    }

    @Test
    public void l2UpDownWrapAndFireStartsTheChosenClient() throws Exception {
        // From row 0, UP wraps to the last row (2). The two DOWNs below then go 2 → 0 → 1, and the
        // final UP returns to 0 before SELECT.
        Emu.press("UP");
        assertEquals(2, ((selectpage) Emu.current()).userselectindex);
        assertEquals(SELECTED, border(2));
        Emu.press("DOWN");
        Emu.press("DOWN");
        assertEquals(1, ((selectpage) Emu.current()).userselectindex);
        assertEquals(SELECTED, border(1));
        Emu.press("UP");
        Emu.press("SELECT");
        Emu.waitFor("newim.TitleCanvas");
    }

    @Test
    public void l4ClientExitShowsAlertThenThePageAndClientStartsAgain() throws Exception {
        Emu.cmd("退出");
        Emu.waitFor("ExitConfirmCanvas");
        Emu.cmd("是");
        Emu.waitFor("alert=请稍候");
        Emu.cmd("OK"); // the host's alerts wait for OK
        Emu.waitFor("selreto.selectpage");
        // The page keeps its focus after the client exits, so 选择 starts the same client again and
        // its title canvas reappears.
        Emu.cmd("选择");
        Emu.waitFor("newim.TitleCanvas");
        Emu.cmd("退出");
        Emu.cmd("是");
        Emu.cmd("OK");
        Emu.waitFor("selreto.selectpage");
    }

    @Test
    public void lastExitEndsTheSuite() throws Exception {
        Emu.cmd("退出");
        // the suite is gone: the host shows its own (empty) launcher list
        Emu.waitFor("title=Launcher");
    }
}
