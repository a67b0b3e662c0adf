package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One scene of the game: init() once, then each frame update(), dispose() (the world step) and a
 * render(g), and reset() when it is left.
 */
public interface Scene
{
	public void init();

	public void update();

	public void render(Graphics graphics);

	/**
	 * Called every frame after update, not once when the scene ends.
	 */
	public void dispose();

	public void reset();
}
