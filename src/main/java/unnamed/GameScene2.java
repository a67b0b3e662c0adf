package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Lifecycle of one screen: init, then update and render each frame, and dispose.
 */
public abstract interface GameScene2
{
	public abstract void init();

	public abstract void update();

	public abstract void render(Graphics graphics);

	public abstract void dispose();

	public abstract void reset();
}
