package unnamed;

public final class PlayerStats
{
	boolean active = false;

	int remaining = 0;

	int x;

	int y;

	int goldTotal;
	int firstItemDrops;
	int firstItemId;
	int secondItemDrops;
	int secondItemId;
	int thirdItemDrops;
	int thirdItemId;
	int expDropsLeft;
	int expDropCount;
	int expTotal;
	int gemDropCount;
	int gemDropsLeft;
	int gemTotal;
	int goldDropsLeft;
	int goldDropCount;

	public PlayerStats()
	{
		this.active = false;
	}

	/**
	 * Starts a burst of drops at (x, y). Each of the three item drop counts is drawn at random
	 * between 0 and its given maximum; each experience, gem or gold drop (pickup kinds 22, 23 and
	 * 24) carries expTotal, gemTotal or goldTotal divided by that kind's drop count. remaining is
	 * the sum of the three drawn item drop counts and the experience, gem and gold drop counts.
	 */
	public final void start(int x, int y, int goldTotal, int maxFirstItemDrops, int firstItemId, int maxSecondItemDrops, int secondItemId, int maxThirdItemDrops, int thirdItemId, int expDrops, int expTotal, int gemDrops, int gemTotal, int goldDrops)
	{
		this.active = true;
		this.remaining = 0;
		this.x = x;
		this.y = y;
		this.goldTotal = goldTotal;

		this.firstItemDrops = Tools.random(0, maxFirstItemDrops);

		this.firstItemId = firstItemId;

		this.secondItemDrops = Tools.random(0, maxSecondItemDrops);

		this.secondItemId = secondItemId;

		this.thirdItemDrops = Tools.random(0, maxThirdItemDrops);

		this.thirdItemId = thirdItemId;
		this.expDropsLeft = expDrops;

		this.expDropCount = expDrops;

		this.expTotal = expTotal;
		this.gemDropsLeft = gemDrops;

		this.gemDropCount = gemDrops;

		this.gemTotal = gemTotal;
		this.goldDropsLeft = goldDrops;
		this.goldDropCount = goldDrops;

		this.remaining = (this.firstItemDrops + this.secondItemDrops + this.thirdItemDrops + expDrops + this.gemDropCount + this.goldDropsLeft);
	}
}
