/**
 * The running program's screen size, set by its canvas; Animation resets the clip to it.
 */
public class GameCanvas {
  static int screenWidth;
  static int screenHeight;
}
