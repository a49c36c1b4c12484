/*
 * Application entry point that shows the title screen on start. On exit or restart it stops the
 * shared polling and blink timers kept in Protocol and drops the cached heartbeat and friend list.
 * The static midlet must be assigned before startApp runs, because every Display lookup goes
 * through it. The constructor sets instance so that the static helpers can reach destroyApp.
 */
package newim;

import SelreTo.SelreToMIDlet;
import SelreTo.cpMIDlet;

import javax.microedition.lcdui.Display;

public class IMmain 
extends cpMIDlet
implements SizeConstants
{
    // 主容器
    public static IMmain instance = null;
    // MIDlet
    public static SelreToMIDlet midlet = null;
    // 界面
    private TitleCanvas mainScreen = new TitleCanvas();
    
    // 构造器
    public IMmain()
    {
        super();
        instance=this;
    }
    
    // 开始
    public void startApp() {
        Display.getDisplay(midlet).setCurrent(mainScreen);
    }

    // 暂停
    public void pauseApp()
    {
        midlet.GETnotifyPaused();
    }
    
    // 退出
    public void destroyApp(boolean unconditional)
    {
      // Each timer is cancelled and cleared on its own, so a missing or failing one does not keep
      // the other from stopping.
      if (Protocol.blinkTimer!=null)
      {
        try {Protocol.blinkTimer.cancel();} catch (Exception e) {};
        Protocol.blinkTimer=null;
      }
      if (Protocol.pollTimer!=null)
      {
        try {Protocol.pollTimer.cancel();} catch (Exception e) {};
        Protocol.pollTimer=null;
      }
      try {Protocol.heartbeat=null;} catch (Exception e) {};
      try {Protocol.friendList=null;} catch (Exception e) {};
    }
    
    // 退出(destroyApp并通知平台)
    public static void exitApp()
    {
      instance.destroyApp(true);
      midlet.GETnotifyDestroyed();
      // Cleared after teardown, so exitApp can run only once: a second call finds no instance.
      instance=null;
    }
    
    // 重新开始，回到标题画面
    public static void restartApp()
    {
        instance.destroyApp(true);
        // Shows a fresh TitleCanvas rather than mainScreen, and instance stays set, unlike in
        // exitApp.
        Display.getDisplay(midlet).setCurrent(new TitleCanvas());
    }

}
