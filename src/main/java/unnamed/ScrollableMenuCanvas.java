/*
 * A full-screen canvas that stacks a growable list of form items, with an optional popup strip at
 * the top, up to two soft keys in a bottom bar and an image-drawn scrollbar. Calls that change the
 * items, the popup or the soft keys mark the layout dirty and repaint. The layout itself runs
 * lazily in updateLayout, which paintItems and showNotify call. paint draws the background, items,
 * scrollbar, soft keys and popup in that order, so the popup ends up on top. A key press goes
 * first to the focused item, then to the soft keys, and only then moves focus, scrolling a page
 * when focus cannot move. setScrollOffset and paintScrollbar share scrollOffset and thumbOffset.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ScrollableMenuCanvas extends Canvas
{
	/**
	 * Embedded image bytes, decoded once at class initialization by loadImage into the static
	 * images below.
	 */
	private static final byte[] topArrowPngData =
			{-119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 9, 0, 0, 0, 4, 8, 3, 0, 0, 0, 107, -47, -27, -4, 0, 0, 0, 4, 103, 65, 77, 65, 0, 0, -81, -56, 55, 5, -118, -23, 0, 0, 0, 25, 116, 69, 88, 116, 83, 111, 102, 116, 119, 97, 114, 101, 0, 65, 100, 111, 98, 101, 32, 73, 109, 97, 103, 101, 82, 101, 97, 100, 121, 113, -55, 101, 60, 0, 0, 0, 30, 80, 76, 84, 69, -74, -41, -2, -82, -40, -1, -29, -16, -1, -83, -40, -1, -100, -55, -2, -65, -36, -1, -83, -41, -1, -46, -25, -1, 116, -70, -18, 69, -91, -29, 65, 109, 87, 106, 0, 0, 0, 42, 73, 68, 65, 84, 120, -38, 20, -58, -55, 1, 0, 32, 8, 3, -80, 34, -48, 99, -1, -123, -43, -68, 2, 50, 31, -119, -114, 119, -27, 52, 42, 71, 59, 74, 33, 126, -61, 56, 87, -128, 1, 0, 18, -55, 0, -32, -10, 121, -6, 118, 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};

	public static final byte[] bottomArrowPngData =
			{-119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 9, 0, 0, 0, 4, 8, 3, 0, 0, 0, 107, -47, -27, -4, 0, 0, 0, 4, 103, 65, 77, 65, 0, 0, -81, -56, 55, 5, -118, -23, 0, 0, 0, 25, 116, 69, 88, 116, 83, 111, 102, 116, 119, 97, 114, 101, 0, 65, 100, 111, 98, 101, 32, 73, 109, 97, 103, 101, 82, 101, 97, 100, 121, 113, -55, 101, 60, 0, 0, 0, 27, 80, 76, 84, 69, -74, -41, -2, -29, -16, -1, -100, -55, -2, -65, -36, -1, -8, -4, -1, -46, -25, -1, 116, -70, -18, -7, -4, -1, 69, -91, -29, -114, -67, 117, -125, 0, 0, 0, 40, 73, 68, 65, 84, 120, -38, 20, -58, -73, 1, 0, 48, 8, 3, 48, -126, 113, -7, -1, 98, -120, 38, 85, -12, -120, 106, -91, 38, -73, 102, -26, 38, -128, -70, -39, -7, -20, 21, 96, 0, 13, 118, 0, -61, 100, 77, -63, -53, 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};

	private static final byte[] trackPngData =
			{-119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 9, 0, 0, 0, 1, 8, 3, 0, 0, 0, 59, 28, 116, 79, 0, 0, 0, 4, 103, 65, 77, 65, 0, 0, -81, -56, 55, 5, -118, -23, 0, 0, 0, 25, 116, 69, 88, 116, 83, 111, 102, 116, 119, 97, 114, 101, 0, 65, 100, 111, 98, 101, 32, 73, 109, 97, 103, 101, 82, 101, 97, 100, 121, 113, -55, 101, 60, 0, 0, 0, 21, 80, 76, 84, 69, -65, -36, -1, -74, -41, -2, -46, -25, -1, -100, -55, -2, -1, -1, -1, 69, -91, -29, -29, -16, -1, 18, -63, 38, 77, 0, 0, 0, 20, 73, 68, 65, 84, 120, -38, 98, 96, 101, 97, 99, 98, 96, 100, 102, 99, 5, 8, 48, 0, 0, -85, 0, 33, 104, 35, 14, -73, 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};

	private static final byte[] thumbPngData =
			{-119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 9, 0, 0, 0, 29, 8, 3, 0, 0, 0, 79, 8, -74, -81, 0, 0, 0, 4, 103, 65, 77, 65, 0, 0, -81, -56, 55, 5, -118, -23, 0, 0, 0, 25, 116, 69, 88, 116, 83, 111, 102, 116, 119, 97, 114, 101, 0, 65, 100, 111, 98, 101, 32, 73, 109, 97, 103, 101, 82, 101, 97, 100, 121, 113, -55, 101, 60, 0, 0, 0, 21, 80, 76, 84, 69, -95, -31, -1, -47, -16, -1, -66, -24, -4, -29, -10, -1, -1, -1, -1, 0, 104, -97, -1, -1, -1, 115, 123, -56, -110, 0, 0, 0, 7, 116, 82, 78, 83, -1, -1, -1, -1, -1, -1, 0, 26, 75, 3, 70, 0, 0, 0, 66, 73, 68, 65, 84, 120, -38, -84, -48, 49, 10, 0, 32, 12, 4, -63, -24, 101, -13, -1, 39, 123, -94, 118, 54, -126, 77, 24, 8, 41, -78, 81, 85, -128, 103, 24, -103, 98, -118, 108, 61, -52, 32, 101, 117, -15, 81, 92, 116, -74, 88, 60, 93, -4, 80, -95, -3, -81, 27, 72, -85, -63, -23, 50, 4, 24, 0, -31, -41, 3, 78, -70, 98, -97, -114, 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};

	/**
	 * The size constants below are read from these images during class initialization, so each
	 * array must decode to an image.
	 */
	private static final Image arrowUpImage = loadImage(topArrowPngData);

	private static final Image arrowDownImage = loadImage(bottomArrowPngData);

	private static final Image trackImage = loadImage(trackPngData);

	private static final Image thumbImage = loadImage(thumbPngData);

	/**
	 * Subtracted from the layout width and the view width whenever the scrollbar is shown.
	 */
	public static final int scrollBarWidth = trackImage.getWidth();

	private static final int arrowHeight = arrowUpImage.getHeight();

	private static final int thumbHeight = thumbImage.getHeight();

	/**
	 * Drawn last, over everything else. Its height becomes topOffset, which pushes the items and
	 * the scrollbar down.
	 */
	private FormItem popupItem;

	/**
	 * Two slots. Slot 1 sits on the left and is fired by leftSoftKey; slot 0 sits on the right and
	 * is fired by rightSoftKey.
	 */
	private FormItem[] softKeys;

	/**
	 * Only the first itemCount entries are used and the rest are null. insertItem grows the array
	 * by 10 when it is full.
	 */
	private FormItem[] items;

	private boolean repaintPending;

	/**
	 * Set by requestLayout and cleared by updateLayout. While it is set, further requestLayout
	 * calls skip their repaint.
	 */
	private boolean layoutDirty;

	/**
	 * Decided in updateLayout by comparing contentHeight with 220 - bottomBarHeight.
	 */
	private boolean scrollbarVisible;

	private boolean unusedFlag;

	private int softKeyCount;

	/**
	 * Defaults to 36. getViewHeight subtracts it only when a soft key exists, while
	 * setScrollOffset and updateLayout always subtract it.
	 */
	public int bottomBarHeight;

	private int itemCount;

	/**
	 * The width that layout codes 1 and 2 measure against: the screen width, minus scrollBarWidth
	 * while the scrollbar is shown.
	 */
	private int layoutWidth;

	/**
	 * -1 means no item has focus.
	 */
	public int focusIndex;

	/**
	 * Set to the popup's height. layoutItems adds it to the first item's y, and the scrollbar
	 * starts below it.
	 */
	public int topOffset;

	/**
	 * The lowest bottom edge of any item after layout, with topOffset included through the first
	 * item.
	 */
	private int contentHeight;

	/**
	 * 0 means the width has not been read yet.
	 */
	private int cachedWidth;

	/**
	 * How many pixels the items are shifted up. setScrollOffset keeps it between 0 and the largest
	 * offset.
	 */
	private int scrollOffset;

	/**
	 * The thumb's distance below the up arrow. paintScrollbar clamps it into the track.
	 */
	private int thumbOffset;

	private int lastIndex;

	/**
	 * These four are static and filled in by each constructor from the game actions, so the last
	 * canvas constructed sets them for all instances.
	 */
	public static int upKeyCode;

	public static int downKeyCode;

	public static int leftKeyCode;

	public static int rightKeyCode;

	public static int leftSoftKey = -6;

	public static int rightSoftKey = -7;

	public static int selectKey = -5;

	/**
	 * The index of the first CollapsibleItem ever inserted, or -1. Focusing it scrolls back to the
	 * top.
	 */
	private int firstSelectableIndex;

	public ScrollableMenuCanvas()
	{
		// Full-screen mode is set before anything else, so getWidth reports the whole screen.
		super.setFullScreenMode(true);
		this.focusIndex = -1;
		this.items = new FormItem[10];
		this.itemCount = 0;
		this.contentHeight = 0;
		this.scrollOffset = 0;
		this.layoutDirty = false;
		this.scrollbarVisible = false;
		this.unusedFlag = false;
		this.lastIndex = 0;
		this.layoutWidth = 0;
		this.thumbOffset = 0;
		this.popupItem = null;
		this.topOffset = 0;
		this.repaintPending = false;
		this.softKeys = new FormItem[2];
		this.softKeyCount = 0;
		this.cachedWidth = 0;
		this.bottomBarHeight = 36;
		this.firstSelectableIndex = -1;
		ScrollableMenuCanvas.upKeyCode = super.getKeyCode(Canvas.UP);
		ScrollableMenuCanvas.downKeyCode = super.getKeyCode(Canvas.DOWN);
		ScrollableMenuCanvas.leftKeyCode = super.getKeyCode(Canvas.LEFT);
		ScrollableMenuCanvas.rightKeyCode = super.getKeyCode(Canvas.RIGHT);
	}

	/**
	 * Returns null if decoding throws; the exception is swallowed.
	 */
	public static Image loadImage(final byte[] array) // 加载图片
	{
		Image image = null;
		try
		{
			image = Image.createImage(array, 0, array.length);
		}
		catch (Exception ex)
		{
		}
		return image;
	}

	/**
	 * Loads an image from a resource name and returns null on any failure.
	 */
	public static Image loadImageFromName(final String s)
	{
		Image image = null;
		try
		{
			image = Image.createImage(s);
		}
		catch (Exception ex)
		{
		}
		return image;
	}

	public void setBottomBarHeight(final int bottomBarHeight)
	{
		this.bottomBarHeight = bottomBarHeight;
	}

	public int getBottomBarHeight()
	{
		return this.bottomBarHeight;
	}

	/**
	 * Places the popup at the top-left corner at full screen width, with the height its content
	 * needs, and sets enabled to false. Because topOffset changes, the whole screen is laid out
	 * again and repainted.
	 */
	public void showPopup(FormItem popupItem)
	{
		popupItem.owner = this;
		popupItem.positionX = 0;
		popupItem.positionY = 0;
		popupItem.width = this.getScreenWidth();
		popupItem.height = popupItem.getContentHeight();
		popupItem.enabled = false;
		popupItem.owner = this;
		this.popupItem = popupItem;
		this.topOffset = popupItem.height;
		this.requestLayout();
		this.repaint(0, 0, this.getScreenWidth(), this.getScreenHeight());
	}

	/**
	 * Viewport height for items. With one or more soft keys and no popup it is 220 - 0 - 36 = 184.
	 * Not named getHeight: the host takes a Canvas whose getWidth()/getHeight() differ from the
	 * screen's for one that is not full-screen, and draws it 22 px lower.
	 */
	public int getViewHeight()
	{
		final int barHeight = (this.softKeyCount > 0) ? this.getBottomBarHeight() : 0;
		return this.getScreenHeight() - this.topOffset - barHeight;
	}

	/**
	 * A fixed 220 px whatever the device reports, and every vertical calculation here builds on
	 * it.
	 */
	public int getScreenHeight()
	{
		return 220;
	}


	/**
	 * The width is read from the Canvas on first use and cached. A reading of 0 is not cached and
	 * is asked again next time.
	 */
	public int getScreenWidth()
	{
		if (cachedWidth == 0) {
			cachedWidth = super.getWidth();
		}
		return cachedWidth;
	}
	

	public synchronized int getScrollOffset()
	{
		return this.scrollOffset;
	}

	/**
	 * The width left for items once the scrollbar strip is taken off.
	 */
	public int getViewWidth()
	{
		return this.getScreenWidth() - ((this.scrollbarVisible) ? ScrollableMenuCanvas.scrollBarWidth : 0);
	}

	/**
	 * Appends at the end; insertItem clamps the index to itemCount.
	 */
	public synchronized void addItem(final FormItem formItem)
	{
		this.insertItem(formItem, this.itemCount);
	}

	/**
	 * Only two slots exist, so a third key is ignored. The first key changes getViewHeight(), so the
	 * whole screen is laid out again. A second key only needs the bar repainted.
	 */
	public void addSoftKey(FormItem softKey)
	{
		if (this.softKeyCount == 2) {
			return;
		}
		softKey.owner = this;
		this.softKeys[this.softKeyCount++] = softKey;
		this.layoutSoftKeys();
		if (this.softKeyCount == 1)
		{
			this.requestLayout();
			this.repaint(0, 0, this.getScreenWidth(), this.getScreenHeight());
		}
		else
		{
			this.repaint(0, this.getScreenHeight() - this.getBottomBarHeight(), this.getScreenWidth(), this.getBottomBarHeight());
		}
	}

	/**
	 * Wraps the text in a MenuItem that reports to the listener. Like any soft key, it is dropped
	 * when two keys already exist.
	 */
	public void addTextItem(final String s, final ActionListener listener)
	{
		final CollapsibleItem collapsibleItem = new MenuItem(s);
		collapsibleItem.setListener(listener);
		this.addSoftKey(collapsibleItem);
	}

	/**
	 * The body is empty, so LCDUI commands never appear on this canvas. Soft keys are added
	 * through addSoftKey instead.
	 */
	public final void addCommand(Command command)
	{
	}

	public synchronized void insertItem(final FormItem formItem, int itemCount)
	{
		// An item that already belongs to a canvas, including this one, is removed there first, so
		// it is never held twice.
		if (formItem.owner != null)
		{
			formItem.owner.removeItem(formItem);
		}
		// The index is clamped to 0..itemCount, so out-of-range positions append or prepend.
		if (itemCount > this.itemCount)
		{
			itemCount = this.itemCount;
		}
		if (itemCount < 0)
		{
			itemCount = 0;
		}
		final FormItem[] items = this.items;
		// When the array grows, only the prefix is copied here, because the next step copies the
		// suffix one slot along. Example: with 10 items in a 10-slot array and an insert at index
		// 3, a 20-slot array gets 0..2 here and 3..9 moved to 4..10 below.
		if (this.itemCount == this.items.length)
		{
			this.items = new FormItem[this.itemCount + 10];
			if (itemCount > 0)
			{
				System.arraycopy(items, 0, this.items, 0, itemCount);
			}
		}
		if (itemCount < this.itemCount)
		{
			System.arraycopy(items, itemCount, this.items, itemCount + 1, this.itemCount - itemCount);
			// Keeps the same item focused after everything from the insertion point moves down one
			// index.
			if (this.focusIndex >= 0 && this.focusIndex >= itemCount)
			{
				++this.focusIndex;
			}
		}
		this.items[itemCount] = formItem;
		formItem.owner = this;

		++this.itemCount;
		this.requestLayout();
		// Only the first CollapsibleItem is recorded. Later inserts and removals leave this index
		// as it is.
		if (this.firstSelectableIndex < 0 && formItem instanceof CollapsibleItem)
		{
			this.firstSelectableIndex = itemCount;
		}
		this.repaint();
	}

	/**
	 * Does nothing for an item owned elsewhere. The array is scanned from the end.
	 */
	public synchronized void removeItem(final FormItem formItem)
	{
		if (formItem.owner == this)
		{
			for (int i = this.itemCount - 1; i >= 0; i--)
			{
				if (this.items[i] == formItem)
				{
					this.removeItemAt(i);
					break;
				}
			}
		}
	}

	/**
	 * An index outside 0..itemCount-1 is ignored.
	 */
	public synchronized void removeItemAt(final int index)
	{
		if (index < 0 || index >= this.itemCount)
		{
			return;
		}
		this.items[index].owner = null;
		if (index < this.itemCount - 1)
		{
			System.arraycopy(this.items, index + 1, this.items, index, this.itemCount - index - 1);
		}
		this.requestLayout();
		// Removing the focused item leaves no focus; removing an item before it moves the focus
		// index back by one.
		if (this.focusIndex == index)
		{
			this.focusIndex = -1;
		}
		else if (this.focusIndex > index)
		{
			--this.focusIndex;
		}
		--this.itemCount;

		// The vacated last slot is cleared so the array holds no stale reference.
		this.items[this.itemCount] = null;
		this.repaint();
	}

	/**
	 * Resets focus and scrolling along with the list. firstSelectableIndex is not reset.
	 */
	public synchronized void clearItems()
	{
		for (int i = this.itemCount - 1; i >= 0; i--)
		{
			this.items[i].owner = null;
			this.items[i] = null;
		}
		this.itemCount = 0;
		this.focusIndex = -1;
		this.scrollOffset = 0;
		this.thumbOffset = 0;
		this.requestLayout();
		this.repaint();
	}

	public synchronized void setScrollOffset(int scrollOffset)
	{
		// Uses 220 - bottomBarHeight rather than getViewHeight. Example: contentHeight 300 with a
		// 36 px bar gives 300 - 184 = 116. Clamping to the maximum comes first, so content shorter
		// than the view yields a negative maximum and the offset ends at 0.
		final int maxOffset = this.contentHeight - (this.getScreenHeight() - this.bottomBarHeight);
		if (scrollOffset > maxOffset)
		{
			scrollOffset = maxOffset;
		}
		if (scrollOffset < 0)
		{
			scrollOffset = 0;
		}
		if (this.scrollOffset != scrollOffset)
		{
			this.scrollOffset = scrollOffset;
			if (this.scrollbarVisible)
			{
				// The thumb moves in proportion to the scroll. Example: offset 58, view 184,
				// content 300 gives 58 * 184 / 300 = 35.
				this.thumbOffset = this.scrollOffset * this.getViewHeight() / this.contentHeight;
				if (scrollOffset == maxOffset)
				{
					// At the end of the content the thumb is pushed past the track, and
					// paintScrollbar then clamps it to the bottom.
					this.thumbOffset = this.getViewHeight();
				}
				this.repaint(0, 0, this.getScreenWidth(), this.getScreenHeight());
			}
			else
			{
				this.repaint();
			}
		}
	}

	/**
	 * Only marks the layout dirty; updateLayout does the work on the next paint or showNotify.
	 */
	public void requestLayout()
	{
		if (!this.layoutDirty)
		{
			this.layoutDirty = true;
			this.repaint(0, 0, this.getScreenWidth(), this.getViewHeight());
		}
	}

	/**
	 * Each later step draws over the earlier ones, so the popup ends up on top.
	 */
	public void paint(final Graphics graphics)
	{
		this.paintBackground(graphics);
		this.paintTitle(graphics);
		this.paintItems(graphics);
		this.paintScrollbar(graphics);
		this.paintSoftKeys(graphics);
		this.paintPopup(graphics);
	}

	/**
	 * An empty hook that subclasses can override.
	 */
	public void paintTitle(final Graphics graphics)
	{
	}

	public void paintSoftKeys(final Graphics graphics)
	{

		final int translateX = graphics.getTranslateX();
		final int translateY = graphics.getTranslateY();
		// Undoes any current translation so the soft keys are drawn in screen coordinates, clipped
		// to the bottom bar.
		graphics.translate(-translateX, -translateY);
		graphics.setClip(0, this.getScreenHeight() - this.getBottomBarHeight(), this.getScreenWidth(), this.getBottomBarHeight());

		for (int i = 0; i < this.softKeyCount; i++)
		{
			graphics.translate(this.softKeys[i].positionX, this.softKeys[i].positionY);
			// Stroke style 0 is SOLID and 1 is DOTTED, chosen by the key's visible flag.
			graphics.setStrokeStyle((this.softKeys[i].visible) ? 0 : 1);
			graphics.setFont(this.softKeys[i].font);
			this.softKeys[i].paint(graphics);
			graphics.translate(-this.softKeys[i].positionX, -this.softKeys[i].positionY);
		}

		// Restores the translation, but the clip stays on the bar; paintPopup sets its own clip.
		graphics.translate(translateX, translateY);
	}

	public void paintPopup(Graphics graphics)
	{
		if (this.popupItem !=null)
		{
			int translateX = graphics.getTranslateX();
			int translateY = graphics.getTranslateY();
			// Moves the origin to the popup's screen position, whatever translation was in effect
			// before.
			graphics.translate(-translateX + this.popupItem.getPositionX(), -translateY + this.popupItem.getPositionY());
			graphics.setClip(0, 0, this.popupItem.width,  this.popupItem.height);
			graphics.setStrokeStyle(this.popupItem.visible ? 0 : 1);
			graphics.setFont(this.popupItem.font);
			this.popupItem.paint(graphics);
			graphics.translate(translateX, translateY);
		}
	}

	/**
	 * Returns null when focusIndex is -1.
	 */
	public synchronized FormItem getFocusedItem()
	{
		return (FormItem)((this.focusIndex < 0) ? null : this.items[this.focusIndex]);
	}

	public int getFocusIndex()
	{
		return this.focusIndex;
	}

	/**
	 * Key codes outside -100..100 are ignored entirely.
	 */
	public void keyPressed(int keyCode)
	{
		if (keyCode < -100 || keyCode > 100)
		{
			return;
		}

		// The focused item gets the first chance and consumes the key by returning true.
		if (this.focusIndex >= 0 && this.items[this.focusIndex].handleKeyPressed(keyCode))
		{
			return;
		}
		// Either soft key code is consumed here, even when its slot is empty.
		if (this.handleSoftKeyPress(keyCode))
		{
			return;
		}
		final int previousFocus = this.focusIndex;
		if (keyCode == ScrollableMenuCanvas.upKeyCode)
		{
			this.moveFocusUp();
			// A page scroll happens when focus did not move, for example at the last item where
			// setFocusIndex rejects the index. With a 184 px view, down then adds 184 to the
			// scroll offset.
			if (this.scrollbarVisible && (this.focusIndex < 0 || previousFocus == this.focusIndex))
			{
				this.setScrollOffset(this.scrollOffset - this.getViewHeight());
			}
		}
		else if (keyCode == ScrollableMenuCanvas.downKeyCode)
		{
			this.moveFocusDown();
			if (this.scrollbarVisible && (this.focusIndex < 0 || previousFocus == this.focusIndex))
			{
				this.setScrollOffset(this.scrollOffset + this.getViewHeight());
			}
		}
	}

	/**
	 * The left key fires slot 1 and the right key fires slot 0, matching the positions set in
	 * layoutSoftKeys. The key receives a select press.
	 */
	public boolean handleSoftKeyPress(int keyCode)
	{ // 软按键
		if (keyCode == ScrollableMenuCanvas.leftSoftKey)
		{
			if (this.softKeys[1] !=null)
			{
				this.softKeys[1].handleKeyPressed(ScrollableMenuCanvas.selectKey);
			}
			return true;
		}
		else
		{
			if (keyCode == ScrollableMenuCanvas.rightSoftKey)
			{
				if (this.softKeys[0] !=null)
				{
					this.softKeys[0].handleKeyPressed(ScrollableMenuCanvas.selectKey);
				}
				return true;
			}
			return false;
		}
	}

	/**
	 * Mirrors handleSoftKeyPress for releases, with the same slot mapping.
	 */
	public void handleSoftKeyRelease(int keyCode)
	{ // 软按键事件
		if (keyCode == ScrollableMenuCanvas.leftSoftKey)
		{
			if (this.softKeys[1] !=null)
			{
				this.softKeys[1].handleKeyReleased(ScrollableMenuCanvas.selectKey);
			}
		}
		else if (keyCode == ScrollableMenuCanvas.rightSoftKey && this.softKeys[0] !=null)
		{
			this.softKeys[0].handleKeyReleased(ScrollableMenuCanvas.selectKey);
		}
	}

	/**
	 * Applies the same range filter as keyPressed. The focused item gets the first chance, then
	 * the soft keys.
	 */
	public void keyReleased(int keyCode)
	{
		if (keyCode < -100 || keyCode > 100)
		{
			return;
		}
		if (this.focusIndex >= 0 && this.items[this.focusIndex].handleKeyReleased(keyCode))
		{
			return;
		}
		this.handleSoftKeyRelease(keyCode);
	}

	/**
	 * Held keys do not repeat, because this body is empty.
	 */
	public void keyRepeated(final int keyCode)
	{
	}

	/**
	 * Does nothing when there are no items, since setFocusIndex rejects index 0.
	 */
	public void focusFirst()
	{
		this.focusByIndex(0);
	}

	/**
	 * Moving past the last item is rejected by setFocusIndex, so focus stays where it is.
	 */
	public void moveFocusDown()
	{
		this.focusByIndex(this.focusIndex + 1);
	}

	private void focusByIndex(int i)
	{
		this.setFocusIndex(i);
	}

	private boolean isFirstSelectable(final int index)
	{
		return this.firstSelectableIndex == index;
	}

	/**
	 * Item y positions include topOffset, because the first item is shifted by it and later items
	 * chain from it. Subtracting topOffset puts them in scroll coordinates.
	 */
	public void scrollToItem(final FormItem formItem)
	{
		if (formItem.owner != this)
		{
			return;
		}
		final int height = formItem.getHeight();
		final int viewHeight = this.getViewHeight();
		final int positionY = formItem.getPositionY();
		// An item at least as tall as the view is aligned by whichever edge is inside the view. A
		// shorter item is scrolled just enough to show it whole. Example: y 250, height 30, scroll
		// 0, view 184 gives 280 - 184 = 96.
		if (height >= viewHeight)
		{
			if (positionY + height - this.topOffset < this.scrollOffset + viewHeight)
			{
				this.setScrollOffset(positionY + height - this.topOffset - viewHeight);
			}
			else if (positionY - this.topOffset > this.scrollOffset)
			{
				this.setScrollOffset(positionY - this.topOffset);
			}
		}
		else if (positionY - this.topOffset < this.scrollOffset)
		{
			this.setScrollOffset(positionY - this.topOffset);
		}
		else if (positionY + height - this.topOffset > this.scrollOffset + viewHeight)
		{
			this.setScrollOffset(positionY + height - this.topOffset - viewHeight);
		}
	}

	/**
	 * An index outside the items is ignored. Re-selecting the current index neither refocuses nor
	 * scrolls.
	 */
	public synchronized void setFocusIndex(final int index)
	{
		if (index < 0 || index >= this.itemCount)
		{
			return;
		}
		if (index != this.focusIndex)
		{
			if (this.focusIndex >= 0)
			{
				this.items[this.focusIndex].unfocus();
			}

			this.focusIndex = index;
			this.items[index].focus();
			// Focusing the first selectable item scrolls to 0, so any items above it come into
			// view.
			if (this.isFirstSelectable(index))
			{
				this.setScrollOffset(0);
			}
			else
			{
				this.scrollToItem(this.items[index]);
			}
		}
	}

	/**
	 * Scans from the end and focuses the first match. An item that is not present changes nothing.
	 */
	public synchronized void focusItem(final FormItem formItem)
	{
		for (int i = this.itemCount - 1; i >= 0; i--)
		{
			if (formItem == this.items[i])
			{
				this.setFocusIndex(i);
				break;
			}
		}
	}

	/**
	 * With no focus, up focuses item 0. From item 0, the index -1 is rejected, so keyPressed
	 * scrolls a page instead.
	 */
	public void moveFocusUp()
	{
		if (this.focusIndex >= 0)
		{
			this.moveFocusTo(this.focusIndex - 1);
		}
		else
		{
			this.focusByIndex(0);
		}
	}

	private void moveFocusTo(final int index)
	{
		this.setFocusIndex(index);
	}

	/**
	 * Forces a fresh layout whenever the canvas is shown, so sizes and scrollbar state are current
	 * before it is painted.
	 */
	public void showNotify()
	{
		this.requestLayout();
		this.updateLayout();
	}

	/**
	 * Fills the whole 220 px screen with white (0xFFFFFF) under a full-screen clip.
	 */
	public void paintBackground(final Graphics graphics)
	{
		graphics.setClip(0, 0, this.getScreenWidth(), this.getScreenHeight());
		graphics.setColor(16777215);
		graphics.fillRect(0, 0, this.getScreenWidth(), this.getScreenHeight());
	}

	/**
	 * Uses fixed positions, each key 88 wide. The keys span the bar from its top edge at 220 -
	 * bottomBarHeight.
	 */
	private void layoutSoftKeys() {
		if (this.softKeys[1] !=null) {
			this.softKeys[1].positionX = -30;
			this.softKeys[1].width = 88;
			this.softKeys[1].positionY = this.getScreenHeight() - this.getBottomBarHeight();
			this.softKeys[1].height = this.getBottomBarHeight();
		}

		if (this.softKeys[0] !=null) {
			this.softKeys[0].positionX = 115;
			this.softKeys[0].width = 88;
			this.softKeys[0].positionY = this.getScreenHeight() - this.getBottomBarHeight();
			this.softKeys[0].height = this.getBottomBarHeight();
		}
	}

	/**
	 * Places each item in order, relative either to layoutWidth or to the item before it. The
	 * first item has no previous item, so codes that depend on one fall back to offsets or content
	 * size.
	 */
	private void layoutItems() {
		FormItem prev = null;
		this.contentHeight = 0;

		for (int i = 0; i < this.itemCount; i++) {
			FormItem curr = this.items[i];
			// Left edge: paddingTop, plus half of layoutWidth for code 1, all of it for code 2, or
			// the previous item's left, center or right edge for codes 3, 4 or 5.
			int x = curr.paddingTop;
			int width;

			switch (curr.layoutType) {
				case 1:
					x += this.layoutWidth >> 1;
					break;
				case 2:
					x += this.layoutWidth;
					break;
				case 3:
					if (prev != null) {
						x += prev.positionX;
					}
					break;
				case 4:
					if (prev != null) {
						x += prev.positionX + (prev.width >> 1);
					}
					break;
				case 5:
					if (prev != null) {
						x += prev.positionX + prev.width;
					}
					break;
			}

			// Right edge: horizontalOffset plus the same anchors. Code 6 adds x, and code 7 adds x
			// plus the content width. Codes 3 to 5 with no previous item use x plus the content
			// width.
			width = curr.horizontalOffset;
			switch (curr.horizontalAnchor) {
				case 1:
					width += this.layoutWidth >> 1;
					break;
				case 2:
					width += this.layoutWidth;
					break;
				case 3:
					if (prev != null) {
						width += prev.positionX;
					} else {
						width = x + this.items[i].getContentWidth();
					}
					break;
				case 4:
					if (prev != null) {
						width += prev.positionX + (prev.width >> 1);
					} else {
						width = x + this.items[i].getContentWidth();
					}
					break;
				case 5:
					if (prev != null) {
						width += prev.positionX + prev.width;
					} else {
						width = x + this.items[i].getContentWidth();
					}
					break;
				case 6:
					width += x;
					break;
				case 7:
					width += x + this.items[i].getContentWidth();
					break;
			}

			curr.positionX = x;
			curr.width = width - x;
			// The 10 px shift comes after width is set, so it moves the item without changing its
			// width. A later item chained by codes 3 to 5 inherits this shift through
			// prev.positionX.
			curr.positionX += 10;

			// Top edge: paddingBottom, plus the previous item's top, middle or bottom for codes 9,
			// 10 or 11. Example: a 20 px first item at y 0 puts a code 11 follower at y 20.
			int y = curr.paddingBottom;
			switch (curr.verticalLayoutType) {
				case 9:
					if (prev != null) {
						y += prev.positionY;
					}
					break;
				case 10:
					if (prev != null) {
						y += prev.positionY + (prev.height >> 1);
					}
					break;
				case 11:
					if (prev != null) {
						y += prev.positionY + prev.height;
					}
					break;
			}

			// Bottom edge: verticalOffset plus anchors 9 to 11 from the previous item, with the
			// content height as fallback; code 12 adds y, and code 13 adds y plus the content
			// height.
			int height = curr.verticalOffset;
			switch (curr.verticalAnchor) {
				case 9:
					if (prev != null) {
						height += prev.positionY;
					} else {
						height = y + this.items[i].getContentHeight();
					}
					break;
				case 10:
					if (prev != null) {
						height += prev.positionY + (prev.height >> 1);
					} else {
						height = y + this.items[i].getContentHeight();
					}
					break;
				case 11:
					if (prev != null) {
						height += prev.positionY + prev.height;
					} else {
						height = y + this.items[i].getContentHeight();
					}
					break;
				case 12:
					height += y;
					break;
				case 13:
					height += y + this.items[i].getContentHeight();
					break;
			}

			curr.height = height - y;
			// Only the first item is pushed below the popup, and this happens after its height is
			// taken. Later items follow it through the chaining codes.
			if (i == 0) {
				y += this.topOffset;
				height += this.topOffset;
			}

			curr.positionY = y;
			// contentHeight ends as the largest bottom edge seen, which is not always the last
			// item's.
			if (height > this.contentHeight) {
				this.contentHeight = height;
			}

			prev = curr;
		}
	}

	/**
	 * Paints each item whose bounds meet the clip, in its own coordinates.
	 */
	public void paintItems(Graphics g) {
		if (this.itemCount <= 0) {
			return;
		}

		this.updateLayout();
		int clipLeft = g.getClipX();
		// Converts the clip's top into content coordinates so item positions can be compared
		// without scrolling them.
		int clipTop = g.getClipY() + this.scrollOffset;
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		int clipRight = clipLeft + clipWidth;
		int clipBottom = clipTop + clipHeight;
		int tx = g.getTranslateX();
		int ty = g.getTranslateY();

		for (int idx = 0; idx < this.itemCount; idx++) {
			FormItem item = this.items[idx];

			// Items entirely outside the clip are skipped.
			if (item.getPositionX() < clipRight
					&& item.getPositionX() + item.getWidth() > clipLeft
					&& item.getPositionY() < clipBottom
					&& item.getPositionY() + item.getHeight() > clipTop) {

				g.clipRect(item.getPositionX(), item.getPositionY() - this.scrollOffset,
						item.getWidth(), item.getHeight());
				g.translate(item.getPositionX(), item.getPositionY() - this.scrollOffset);
				g.setStrokeStyle(item.visible ? 0 : 1);
				g.setFont(item.font);

				// Anything an item throws while painting is swallowed, so the remaining items
				// still get drawn.
				try {
					item.paint(g);
				} catch (Throwable ignored) {
				}

				// Restores the original translation and clip before the next item.
				g.translate(tx - g.getTranslateX(), ty - g.getTranslateY());
				g.setClip(clipLeft, clipTop - this.scrollOffset, clipWidth, clipHeight);
			}
		}
	}
	/**
	 * The 1 px track image is drawn once per row between the two arrows. The thumb is clamped to
	 * 0..getViewHeight() - 2*arrowHeight - thumbHeight so it stays inside the track.
	 */
	private void paintScrollbar(Graphics g) {
		if (!scrollbarVisible) {
			return;
		}

		// getViewWidth has already taken scrollBarWidth off, so the bar starts 5 px to the left of
		// its reserved strip.
		int scrollbarX = this.getViewWidth() - 5;
		// The space between the two arrows, which gets one track row per pixel.
		int trackLength = this.getViewHeight() - (arrowHeight << 1);

		g.setClip(scrollbarX, this.topOffset, scrollBarWidth, this.getViewHeight());
		g.drawImage(arrowUpImage, scrollbarX, this.topOffset, Graphics.TOP | Graphics.LEFT);
		for (int idx = 0; idx < trackLength; idx++) {
			g.drawImage(trackImage, scrollbarX, this.topOffset + arrowHeight + idx,
					Graphics.TOP | Graphics.LEFT);
		}
		// The down arrow sits 1 px above the bottom of the view.
		g.drawImage(arrowDownImage, scrollbarX,
				this.topOffset + this.getViewHeight() - arrowHeight - 1,
				Graphics.TOP | Graphics.LEFT);
		if (this.thumbOffset < 0) {
			this.thumbOffset = 0;
		}
		if (this.thumbOffset > this.getViewHeight() - (arrowHeight << 1) - thumbHeight) {
			this.thumbOffset = this.getViewHeight() - (arrowHeight << 1) - thumbHeight;
		}
		g.drawImage(thumbImage, scrollbarX,
				this.topOffset + this.thumbOffset + arrowHeight,
				Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Runs a layout only when requestLayout has marked it dirty. Widths depend on layoutWidth, so
	 * a change in scrollbar visibility needs a second pass.
	 */
	private void updateLayout()
	{
		if (!this.layoutDirty)
		{
			return;
		}
		// The first pass keeps the scrollbar state from the last layout.
		this.layoutWidth = this.getScreenWidth() - (this.scrollbarVisible ? ScrollableMenuCanvas.scrollBarWidth : 0);
		this.layoutItems();
		// Content taller than 220 - bottomBarHeight shows the scrollbar. Content that fits hides
		// it again, giving the width back to the items.
		if (this.contentHeight > this.getScreenHeight() - this.bottomBarHeight)
		{
			if (!this.scrollbarVisible)
			{
				this.scrollbarVisible = true;
				this.layoutWidth -= ScrollableMenuCanvas.scrollBarWidth;
				this.layoutItems();
			}
		}
		else if (this.scrollbarVisible)
		{
			this.scrollbarVisible = false;
			this.layoutWidth += ScrollableMenuCanvas.scrollBarWidth;
			this.layoutItems();
		}
		this.layoutDirty = false;
	}
}
