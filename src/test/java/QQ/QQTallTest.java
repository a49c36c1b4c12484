/*
 * Checks KQQ list navigation with eleven friends on a taller device, with all server setup done by
 * posts before the client starts. 10001 asks to add 10012, which accepts with CD=1; then the
 * client logs in as 10001 and key 6 must select Ken.
 */
package QQ;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import selreto.Emu;

/**
 * Job Q5 on a taller screen (a normal Canvas of 176x236, the test device
 * org/microemu/device/default/tall.xml): 10001 logs in with 11 friends, Leo (10012) being the 11th.
 */
public class QQTallTest {

    @BeforeClass
    public static void start() throws Exception {
        // Device arguments only apply in a JVM where no MIDlet is running yet, since Emu.start
        // returns at once otherwise.
        Emu.start("-d", "org/microemu/device/default/tall.xml");
    }

    @Test
    public void elevenFriendsOnATallScreen() throws Exception {
        QQMsgTest.post("CMD=Login&SEQ=1&UIN=10001&PS=" + PasswordEncoder.encode("abc123") + "&M5=1");
        QQMsgTest.post("CMD=Login&SEQ=2&UIN=10012&PS=" + PasswordEncoder.encode("pw12") + "&M5=1");
        QQMsgTest.post("CMD=AddToList&SEQ=3&UIN=10001&UN=10012");
        assertEquals("CMD=Ack_AddToList&RES=0&RS=0", QQMsgTest.post("CMD=Ack_AddToList&SEQ=4&UIN=10012&UN=10001&CD=1&RS=0"));
        Emu.startClient(2);
        Emu.waitFor("QQ密码");
        QQCoreTest.fill("10001", "abc123");
        Emu.cmd("登录");
        Emu.waitFor("FriendListCanvas");
        Emu.press("6");
        assertEquals("Ken", QQCoreTest.selected()); // the last of the 11, Leo being online
    }
}
