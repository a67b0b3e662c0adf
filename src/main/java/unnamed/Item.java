package unnamed;

/**
 * A rectangle of the map, or the place an actor stands: its script id, the event it runs and how
 * the event starts (trigger type 1 when the stage starts, 2 when the hero walks in).
 */
public final class Item
{
	short x;
	short y;
	short width;
	short height;
	int id;
	int eventId;
	int triggerType;
	boolean active = true;
	private boolean entered;

	public Item(short x, short y, short width, short height, byte triggerType)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.triggerType = triggerType;
	}

	/**
	 * Runs this region's event when the hero steps into it, the trigger is 2 and no script runs.
	 */
	public final void apply(GameContext ctx)
	{
		// The hero counts as an 8 by 8 box centred on his position.
		boolean inside = Tools.intersects(x, y, width, height, ctx.hero.x - 4, ctx.hero.y - 4, 8, 8);
		// The event starts only on the frame the hero enters, so standing inside does not run it
		// again.
		if (inside && !entered && active && triggerType == 2 && !ctx.script.isRunning()) {
			ctx.script.begin(eventId);
		}
		// This is updated even when the event is held back, so a hero who entered while a script
		// ran must leave and walk in again.
		entered = inside;
	}
}
