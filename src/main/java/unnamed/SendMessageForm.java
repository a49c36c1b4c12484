/*
 * A form with a recipient label and a text box of up to 70 characters. Its send soft key calls
 * back into onAction on this form. onAction builds one of two request packets, depending on
 * useUserId, and hands it to NetworkSender. It then shows a confirmation screen for two seconds
 * before returning to the previous screen.
 */
package unnamed;

import com.telmerex.TomQQ;

public class SendMessageForm extends FormScreen
  implements ActionListener, PacketListener
{
  private MenuItem sendButton = new MenuItem("发送");
  private TextPanel inputField;
  private ReplyPacket targetFriend;
  public boolean useUserId = false;

  public SendMessageForm(ReplyPacket target, boolean useUserId) {
    super(1, "发送消息");

    this.inputField = new TextPanel("", getWidth(), true);
    this.targetFriend = target;
    this.useUserId = useUserId;
    initLayout();
  }

  private void initLayout()
  {
    this.sendButton.setListener(this);
    super.addSoftKey(this.sendButton);

    TextLabel label = new TextLabel("发送到:  " + this.targetFriend.name);

    addItem(label);
    this.inputField.setHorizontalAnchor(2, -(ScrollableMenuCanvas.scrollBarWidth + 5 + 10));
    this.inputField.setVerticalAnchor(11, 100);

    this.inputField.setMaxLength(70);

    addItem(this.inputField);

    // Focus starts on the first item and is then moved down once, past the label that was added
    // before the input field.
    focusFirst();
    moveFocusDown();
  }

  public void onAction(Object source, int commandKey) {
    // Input that is empty or only whitespace is not sent. The user gets a prompt and stays on this
    // form.
    if (this.inputField.getText().trim().equals("")) {
      TomQQ.showMessage("请填写要发送的消息。", this);
      return;
    }

    byte[] packet = null;
    if (!this.useUserId)
      packet = RequestBuilder.buildAddressPacket(RequestBuilder.userId, this.targetFriend.header.getId(), this.targetFriend.info, this.inputField.getText());
    else {
      // In user-id mode, the target's name must be a decimal number. Otherwise Integer.valueOf
      // throws NumberFormatException and nothing is sent.
      packet = RequestBuilder.buildMessagePacket(RequestBuilder.userId, Integer.valueOf(this.targetFriend.name).intValue(), this.inputField.getText());
    }

    NetworkSender.setListener(this);
    NetworkSender.send(packet, false);

    // The confirmation is shown as soon as the packet is handed off, whatever reply comes back.
    // After 2000 ms the display switches to returnScreen.
    ScreenManager.showDelayed(new CommandForm("提示", "消息已发出。", super.returnScreen), super.returnScreen, 2000L);
  }

  /**
   * Although this form registers itself as the listener before sending, replies passed here are
   * not acted on.
   */
  public void handlePacket(PacketParser parser)
    throws Exception
  {
  }
}
