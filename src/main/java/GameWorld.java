/**
 * The player's sprite, set where the player is built; Animation leaves out one of its parts.
 */
public class GameWorld {
  static Animation mainPlayer;
}
