package unnamed;

public final class PlayerStats
{
	boolean active = false;

	int remaining = 0;

	int x;

	int y;

	int orbTotal;
	int firstItemDrops;
	int firstItemId;
	int secondItemDrops;
	int secondItemId;
	int thirdItemDrops;
	int thirdItemId;
	int coinDropsLeft;
	int coinDropCount;
	int coinTotal;
	int gemDropCount;
	int gemDropsLeft;
	int gemTotal;
	int orbDropsLeft;
	int orbDropCount;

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
		this.x = x;
		this.y = y;
		this.orbTotal = z;

		this.firstItemDrops = bonusA;
		this.firstItemDrops = Tools.random(0, this.firstItemDrops);

		this.firstItemId = speed;

		this.secondItemDrops = bonusB;
		this.secondItemDrops = Tools.random(0, this.secondItemDrops);

		this.secondItemId = dx;

		this.thirdItemDrops = bonusC;
		this.thirdItemDrops = Tools.random(0, this.thirdItemDrops);

		this.thirdItemId = rate;
		this.coinDropsLeft = duration;

		this.coinDropCount = duration;

		this.coinTotal = extra;
		this.gemDropsLeft = power;

		this.gemDropCount = power;

		this.gemTotal = lifeSpan;
		this.orbDropsLeft = maxLife;
		this.orbDropCount = maxLife;

		this.remaining = (this.firstItemDrops + this.secondItemDrops + this.thirdItemDrops + duration + this.gemDropCount + this.orbDropsLeft);
	}
}
