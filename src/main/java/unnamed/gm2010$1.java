package unnamed;

import launcher.LaunchListener;

// Uses the MIDlet instance to start the game
class gm2010$1 implements LaunchListener {
   gm2010$1(gm2010 midlet) {
   }

   public final void onLaunch() {
      // This goes through the static instance because the constructor argument is not kept.
      gm2010.getInstance().startGame();
   }
}
