package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * A MIDlet that only lets MicroEmulator set up its device, so the tests can use the MIDP classes.
 */
public final class TestHost extends MIDlet
{
	protected void startApp()
	{
		// Marks that startApp has run; nothing here sets it back, so it stays true.
		System.setProperty("testhost.started", "true");
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional)
	{
	}
}
