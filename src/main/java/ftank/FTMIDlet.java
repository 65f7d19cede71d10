package ftank;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.TankGame;

/**
 * The MIDlet base of the game: it creates the one game canvas and shows it.
 */
public abstract class FTMIDlet extends MIDlet {
   // Used by the game for vibration and platform requests.
   public static FTMIDlet instance;
   private Canvas canvas;
   private boolean shown;

   protected FTMIDlet() {
      // Set in the constructor so the static quitApp and the game can reach this MIDlet before
      // startApp runs.
      instance = this;
   }

   // Creates the game canvas once; later calls keep the canvas already made.
   protected void old_init() {
      if (this.canvas == null) {
         this.canvas = new TankGame();
      }
   }

   // Called twice at start-up. Showing the canvas while it is already shown would hide it first,
   // which pauses the game, so it is shown once until the next pause.
   protected void startApp() {
      if (!this.shown) {
         Display.getDisplay(this).setCurrent(this.canvas);
         this.shown = true;
      }
   }

   protected void pauseApp() {
      // Cleared so that startApp on resume makes the canvas current again.
      this.shown = false;
   }

   protected void destroyApp(boolean unconditional) {
   }

   // Ends the MIDlet once the game loop has stopped.
   public static void quitApp() {
      // Called by hand because notifyDestroyed does not call destroyApp.
      instance.destroyApp(true);
      instance.notifyDestroyed();
   }
}
