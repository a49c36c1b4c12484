package unnamed;

import com.telmerex.TomQQ;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class ScreenManager
{
  private static Display display = null;
  private static boolean initialized = false;

  private ScreenManager()
  {
  }

  public static synchronized void show(Displayable paramDisplayable)
  {
    if (display == null) {
      throw new NullPointerException("UIManager should have been setMidlet() before set screen");
    }

    if (paramDisplayable != null)
    {
      if ((paramDisplayable instanceof FormScreen))
      {
        if (((FormScreen)paramDisplayable).focusIndex < 0) {
          ((FormScreen)paramDisplayable).setFocusIndex(0);
        }

        if (TomQQ.started)
        {
          ((FormScreen)paramDisplayable).stopBlink();
        }
        else
        {
          if ((paramDisplayable instanceof ChatListScreen) || (paramDisplayable instanceof CommandForm) || (paramDisplayable instanceof LoadingScreen))
          {
            ((FormScreen)paramDisplayable).stopBlink();
          }
          else {
            // Blink while unread messages are stored.
            int i = 0;
            RecordStoreHelper localRecordStoreHelper = new RecordStoreHelper();
            if (localRecordStoreHelper.openStore("Message"))
            {
              i = Integer.parseInt(localRecordStoreHelper.readString(1));
              localRecordStoreHelper.close();
            }

            if (i > 0) ((FormScreen)paramDisplayable).startBlink();
            else ((FormScreen)paramDisplayable).stopBlink();
          }
          ChatListScreen.stopUnreadBlink();

          if ((paramDisplayable instanceof ChatListScreen))
          {
            ChatListScreen localChatListScreen = (ChatListScreen)paramDisplayable;

            ChatListScreen.refreshInstance();
          }
        }

      }

      display.setCurrent(paramDisplayable);
    }
  }

  // Shows the first screen now and the second one after the given delay.
  public static synchronized void showDelayed(Displayable paramDisplayable1, final Displayable paramDisplayable2, final long paramLong)
  {
    show(paramDisplayable1);

    Thread localThread = new Thread(new Runnable()
    {
      private final long delay = paramLong;
      private final Displayable target = paramDisplayable2;

      public void run() {
        try { Thread.sleep(this.delay); } catch (InterruptedException localInterruptedException) {
        }
        ScreenManager.show(this.target);
      }
    });
    localThread.start();
  }

  public static synchronized Displayable getCurrent()
  {
    if (display == null) {
      throw new NullPointerException("UIManager should have been setMidlet() before set screen");
    }
    return display.getCurrent();
  }

  public static synchronized void setMidlet(MIDlet paramMIDlet)
  {
    display = Display.getDisplay(paramMIDlet);
  }
}
