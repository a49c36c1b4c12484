/*
 * Each time its Timer fires, it asks Protocol.friendList to blink; it keeps no state of its own.
 */
package newim;

import java.util.TimerTask;

public class BlinkTask extends TimerTask {

    public BlinkTask() {
	super();
    }

    /**
     * Runs on the Timer's thread, not on the UI event thread.
     */
    public void run() {
	Protocol.friendList.blink();
    }
}
