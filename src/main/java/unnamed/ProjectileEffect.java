/*
 * A hostile particle effect that either flies in a straight line from its start toward a target or
 * plays once in place at the target, hurting the hero on contact. The constructor works out a
 * per-frame step. Each draw paints the effect relative to the camera and then, unless the game is
 * paused, tests its attack box against the hero's hitbox, applies dodge or damage, advances the
 * animation and moves it. It goes inactive when the flying kind hits, when the in-place kind's
 * animation ends, or when the flying kind leaves the map.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ProjectileEffect
{
	private int posX;
	private int posY;
	private boolean active;
	Animation animation;
	private int damage;
	// 0: flies towards the target, 1: plays once at the target
	private int type;
	private int targetX;
	private int targetY;
	private int stepX;
	private int stepY;
	private short[] heroBox;
	private short[] effectBox;

	public ProjectileEffect(int x, int y, int damage, int type,
			int targetX, int targetY)
	{
		this.damage = damage;
		this.posX = x;
		this.posY = y;
		this.active = true;

		this.animation = new Animation("/roleAndMap/lizichengjineng.ani", "/roleAndMap/");

		this.type = type;
		switch (this.type) {
		case 0:
			this.targetX = targetX;
			this.targetY = targetY;
			this.active = true;
			// split a speed of 20 between the axes by their share of the distance
			if ((this.targetX - this.posX > 0 ? 1 : this.targetX - this.posX < 0 ? -1 : 0) != 0) {
				if (Math.abs(this.targetX - this.posX) + Math.abs(this.targetY - this.posY) != 0) {
					// Example: from (0, 0) to (30, 10) the sum is 40, so stepX = 20 * 75 / 100 =
					// 15 and stepY = 20 * 25 / 100 = 5. The percentages truncate, so a near-axial
					// shot may get a zero step on the short axis.
					this.stepX = (20 * (Math.abs(this.targetX - this.posX) * 100 / (Math.abs(this.targetX - this.posX) + Math.abs(this.targetY - this.posY))) / 100 * (this.targetX - this.posX > 0 ? 1 : 
						this.targetX - this.posX < 0 ? -1 : 0));
				}
			}

			if ((Math.abs(this.targetX - this.posX) + Math.abs(this.targetY - this.posY) != 0) && ((this.targetY - this.posY > 0 ? 1 : this.targetY - this.posY < 0 ? -1 : 0) != 0)) {
				this.stepY = (20 * (Math.abs(this.targetY - this.posY) * 100 / (Math.abs(this.targetX - this.posX) + Math.abs(this.targetY - this.posY))) / 100 * (this.targetY - this.posY > 0 ? 1 : 
					this.targetY - this.posY < 0 ? -1 : 0));
			}

			// A target equal to the start leaves both steps at zero, so such a projectile never
			// shows.
			if ((this.stepY == 0) && (this.stepX == 0))
				this.active = false;
			else {
				this.active = true;
			}
			this.animation.setAction(this.type, 0);

			break;
		case 1:
			this.posX = targetX;
			this.posY = targetY;

			this.animation.setAction(this.type, 0);
		}
	}

	public final void draw(Graphics graphics, GameContext scene)
	{
		if (!this.active) {
			return;
		}
		// It is painted even while paused; only the hit test, frame advance and movement stop.
		this.animation.paint(graphics, this.type, this.posX - scene.getCamera().viewX, this.posY - scene.getCamera().viewY, false);

		if (Resources.paused) {
			return;
		}
		if (Resources.rageMode)
			this.heroBox = scene.hero.getRageHitbox(2);
		else {
			this.heroBox = scene.hero.getHitbox(2);
		}
		// first of the frame's three boxes that is flagged as an attack box
		this.effectBox = this.animation.getBox(this.type, 0, this.posX, this.posY);
		if ((this.effectBox == null) || (this.effectBox[4] != 1)) {
			this.effectBox = this.animation.getBox(this.type, 1, this.posX, this.posY);
			if ((this.effectBox == null) || (this.effectBox[4] != 1))
				this.effectBox = this.animation.getBox(this.type, 2, this.posX, this.posY);
			if ((this.effectBox == null) || (this.effectBox[4] != 1))
				this.effectBox = null;
		}
		if ((this.heroBox != null) && (this.effectBox != null) && (Resources.invincibleTimer <= 0) && (Tools.intersects(this.heroBox[0], this.heroBox[1], this.heroBox[2], this.heroBox[3], this.effectBox[0], this.effectBox[1], this.effectBox[2], this.effectBox[3])))
		{
			scene.portraitAction = 1;
			scene.portrait.setAction(scene.portraitAction, 0);

			Resources.hitMarks.addElement(new HitMark(this.heroBox[0] + this.heroBox[2] / 2, this.heroBox[1] + this.heroBox[3] / 2, 0));

			// The roll is taken modulo 1000 and compared with the dodge rate, so a rate of 300
			// dodges on rolls up to 300.
			int amount = Tools.random(0, 10000) % 1000;

			// dodge chance is capped at 800 out of 1000
			if (amount <= (scene.hero.getDodgeRate() >= 800 ? 800 : scene.hero.getDodgeRate()))
			{
				Resources.damageTexts.addElement(new FloatingText(scene.hero.x, scene.hero.y - 40, 0, 1));
			}
			else
			{
				// Damage is reduced by defense and floored at zero. A zero result shows the same
				// text kind as a dodge.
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

			// Only the flying kind is used up by a hit; the in-place kind can hit again on later
			// frames.
			if (this.type == 0) {
				this.active = false;
			}
		}

		if ((this.type == 1) && (this.animation.isFinished(this.type)))
			this.active = false;
		this.animation.nextFrame(this.type);

		if (this.type == 0) {
			this.posX += this.stepX;
			this.posY += this.stepY;

			if ((this.posX > scene.getCamera().mapWidth) || (this.posX < 0) || (this.posY > scene.getCamera().mapHeight) || (this.posY < 0))
				this.active = false;
		}
	}
}
