package launcher;

/**
 * Stand-in for the outside launcher SDK, which no package registry serves. It checks nothing and
 * opens no connection: this machine has no launcher to ask, so check() always answers false.
 */
public class Launcher {
   public Launcher(boolean autoStart) {
   }

   public boolean check() {
      return false;
   }
}
