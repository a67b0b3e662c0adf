package unnamed;

import javax.microedition.lcdui.Graphics;

public final class EffectTwo
{
	Animation anim;
	public final void update(Graphics g, GameContext ctx) {}
}
