/*
 * Entry point that builds one TennisCanvas, shows it when started and passes pause on to the
 * canvas's hideNotify; openLink hands a URL to platformRequest and only prints a failure.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MainMidlet extends MIDlet {

    TennisCanvas gameScreen;

    static MainMidlet instance;

    public MainMidlet() {
        gameScreen = new TennisCanvas();
        instance = this;
    }

    protected void startApp() {
        Display.getDisplay(this).setCurrent(gameScreen);
    }

    protected void pauseApp() {
        gameScreen.hideNotify();
    }

    protected void destroyApp(boolean unconditional) {
    }

    /**
     * Needs a constructed instance, and clears it afterwards, so a second call throws
     * NullPointerException.
     */
    public static void exit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }

    public void openLink(String url) {
        try {
            this.platformRequest(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
