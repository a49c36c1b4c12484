/*
 * A menu screen with four items. The two online items each build a search request, register this
 * screen as the network listener and send the request. The reply comes back through handlePacket,
 * which opens MemberListForm with that same request. The other two items open a search screen that
 * returns here.
 */
package unnamed;

public class MemberQueryScreen extends FormScreen
	implements ActionListener, PacketListener
{

	private MenuItem girlOnlineItem;
	private MenuItem boyOnlineItem;
	private MenuItem advancedSearchItem;
	private MenuItem quickSearchItem;
	/**
	 * Holds the last request sent by an online item. It is passed to MemberListForm with the
	 * reply, and stays null until one of the online items has been chosen.
	 */
	private byte[] requestData;

	public MemberQueryScreen()
	{
		super(0, "\u4F1A\u5458\u67E5\u8BE2");
		this.girlOnlineItem = new MenuItem("\u5728\u7EBF\u8FA3\u59B9");
		this.boyOnlineItem = new MenuItem("\u5728\u7EBF\u9177\u54E5");
		this.advancedSearchItem = new MenuItem("\u9AD8\u7EA7\u67E5\u8BE2");
		this.quickSearchItem = new MenuItem("\u5FEB\u901F\u67E5\u8BE2");
		// Must run after the four fields are assigned, because buildMenu registers this screen as
		// the listener on each of them.
		this.buildMenu();
	}

	private void buildMenu()
	{
		this.girlOnlineItem.setListener(this);
		this.girlOnlineItem.setLayout(8, 5);
		this.addItem(this.girlOnlineItem);
		this.boyOnlineItem.setListener(this);
		this.boyOnlineItem.setLayout(11, 5);
		this.addItem(this.boyOnlineItem);
		this.advancedSearchItem.setListener(this);
		this.advancedSearchItem.setLayout(11, 5);
		this.addItem(this.advancedSearchItem);
		this.quickSearchItem.setListener(this);
		this.quickSearchItem.setLayout(11, 5);
		this.addItem(this.quickSearchItem);
	}

	/**
	 * Both online items send the same two-part request and differ only in the bytes chosen for
	 * each one. The request is kept in requestData so MemberListForm can reuse it.
	 */
	public void onAction(final Object o, final int n)
	{
		if (o == this.girlOnlineItem || o == this.boyOnlineItem)
		{
			// The girl item gives b = 2 and searchType = 1. The boy item gives b = 1 and
			// searchType = 0.
			final byte b = (byte)((o == this.girlOnlineItem) ? 2 : 1);
			final PacketBuilder sexCondition = new PacketBuilder((byte)0, b);
			final PacketBuilder onlineCondition = new PacketBuilder((byte)7, b);
			final byte searchType = (byte)((o == this.girlOnlineItem) ? 1 : 0);
			this.requestData = RequestBuilder.buildSearchPacket(RequestBuilder.userId, searchType, (short)1, new PacketBuilder[] { sexCondition, onlineCondition });
			// The listener is registered before send so that the reply is routed to this screen's
			// handlePacket.
			NetworkSender.setListener(this);
			NetworkSender.send(this.requestData);
			return;
		}
		if (o == this.advancedSearchItem)
		{
			final FormScreen formScreen = new AdvancedSearchScreen();
			// The sub-screen gets this screen as its return screen, so leaving it comes back to
			// this menu.
			formScreen.setReturnScreen(this);
			ScreenManager.show(formScreen);
			return;
		}
		if (o == this.quickSearchItem)
		{
			final FormScreen formScreen = new QueryForm();
			formScreen.setReturnScreen(this);
			ScreenManager.show(formScreen);
		}
	}

	public void handlePacket(final PacketParser packetParser)
			throws Exception
			// 包解析器
	{
		// Only type 33 replies, the kind built by buildSearchPacket, open the result list. Other
		// packets are ignored.
		if (packetParser.type == 33)
		{
			// requestData is whatever the last online search stored, or null if none has been sent
			// from this screen.
			ScreenManager.show(MemberListForm.create(packetParser, this, this.requestData));
		}
	}
}
