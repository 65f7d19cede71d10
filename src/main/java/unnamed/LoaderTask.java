/*
 * Loads game assets off the UI thread: when state is 4 it loads each asset group in turn, with
 * garbage collection between steps, then clears running.
 */
package unnamed;

public class LoaderTask implements Runnable {
  public static boolean running;
  
  public static byte state;
  
  public LoaderTask() {}
  
  public final void run() {
    try {
      switch (state) {
      
      case 4: 
        Sprite.loadFrames();
        TankGame.stageRenderer.loadImages();
        System.gc();
        Sprite.loadSprites();
        System.gc();
        Cache.load();
        System.gc();
        TileImages.loadTiles();
        System.gc();
        EffectPlayer.loadImages();
        System.gc();
        Sprite2.loadData();
        System.gc();
        TankGame.loadStateBarImages();
      }
      
      // Skipped if any loader throws, which leaves running set.
      running = false;
    }
    catch (Exception exception) {
      exception.printStackTrace();
    }
  }
}
