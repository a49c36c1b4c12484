/*
 * Holds a message's sender, text and display string with \n\r breaks and a dashed rule.
 */
package newim;

class ChatMessage {
    public String formatted;
    public String sender;
    public String content;

    public ChatMessage(String from, String msg) {
	formatted = from + ":" + "\n\r" + msg + "\n\r" + "------------"
		+ "\n\r";
	sender = from;
	content = msg;
    }
}
