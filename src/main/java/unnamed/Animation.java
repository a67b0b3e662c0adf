package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Actions of frames cut from images, each action with its own current frame. An .ani file is UTF-8
 * text, one record a line ('#' starts a comment):
 * <pre>
 * image NAME                          an image of the folder given; images count from 0
 * action                              starts the next action; actions count from 0
 * frame I SX SY W H DX DY [BX BY BW BH TYPE]...
 * </pre>
 * A frame is the W x H region at (SX, SY) of image I, drawn with its top left at (DX, DY) from the
 * anchor point. It has up to three boxes, relative to the anchor point; the box's TYPE is 1 for an
 * attack box and 2 for a body box.
 */
public final class Animation
{
	/**
	 * Images are shared across all animations by their full name; release leaves them cached.
	 */
	private static Hashtable imageCache = new Hashtable();

	private Image[] images;

	/** frames[action][frame] = { image, sx, sy, w, h, dx, dy, box... } */
	private short[][][] frames;

	private int[] current;

	private boolean loop = true;

	public Animation(String path, String dir)
	{
		String text = Tools.readText(path);
		if (text == null) {
			throw new RuntimeException("animation " + path + " not found");
		}
		Vector imageList = new Vector();
		Vector actions = new Vector();
		Vector action = null;
		// Lines must start with the keyword itself. '#' lines and unknown lines match nothing and
		// are skipped.
		String[] lines = Tools.split(text, '\n');
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			if (line.startsWith("image ")) {
				// dir is put in front as it is, so it must end with its separator.
				String name = dir + line.substring(6).trim();
				Image image = (Image) imageCache.get(name);
				if (image == null) {
					image = Tools.loadImage(name);
					imageCache.put(name, image);
				}
				imageList.addElement(image);
			} else if (line.equals("action")) {
				action = new Vector();
				actions.addElement(action);
			} else if (line.startsWith("frame ")) {
				// A frame line needs an action line before it.
				action.addElement(numbers(line.substring(6)));
			}
		}
		images = new Image[imageList.size()];
		imageList.copyInto(images);
		frames = new short[actions.size()][][];
		for (int i = 0; i < frames.length; i++) {
			Vector list = (Vector) actions.elementAt(i);
			frames[i] = new short[list.size()][];
			list.copyInto(frames[i]);
		}
		current = new int[frames.length];
	}

	private static short[] numbers(String text)
	{
		String[] values = Tools.split(text, ' ');
		short[] result = new short[values.length];
		for (int i = 0; i < result.length; i++) {
			// Numbers are split on single spaces; an empty field makes parseShort throw.
			result[i] = Short.parseShort(values[i]);
		}
		return result;
	}

	private short[] frameOf(int action)
	{
		// A missing or empty action, or a released animation, gives null, so every method does
		// nothing for it.
		if (frames == null || action < 0 || action >= frames.length || frames[action].length == 0) {
			return null;
		}
		return frames[action][current[action]];
	}

	/**
	 * Draws the current frame of the action with its anchor at (x, y); flip mirrors it about the
	 * anchor.
	 */
	public final void paint(Graphics g, int action, int x, int y, boolean flip)
	{
		short[] f = frameOf(action);
		if (f == null) {
			return;
		}
		// Mirrored about the anchor. With DX 0 and W 20, the frame covers x to x + 20, or x - 20
		// to x when flipped.
		int left = flip ? x - f[5] - f[3] : x + f[5];
		g.drawRegion(images[f[0]], f[1], f[2], f[3], f[4], flip ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE,
				left, y + f[6], Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Moves the action on one frame; after the last one it starts again, or stays there when the
	 * animation does not loop.
	 */
	public final void nextFrame(int action)
	{
		if (frameOf(action) == null) {
			return;
		}
		current[action]++;
		if (current[action] >= frames[action].length) {
			current[action] = loop ? 0 : frames[action].length - 1;
		}
	}

	/**
	 * True while the action shows its last frame.
	 */
	public final boolean isFinished(int action)
	{
		return frameOf(action) == null || current[action] >= frames[action].length - 1;
	}

	public final void setFrame(int action, int frame)
	{
		if (frameOf(action) != null) {
			// A frame past the end starts again at 0.
			current[action] = frame < frames[action].length ? frame : 0;
		}
	}

	public final void setAction(int action, int frame)
	{
		setFrame(action, frame);
	}

	public final void setLoop(boolean loop)
	{
		this.loop = loop;
	}

	/**
	 * Box number index of the action's current frame placed at (x, y): { x, y, width, height,
	 * type }, or null when the frame has no such box.
	 */
	public final short[] getBox(int action, int index, int x, int y)
	{
		short[] f = frameOf(action);
		// Box i takes f[7 + 5i] to f[11 + 5i].
		if (f == null || 7 + index * 5 + 4 >= f.length) {
			return null;
		}
		int b = 7 + index * 5;
		// Only moved to the anchor; boxes are not mirrored with paint's flip.
		return new short[] { (short) (x + f[b]), (short) (y + f[b + 1]), f[b + 2], f[b + 3], f[b + 4] };
	}

	public final short[] getCollisionBox(int action, int index, int x, int y)
	{
		return getBox(action, index, x, y);
	}

	public final void release()
	{
		images = null;
		frames = null;
	}
}
