package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class StartTest extends GameTest
{
	@Test
	public void splashShowsTheLogosThenHandsOverToTheMenu() throws Exception
	{
		// Scene 1 is the splash.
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

	@Test
	public void aLogoThatFailsToLoadIsSkipped() throws Exception
	{
		// The logo list is read while the splash is entered, so the file can be deleted right
		// after that.
		File list = resource("/sys/m.ps", "logo=/sys/none.ps,/sys/logo1.ps\nlogoTime=20,20\n".getBytes("UTF-8"));
		try {
			assertTrue(enter(1) instanceof SplashScreen);
		} finally {
			list.delete();
		}
		// The missing logo is skipped, so logo1 shows first.
		frames(20);
		assertEquals(0x3a6ea5, MenuTest.pixel(120, 160));
		frames(30);
		assertTrue(scene() instanceof MainMenu);
	}
}
