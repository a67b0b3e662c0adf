package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ShopMenu
{
	static int highlightColor;

	public ShopMenu(Image background) {}
	public final void handleInput(GameContext ctx) {}
	public final void paint(Graphics g, GameContext ctx) {}
}
