/*
 * Shows the logo centred on a black 240x320 screen; update and tick do nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The logo screen (state 0).
 */
public class TitleScreen {
   static Image titleImage = GraphicsUtil.loadImage("/logo.png");

   static void update() {
   }

   static void tick() {
   }

   static void paint(Graphics g) {
      g.setClip(0, 0, 240, 320);
      g.setColor(0);
      g.fillRect(0, 0, 240, 320);
      // Anchor 3 is HCENTER | VCENTER, so the logo's centre lands on 120, 160.
      g.drawImage(titleImage, 120, 160, 3);
   }
}
