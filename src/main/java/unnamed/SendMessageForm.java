package unnamed;

import com.telmerex.TomQQ;

public class SendMessageForm extends FormScreen
  implements ActionListener, PacketListener
{
  private MenuItem sendButton = new MenuItem("发送");
  private TextPanel inputField;
  private ReplyPacket targetFriend;
  public boolean useUserId = false;

  public SendMessageForm(ReplyPacket paramReplyPacket, boolean paramBoolean) {
    super(1, "发送消息");

    this.inputField = new TextPanel("", getWidth(), true);
    this.targetFriend = paramReplyPacket;
    this.useUserId = paramBoolean;
    initLayout();
  }

  private void initLayout()
  {
    this.sendButton.setListener(this);
    super.addSoftKey(this.sendButton);

    TextLabel localTextLabel = new TextLabel("发送到:  " + this.targetFriend.message);

    addItem(localTextLabel);
    this.inputField.setHorizontalAnchor(2, -(ScrollableMenuCanvas.scrollBarWidth + 5 + 10));
    this.inputField.setVerticalAnchor(11, 100);

    this.inputField.setMaxLength(70);

    addItem(this.inputField);

    focusFirst();
    moveFocusDown();
  }

  public void onAction(Object paramObject, int paramInt) {
    if (this.inputField.getText().trim().equals("")) {
      TomQQ.showMessage("请填写要发送的消息。", this);
      return;
    }

    byte[] arrayOfByte = null;
    if (!this.useUserId)
      arrayOfByte = RequestBuilder.buildAddressPacket(RequestBuilder.userId, this.targetFriend.header.getId(), this.targetFriend.info, this.inputField.getText());
    else {
      arrayOfByte = RequestBuilder.buildMessagePacket(RequestBuilder.userId, Integer.valueOf(this.targetFriend.message).intValue(), this.inputField.getText());
    }

    NetworkSender.setListener(this);
    NetworkSender.send(arrayOfByte, false);

    ScreenManager.showDelayed(new CommandForm("提示", "消息已发出。", super.returnScreen), super.returnScreen, 2000L);
  }

  public void handlePacket(PacketParser paramPacketParser)
    throws Exception
  {
  }
}
