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
	 * Starts a burst of drops at (x, y). Each of the three item drop counts is drawn at random
	 * between 0 and its given maximum; each coin, gem or orb drop (pickup kinds 22, 23 and 24:
	 * experience, gems and gold) carries coinTotal, gemTotal or orbTotal divided by that kind's
	 * drop count. remaining is the sum of the three drawn item drop counts and the coin, gem and
	 * orb drop counts.
	 */
	public final void start(int x, int y, int orbTotal, int maxFirstItemDrops, int firstItemId, int maxSecondItemDrops, int secondItemId, int maxThirdItemDrops, int thirdItemId, int coinDrops, int coinTotal, int gemDrops, int gemTotal, int orbDrops)
	{
		this.active = true;
		this.remaining = 0;
		this.x = x;
		this.y = y;
		this.orbTotal = orbTotal;

		this.firstItemDrops = Tools.random(0, maxFirstItemDrops);

		this.firstItemId = firstItemId;

		this.secondItemDrops = Tools.random(0, maxSecondItemDrops);

		this.secondItemId = secondItemId;

		this.thirdItemDrops = Tools.random(0, maxThirdItemDrops);

		this.thirdItemId = thirdItemId;
		this.coinDropsLeft = coinDrops;

		this.coinDropCount = coinDrops;

		this.coinTotal = coinTotal;
		this.gemDropsLeft = gemDrops;

		this.gemDropCount = gemDrops;

		this.gemTotal = gemTotal;
		this.orbDropsLeft = orbDrops;
		this.orbDropCount = orbDrops;

		this.remaining = (this.firstItemDrops + this.secondItemDrops + this.thirdItemDrops + coinDrops + this.gemDropCount + this.orbDropsLeft);
	}
}
