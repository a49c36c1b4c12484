/*
 * A single shared main menu. Six menu entries and an exit soft key all report to onAction, which
 * opens the chosen screen with this menu set as its return screen. Guest sessions are refused
 * chat, recommendations and personal management. The chat entry reuses a friend list cached in a
 * static field. When that list is absent, it requests the list, and handlePacket caches it from
 * the type 15 reply before opening the chat list.
 */
package unnamed;

import com.telmerex.TomQQ;

import java.util.Vector;

public class MainMenuForm extends FormScreen implements ActionListener, PacketListener {
    /**
     * Built once through getInstance, so initUi and the listener wiring run only once for the life
     * of the menu.
     */
    private static MainMenuForm instance;
    private MenuItem recommendButton = new MenuItem("情缘推荐");
    private MenuItem memberQueryButton = new MenuItem("会员查询");
    private MenuItem movieQueryButton = new MenuItem("影集查询");
    private MenuItem chatButton = new MenuItem("情缘聊天");
    private MenuItem personalButton = new MenuItem("个人管理");
    private MenuItem helpButton = new MenuItem("帮助中心");
    private MenuItem exitButton = new MenuItem("退出");

    public static MainMenuForm getInstance() {
        if (instance == null) {
            instance = new MainMenuForm();
        }
        return instance;
    }

    private MainMenuForm() {
        super(1, "无限情缘主页", false);
        initUi();
    }

    private void initUi() {
        int offset = (getWidth() - 10 - 5 - ScrollableMenuCanvas.scrollBarWidth - recommendButton.getContentWidth()) >> 1;
        recommendButton.setListener(this);
        recommendButton.setLayout(8, 5);
        addItem(recommendButton);
        memberQueryButton.setListener(this);
        memberQueryButton.setLayout(11, 3);
        addItem(memberQueryButton);
        movieQueryButton.setListener(this);
        movieQueryButton.setLayout(11, 3);
        addItem(movieQueryButton);
        chatButton.setListener(this);
        chatButton.setLayout(11, 3);
        addItem(chatButton);
        personalButton.setListener(this);
        personalButton.setLayout(11, 3);
        addItem(personalButton);
        helpButton.setListener(this);
        helpButton.setLayout(11, 3);
        addItem(helpButton);
        exitButton.setListener(this);
        addSoftKey(exitButton);
    }

    /**
     * Exit asks for confirmation to quit when no return screen is set. Otherwise it clears the
     * request version, session id and user id, resets the network sender and goes back to the
     * return screen. Every other entry opens its screen, after a guest check for the chat,
     * recommendation and personal entries.
     */
    public void onAction(Object item, int index) {
        if (item == exitButton) {
            if (returnScreen == null) {
                TomQQ.showExitConfirm();
            } else {
                RequestBuilder.version = 0;
                RequestBuilder.sessionId = 0;
                RequestBuilder.userId = 0;
                NetworkSender.reset();
                ScreenManager.show(returnScreen);
            }
        } else if (item == chatButton) {
            if (TomQQ.guest) {
                TomQQ.showMessage("该功能限会员使用。", this);
                return;
            }
            // Once a list has been cached, it is reused without asking the server again.
            if (TomQQ.list != null) {
                FormScreen screen = ChatListScreen.getInstance();
                screen.setReturnScreen(this);
                ScreenManager.show(screen);
                return;
            }
            // The listener is set before sending so that the friend list reply reaches
            // handlePacket.
            NetworkSender.setListener(this);
            NetworkSender.send(RequestBuilder.buildFriendListPacket(RequestBuilder.userId));
        } else if (item == recommendButton) {
            if (TomQQ.guest) {
                // Guests get a command form here, while the other member-only entries show a plain
                // message.
                ScreenManager.show(new CommandForm(1, "提示", "该功能限会员使用", this));
                return;
            }
            FormScreen screen = new RecommendForm();
            screen.setReturnScreen(this);
            ScreenManager.show(screen);
        } else if (item == memberQueryButton) {
            FormScreen screen = new MemberQueryScreen();
            screen.setReturnScreen(this);
            ScreenManager.show(screen);
        } else if (item == movieQueryButton) {
            FormScreen screen = new MovieQueryForm();
            screen.setReturnScreen(this);
            ScreenManager.show(screen);
        } else if (item == personalButton) {
            if (TomQQ.guest) {
                TomQQ.showMessage("该功能限会员使用。", this);
                return;
            }
            FormScreen screen = new PersonalInfoMenu();
            screen.setReturnScreen(this);
            ScreenManager.show(screen);
        } else if (item == helpButton) {
            // The help screen is one shared instance, so its return screen is reset on every
            // visit.
            HelpForm.getInstance().setReturnScreen(this);
            ScreenManager.show(HelpForm.getInstance());
        }
    }

    /**
     * Error replies show the server's message. A type 15 reply stores the friend list only when
     * one is present, but the chat list opens in either case, using whatever list was cached
     * before.
     */
    public void handlePacket(PacketParser packet) throws Exception {
        if (packet.errorCode != 0) {
            TomQQ.showMessage(packet.message, this);
            return;
        }
        switch (packet.type) {
            case 15:
                if (packet.get("FRIEND_LIST") != null) {
                    TomQQ.list = (Vector) packet.get("FRIEND_LIST");
                }
                ChatListScreen.getInstance().setReturnScreen(this);
                ScreenManager.show(ChatListScreen.getInstance());
                break;
        }
    }
}
