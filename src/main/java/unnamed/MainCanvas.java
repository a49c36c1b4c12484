/*
 * Runs the full-screen start menu: a background image with a six-cell grid, two rows of three,
 * where a rectangle marks the chosen cell. Most cells send a request through NetworkSender with
 * this canvas as listener. handlePacket then routes each reply by the selected field, so that one
 * field both draws the marker and decides how a reply is read. A type 0 reply with status 1 makes
 * the canvas resend its request. Later replies open a result screen, chain further requests or
 * switch to the main menu. The star key opens the server address screen.
 */
package unnamed;

import com.telmerex.TomQQ;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainCanvas extends Canvas implements CommandListener, PacketListener {
    /**
     * Stays null when /main.png cannot be loaded; the failure is reported through the
     * application's message dialog.
     */
    private Image mainImage = null;
    /**
     * Grid cell from 0 to 5 in row order: 0-2 is the top row and 3-5 the bottom row.
     */
    public int selected = 0;

    public MainCanvas() {
        this.setFullScreenMode(true);
        addCommand(new Command("选择", Command.OK, 1));
        addCommand(new Command("退出", Command.SCREEN, 3));
        setCommandListener(this);

        try {
            mainImage = Image.createImage("/main.png");
        } catch (IOException e) {
            TomQQ.showMessage("装载主界面失败。", null);
        }
        setSelected(0);
    }

    /**
     * Commands are told apart by label text, so a label renamed in the constructor must be renamed
     * here too.
     */
    public void commandAction(Command command, Displayable displayable) {
        String label = command.getLabel();
        if (label.equals("选择")) {
            activate();
        } else if (label.equals("退出")) {
            TomQQ.showExitConfirm();
        }
    }

    private void setSelected(int index) {
        selected = index;
        repaint();
    }

    /**
     * Cells are 54 pixels square, with columns at x 3, 61 and 119 and rows at y 60 and 125. Any
     * other value of selected draws no marker.
     */
    public void paint(Graphics g) {
        //draw background
        g.drawImage(mainImage, 0, 0, Graphics.TOP | Graphics.LEFT);

        //draw selected icon
        switch (selected) {
            case 0:
                g.drawRect(3, 60, 54, 54);
                break;
            case 1:
                g.drawRect(61, 60, 54, 54);
                break;
            case 2:
                g.drawRect(119, 60, 54, 54);
                break;
            case 3:
                g.drawRect(3, 60 + 65, 54, 54);
                break;
            case 4:
                g.drawRect(61, 60 + 65, 54, 54);
                break;
            case 5:
                g.drawRect(119, 60 + 65, 54, 54);
                break;
        }

    }

    public void keyPressed(int key) {
        // The full-screen grid gets the soft keys here, not as its Commands: left 选择, right 退出.
        if (key == ScrollableMenuCanvas.leftSoftKey) {
            activate();
            return;
        } else if (key == ScrollableMenuCanvas.rightSoftKey) {
            TomQQ.showExitConfirm();
            return;
        }
        // Up and down move by three and stop at the edges: 4 goes up to 1, but 1 stays at 1. Left
        // and right wrap over all six cells, so 5 goes right to 0 and 0 goes left to 5.
        switch (getGameAction(key)) {
            case UP:
                setSelected(selected > 2 ? selected - 3 : selected);
                break;
            case DOWN:
                setSelected(selected < 3 ? selected + 3 : selected);
                break;
            case LEFT:
                setSelected(selected > 0 ? selected - 1 : 5);
                break;
            case RIGHT:
                setSelected(selected < 5 ? selected + 1 : 0);
                break;
            case FIRE:
                activate();
                break;
        }

        // Points the shared server address screen's return target back at this canvas before
        // showing it.
        if (key == KEY_STAR) {
            ((FormScreen) ServerAddressScreen.instance).returnScreen = this;
            ScreenManager.show(ServerAddressScreen.instance);
        }
    }

    /**
     * Cell 4 opens the help form; every other cell sends a fixed request. A request goes out only
     * when NetworkSender.isReady accepts this canvas, and setListener comes before send so the
     * reply reaches handlePacket.
     */
    private void activate() {
        byte[] packet;

        switch (selected) {
            case 0://登录
                // Choices 0 and 1 reset the RequestBuilder version, session and user id to 0
                // before building the first packet.
                RequestBuilder.version = 0;
                RequestBuilder.sessionId = 0;
                RequestBuilder.userId = 0;

                if (NetworkSender.isReady(this) == true) {
                    packet = RequestBuilder.buildLoginPacket(
                            0,
                            "00000000000",
                            "000000",
                            (byte) 0,
                            (byte) 1,
                            "SEK700");
                    NetworkSender.setListener(this);
                    NetworkSender.send(packet);
                    packet = null;
                }
                break;
            case 1:
                RequestBuilder.version = 0;
                RequestBuilder.sessionId = 0;
                RequestBuilder.userId = 0;

                if (NetworkSender.isReady(this) == true) {
                    packet = RequestBuilder.buildTextPacket(0,
                            (byte) 0);
                    NetworkSender.setListener(this);
                    NetworkSender.send(packet);
                }
                break;
            case 2:
                // Cell 2 keeps the current RequestBuilder version, session and user id, unlike
                // cells 0 and 1. Its login packet uses different string arguments from cell 0's.
                if (NetworkSender.isReady(this) == true) {
                    packet = RequestBuilder.buildLoginPacket(
                            0,
                            "0",
                            "",
                            (byte) 0,
                            (byte) 1,
                            "SEK700");
                    NetworkSender.setListener(this);
                    NetworkSender.send(packet);
                    packet = null;
                }
                break;
            case 3://推荐
                if (NetworkSender.isReady(this) == true) {
                    packet = RequestBuilder.buildProductListPacket(
                            0);
                    NetworkSender.setListener(this);
                    NetworkSender.send(packet);
                    packet = null;
                }
                break;
            case 4:
                HelpForm.getInstance().setReturnScreen(this);
                ScreenManager.show(HelpForm.getInstance());
                break;
            case 5://关于
                if (NetworkSender.isReady(this) == true) {
                    packet = RequestBuilder.buildTextPacket(0,
                            (byte) 5);
                    NetworkSender.setListener(this);
                    NetworkSender.send(packet);
                    packet = null;
                }
                break;
        }
    }

    /**
     * Routing uses the cell selected when the reply arrives. Cells 2 and 4 both reach the last
     * branch, which handles the cell 2 login reply.
     */
    public void handlePacket(PacketParser parser) throws Exception {
        if (selected == 0) {
            handleLogin(parser);
        } else if (selected == 1) {
            handleQuery(parser);
        } else if (selected == 5) {
            handleAbout(parser);
        } else if (selected == 3) {
            handleRecommend(parser);
        } else {
            if (parser.errorCode != 0) {
                TomQQ.showMessage(parser.message, this);
                return;
            }
            switch (parser.type) {
                // A type 0 reply with status 1 sends the cell 2 login packet again, unchanged.
                case 0:
                    if (parser.status == 1) {
                        byte[] packet = RequestBuilder.buildLoginPacket(
                                0,
                                "0",
                                "",
                                (byte)0,
                                (byte)1,
                                "SEK700");
                        NetworkSender.setListener(this);
                        NetworkSender.send(packet);
                        packet = null;
                    }
                    break;
                case 2:
                    FormScreen form = MainMenuForm.getInstance();
                    form.setReturnScreen(this);
                    ScreenManager.show(form);
                    // The menu is shown first, then the app is marked as a guest and the sender
                    // released.
                    TomQQ.guest = true;
                    NetworkSender.release();
                    break;
            }
        }
    }

    /**
     * No error code is checked here. A type 100 reply with a TEXT value opens a ProtocolScreen
     * that returns to this canvas; without TEXT nothing is shown.
     */
    private void handleQuery(PacketParser parser) throws Exception {
        switch (parser.type) {
            case 0:
                if (parser.status == 1) {
                    byte[] packet = RequestBuilder.buildTextPacket(
                            0,
                            (byte) 0);
                    NetworkSender.setListener(this);
                    NetworkSender.send(packet);
                }
                break;
            case 100:
                if (parser.get("TEXT") != null) {
                    String text = (String)parser.get("TEXT");
                    FormScreen protocolForm = new ProtocolScreen(text);
                    protocolForm.setReturnScreen(this);
                    ScreenManager.show(protocolForm);
                }
                break;
        }
    }

    /**
     * A type 104 reply carries an EntryHeader array under RECOMMAND_LIST, which becomes a
     * FeaturedForm that returns here. No error code is checked first.
     */
    private void handleRecommend(PacketParser parser) throws Exception {
        byte[] packet;
        switch (parser.type) {
            case 0:
                if (parser.status == 1) {
                    packet = RequestBuilder.buildProductListPacket(
                            0);
                    NetworkSender.setListener(this);
                    NetworkSender.send(packet);
                    packet = null;
                }
                break;
            case 104:
                Object obj = parser.get("RECOMMAND_LIST");
                if (obj != null) {
                    EntryHeader[] list = (EntryHeader[]) obj;
                    FormScreen recommand =
                            new FeaturedForm(list);
                    recommand.setReturnScreen(this);
                    ScreenManager.show(recommand);
                }

                break;
        }
    }

    /**
     * Errors are shown before anything else. For type 100, the TEXT value is read out before
     * parser.clear() is called, then placed in a new about form as wide as that form.
     */
    public void handleAbout(PacketParser parser) throws Exception {
        if (parser.errorCode != 0) {
            TomQQ.showMessage(parser.message, this);
            return;
        }
        byte[] packet;
        switch (parser.type) {
            case 0:
                if (parser.status == 1) {
                    packet = RequestBuilder.buildTextPacket(
                            0,
                            (byte) 5);
                    NetworkSender.setListener(this);
                    NetworkSender.send(packet);
                    packet = null;
                }
                break;
            case 100:
                String text = (String)parser.get("TEXT");
                parser.clear();
                parser = null;
                FormScreen about =
                        new FormScreen(1, "关于我们", true);

                about.addItem(new TextPanel(text,
                                about.getWidth()));
                about.setReturnScreen(this);

                ScreenManager.show(about);
                break;
        }

    }

    /**
     * Login runs as a chain of replies. Type 0 with status 1 resends the login packet with a
     * progress message. Type 2 marks a non-guest login, releases the sender and asks for the
     * friend list. Type 15 stores the list and asks for offline messages. Type 9 opens the main
     * menu.
     */
    public void handleLogin(PacketParser parser) throws Exception {
        if (parser.errorCode != 0) {
            TomQQ.showMessage(parser.message, this);
            return;
        }

        switch (parser.type) {
            case 0:
                if (parser.status == 1) {
                    byte[] packet = RequestBuilder.buildLoginPacket(
                            0,
                            "00000000000",
                            "000000",
                            (byte) 0,
                            (byte) 1,
                            "SEK700");
                    NetworkSender.setListener(this);
                    NetworkSender.send(packet,
                            "登录到服务器...");
                    packet = null;
                }
                break;
            case 2:
                TomQQ.guest = false;
                NetworkSender.release();
                // The friend list request is skipped when a list is already held from an earlier
                // login.
                if (null == TomQQ.list) {
                    byte[] list = RequestBuilder.buildFriendListPacket(
                            RequestBuilder.userId);
                    NetworkSender.setListener(this);
                    NetworkSender.send(list, "下载好友列表...");
                }
                break;
            case 15:
                
                // A reply without FRIEND_LIST leaves the held list as it was, but offline messages
                // are still requested.
                if (parser.get("FRIEND_LIST") != null) {
                    TomQQ.list = (Vector)parser.get("FRIEND_LIST");
                }

                byte[] packet = RequestBuilder.buildOfflineMessagesPacket(
                        RequestBuilder.userId);
                NetworkSender.setListener(this);
                NetworkSender.send(packet, "获取离线消息...");
                packet = null;
                break;

            case 9:
                // Clears the menu's return target, whereas the guest path sets it to this canvas.
                MainMenuForm.getInstance().returnScreen = null;
                ScreenManager.show(MainMenuForm.getInstance());
                break;
        }
    }
    
}
