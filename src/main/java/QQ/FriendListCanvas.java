/*
 * Draws a scrolling list of contacts above a status footer and maps keys and soft commands to list
 * moves and to actions elsewhere in the app. reload asks the data service to fill friendIds for
 * the current tab and mode. refreshList then copies a window of those ids into visibleIds, which
 * paint draws. selectedIndex is the cursor's position in friendIds and topIndex is its row inside
 * the window; every move changes these two and calls refreshList, which clamps them and scrolls
 * the window. onTick, driven from outside once markReady has been called, advances the shake
 * animation and counts down footer messages.
 */
package QQ;

import QQ.cpMIDlet.KQQMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
* Friend list screen with a friends tab (1) and a strangers tab (2).
*/
public class FriendListCanvas extends Canvas implements CommandListener {

    //dimensional references
    private final int rowHeight = 18; //height of a friends list row
    private final int firstRow=0; //start of the friends list row
    private final int slotCount = 10; //The amount of visible friends is fixed
    private final int tabGap = 2;
    private final int margin = 2; //top padding inside a row
    private final int footerHeight = 16; //footer row height
    /**
     * Recomputed in the constructor from the screen height; it never exceeds slotCount, which
     * sizes visibleIds.
     */
    private int visibleRows = 4; //Amount of visible rows without filler rows
    private int width = 160; //width of the mobile screen
    private int height = 120; //height of the mobile screen

    protected Command menuCommand=null;
    protected Command exitCommand=null;
    protected Command backCommand=null;
    protected Command confirmExitCommand=null;
    protected Command detailCommand=null;
    private int frame=0;

    //state maintaining variables
    public int mode=1;
    public int tab=1; // 1: friends, 2: strangers
    public int level=10; // own status, shown as status image level/10-1
    private int phase=1; // 0: no footer, 1: list label in footer, 2: uin in footer

    private String statusFlashText = null;
    private int messageTicks = 0;

    // true until the list has been loaded once;
    // the selected uin is only tracked afterwards
   private boolean needsReload=true;

    /**
     * Filled by fillList, and only the first totalCount entries are valid. The bound of 300 in
     * hasFriend matches this length.
     */
    int[] friendIds=new int[300];
    /**
         * Ids of the elements in the visible rows, -1 for empty rows.
         */
        int[] visibleIds=new int[slotCount];
        // amount of visible elements in the paging section of the list
        private int visibleCount = 0;

        private int topIndex=0;//row of the selected element within the visible rows
        private int totalCount = 0; //Amount of elements within the dataModel
        /**
         * Cursor position inside friendIds, from 0 to totalCount-1 when the list is not empty.
         */
        private int selectedIndex=0;

        //uin of the selected element
        private long selectedUin = 0;

        FaceIcons icons;

        /**
         * Gates onTick so that no animation or repaint runs before markReady.
         */
        private boolean ready=false;

        public FriendListCanvas() {

            this.menuCommand = new Command(KQQMIDlet.labels.menu, Command.SCREEN, 1);
            this.exitCommand = new Command(KQQMIDlet.labels.exit, Command.SCREEN, 2);
            this.backCommand = new Command(KQQMIDlet.labels.cancel, Command.BACK, 2);
            this.confirmExitCommand = new Command(KQQMIDlet.labels.confirm, Command.SCREEN, 1);

            this.detailCommand = new Command(KQQMIDlet.labels.currentFriend, Command.SCREEN, 2);

            this.width=getWidth();
            this.height=getHeight();
            // Counts the rows that fit above the footer: a 120-pixel-high screen gives
            // (120-16-0)/18 = 5 rows, and a 320-pixel one gives 16, which is capped to 10.
            visibleRows=Math.min((height-footerHeight-firstRow)/rowHeight, slotCount);
            this.addCommand(this.detailCommand);
            this.addCommand(this.menuCommand);
            this.addCommand(this.exitCommand);
            this.setCommandListener(this);
            icons = new FaceIcons();
            // init loads the base images that paint asks for on the very first frame.
            icons.init();
        }

		public void setLevel(int level){
			this.level=level;
		}

        public void showMessage(String message) {
            this.statusFlashText = message;
            // paint shows this text in place of the footer for the next 6 onTick calls.
            this.messageTicks = 6;
        }

        // toggles the footer between the list label and the own uin
        public void advancePhase() {
          // Only leaving phase 0 changes the row count: the footer takes its space back, so one
          // row is dropped and the window is recomputed.
          switch (this.phase) {
              case 0:
                  this.phase = 1;
                  visibleRows--;
                  refreshList();
                  break;
              case 1:
                  this.phase = 2;
                  break;
                default:
                    this.phase = 1;
                    break;
          }
          this.repaint();
        }

		public void paint(Graphics g) {
            // icon offsets per animation frame
            int[][] delta=new int[][]{{0,0},{-2,2},{0,0},{2,2}};


            int animStep=frame%4;

			int ICON_WIDTH = 20;
			// draw background
		    g.setColor(236, 242, 252);
		    g.fillRect(0,0, width,height);
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));

            // draw footer
            if (this.messageTicks > 0)
            {
					// A flash message takes over the whole footer and hides the status icon and
					// label until messageTicks reaches zero.
					int posx=0;
					int posy=height-footerHeight;
					g.setColor(125, 125, 255);
		            g.fillRect(posx,posy, width,footerHeight);
					g.setColor(0x00FF00);
                    g.drawString(statusFlashText,width/2,posy,Graphics.HCENTER|(Graphics.TOP ));
				}
				else
            if (this.phase > 0) {

                {
					int posx=0;
					int posy=height-footerHeight;
					g.setColor(125, 125, 255);
		            g.fillRect(posx,posy, width,footerHeight);

    				// Status icon priority: pending system messages make the system icon blink on
    				// even frames, otherwise a pending sender's face blinks. With nothing pending,
    				// the own status image is shown; level 10 gives image 0 and level 40 gives
    				// image 3.
    				if(KQQMIDlet.syncManager.getPendingSystemCount()>0)
    				{
    					if(animStep%2==0)
    						g.drawImage(icons.getStatusImage(1),width-ICON_WIDTH,posy,Graphics.TOP|Graphics.LEFT);

    				}else
    				{
    					long uin=KQQMIDlet.syncManager.getPendingUin();
    					if(uin>0)
    					{
							short face=KQQMIDlet.dataService.getFaceByUin(uin);
							// A negative face from the data service is drawn as face 0.
							if(face<0)
							    face=0;
							if(animStep%2==0)
							    g.drawImage(icons.getFace(face,10),width-ICON_WIDTH,posy,Graphics.TOP|Graphics.LEFT);
						}else
							g.drawImage(icons.getStatusImage(level/10-1),width-ICON_WIDTH,posy,Graphics.TOP|Graphics.LEFT);
    				}

					g.setColor(0);
                    // Phase 1 names the list on screen; phase 2 shows the logged-in uin.
                    if(phase==1){
						if (this.tab==1){
							if (this.mode!=0)
							      g.drawString(KQQMIDlet.labels.myFriends,width/2,posy,Graphics.HCENTER|(Graphics.TOP ));
							else
							      g.drawString(KQQMIDlet.labels.onlineFriends,width/2,posy,Graphics.HCENTER|(Graphics.TOP ));
						}else
						      g.drawString(KQQMIDlet.labels.strangers,width/2,posy,Graphics.HCENTER|(Graphics.TOP ));
					}else
					      g.drawString(KQQMIDlet.connection.getUin(),width/2,posy,Graphics.HCENTER|(Graphics.TOP ));
				}
            }

			// draw visible rows
			g.setColor(165, 165, 255);

            // On an empty list the first row is still painted in the highlight colour, and the
            // filler further down starts one row lower.
            if (visibleCount == 0) {
                g.fillRect(0, 0, width, rowHeight);
            }

			for(int index=0;index<visibleCount;index++)
			{
				int posx=0+margin+8;
    			int posy=0+index*rowHeight;

    			short status=KQQMIDlet.dataService.getStatus(visibleIds[index]);
    			short face=KQQMIDlet.dataService.getFace(visibleIds[index]);

    			// Only the row at topIndex is highlighted, and after refreshList that row holds
    			// the selected element.
    			if(topIndex==index)
    				g.setColor(165, 165, 255);
    			else
    				g.setColor(204, 236, 255);
    	        g.fillRect(0,posy, width,rowHeight);
    	        posy += margin;

                long uin=KQQMIDlet.dataService.getUin(visibleIds[index]);

    	        // shake the icon of friends with pending messages
                int pendingIndex = KQQMIDlet.syncManager.indexOfPending(uin);
    	        // Contacts with queued messages get this frame's delta offset, so their icon
    	        // shakes from tick to tick.
    	        if(pendingIndex>=0){
    					posx+=delta[animStep][0];
    					posy+=delta[animStep][1];
    	        }
    	        g.drawImage(icons.getFace(face,status),posx,posy,Graphics.TOP|Graphics.LEFT);


    			if(status==30)
    				g.setColor(0x8855);
    			else
    				g.setColor(0);
    			String name=KQQMIDlet.dataService.getName(visibleIds[index]);
    			// Contacts without a name are shown by their uin.
    			if(name.length()==0)
    				name=""+uin;
    			g.drawString(""+name,posx+40,posy-1,Graphics.LEFT|(Graphics.TOP ));
    		}
            // fill the rest of the canvas with background
            int top = firstRow + visibleCount * rowHeight;
            if (visibleCount == 0) {
                top += rowHeight;
            }
            int bottom = height - footerHeight;
            if (phase==0) {
                bottom += footerHeight;
            }
            int fillHeight = bottom - top;
            if (fillHeight > 0) {
                g.setColor(204, 236, 255);
                g.fillRect(0, top, width, fillHeight);
            }
        }

		/**
		 * Holding UP or DOWN repeats the same one-step move as keyPressed, so the list keeps
		 * scrolling while the key is held.
		 */
		public void keyRepeated(int k)
		{
			switch(getGameAction(k))
			{
			case Canvas.DOWN:
	            if (!canMoveDown()) {
	                break;
	            }
	            selectedIndex++;
	            // The cursor row moves down until it reaches the last visible row; after that
	            // topIndex stays put and refreshList scrolls the window instead.
	            if (topIndex < visibleRows - 1 ) {
	                topIndex++;
	            }
	            refreshList();
	            break;
			case Canvas.UP:
	            if (!canMoveUp()) {
	                break;
	            }
	            selectedIndex--;
	            if (topIndex > 0) {
	                topIndex--;
	            }
	            refreshList();
	            break;
            default:
                break;
            }
		}

		public void keyPressed(int k)
		{
			// Star, pound and digit keys are matched by raw key code first. On handsets that also
			// map 2, 4 or 6 to game actions, these keys run their shortcuts and never reach the
			// game-action switch below.
			switch(k)
            {
			case Canvas.KEY_POUND:
				advancePhase();
				break;
			case Canvas.KEY_STAR:
                //toggle view
                if (this.mode==0) {
                    showAll();
                } else {
                    showOnlineOnly();
                }
                break;
            case Canvas.KEY_NUM1:
                pageUp();
                break;
			case Canvas.KEY_NUM3:
				selectFirst();
                break;
            case Canvas.KEY_NUM2:
                selectPendingSender();
                break;
			case Canvas.KEY_NUM4:
				pageDown();
                break;
			case Canvas.KEY_NUM6:
                selectLast();
                break;
            case Canvas.KEY_NUM5:
                openSystemMessages();
                break;
            default:

                switch(getGameAction(k))
                {
                case Canvas.DOWN:
                    if (!canMoveDown()) {
                        break;
                    }
                    selectedIndex++;
                    if (topIndex < visibleRows - 1 ) {
                        topIndex++;
                    }
                    refreshList();
                    break;
                case Canvas.UP:
                    if (!canMoveUp()) {
                        break;
                    }
                    selectedIndex--;
                    if (topIndex > 0) {
                        topIndex--;
                    }
                    refreshList();
                    break;
                case Canvas.LEFT:
                    showFriends();
                    break;
                case Canvas.FIRE:
					// FIRE opens the queued messages of the selected contact if it has any,
					// otherwise it passes the contact's uin to statsManager.open. On an empty list
					// it does nothing.
					int index=getSelectedId();
					if(index==-1)
						break;
					long uin=KQQMIDlet.dataService.getUin(index);
					int pendingIndex = KQQMIDlet.syncManager.indexOfPending(uin);
					if(pendingIndex>=0)
						KQQMIDlet.syncManager.openMessages(true,uin);
					else
						KQQMIDlet.statsManager.open(uin, false);
                    break;
                case Canvas.RIGHT:
                    showStrangers();
                    break;
                default:
                    break;
                }
            }
		}
		public void markReady()
		{
		    ready=true;
		}

        // advances the animation frame and the message timeout
        public void onTick()
        {
            if(!ready)
                return;
            frame++;
            // remove message after configured amount of ticks
            if (this.messageTicks > 0) {
                this.messageTicks--;
            }

            this.repaint();
        }

        // true if the uin maps to a friend slot
        public boolean hasFriend(String uin) {
            // The uin only counts if its data-service index falls inside the 300-slot friendIds
            // range.
            int index = KQQMIDlet.dataService.indexOf(uin);
            if (index < 300 && index >= 0) {
                return true;
            }
            else {
                return false;
            }
        }

        // reloads the list from the data service and keeps the selection
		public void reload()
		{
		    // fillList writes the ids for the current tab and mode into friendIds and returns how
		    // many it wrote.
		    this.totalCount = KQQMIDlet.dataService.fillList(this.friendIds,tab,mode);
            // If the contact remembered in selectedUin is in the new list, the cursor moves onto
            // it. Otherwise selectedIndex stays where the caller put it and refreshList clamps it.
            selectById(KQQMIDlet.dataService.indexOfUin(this.selectedUin));
            this.refreshList();
		    // Cleared only after refreshList, so the refresh inside the first reload leaves
		    // selectedUin unchanged; later refreshes track the cursor.
		    this.needsReload=false;
		}


        /**
         * Catches all commands from all sub states.
         */
        public void commandAction(Command cmd, Displayable disp) {
            try {
                // The menu and detail commands pass the selected contact's uin, or 0 when the list
                // is empty.
                if (cmd == this.menuCommand) {
                    int index = this.getSelectedId();
                    if (index >= 0) {
                        KQQMIDlet.loginHelper.showMenu(KQQMIDlet.dataService.getUin(index));
                        return;
                    }
                    KQQMIDlet.loginHelper.showMenu(0L);
                    return;
                }
                if (cmd == this.exitCommand) {
                    KQQMIDlet.instance.showForm(KQQMIDlet.labels.mobileQq,KQQMIDlet.labels.confirmExit,this,this.confirmExitCommand,this.backCommand);
                    return;
                }
                // backCommand sits on the exit confirmation form and returns to this list.
                if (cmd == this.backCommand) {
                    KQQMIDlet.display.setCurrent(this);
                    return;
                }
                if (cmd == this.confirmExitCommand) {
                    // Exit order: local data, sync and session are cleared first, then the waiting
                    // form is shown and logout is sent with loginHelper as its callback.
                    KQQMIDlet.dataService.clear();
                    KQQMIDlet.syncManager.stop();
                    KQQMIDlet.session.reset();
                    KQQMIDlet.instance.showForm(KQQMIDlet.labels.mobileQq,KQQMIDlet.labels.exitingMessage,this,null,null);
                    KQQMIDlet.connection.logout(KQQMIDlet.loginHelper);
                    return;
                }
                if (cmd != this.detailCommand) {
                    return;
                }
                int index = this.getSelectedId();
                if (index >= 0) {
                    KQQMIDlet.loginHelper.showDetails(KQQMIDlet.dataService.getUin(index));
                }
                else {
                    KQQMIDlet.loginHelper.showDetails(0L);
                }
                return;
            }
            catch(Exception e) {
                // Any exception from the command handlers is logged and the command is dropped.
                Log.print("error in friendlist-commandAction");
                Log.printError(e);
                return;
            }
        }

        /**
         * Recomputes the visible rows from the cursor position and
         * remembers the uin of the selected element.
         */
        private void refreshList() {
            int startPos = 0;
            int endPos = this.visibleRows;

            // total count is zero
            if (totalCount == 0) {
                this.visibleCount = 0;
                for (int i=0;i<slotCount;i++) {
                    this.visibleIds[i]=-1;
                }
                this.selectedUin = 0;
                this.repaint();
                return;
            }
            // A list that shrank since the last move can leave the cursor past the end, so it is
            // pulled back to the last element.
            if (this.selectedIndex >= totalCount) {
                this.selectedIndex = totalCount - 1;
            }
            endPos = totalCount;

            // fewer items than rows
            if(totalCount-startPos < visibleRows) {
                topIndex = selectedIndex;
            }
            else {
                // first visible element
                startPos = this.selectedIndex - this.topIndex;
                if (startPos < 0) {
                    startPos = 0;
                    this.topIndex = this.selectedIndex;
                }
                // enough elements below to fill all rows
                if (startPos + visibleRows <= totalCount ) {
                    endPos = startPos + visibleRows;
                }
                else {
                    // end of list reached: move the cursor row down
                    int diff = ((startPos + visibleRows) - totalCount);
                    topIndex += diff;
                    endPos = totalCount;
                    startPos = totalCount - visibleRows;
                }
            }

            // visibleIds holds the window relative to startPos, so visibleIds[topIndex] is the
            // selected element.
            this.visibleCount = endPos - startPos;
            for(int i=startPos;i<endPos;i++) {
                visibleIds[i-startPos]=friendIds[i];
            }
            for (int i=endPos;i<slotCount;i++) {
                this.visibleIds[i]=-1;
            }

            // remember the selected element
            if (!this.needsReload) {
                int index = this.getSelectedId();
                if (index >= 0) {
                    this.selectedUin = KQQMIDlet.dataService.getUin(index);
                } else {
                    this.selectedUin = 0;
                }
            }
            this.repaint();
        }

        /**
         * Checks if the cursor can be moved up.
         */
        private boolean canMoveUp() {
            if (this.selectedIndex > 0) {
                return true;
            }
            return false;
        }

        /**
         * Checks if the cursor can be moved down.
         */
        private boolean canMoveDown() {
            if ((this.selectedIndex + 1) < this.totalCount) {
                return true;
            }
            return false;
        }


        public int hasRowAbove() {
            // Returns 1 when the window's first element, selectedIndex - topIndex, is not the
            // list's first; for example, selectedIndex 6 with topIndex 2 gives a window starting
            // at 4.
            if ((this.selectedIndex - this.topIndex) > 0  ) {
                return 1;
            }
            return 0;
        }

        /**hasRowBelow indicates the existence of at least one more item in the navigation
        *direction.*/
        public int hasRowBelow() {

            // Returns 0 once the window start is at or past the start of the last full page; with
            // 12 elements and 5 rows, a window starting at 7 or later has nothing below it.
            if(selectedIndex-this.topIndex>=totalCount-visibleRows)
                return 0;
            return 1;
        }

        /**
         * Get identity of the selected item, -1 if there is none.
         */
        public int getSelectedId() {
            // On an empty list, selectedIndex 0 is not below totalCount 0, so this gives -1, which
            // callers treat as no selection.
            if(selectedIndex>=totalCount)
            	return -1;
            return friendIds[selectedIndex];
        }


        public void showFriends() {
            // check if call on same state
            if (this.tab == 1) { //return if friendstab already selected
                return; // still on friendlist
            }
            this.tab = 1;
            // The cursor is reset to the top, but reload moves it back onto the remembered contact
            // if that contact is in the new tab.
            selectedIndex = 0;
            topIndex=0;
            reload();
        }

        public void showStrangers() {
            if (tab == 2) {
                return;
            }
            this.tab = 2;
            selectedIndex=0;
            topIndex=0;
            reload();
        }

        public void selectFirst()
        {
            // Does nothing on an empty list.
            if(getSelectedId()==-1)
            {
                return;
            }
            selectedIndex=0;
            topIndex=0;
            refreshList();
        }

        public void selectLast()
        {
            if(getSelectedId()==-1)
            {
                return;
            }
            selectedIndex=totalCount-1;
            // Puts the cursor on the bottom row; when the whole list fits in fewer rows,
            // refreshList lowers topIndex to the index.
            topIndex=visibleRows-1;
            refreshList();
        }

        /**Selects the friend with pending messages.*/
        public void selectPendingSender() {
        	// first switch to the list that holds it
            long uin = KQQMIDlet.syncManager.getPendingUin();
            // A uin of zero means no contact has queued messages.
            if(uin==0)
            	return;
            int id = KQQMIDlet.dataService.indexOfUin(uin);
            // List type 1 selects the friends tab, and an offline friend also switches to the full
            // list so that it is shown. Type 2 selects strangers. Any other type leaves the screen
            // as it was.
            switch(KQQMIDlet.dataService.getListType(id)){
            case 1:
                showFriends();
                if(KQQMIDlet.dataService.getOnlineFlag(id)==0)
                    showAll();
				break;
            case 2:
                showStrangers();
                break;
            default:

                return;
            }
            // Each show call has already reloaded; this places the cursor on the sender, keeping
            // the old topIndex as adjusted by refreshList.
            selectById(id);
            this.refreshList();
        }


        /**
         * Moves the cursor to the first element with the given id.
         * @param id
         * @return 1 if the element was found, else 0
         */
        private int selectById(int id) {

            // Linear scan over the valid part of friendIds; when the id is absent, selectedIndex
            // is left unchanged.
            for (int index = 0; index < totalCount; index ++) {
                if (this.friendIds[index] == id) {
                    this.selectedIndex = index;
                    return 1;
                }
            }
            return 0;
        }

		public void pageUp()
		{
			// With 5 rows, selectedIndex 7 and topIndex 1 move to 2 on the same row. selectedIndex
			// 5 with topIndex 3 would land above the window start, so both reset to the top of the
			// list.
			if(hasRowAbove()==0)
				return;
            this.selectedIndex-=visibleRows;
            if(selectedIndex<0)
                selectedIndex=0;
            if(this.selectedIndex<this.topIndex)
            {
                topIndex=0;
                selectedIndex=0;
            }
			refreshList();
		}
		public void pageDown()
		{
        	// With 12 elements and 5 rows, selectedIndex 3 and topIndex 1 move to 8, and the
        	// window moves to 7..11. selectedIndex 6 with topIndex 0 would pass the end, so the
        	// cursor goes to element 11 on the bottom row.
        	if(hasRowBelow()==0)
        		return;
			selectedIndex+=visibleRows;
            if(selectedIndex>=totalCount)
                selectedIndex=totalCount-1;
            if(totalCount-selectedIndex<visibleRows-topIndex)
            {
                topIndex=visibleRows-1;
                selectedIndex=totalCount-1;
            }
            refreshList();
		}

        /**
         * Sets list mode 1 and reloads.
         */
        public void showAll() {
                this.mode = 1;
                reload();
        }

        /**
         * Sets list mode 0 and reloads.
         */
        public void showOnlineOnly() {
            this.mode = 0;
            reload();
        }

        /**
         * Opens the pending messages without a specific friend.
         */
        public void openSystemMessages() {
        	KQQMIDlet.syncManager.openMessages(false,0L);
         }

    }
