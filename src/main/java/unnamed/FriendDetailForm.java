/*
 * Shows a contact's profile lines with soft keys for the photo, sending a message, blacklisting,
 * deleting or adding the friend, and viewing chat history. Network actions build a request,
 * register this form as packet listener and send it, and handlePacket then reacts by reply type.
 * The static instance, replaced on each create call, is what the confirm callbacks use as listener
 * and as holder of pendingFriend. That entry is removed from TomQQ.list when a reply of type 16 or
 * 17 arrives. Forms should be built through create so that instance is set.
 */
package unnamed;

import com.telmerex.TomQQ;

import javax.microedition.lcdui.Image;

public class FriendDetailForm extends FormScreen implements ActionListener, PacketListener {
    private MenuItem addFriendButton;
    private MenuItem sendMessageButton;
    private MenuItem blacklistButton;
    private MenuItem chatHistoryButton;
    private MenuItem deleteFriendButton;
    private PacketHeader contact;
    private RecordHeader owner;
    /**
     * Passed to buildPhotoPacket when the photo key is pressed.
     */
    private int photoId;
    private int count;
    private String[] menuItems;
    private boolean isFriend;
    private Object lastClicked;
    private MenuItem photoButton;
	private ReplyPacket pendingFriend;
	public static FriendDetailForm instance;

    /**
     * The guest flag decides first: it gives 1 key. Otherwise a friend gets 5 keys and anyone
     * else gets 4. Each call replaces the shared instance.
     */
    public static FriendDetailForm create(PacketHeader status, RecordHeader address, int photoId, int count, String[] lines, boolean isFriend) {
       byte keyCount;
       if(TomQQ.guest) {
          keyCount = 1;
       } else if(isFriend) {
          keyCount = 5;
       } else {
          keyCount = 4;
       }
        instance = new FriendDetailForm(keyCount, status, address, photoId, count, lines, isFriend);
       return instance;
    }

    /**
     * keyCount goes to the FormScreen constructor. addFriendButton starts null and stays null
     * unless initButtons creates it, so it can never match a non-null click source.
     */
    private FriendDetailForm(byte keyCount, PacketHeader contact, RecordHeader owner, int photoId, int count, String[] menuItems, boolean isFriend) {
        super(keyCount, "详细资料");
        photoButton = new MenuItem("照片");
        addFriendButton = null;
    	this.isFriend = isFriend;
        this.contact = contact;
        this.owner = owner;
        this.photoId = photoId;
        this.count = count;
        this.menuItems = menuItems;
        this.initButtons();
    }

    /**
     * The photo key is always added. The message, blacklist and friend keys appear only when
     * guest is false: friends get delete and history, others get add. Each menuItems line
     * becomes one text panel.
     */
    private void initButtons() {
        photoButton.setListener(this);
        super.addSoftKey(photoButton);
    	if(!TomQQ.guest) {
    		sendMessageButton = new MenuItem("发消息");
    		sendMessageButton.setListener(this);
            super.addSoftKey(sendMessageButton);
	    	blacklistButton = new MenuItem("加黑名单");
	    	blacklistButton.setListener(this);
	        super.addSoftKey(blacklistButton);
            if (isFriend) {
            	deleteFriendButton = new MenuItem("删除好友");
                deleteFriendButton.setListener(this);
	            super.addSoftKey(deleteFriendButton);
	            chatHistoryButton = new MenuItem("聊天纪录");
                chatHistoryButton.setListener(this);
	            super.addSoftKey(chatHistoryButton);
            } else {
            	addFriendButton = new MenuItem("加为好友");
            	addFriendButton.setListener(this);
            	super.addSoftKey(addFriendButton);
            }
        }

        for(int i = 0; i < menuItems.length; ++i) {
        	super.addItem(new TextPanel(this.menuItems[i], super.getWidth(), true, true));
        }

    }

    public void onAction(Object source, int key) {
    	this.lastClicked = source;
    	byte[] packet;
        // Each branch compares by identity. Buttons that were never created stay null and match no
        // source.
        if(source == this.addFriendButton) {
            // Add, photo and history replies all come back to handlePacket on this form, so each
            // branch registers this form as listener before sending.
            packet = RequestBuilder.buildAddFriendPacket(RequestBuilder.userId, this.contact.getId());
            NetworkSender.setListener(this);
            NetworkSender.send(packet);
        } else if(source == this.photoButton) {
            packet = RequestBuilder.buildPhotoPacket(RequestBuilder.userId, this.photoId);
            NetworkSender.setListener(this);
            NetworkSender.send(packet);
        } else if(source == this.sendMessageButton) {
        	// Builds a minimal ReplyPacket from the contact for SendMessageForm. Its name is just
        	// the numeric id, so contact 10001 becomes "10001".
        	ReplyPacket friend = new ReplyPacket();
            friend.info = this.owner;
            friend.header = this.contact;
            friend.name = String.valueOf(this.contact.getId());
            FormScreen messageForm = new SendMessageForm(friend, false);
            messageForm.setReturnScreen(this);
            ScreenManager.show(messageForm);
        } else if(source == this.chatHistoryButton) {
            // Asks for page 1 of the history. The type 36 reply then opens ChatHistoryForm.
            packet = RequestBuilder.buildChatHistoryPacket(RequestBuilder.userId, this.contact.getId(), (short)1);
            NetworkSender.setListener(this);
            NetworkSender.send(packet);
        } else {
            // The remaining keys are blacklist and delete. Both need the contact's entry in
            // TomQQ.list, found by a linear search on header id. With no match, or with no list,
            // neither key does anything.
            int contactId = this.contact.getId();
            ReplyPacket friend = null;
            if(TomQQ.list != null) {
                int size = TomQQ.list.size();

                for(int i = 0; i < size; ++i) {
                    ReplyPacket candidate = (ReplyPacket)TomQQ.list.elementAt(i);
                    if(candidate.header.getId() == contactId) {
                        friend = candidate;
                        break;
                    }
                }
            }

            if(source == this.blacklistButton) {
                if(friend != null) {
                	FormScreen confirmForm = new CommandForm( 1, "提示", "要把" + friend.name + "加入黑名单吗 ？", this);
                    // The locals are copied into finals so the anonymous listener can capture
                    // them.
                    final ReplyPacket target = friend;
                    final int targetId = contactId;
                    MenuItem confirmButton = new MenuItem("确定");
                    confirmButton.setListener(new ActionListener() {
                        public void onAction(Object button, int code) {
                            // Records the target on the shared instance first, so the later reply
                            // of type 16 or 17 knows which list entry to remove.
                            setPendingFriend(instance, target);
                            byte[] request = RequestBuilder.buildBlacklistPacket(RequestBuilder.userId, targetId);
                            NetworkSender.setListener(instance);
                            NetworkSender.send(request);
                        }
                    });
                    confirmForm.addSoftKey(confirmButton);
                    ScreenManager.show(confirmForm);
                }
            } else if(source == this.deleteFriendButton && friend != null) {
            	FormScreen confirmForm = new CommandForm( 1, "提示", "要从好友列表中删除" + friend.name + "吗 ？", this);
                final ReplyPacket target = friend;
                final int targetId = contactId;
                MenuItem confirmButton = new MenuItem("确定");
                confirmButton.setListener(new ActionListener() {
                    public void onAction(Object button, int code) {
                        setPendingFriend(instance, target);
                        byte[] request = RequestBuilder.buildDeleteFriendPacket(RequestBuilder.userId, targetId);
                        NetworkSender.setListener(instance);
                        NetworkSender.send(request);
                    }
                });
                confirmForm.addSoftKey(confirmButton);
                ScreenManager.show(confirmForm);
            }
        }

    }

    public void handlePacket(PacketParser packet) throws Exception {
        // A reply with a nonzero errorCode takes no action here.
        if(packet.errorCode == 0) {
            if(packet.type == 18) {
                // Type 18 is the add-friend reply. The returned status entry is appended to
                // TomQQ.list, then a success notice is passed to showDelayed with this form and
                // 2000 ms.
                ReplyPacket friend = (ReplyPacket)packet.get("FRIEND_STATUS");
                if(friend != null && TomQQ.list != null) {
                    TomQQ.list.addElement(friend);
                }

                CommandForm notice = new CommandForm("提示", "加好友成功", this);
                ScreenManager.showDelayed(notice, this, 2000L);
            } else if(packet.type == 36) {
                Short totalPage = (Short)packet.get("TOTAL_PAGE");
                Short currentPage = (Short)packet.get("CURRENT_PAGE");
                DataPacket[] history = (DataPacket[])packet.get("CHAT_HISTORY");
                int contactId = this.contact.getId();
                // A null history array shows this form again instead of a history screen.
                if(history != null) {
                	FormScreen historyForm = new ChatHistoryForm(contactId, totalPage, currentPage, history);
                    historyForm.setReturnScreen(this);
                    ScreenManager.show(historyForm);
                } else {
                    ScreenManager.show(this);
                }
            } else {
                // Types 16 and 17 go to the final else branch. Among the other types, only 54, the
                // photo reply, is handled.
                if(packet.type != 16 && packet.type != 17) {
                    if(packet.type == 54) {
                        byte[] photo = (byte[])packet.get("PHOTO");
                        if(photo != null) {
                            Image image = null;

                            // Bytes that cannot be decoded leave image null, so no photo screen
                            // opens.
                            try {
                                image = Image.createImage(photo, 0, photo.length);
                            } catch (Exception ignored) {
                                ;
                            }

                            if(image != null) {
                            	FormScreen photoScreen = new FormScreen(0, "看照片");
                                ImageItem imageItem = new ImageItem(image);
	                            // leave room for the scroll bar when the photo is taller than the screen
	                            boolean tooTall = imageItem.getContentHeight() > photoScreen.getScreenHeight() - photoScreen.bottomBarHeight - photoScreen.topOffset;
	                            int imageWidth = imageItem.getContentWidth();
	                            int left;
	                            if(tooTall) {
	                                // Centres the image. Subtraction binds before >>, so with
	                                // screen width 240 and image width 100 the plain case gives
	                                // (240 - 100) >> 1 = 70. A too-tall image also subtracts
	                                // scrollBarWidth and 5 before halving.
	                                left = photoScreen.getScreenWidth() - scrollBarWidth - 5 - imageWidth >> 1;
	                            } else {
	                                left = photoScreen.getScreenWidth() - imageWidth >> 1;
	                            }

	                            // The second layout value is the centred offset minus 10, which
	                            // gives 60 for the example above.
	                            imageItem.setLayout(0, left - 10);
	                            photoScreen.addItem(imageItem);
	                            photoScreen.setReturnScreen(this);
	                            ScreenManager.show(photoScreen);
                            }
                        } else {
                        	CommandForm notice = new CommandForm("提示", "该会员没有照片", this);
                            ScreenManager.showDelayed(notice, this, 2000L);
                        }
                    }
                } else {
                    // pendingFriend was set by a confirm callback. It is removed from the list and
                    // then cleared, so a later reply does not remove it again.
                    if(pendingFriend != null) {
                        if(TomQQ.list != null) {
                            TomQQ.list.removeElement(pendingFriend);
                        }
                        pendingFriend = null;
                    }
                    TomQQ.showMessage(packet.message, this);
                }
            }
        }

    }

	/**
	 * Static setter used by the anonymous listeners. It returns the value it stored.
	 */
	public static ReplyPacket setPendingFriend(FriendDetailForm form, ReplyPacket friend) {
		return form.pendingFriend = friend;
	}

}
