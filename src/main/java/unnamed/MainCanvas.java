package unnamed;

/**
 * Another name of the engine GameCanvas, kept for its callers.
 */
public final class MainCanvas extends GameCanvas
{
	private MainCanvas()
	{
	}
}
