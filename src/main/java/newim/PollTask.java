package newim;

import java.util.TimerTask;

public class PollTask extends TimerTask {

    public PollTask() {
	super();
    }

    /**
     * Runs on the Timer's thread, not on the UI event thread.
     */
    public void run() {
	Protocol.friendList.poll();
    }
}
