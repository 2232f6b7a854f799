/*
 * Static store of shared layout values; Qian's constructor sets the font measures, and MainMenu
 * reads the font and screen size.
 */
import javax.microedition.lcdui.Font;

public class ScreenMetrics {
    public static short smallFontHeight;
    public static short smallDigitWidth;
    public static short digitWidth;
    public static short hanWidth;
    public static short fontHeight;

    public static int offset = 0;

    public static Font font = null;
    
    public static int screenWidth;
    public static int screenHeight;
    public static int lineSpacing = 18;
}
