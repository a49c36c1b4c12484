/*
 * Shows a given text as one panel sized to the form's width, under a fixed title.
 */
package unnamed;

/**
 * The terms of use (icon 1 on MainCanvas): the text of the server's type-100 reply, and Back.
 */
public class ProtocolScreen extends FormScreen {
    public ProtocolScreen(String text) {
        super(0, "用户协议");
        addItem(new TextPanel(text, getWidth()));
    }
}
