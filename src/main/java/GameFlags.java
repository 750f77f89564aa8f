import java.util.Vector;

public class GameFlags {
    public static boolean debugBounds = false; // When set, missing glyphs are drawn as filled boxes

    public static boolean pauseFlag = false;

    public static boolean musicEnabled = true;

    /**
     * Untyped Vector shared through a static field; each Vector access is synchronized.
     */
    public static Vector pendingEvents = new Vector();
    private static int eventCounter = 0;
}
