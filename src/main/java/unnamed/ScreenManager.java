/*
 * Holds the MIDlet's Display in a static field and routes every screen change through show.
 * setMidlet must run first, or show and getCurrent throw. For FormScreen instances, show sets an
 * initial focus and turns the blink indicator on or off before making the screen current. Whether
 * it blinks depends on guest mode, the screen kind and an unread count read from the "Message"
 * record store.
 */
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

  public static synchronized void show(Displayable screen)
  {
    // Without a prior setMidlet call, this fails at once instead of failing inside the display
    // call.
    if (display == null) {
      throw new NullPointerException("UIManager should have been setMidlet() before set screen");
    }

    if (screen != null)
    {
      if ((screen instanceof FormScreen))
      {
        // A negative focus index is taken to mean no focus has been set yet, so the first item is
        // focused.
        if (((FormScreen)screen).focusIndex < 0) {
          ((FormScreen)screen).setFocusIndex(0);
        }

        if (TomQQ.guest)
        {
          ((FormScreen)screen).stopBlink();
        }
        else
        {
          if ((screen instanceof ChatListScreen) || (screen instanceof CommandForm) || (screen instanceof LoadingScreen))
          {
            ((FormScreen)screen).stopBlink();
          }
          else {
            // Blink while unread messages are stored.
            int unread = 0;
            // Record 1 of the "Message" store holds the unread count as text. If the store cannot
            // be opened, the count stays 0 and the screen does not blink.
            RecordStoreHelper rs = new RecordStoreHelper();
            if (rs.openStore("Message"))
            {
              unread = Integer.parseInt(rs.readString(1));
              rs.close();
            }

            if (unread > 0) ((FormScreen)screen).startBlink();
            else ((FormScreen)screen).stopBlink();
          }
          // The chat list's unread indicator is stopped on every non-guest form change, including
          // changes to the chat list itself.
          ChatListScreen.stopUnreadBlink();

          if ((screen instanceof ChatListScreen))
          {
            ChatListScreen.refreshInstance();
          }
        }

      }

      display.setCurrent(screen);
    }
  }

  // Shows the first screen now and the second one after the given delay.
  public static synchronized void showDelayed(Displayable first, final Displayable next, final long delayMillis)
  {
    show(first);

    // The delayed switch runs on its own thread, so showDelayed returns at once. The later show
    // call takes the class lock only after this method has released it.
    Thread thread = new Thread(new Runnable()
    {
      private final long delay = delayMillis;
      private final Displayable target = next;

      public void run() {
        // An interrupt only cuts the wait short; the target screen is still shown.
        try { Thread.sleep(this.delay); } catch (InterruptedException e) {
        }
        ScreenManager.show(this.target);
      }
    });
    thread.start();
  }

  public static synchronized Displayable getCurrent()
  {
    if (display == null) {
      throw new NullPointerException("UIManager should have been setMidlet() before set screen");
    }
    return display.getCurrent();
  }

  public static synchronized void setMidlet(MIDlet midlet)
  {
    display = Display.getDisplay(midlet);
  }
}
