import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The main midlet class for the table tennis game.
 */
public class mymidlet extends MIDlet {
	static mymidlet instance;
	PingPongCanvas game = null;

	/**
	 * Constructor - initializes the game and sets the display.
	 */
	public mymidlet() {
		// Static reference lets quitApp call notifyDestroyed without holding the midlet.
		instance = this;
		game = new PingPongCanvas();
		// The canvas is made current in the constructor, so startApp has nothing left to do.
		Display.getDisplay(this).setCurrent(game);
	}

	/**
	 * Called when the application starts or resumes.
	 */
	protected void startApp() {

	}

	/**
	 * Called when the application is paused.
	 */
	protected void pauseApp() {
		if (game != null) {
			// Pausing goes through the canvas's own hide handling, so pause logic stays in one
			// place.
			game.hideNotify();
		}
	}

	/**
	 * Called when the application is destroyed.
	 * 
	 * @param unconditional
	 *            if true, the application must clean up and release all
	 *            resources, if false, the application may ask the user whether
	 *            to release resources or not.
	 */
	protected void destroyApp(boolean unconditional) {

	}

	/**
	 * Quits the application by notifying the system that it is being destroyed.
	 */
	public static void quitApp() {
		instance.notifyDestroyed();
	}

	/**
	 * Opens a URL in the device browser. Currently hardcoded to a fixed URL.
	 * 
	 * @param url
	 *            the requested URL (ignored)
	 */
	public void gotoURL(String url) {
		try {
			// A failed platform request is only logged; the game keeps running.
			platformRequest("http://portal.example/gamecms/go/jpgd");

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
