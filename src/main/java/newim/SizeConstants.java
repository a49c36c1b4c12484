/*
 * Shared integer layout sizes for the screens, with widths, heights and an icon size fixed at
 * compile time.
 */
package newim;

public interface SizeConstants
{
    public static final int widthMain = 176;
    public static final int lineHeight = 26;

    public static final int widthAlt = 176;
    public static final int widthLarge = 176;
    /**
     * Half of the 176 width.
     */
    public static final int halfWidth = 88;

    public static final int itemHeight = 40;
    public static final int smallHeight = 30;
    /**
     * 40 less than the 176 width.
     */
    public static final int panelWidth = 136;

    public static final int smallSize = 30;

    public static final int iconSize = 51;

    public static final int labelHeight = 61;
}
