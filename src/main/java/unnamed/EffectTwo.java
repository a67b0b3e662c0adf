package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An effect of the stage's list Resources.effectTwoList, which GameContext draws and releases; nothing
 * adds one.
 */
public final class EffectTwo
{
	Animation anim;

	/**
	 * Plays the animation in place, over the map.
	 */
	public final void update(Graphics g, GameContext ctx)
	{
		if (anim != null) {
			// Drawn at the map's origin, so the animation's offsets are map coordinates.
			anim.paint(g, 0, -ctx.getCamera().viewX, -ctx.getCamera().viewY, false);
			anim.nextFrame(0);
		}
	}
}
