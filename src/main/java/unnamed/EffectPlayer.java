package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class EffectPlayer extends SaveGame {

  private int imageIndex = 0;

  private static Image[] effectImages = new Image[7];

  private static Image[] streffectImages = new Image[11];

  private int stripSpacing = 48;
  private int[] stripRaise = new int[] {2, 1, 0, 1, 2};
  private int sweepY = 330;
  private int[] popupBands = new int[] {2, 2, 2, 1, 1, 0, 0};
  private short[] frameSprites;
  private int[] rowHeights = new int[] { 40, 30, 30, 20, 20, 20, 10, 10, 10, 10, 10 };

  private static short effectRects[][][] = {{{0, 0, 14, 15}, {14, 0, 16, 15}, {30, 0, 12, 13}, {30, 13, 10, 10},
    {0, 15, 15, 14}, {15, 15, 15, 14}, {30, 23, 5, 5}},
    {{0, 0, 31, 28}, {31, 0, 16, 32}, {47, 0, 16, 32}, {63, 0, 26, 32}, {89, 0, 23, 32},
    {0, 28, 30, 31}, {30, 32, 28, 26}, {58, 32, 22, 25}, {80, 32, 16, 15}},
    {{0, 0, 55, 28}, {55, 0, 60, 33}, {0, 28, 55, 26}, {55, 33, 58, 31}, {0, 54, 55, 31}, {55, 64, 56, 28},
    {0, 85, 32, 10}, {32, 85, 20, 24}, {52, 92, 20, 21}, {72, 92, 42, 12}, {0, 95, 32, 18}, {72, 104, 18, 8}, {90, 104, 18, 7}},
    {{0, 0, 46, 19}, {46, 0, 49, 19}, {95, 0, 22, 17}, {0, 19, 45, 27}, {45, 19, 42, 27}, {87, 19, 30, 16},
    {87, 35, 25, 18}, {112, 35, 5, 19}, {0, 46, 33, 18}, {33, 46, 32, 16}, {65, 46, 20, 19}, {85, 53, 17, 13},
    {39, 62, 17, 10}, {0, 64, 22, 7}, {22, 64, 17, 6}},
    {{0, 0, 28, 13}, {28, 0, 28, 13}, {56, 0, 34, 13}, {0, 13, 38, 16}, {38, 13, 38, 16}, {76, 13, 14, 17}, {0, 29, 36, 17},
    {36, 29, 22, 14}, {58, 30, 29, 9}, {58, 39, 10, 15}, {68, 39, 18, 24}, {36, 43, 21, 8},
    {0, 46, 36, 14}, {39, 51, 18, 17}, {57, 54, 9, 15}, {0, 60, 39, 13}, {39, 68, 17, 4}},
    {},
    {{0, 0, 20, 18}, {20, 0, 20, 18}, {40, 0, 22, 16}, {62, 0, 28, 16}, {90, 0, 22, 16}, {44, 16, 31, 16},
    {75, 16, 28, 13}, {0, 18, 20, 15}, {20, 18, 24, 14}, {20, 32, 24, 23}, {44, 32, 39, 13}, {0, 33, 20, 24}, {44, 45, 32, 11}},
    {}};

  // Each entry is a list of parts: image index, rect index (negative = flipped), x offset, y offset
  private static short myAni[][][] = {{{0, 7, -2, -5}, {0, 4, -5, -7}, {0, 3, -6, -9}, {0, 5, -7, -10}, {0, 6, -7, -10},
    {0, 1, -7, -11}, {0, 2, -8, -11}},
    {{1, 2, -16, -32, 1, -2, 0, -32}, {1, 3, -16, -32, 1, -3, 0, -32},
    {1, 7, -14, -26}, {1, 1, -16, -28}, {1, 6, -15, -31}, {1, 4, -13, -31}, {1, 5, -12, -31}, {1, 8, -12, -29}, {1, 9, -9, -17}},
    {{2, 4, -28, -31}, {2, 5, -28, -31, 2, 12, 30, -8}, {2, 1, -25, -28, 2, 13, 36, -7}, {2, 2, -29, -33}, {2, 7, -13, -38, 2, 6, -23, -28}, {2, 3, -22, -26, 2, 11, -17, -44}, {2, 10, -6, -12, 2, 8, -44, -49, 2, 9, -15, -55}},
    {{3, 1, -27, -33, 3, 13, -8, -43, 3, 2, -25, -14, 3, 14, -10, 5},
    {3, 4, -25, -17, 3, 5, -23, -44, 3, 15, -4, 10}, {3, 11, -15, -51, 3, 3, -18, -32, 3, 9, -18, -15},
    {3, 6, -16, -13, 3, 7, -12, -31},
    {3, 10, -17, -13, 3, 8, 8, -32, 3, 12, -13, -26}},
    {{4, 11, -17, -24, 4, -11, 0, -24}, {4, 8, -11, -22, 4, 12, -10, -8},
    {4, 1, -15, -24, 4, 2, -15, -11}, {4, 3, -19, -11, 4, 13, -19, -25}, {4, 7, -20, -12, 4, 4, -20, -28},
    {4, 5, -20, -30, 4, 6, 4, -14, 4, 14, -20, -14, 4, 17, -7, 3},
    {4, 16, -20, -15, 4, 15, -18, -30, 4, 10, 9, -30, 4, 9, -17, -2}},
    {},
    {{6, 9, -13, -12}, {6, 7, -9, -24, 6, 8, -13, -11},
    {6, 3, -12, -30, 6, 5, -12, -14}, {6, 13, -11, -27, 6, 4, -17, -16},
    {6, 11, -19, -28, 6, 6, -19, -15},
    {6, 12, -20, -25, 6, 10, -12, -28},
    {6, 10, -13, -21}, {6, 2, -11, -18}},
    {}};

  private static short[][][] EffectFrame = new short[][][]{{{0, 1, 2, 3, 4, 5, 6}}, {{0, 1, 2, 3, 4, 5, 6, 7, 8}}, {{0, 1, 2, 3, 4, 5, 6}}, {{0, 1, 2, 3, 4}}, {{0, 1, 2, 3, 4, 5, 6}}, {}, {{0, 1, 2, 3, 4, 5, 6, 7, 0, 1, 2, 3, 4, 5, 6, 7}}, {}};

  public EffectPlayer() {
    state = -1;
  }

  public final void setup(int slot, int type, int unusedX, int unusedY, int x, int y) {

    this.slot = slot;
    this.type = type;
    this.state = 0;
    this.posX = x;
    this.posY = y;
    this.frameIndex = 0;
    this.direction = 0;

    this.frameIndex = 0;
    this.state = 0;
    // state was just set to 0, so this branch always runs.
    if (this.state != -1) {
      // Type 5 has no entry of its own in EffectFrame, so it borrows the frame list of type 0.
      if (this.type == 5) {
        this.frameSprites = EffectFrame[0][this.state];
      } else {
        this.frameSprites = EffectFrame[this.type][this.state];
      }
    }
    // Type 5 starts its sweep from 330 each time; update() lowers sweepY by 10 per call until it
    // passes -150.
    if(type == 5) sweepY = 330;
  }

  public final void startEffect(int unusedType, int imageIndex, int x, int y) {
        this.type = 7;
        this.state = 0;
        this.posX = x;
        this.posY = y;
        this.frameIndex = 0;
        this.imageIndex = imageIndex;
    }

  public final void draw(Graphics result) {
    switch (type) {
      case 5: {
        for (int i = 0; i < 5; i++) {
          // Five strips are spaced stripSpacing (48) pixels apart. stripRaise lifts the outer strips by
          // whole image heights, giving a V shape that scrolls with sweepY.
          result.drawImage(effectImages[5], stripSpacing * i, stripRaise[i] * effectImages[5].getHeight() + sweepY - TankGame.shakeOffset, 20);
        }
        break;
      }
      case 7: {
        final int k = this.imageIndex;
        if (k == 9) {
          // image 9 is a strip of ten digits
          GraphicsUtil.drawNumber(result, streffectImages[k], posX + 25, posY - (frameIndex << 2), streffectImages[k].getWidth() / 10,
                  streffectImages[k].getHeight() / 3, 200 * (TankGame.scene + 1), 0,
                  streffectImages[k].getHeight() / 3 * popupBands[frameIndex]);
        } else {
          // The status image is read as three equal horizontal bands; popupBands picks band 2, then
          // 1, then 0 as the popup ages.
          GraphicsUtil.drawClipped(result, 0, (streffectImages[k].getHeight() / 3) * popupBands[frameIndex], streffectImages[k].getWidth(),
                  streffectImages[k].getHeight() / 3, posX, posY - (frameIndex << 2),
                  0, streffectImages[k]);
        }
        frameIndex++;
        // The status popup lasts popupBands.length (7) draw calls, and it rises 4 pixels per call
        // because frameIndex << 2 is subtracted from y.
        if (frameIndex >= popupBands.length) {
          frameIndex = 0;
          this.state = -1;
        }
        break;
      }
      default: {
        try {
          // A negative frame counter skips drawing and does not advance the animation.
          if (frameIndex >= 0) {
            final short frame = frameSprites[frameIndex];
            final short[] data = myAni[type][frame];
            // Each part takes four shorts, so a frame of length 8 draws two parts; trailing shorts
            // past a multiple of four are ignored.
            for (int i = 0; i < data.length >> 2; i++) {
              // Rect indices in myAni are 1-based; the sign is stripped and 1 subtracted, so entry
              // {1, 7, ...} draws effectRects[1][6].
              final short[] source = effectRects[type][Math.abs(data[(i << 2) + 1]) - 1];
              short flip = data[i << 2];
              short rem = data[(i << 2) + 1];
              // the signs of the image and rect indices select the transform
              int transform = flip < 0 && rem < 0 ? 3
                      : flip < 0 && rem > 0 ? 2
                      : flip > 0 && rem < 0 ? 1 : 0;
              final int j = Math.abs(data[i << 2]);
              Image image = effectImages[j];
              if (image != null) {
                int drawX = posX + data[(i << 2) + 2];
                int drawY = posY + data[(i << 2) + 3] - TankGame.shakeOffset;
                int drawTransform = transform;
                Image drawnImage = image;
                GraphicsUtil.drawClippedShort(result, source, drawX, drawY, drawTransform, drawnImage);

              } else {
                System.out.println("PIC NOT EXIST ERROR = " + data[i << 2]);
              }
            }
            frameIndex++;
            // After the last frame the counter wraps to 0 and state = -1 marks the effect
            // inactive, so isActive() turns false.
            if (frameIndex >= frameSprites.length) {
              frameIndex = 0;
              this.state = -1;
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        break;
      }
    }
  }

  public final void update() {
    switch (type) {
      case 0: {
        break;
      }
      case 1: {
        break;
      }
      case 5: {
        // spawn a row of objects each time the effect reaches the next row height
        final int count = 6 + (TankGame.getUpgradeLevel(TankGame.airStrikeUpgrade) << 1);
        for (int i = 0; i < count; i++) {
          // A row fires only when sweepY equals its height exactly. sweepY steps down by 10 from 330, so a
          // row height that is not 20 plus a multiple of 10 is never reached.
          if (sweepY == 20 + i * rowHeights[TankGame.getUpgradeLevel(TankGame.airStrikeUpgrade)]) {
            // x is 15 plus a random offset from up to 225, and y jitters by up to 20 below the row
            // height.
            int x = 15 + GraphicsUtil.randomInt(15 * 15);
            int y = 20 + i * rowHeights[TankGame.getUpgradeLevel(TankGame.airStrikeUpgrade)] + GraphicsUtil.randomInt(20);
            int j;
            // If no free shot slot is found, the spawn is skipped without retrying.
            if ((j = TankGame.findFreeSlot(TankGame.shots)) >= 0) {
              TankGame.shots[j].spawn(j, 17, 0, x, 0, y, direction, 0, 0);
            }
            // The screen shakes once, on the last row, and only if it is not already shaking.
            if (i == count - 1 && !TankGame.shaking) {
              TankGame.shakeScreen(2, 6);
            }
          }
        }
        this.sweepY -= 10;
        // Ending the sweep also clears TankGame.airStrikeActive, so type 5 is tied to that global flag.
        if (this.sweepY < -150) {
          state = -1;

          TankGame.airStrikeActive = false;
        }
        break;
      }
      case 7: {

        break;
      }

    }
  }

  final boolean isActive() {
    if (state != -1) {
      return true;
    }
    return false;
  }

  public static void loadImages() {
    // Slots that are already loaded are kept, so calling this again only fills the gaps.
    for (int i = 0; i < effectImages.length; i++) {
      // Images 2 and 3 are never loaded here and stay null unless set elsewhere. The default draw
      // path logs them instead of drawing.
      if (effectImages[i] == null && i != 2 && i != 3) {
        effectImages[i] = GraphicsUtil.loadImage("/effect/" + i + ".png");
      }
    }
    for (int i = 0; i < streffectImages.length; i++) {
      if (streffectImages[i] == null) {
        streffectImages[i] = GraphicsUtil.loadImage("/streffect/" + i + ".png");
      }
    }
  }

}
