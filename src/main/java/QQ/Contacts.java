/*
 * An empty hook that Log calls when a new account is saved.
 */
package QQ;

/**
 * The contacts come with the List reply each login (see Session), so a refresh has nothing to keep.
 */
public class Contacts {
    public void refreshContacts() {
    }
}
