/*
 * Shows a centered message above a centered spinner in a prompt screen that can be cancelled.
 * setText also records the latest message in the static lastText, which all instances share.
 */
package unnamed;

public class LoadingScreen extends FormScreen {
    private Spinner spinner;
    private TextPanel messageText;

    public static String lastText;
    
    public LoadingScreen(String initialText) {
        super(1, "提示", true);
        this.backCommand.setText("取消");
        // Cancel stops the spinner, returns to returnScreen, drops the queued requests (the
        // message poll may hold the connection) and closes the HTTP connection, in that order.
        this.backCommand.setListener(new ActionListener(){
            public void onAction(Object source, int commandKey) {
                cancel();
                ScreenManager.show(returnScreen);
                synchronized (HttpSender.getInstance()) {
                    HttpSender.getInstance().pendingRequests.removeAllElements();
                    HttpSender.getInstance().pendingCallbacks.removeAllElements();
                }
                HttpSender.getInstance().closeConnection();
            }
        });
        
        messageText = new TextPanel(initialText, this.getWidth());
        messageText.setLayout(11, 10);
        // total is the screen width less 15 and the scroll bar width, and half the spare room
        // becomes the left offset. For example, a 240 screen with a 10 bar gives 215, and a
        // 115-wide line then gets 50.
        int total = this.getScreenWidth()-10-5-ScrollableMenuCanvas.scrollBarWidth;
        int left = (total-messageText.getLineWidth())>>1;
        messageText.setLayout(0, left);
        this.addItem(messageText);

        spinner = new Spinner();
        spinner.setLayout(0,(total-spinner.getContentWidth())>>1);
        spinner.setLayout(11, 10);
        this.addItem(spinner);
    }

    public void setText(String text) {
        LoadingScreen.lastText = text;
        this.messageText.setText(text);
    }

    public void stopLoading() {
        spinner.stop();
    }

    /**
     * Both cancel and stopLoading only forward to the spinner; cancel is the one the 取消 command
     * calls.
     */
    public void cancel() {
        spinner.cancel();
    }
}
