package unnamed;

import javax.microedition.lcdui.Font;

/**
 * The fonts every screen draws with. Fonts is another name of this class.
 */
public class FontHolder
{
	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

	public static Font defaultFont = font;
}
