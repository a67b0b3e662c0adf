package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Static utilities: resources, the key=value text files, arrays, rectangles and random numbers.
 *
 * Text files hold one "key=value" a line, a list being comma separated values; a block is the text
 * between two marker words, and a block of items holds one item a line.
 */
public class Tools
{
	private static final Random random = new Random();

	/**
	 * Throws an unchecked exception naming the path when the image cannot be read.
	 */
	public static Image loadImage(String path)
	{
		try {
			return Image.createImage(path);
		} catch (Exception e) {
			throw new RuntimeException("image " + path + ": " + e);
		}
	}

	/**
	 * The whole UTF-8 resource, or null when there is none.
	 */
	public static String readText(String path)
	{
		InputStream in = Tools.class.getResourceAsStream(path);
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[512];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			return new String(out.toByteArray(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The value of the line "key=value", or null when no line has that key.
	 */
	public static String getValue(String data, String key)
	{
		// A null text has no lines, so every key is missing.
		String[] lines = data == null ? new String[0] : split(data, '\n');
		for (int i = 0; i < lines.length; i++) {
			// split trims each line, so indentation and a trailing carriage return are ignored.
			// The first line with the key wins.
			if (lines[i].startsWith(key + "=")) {
				return lines[i].substring(key.length() + 1).trim();
			}
		}
		return null;
	}

	/**
	 * The comma separated values of a key, or null when the key is missing.
	 */
	public static String[] getValues(String data, String key)
	{
		String value = getValue(data, key);
		return value == null ? null : split(value, ',');
	}

	/**
	 * The non-empty parts of a text between the separators, trimmed.
	 */
	public static String[] split(String text, char separator)
	{
		Vector parts = new Vector();
		int start = 0;
		// The test is <= so the part after the last separator is still read. Empty parts from
		// doubled or trailing separators are dropped: "a,,b," gives {a, b}, and "" gives an empty
		// array.
		while (start <= text.length()) {
			int end = text.indexOf(separator, start);
			if (end < 0) {
				end = text.length();
			}
			String part = text.substring(start, end).trim();
			if (part.length() > 0) {
				parts.addElement(part);
			}
			start = end + 1;
		}
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	public static int[] getInts(String data, String key)
	{
		String[] values = getValues(data, key);
		// A missing key gives an empty array. A value that is not a number throws
		// NumberFormatException.
		int[] ints = new int[values == null ? 0 : values.length];
		for (int i = 0; i < ints.length; i++) {
			ints[i] = Integer.parseInt(values[i]);
		}
		return ints;
	}

	/**
	 * The text between the first begin marker and the end marker after it, trimmed; null when
	 * either is missing.
	 */
	public static String getBetween(String data, String begin, String end)
	{
		if (data == null) {
			return null;
		}
		int from = data.indexOf(begin);
		if (from < 0) {
			return null;
		}
		from += begin.length();
		// The end marker is searched only after the begin marker, so the same word can mark both
		// ends.
		int to = data.indexOf(end, from);
		if (to < 0) {
			return null;
		}
		return data.substring(from, to).trim();
	}

	/**
	 * The non-empty lines of a block.
	 */
	public static String[] getItemsBetween(String data, String begin, String end)
	{
		String block = getBetween(data, begin, end);
		return block == null ? new String[0] : split(block, '\n');
	}

	/**
	 * Breaks a text into lines no wider than width in the default font.
	 */
	public static String[] splitLines(String text, int width)
	{
		Font font = FontHolder.font;
		Vector lines = new Vector();
		StringBuffer line = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// A line breaks before the character that would overflow it. A newline ends the line
			// and is not kept. Two newlines in a row keep an empty line, but a trailing empty line
			// is dropped.
			if (c == '\n' || font.stringWidth(line.toString() + c) > width) {
				lines.addElement(line.toString());
				line = new StringBuffer();
			}
			if (c != '\n') {
				line.append(c);
			}
		}
		if (line.length() > 0) {
			lines.addElement(line.toString());
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	public static String[] append(String[] array, String value)
	{
		// A null array counts as empty, giving a one-element array.
		String[] result = new String[array == null ? 1 : array.length + 1];
		for (int i = 0; i < result.length - 1; i++) {
			result[i] = array[i];
		}
		result[result.length - 1] = value;
		return result;
	}

	public static int[] append(int[] array, int value)
	{
		int[] result = new int[array.length + 1];
		System.arraycopy(array, 0, result, 0, array.length);
		result[array.length] = value;
		return result;
	}

	public static String[] removeAt(String[] array, int index)
	{
		// An index out of range returns the same array, not a copy.
		if (index < 0 || index >= array.length) {
			return array;
		}
		String[] result = new String[array.length - 1];
		for (int i = 0, j = 0; i < array.length; i++) {
			if (i != index) {
				result[j++] = array[i];
			}
		}
		return result;
	}

	/**
	 * A number from min to max, both included; min itself when max is not above it.
	 */
	public static int random(int min, int max)
	{
		if (max <= min) {
			return min;
		}
		// >>> 1 clears the sign bit, so the remainder is never negative. For example, random(1, 6)
		// gives 1 plus 0..5.
		return min + (random.nextInt() >>> 1) % (max - min + 1);
	}

	/**
	 * True when the two rectangles (x, y, width, height) share any area.
	 */
	public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2)
	{
		// The comparisons are strict, so rectangles that only touch at an edge do not intersect,
		// and a zero-size rectangle intersects nothing.
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}

	public static boolean pointInRect(int px, int py, int x, int y, int width, int height)
	{
		// The right and bottom edges are excluded.
		return px >= x && px < x + width && py >= y && py < y + height;
	}

	/**
	 * The Sprite transform of a tile: mirror flag, then quarter turns clockwise.
	 */
	public static byte transformOf(short mirror, short turns)
	{
		int[] plain = { Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180, Sprite.TRANS_ROT270 };
		int[] mirrored = { Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR_ROT270 };
		// & 3 wraps the turns: 4 acts as 0 and 5 as 1.
		return (byte) (mirror != 0 ? mirrored[turns & 3] : plain[turns & 3]);
	}

	/**
	 * Draws a number with the digit strip image (ten digits of digitWidth side by side) at the
	 * anchor point; anchor takes the Graphics anchor bits.
	 */
	public static void drawNumber(Graphics g, int value, int x, int y, Image digits, int digitWidth, int digitHeight, int anchor)
	{
		// The sign is dropped, so -12 draws as 12. Digit d is cut from the strip at x = d *
		// digitWidth.
		String text = String.valueOf(Math.abs(value));
		int width = text.length() * digitWidth;
		// HCENTER is tested before RIGHT, and VCENTER before BOTTOM. With none of them set, the
		// point is the top left corner.
		if ((anchor & Graphics.HCENTER) != 0) {
			x -= width / 2;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= width;
		}
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= digitHeight / 2;
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			y -= digitHeight;
		}
		for (int i = 0; i < text.length(); i++) {
			int digit = text.charAt(i) - '0';
			g.drawRegion(digits, digit * digitWidth, 0, digitWidth, digitHeight, Sprite.TRANS_NONE,
					x + i * digitWidth, y, Graphics.TOP | Graphics.LEFT);
		}
	}
}
