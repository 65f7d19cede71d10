package unnamed;

import ftank.FTMIDlet;
import launcher.Launcher;

import javax.microedition.lcdui.Display;

// MIDlet wrapper around FTMIDlet
public class gm2010 extends FTMIDlet {
   private Launcher engine;
   private static gm2010 instance;  // Singleton instance of the MIDlet

   public gm2010() {
      try {
         instance = this;
         // The launcher is checked once and then dropped, so isSuspended reports false for the
         // rest of the run.
         this.engine = new Launcher(false);
         this.engine.check();
         this.engine = null;
         this.startGame();  // Trigger game start sequence
         return;
      } catch (Exception ex) {
         // Any failure during construction shuts the MIDlet down.
         this.notifyDestroyed();  // Notify platform that MIDlet should be destroyed on error
      }

   }

   // Clears the current display, then runs the parent's initialization and startup
   public final void startGame() {
      // Clearing the display first means the parent's init starts with no screen showing.
      Display.getDisplay(this).setCurrent(null);
      super.old_init();  // Call parent class initialization (old_init method)

      try {
         super.startApp();  // Call parent class startup method
      } catch (Exception e) {
      }

   }

   // Standard MIDlet startup method called when the app is started
   public void startApp() {
      // Start and pause are passed on to the parent only while not suspended, and any exception is
      // ignored.
      if (!isSuspended()) {
         try {
            super.startApp();  // Call parent class startup method
         } catch (Exception e) {
         }
      }

   }

   // Standard MIDlet pause method called when the app is paused
   public void pauseApp() {
      if (!isSuspended()) {
         try {
            super.pauseApp();  // Call parent class pause method
         } catch (Exception e) {
         }
      }

   }

   // True while the launcher is still present and its check fails
   public static boolean isSuspended() {
      // This reads instance, so it relies on the constructor having already run.
      if (instance.engine != null && !instance.engine.check()) {
         return true;
      } else {
         return false;
      }
   }

   // Static method to get the singleton instance
   static gm2010 getInstance() {
      return instance;  // Return the singleton instance
   }
}
