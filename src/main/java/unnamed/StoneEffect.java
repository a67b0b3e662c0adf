/*
 * A stationary stone effect that plays its single animation once at a fixed map position and hurts
 * the hero whenever an attack box of the current frame overlaps the hero's hitbox. Each draw
 * paints the stone relative to the camera. Unless the game is paused, it then runs the hit test,
 * dodge and damage and advances the frame. It goes inactive once the animation reports finished.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class StoneEffect
{
	private int posX;
	private int posY;
	private boolean active;
	Animation animation;
	private int damage;
	private short[] heroBox;
	private short[] effectBox;

	public StoneEffect(int x, int y, int damage)
	{
		this.damage = damage;
		this.posX = x;
		this.posY = y;
		this.active = true;

		this.animation = new Animation("/roleAndMap/shitou.ani", "/roleAndMap/");
	}

	public final void draw(Graphics graphics, GameContext scene)
	{
		if (!this.active) {
			return;
		}
		this.animation.paint(graphics, 0, this.posX - scene.getCamera().viewX, this.posY - scene.getCamera().viewY, false);

		if (Resources.paused) {
			return;
		}
		if (Resources.rageMode)
			this.heroBox = scene.hero.getRageHitbox(2);
		else {
			this.heroBox = scene.hero.getHitbox(2);
		}
		// first of the frame's three boxes that is flagged as an attack box
		this.effectBox = this.animation.getBox(0, 0, this.posX, this.posY);
		if ((this.effectBox == null) || (this.effectBox[4] != 1)) {
			this.effectBox = this.animation.getBox(0, 1, this.posX, this.posY);
			if ((this.effectBox == null) || (this.effectBox[4] != 1))
				this.effectBox = this.animation.getBox(0, 2, this.posX, this.posY);
			if ((this.effectBox == null) || (this.effectBox[4] != 1))
				this.effectBox = null;
		}
		// No hit lands while the invincibility timer is positive. A hit does not end the effect,
		// so it can strike on several overlapping frames.
		if ((this.heroBox != null) && (this.effectBox != null) && (Resources.invincibleTimer <= 0) && (Tools.intersects(this.heroBox[0], this.heroBox[1], this.heroBox[2], this.heroBox[3], this.effectBox[0], this.effectBox[1], this.effectBox[2], this.effectBox[3])))
		{
			scene.portraitAction = 1;
			scene.portrait.setAction(scene.portraitAction, 0);

			Resources.hitMarks.addElement(new HitMark(this.heroBox[0] + this.heroBox[2] / 2, this.heroBox[1] + this.heroBox[3] / 2, 0));

			// Even with a dodge rate of 1000, the cap of 800 still lets rolls above 800 through to
			// damage.
			int amount = Tools.random(0, 10000) % 1000;

			// dodge chance is capped at 800 out of 1000
			if (amount <= (scene.hero.getDodgeRate() >= 800 ? 800 : scene.hero.getDodgeRate()))
			{
				Resources.damageTexts.addElement(new FloatingText(scene.hero.x, scene.hero.y - 40, 0, 1));
			}
			else
			{
				amount = this.damage - scene.hero.getDefense() >= 0 ? this.damage - scene.hero.getDefense() : 0;

				if (amount > 0) {
					scene.hero.hp -= amount;
					Resources.damageTexts.addElement(new FloatingText(
							scene.hero.x, scene.hero.y - 40, amount,
							4));
				} else {
					Resources.damageTexts.addElement(new FloatingText(scene.hero.x, scene.hero.y - 40, 0, 1));
				}
			}
		}

		// The finish is checked after this frame's paint and hit test and before the frame
		// advance.
		if (this.animation.isFinished(0))
			this.active = false;
		this.animation.nextFrame(0);
	}
}
