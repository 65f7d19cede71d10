package launcher;

/**
 * Stand-in for the outside launcher SDK's callback: the launcher calls onLaunch once it lets the
 * game start.
 */
public interface LaunchListener {
   void onLaunch();
}
