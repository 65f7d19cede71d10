/*
 * Animated item that is thrown upward from a ground point, falls under constant acceleration,
 * lands, and expires after a fixed tick count. Static tables filled once by loadData describe, per
 * type, the drawing pieces, the frames, the animation sequences and the hit boxes. init needs
 * those tables to be loaded first. Each tick a caller runs update and then paint, which draws the
 * current frame and advances it.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite2 extends SaveGame {
  /**
   * Indexed [type][group - 1]; each entry is passed whole to drawClippedShort.
   */
  private static short spriteData[][][] = null;
  /**
   * Indexed [type][frame], with four shorts per piece: image index, signed group id, x offset and
   * y offset.
   */
  private static short frameData   [][][] = null;
  /**
   * Indexed [type][state], giving the sequence of frame ids that paint cycles through.
   */
  private static short animations[][][] = null;
  /**
   * Per type, the first two values are offsets from the position and the next two are copied
   * unchanged by getBounds.
   */
  private static int[][] boxes = null;
  /**
   * Marks a reset sprite: paint and movement are skipped, but ticks still count down.
   */
  private int stateNone = -2;
  private int ticks;
  private int accel;
  static Image[] images = new Image[1];
  private int counter;
  private short[] frameSeq;
  /**
   * Records which section loadData was reading, for the error message.
   */
  private static int loadStage = 0;
  
  public Sprite2() {
    state = -1;
  }
  
  public final void init(int slot, int type, int x, int height, int y) {
    this.slot = slot;
    this.type = type;
    state = 0;
    posX = x;
    // Keeps x within the 240-pixel width used by paint's clip.
    if (posX > 240)
      posX = 240;
    this.height = height;
    posY = y;
    // The power type indexes animations, frameData, spriteData and boxes.
    ticks = 200;
    accel = 4;
    int hVelocity = GraphicsUtil.randomIntSigned(3);
    int vVelocity = 50 + GraphicsUtil.randomIntSigned(11);
    int currentVel = 0;
    int distance = 0;
    counter = 0;
    // find the launch speed whose accumulated travel reaches the target height
    while (distance < vVelocity) {
      currentVel += accel;
      distance += currentVel;
      counter += 2;
    }
    
    // Negative height is above the ground, so a negative dHeight launches the item upward.
    setVelocity(hVelocity, -currentVel, GraphicsUtil.randomIntSigned(2));
    setFrames(animations[type], state);
  }
  
  public final void reset(int tileId) {
    frameIndex = 0;
    state = stateNone;
    // stateNone is negative, so setFrames keeps the previous sequence.
    setFrames(animations[type], state);
  }
  
  private void setVelocity(int dx, int dHeight, int dy) {
    this.dx = dx;
    this.dHeight = dHeight;
    this.dy = dy;
  }
  
  private void setFrames(short[][] allFrames, int frameID) {
    if (frameID >= 0)
      frameSeq = allFrames[frameID];
  }
  
  public final void paint(Graphics g) {
    if (state != stateNone) {
      if (height >= 0) {
        paintFrame(g);
      } else {
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillArc(posX - 10, posY - TankGame.shakeOffset, 12, 6, 0, 360);
        paintFrame(g);
      }
      if (TankGame.gameActive) {
        frameIndex++;
        if (frameIndex >= frameSeq.length)
          frameIndex = 0;
      }
    }
  }
  
  public final void update() {
    if (state != stateNone) {
      // Height moves by the old dHeight before gravity is added, and sideways moves are applied
      // only when the target is allowed.
      height += dHeight;
      if (TankGame.canPlace(posX, dx)) {
        posX += dx;
      }
      if (TankGame.isInBounds(posY + dy)) {
        posY += dy;
      }
      dHeight += accel;
      setVelocity(dx, dHeight, dy);
      // Landing clamps height to 0 and stops sideways motion; dHeight keeps growing, but height is
      // clamped again every tick.
      if (height >= 0) {
        height = 0;
        dx = 0;
        dy = 0;
      }
    }
    // After 200 ticks, state becomes -1 and isActive returns false.
    ticks--;
    if (ticks <= 0) {
      ticks = 0;
      state = -1;
    }
  }
  
  private void paintFrame(Graphics g) {
    if (frameIndex >= 0) {
      short frameID = frameSeq[frameIndex];
      short[] frameData = Sprite2.frameData[type][frameID];
      for (int k = 0; k < frameData.length >> 2; k++) {
        short groupID = frameData[(k << 2) + 1];
        short[] groupData = spriteData[type][Math.abs(groupID) - 1];
        short transParam = frameData[(k << 2) + 1];
        // Positive group ids draw with transform 0 and negative ones with 1.
        int transform = transParam > 0 ? 0 : transParam < 0 ? 1 : -1;
        short idx = frameData[k << 2];
        Image pattern;
        if ((pattern = images[idx]) != null) {
          int x = posX + frameData[(k << 2) + 2];
          int y = posY + height + frameData[(k << 2) + 3] - TankGame.shakeOffset;
          GraphicsUtil.drawClippedShort(g, groupData, x, y, transform, pattern);
        } else {
          System.out.println(new StringBuffer().append("5PIC NOT EXIST ERROR = ").append(frameData[k << 2]).toString());
        }
      }
    }
  }
  
  /**
   * Returns the box offset by position and height, plus the ground y in slot 4.
   */
  public final int[] getBounds() {
    int[] arr=boxes[type];
    int[]result=new int[5];
    result[0]=arr[0]+posX;
    result[1]=arr[1]+posY+height;
    result[2]=arr[2];
    result[3]=arr[3];
    result[4]=posY;
    return result;
  }
  
  public final boolean isActive() {
    if (state != -1) {
      return true;
    }
    return false;
  }
  
  public static void loadData() {
    try {
      // Layout: three nested blocks of count-prefixed shorts, then count-prefixed int rows for the
      // boxes.
      DataInputStream is = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream("/res/data/good"));
      loadStage = 4;
      int sl = is.readInt();
      spriteData = new short[sl][][];
      for (int m = 0; m < spriteData.length; m++) {
        spriteData[m] = new short[is.readInt()][];
        for (int i = 0; i < spriteData[m].length; i++) {
          spriteData[m][i] = new short[is.readInt()];
          for (int j = 0; j < spriteData[m][i].length; j++) {
            spriteData[m][i][j] = is.readShort();
          }
        }
      }
      loadStage = 1;
      sl = is.readInt();
      frameData = new short[sl][][];
      for (int m = 0; m < frameData.length; m++) {
        frameData[m] = new short[is.readInt()][];
        for (int i = 0; i < frameData[m].length; i++) {
          frameData[m][i] = new short[is.readInt()];
          for (int j = 0; j < frameData[m][i].length; j++) {
            frameData[m][i][j] = is.readShort();
          }
        }
      }
      loadStage = 2;
      sl = is.readInt();
      animations = new short[sl][][];
      for (int m = 0; m < animations.length; m++) {
        animations[m] = new short[is.readInt()][];
        for (int i = 0; i < animations[m].length; i++) {
          animations[m][i] = new short[is.readInt()];
          for (int j = 0; j < animations[m][i].length; j++) {
            animations[m][i][j] = is.readShort();
          }
        }
      }
      loadStage = 3;
      int n = is.readInt();
      boxes = new int[n][];
      for (int j = 0; j < boxes.length; j++) {
        boxes[j] = new int[is.readInt()];
        for (int k = 0; k < boxes[j].length; k++) {
          boxes[j][k] = is.readInt();
        }
      }
      is.close();
    } catch (Exception e) {
      System.out.println(new StringBuffer().append("load_Goods_Data_error").append(e).append(" , debug = ").append(loadStage).toString());
    }
    System.out.println("goodData success");
    // Only empty slots are loaded, so repeated calls do not reload images.
    for (int i = 0; i < images.length; i++) {
      if (images[i] == null) {
        images[i] = GraphicsUtil.loadImage(new StringBuffer().append("/goods/").append(i).append(".png").toString());
      }
    }
  }
}
