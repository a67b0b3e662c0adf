package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends GameTest
{
	@Test
	public void splashShowsTheLogosThenHandsOverToTheMenu() throws Exception
	{
		assertTrue(enter(1) instanceof SplashScreen);
		frames(20);
		assertEquals(0x4f9d4f, MenuTest.pixel(120, 160)); // the last listed logo shows first, for its 20 frames
		assertEquals(0xffffff, MenuTest.pixel(1, 1));
		frames(7);
		assertEquals(0, MenuTest.pixel(5, 5)); // then the black tiles grow
		frames(13);
		assertEquals(0x3a6ea5, MenuTest.pixel(120, 160)); // the first logo, once the tiles shrank
		assertEquals(0xffffff, MenuTest.pixel(1, 1));
		frames(10);
		assertTrue(scene() instanceof SplashScreen);
		frames(10);
		assertTrue(scene() instanceof MainMenu);
		assertEquals(0, MenuTest.state()); // the music prompt
	}
}
