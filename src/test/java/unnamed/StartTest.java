package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends GameTest
{
	@Test
	public void splashShowsTheLogosThenHandsOverToTheMenu()
	{
		assertTrue(enter(1) instanceof SplashScreen);
		frames(5);
		assertTrue(scene() instanceof SplashScreen);
		frames(120);
		assertTrue(scene() instanceof MainMenu);
	}

	@Test
	public void aNewGameOpensTheFirstStage()
	{
		GameContext game = newGame();
		assertEquals(0, Resources.currentMap);
		assertTrue(game.mapData.isRunning());
		finishScript(game, 600);
		assertEquals(false, game.mapData.isRunning());
	}
}
