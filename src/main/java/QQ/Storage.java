package QQ;

/**
 * Written through at once (see Log), so there is nothing left to flush on exit.
 */
public class Storage {
    public void flush() {
    }
}
