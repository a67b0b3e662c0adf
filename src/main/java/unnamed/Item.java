package unnamed;

public final class Item
{
	short x, y, width, height;
	int id, eventId, triggerType;
	boolean active;
	public Item(short x, short y, short width, short height, byte type) {}
	public final void apply(GameContext ctx) {}
}
