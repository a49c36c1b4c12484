/*
 * Asks the user to confirm leaving the application on a white canvas with one centered question.
 * The BACK command puts the screen given to the constructor back on the display. The EXIT command
 * hands over to IMmain.exitApp, which stops the timers and notifies the platform.
 */
package newim;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

// 退出确认画面
public class ExitConfirmCanvas extends Canvas implements CommandListener {
    /* 本类实现的功能: 退出确认 */
    Displayable previous;
 
    public ExitConfirmCanvas(Displayable p) {
      super();
      previous = p;
      this.addCommand(new Command("否", Command.BACK, 1));
      this.addCommand(new Command("是", Command.EXIT, 1));
      this.setCommandListener(this);
    }
    public void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0,0,g.getClipWidth(),g.getClipHeight());
        g.setColor(0x000000);
        // Anchored HCENTER|TOP, so the text's top edge sits at the vertical middle and the line
        // appears just below center.
        g.drawString("您真的想退出?",
                g.getClipWidth()/2,
                g.getClipHeight()/2,
                Graphics.HCENTER | Graphics.TOP);
    }
    public void commandAction(Command c, Displayable d) {
      if(c.getCommandType()==Command.BACK)
        Display.getDisplay(IMmain.midlet).setCurrent(previous);
      else if (c.getCommandType()==Command.EXIT)
      {
        IMmain.exitApp();
      }
    }
  }
