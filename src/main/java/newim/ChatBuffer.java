/*
 * Holds one contact's details plus a queue of incoming ChatMessages and a pending flag. addMessage
 * queues a message and raises the flag; drainMessages joins every queued formatted string oldest
 * first, empties the queue and clears the flag. The methods share one lock, so adds and drains
 * never interleave.
 */
package newim;

import java.util.Vector;

class ChatBuffer {
    long userId;
    String nickname;
    String mood;
    boolean online;
    int status;
    int groupId;
    boolean blinkPhase = false;
    boolean highlighted = false;

    Vector messages;
    boolean pending = false;

    public ChatBuffer(long userId, String nickname, String mood,
		      boolean online, int status, int groupId) {
	this.userId = userId;
	this.nickname = nickname;
	this.mood = mood;
	this.online = online;
	this.status = status;
	this.groupId = groupId;
	this.messages = new Vector();
    }

    public synchronized void addMessage(String from, String content) {
	messages.addElement(new ChatMessage(from, content));
	setPending(true);
    }

    public synchronized void setPending(boolean p) {
	pending = p;
    }

    public synchronized String drainMessages() {
	// An empty queue yields an empty string.
	String chatmsg = "";
	if (messages.size() > 0) {
	    while (messages.size() > 0) {
		chatmsg += ((ChatMessage) messages.elementAt(0)).formatted;
		messages.removeElementAt(0);
	    }
	}
	setPending(false);
	return chatmsg;
    }
}
