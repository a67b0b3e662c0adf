package unnamed;

public final class PlayerStats
{
	boolean active = false;

	int remaining = 0;

	int posX;

	int posY;

	int posZ;
	int bonusA;
	int speed;
	int bonusB;
	int dx;
	int bonusC;
	int rate;
	int duration;
	int maxDuration;
	int extra;
	int maxBonus;
	int power;
	int lifeSpan;
	int maxLife;
	int initialLife;

	public PlayerStats()
	{
		this.active = false;
	}

	/**
	 * Each bonus is redrawn at random between 0 and its given maximum; remaining is the sum of the
	 * three drawn bonuses, duration, power and maxLife.
	 */
	public final void start(int x, int y, int z, int bonusA, int speed, int bonusB, int dx, int bonusC, int rate, int duration, int extra, int power, int lifeSpan, int maxLife)
	{
		this.active = true;
		this.remaining = 0;
		this.posX = x;
		this.posY = y;
		this.posZ = z;

		this.bonusA = bonusA;
		this.bonusA = Collision.random(0, this.bonusA);

		this.speed = speed;

		this.bonusB = bonusB;
		this.bonusB = Collision.random(0, this.bonusB);

		this.dx = dx;

		this.bonusC = bonusC;
		this.bonusC = Collision.random(0, this.bonusC);

		this.rate = rate;
		this.duration = duration;

		this.maxDuration = duration;

		this.extra = extra;
		this.power = power;

		this.maxBonus = power;

		this.lifeSpan = lifeSpan;
		this.maxLife = maxLife;
		this.initialLife = maxLife;

		this.remaining = (this.bonusA + this.bonusB + this.bonusC + duration + this.maxBonus + this.maxLife);
	}
}
