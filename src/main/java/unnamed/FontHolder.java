package unnamed;

import javax.microedition.lcdui.Font;

/**
 * The font every screen draws with.
 */
public class FontHolder
{
	/**
	 * Created once, when the class is first used, and shared by all screens.
	 */
	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
}
