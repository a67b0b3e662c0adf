package unnamed;

/**
 * The flash where a blow lands: action kind of the hit animation, played once at (x, y).
 */
public final class HitMark
{
	int x;
	int y;
	int action;
	boolean active = true;
	Animation anim;

	public HitMark(int x, int y, int action)
	{
		this.x = x;
		this.y = y;
		this.action = action;
		// Each mark gets its own Animation, read from the same file.
		this.anim = new Animation("/roleAndMap/jizhong.ani", "/roleAndMap/");
	}
}
