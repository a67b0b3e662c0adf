package unnamed;

public final class HitMark
{
	int x, y, action;
	boolean active;
	Animation anim;
	public HitMark(int x, int y, int kind) {}
}
