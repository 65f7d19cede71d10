package unnamed;

import launcher.LaunchListener;

// Uses the MIDlet instance to start the game
class LaunchStarter implements LaunchListener {
   LaunchStarter(gm2010 midlet) {
   }

   /**
    * Runs when the launcher reports the launch, and starts the game.
    */
   public final void onLaunch() {
      // This goes through the static instance because the constructor argument is not kept.
      gm2010.getInstance().startGame();
   }
}
