/*
 * Wraps one media Player built from a bundled resource, realized and prefetched at construction so
 * start has less to do; a loop count of -1 repeats without end and 1 plays once. If creation
 * fails, the exception is swallowed, player stays null, and play and stop skip it.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class AudioPlayer {
	public Player player;
	public static int playState;

	public AudioPlayer(String resourceName, String mediaType, boolean looping) {
		try {
			player = Manager.createPlayer(getClass().getResourceAsStream(
					resourceName), mediaType);
			player.realize();
			player.prefetch();

			if (looping) {
				player.setLoopCount(-1);
			} else {
				player.setLoopCount(1);
			}
		} catch (Exception e) {
		}
	}

	public void play(boolean looping) {
		// Resets the state shared by every instance, even when nothing starts.
		playState = 0;
		if (player != null && !looping) {
			try {
				player.start();
			} catch (Exception e) {
			}

		}
	}

	public void stop() {
		if (player == null)
			return;
		try {
			player.stop();
		} catch (Exception e) {
		}
	}
}
