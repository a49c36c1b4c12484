/*
 * Host MIDlet that builds a selectpage menu, shows it on start and keeps itself in a static field,
 * which quitApp uses to destroy and notify before clearing it.
 */
package selreto;

import SelreTo.SelreToMIDlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;

public class mainmenu extends SelreToMIDlet {
	private static mainmenu instance = null; // the current instance of the MIDlet

	private selectpage sp;
	
	public mainmenu() {
		instance = this;
		sp=new selectpage(this);
	}

	public void startApp() {
		Display.getDisplay(this).setCurrent(sp);
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}

	public static void quitApp() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}

	/**
	 * Turns off full-screen on the menu, then shows a wait alert that gives way to the menu.
	 */
	public void GETnotifyDestroyed(){
		sp.setFullScreenMode(false);
		Alert prompt=new Alert("星河");
		prompt.setString("请稍候 ...");
		Display.getDisplay(instance).setCurrent(prompt,sp);
	}
	
	public void GETnotifyPaused(){}
}
