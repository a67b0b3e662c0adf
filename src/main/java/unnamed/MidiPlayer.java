/*
 * Plays one MIDI resource at a time through a single shared MMAPI player, replacing whatever was
 * playing before. stop releases the player and resets the loop count.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

final class MidiPlayer
{
	private static final MidiPlayer instance = new MidiPlayer();
	private Player player;
	
	private int loopCount = 1;

	public static MidiPlayer getInstance() {
		return instance;
	}

	private MidiPlayer() {
	}

	final void play(String path, int loops) {
		// Releasing first means a null path simply silences the current music.
		release();
		if (path == null) {
			return;
		}
		this.loopCount = loops;
		InputStream stream = null;
		try {
			stream = getClass().getResourceAsStream(
					path);
			this.player = Manager.createPlayer(stream, "audio/midi");
			this.player.realize();
			this.player.prefetch();

			// In MMAPI a loop count of -1 repeats without end.
			this.player.setLoopCount(this.loopCount);
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (MediaException e) {
			e.printStackTrace();
		}
		finally {
			try {
				if (stream != null)
					stream.close();
			}
			catch (IOException e) {
			}
		}
		if (this.player != null)
			try {
				this.player.start();
			}
			catch (MediaException e) {
				e.printStackTrace();
			}
	}

	final void stop()
	{
		release();
		this.loopCount = 1;
	}

	private void release() {
		if (this.player != null) {
			// deallocate frees the prefetched resources before close ends the player for good.
			this.player.deallocate();
			this.player.close();
			this.player = null;
		}
	}
}
