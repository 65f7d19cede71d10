package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Dropped item sprite: launched upward with a random spread, falls under constant acceleration
 * until it lands at height 0, then sits until its tick budget runs out.
 */
public class Sprite2 extends SaveGame {
  private static short spriteData[][][] = null;
  private static short frameData   [][][] = null;
  private static short animations[][][] = null;
  private static int[][] boxes = null;
  private int duration;
  private int stateNone = -2;
  private int ticks;
  private static int[] durations = { 200, 100, 30, 50, 20, 20, 50, 100, 100, 100, 30, 80, 100, 80, 50, 30, 20 };
  private int accel;
  static Image[] images = new Image[1];
  private int counter;
  private short[] frameSeq;
  private static int loadStage = 0;
  
  public Sprite2() {
    value1 = -1;
  }
  
  public final void init(int currentState, int powerType, int startX, int yOffset, int zOffset) {
    value3 = currentState;
    value4 = powerType;
    value1 = 0;
    value5 = startX;
    if (value5 > 240)
      value5 = 240;
    value6 = yOffset;
    value7 = zOffset;
    // The power type indexes durations, so it must lie in 0..16; animations, frameData, spriteData
    // and boxes are indexed by it too.
    duration = durations[value4];
    ticks = 200;
    accel = 4;
    int hVelocity = GraphicsUtil.randomIntSigned(3);
    int vVelocity = 50 + GraphicsUtil.randomIntSigned(11);
    int currentVel = 0;
    int distance = 0;
    // With accel 4 the speeds run 4, 8, 12, 16, 20 and distances 4, 12, 24, 40, 60, so a target of
    // 50 gives launch speed 20 and counter 10.
    counter = 0;
    // find the launch speed whose accumulated travel reaches the target height
    while (distance < vVelocity) {
      currentVel += accel;
      distance += currentVel;
      counter += 2;
    }
    
    // Negative vertical speed sends the sprite upward, since height grows toward 0 from below.
    setVelocity(hVelocity, -currentVel, GraphicsUtil.randomIntSigned(2));
    setFrames(animations[value4], value1);
  }
  
  public final void reset(int tileId) {
    value2 = 0;
    value1 = -2;
    setFrames(animations[value4], value1);
    if (value1 == stateNone) {
      int i = duration;
    }
  }
  
  private void setVelocity(int hInput, int vInput, int iInput) {
    value10 = hInput;
    value11 = vInput;
    value12 = iInput;
  }
  
  private void setFrames(short[][] allFrames, int frameID) {
    // Negative frame IDs mark inactive or hidden states and keep the previous sequence.
    if (frameID >= 0)
      frameSeq = allFrames[frameID];
  }
  
  public final void paint(Graphics g) {
    if (value1 != stateNone) {
      // Height 0 means landed; while airborne a black ellipse is drawn at the ground position as a
      // shadow.
      if (value6 >= 0) {
        paintFrame(g);
      } else {
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillArc(value5 - 10, value7 - TankGame.shakeOffset, 12, 6, 0, 360);
        paintFrame(g);
      }
      if (TankGame.gameActive) {
        value2++;
        // Wraps the frame index so the animation loops.
        if (value2 >= frameSeq.length)
          value2 = 0;
      }
    }
    if (value1 == stateNone);
  }
  
  public final void update() {
    if (value1 != stateNone) {
      value6 += value11;
      // Horizontal and depth moves are applied only when the game accepts the new position, so the
      // sprite stops at obstacles instead of passing through.
      if (TankGame.canPlace(value5, value10)) {
        value5 += value10;
      }
      if (TankGame.isInBounds(value7 + value12)) {
        value7 += value12;
      }
      value11 += accel;
      setVelocity(value10, value11, value12);
      // Landing clamps height to 0 and kills all drift so the sprite rests on the ground.
      if (value6 >= 0) {
        value6 = 0;
        value10 = 0;
        value12 = 0;
      }
    }
    if (value1 == stateNone);
    // Ticks run down even for hidden sprites; at 0 the sprite becomes inactive whatever its state.
    ticks--;
    if (ticks <= 0) {
      ticks = 0;
      value1 = -1;
    }
  }
  
  private void paintFrame(Graphics g) {
    if (value2 >= 0) {
      short frameID = frameSeq[value2];
      short[] frameData = Sprite2.frameData[value4][frameID];
      // Each frame part is four shorts: image index, signed group ID, x offset, y offset.
      for (int k = 0; k < frameData.length >> 2; k++) {
        short groupID = frameData[(k << 2) + 1];
        // Group IDs are 1-based with the sign selecting the transform, so the magnitude minus one
        // picks the group.
        short[] groupData = spriteData[value4][Math.abs(groupID) - 1];
        short transParam = frameData[(k << 2) + 1];
        int transform = transParam > 0 ? 0 : transParam < 0 ? 1 : -1;
        short idx = frameData[k << 2];
        Image pattern;
        if ((pattern = images[idx]) != null) {
          int x = value5 + frameData[(k << 2) + 2];
          int y = value7 + value6 + frameData[(k << 2) + 3] - TankGame.shakeOffset;
          GraphicsUtil.drawClippedShort(g, groupData, x, y, transform, pattern);
        } else {
          System.out.println(new StringBuffer().append("5PIC NOT EXIST ERROR = ").append(frameData[k << 2]).toString());
        }
      }
    }
  }
  
  public final int[] getBounds() {
    // Index 4 carries the raw depth so callers can compare depth apart from the box position.
    int[] arr=boxes[value4];
    int[]result=new int[5];
    result[0]=arr[0]+value5;
    result[1]=arr[1]+value7+value6;
    result[2]=arr[2];
    result[3]=arr[3];
    result[4]=value7;
    return result;
  }
  
  public final boolean isActive() {
    if (value1 != -1) {
      return true;
    }
    return false;
  }
  
  public static void loadData() {
    try {
      // Blocks must be read in this fixed order: sprite groups, frames, animations, boxes.
      DataInputStream is = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream("/res/data/good"));
      // loadStage records the last block started so the error message shows where reading stopped.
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
    // Images load only when still missing, so repeated calls reuse them.
    for (int i = 0; i < images.length; i++) {
      if (images[i] == null) {
        images[i] = GraphicsUtil.loadImage(new StringBuffer().append("/goods/").append(i).append(".png").toString());
      }
    }
  }
}
