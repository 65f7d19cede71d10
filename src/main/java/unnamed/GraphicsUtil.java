/*
 * Static helpers for a 240x320 MIDP screen: random numbers, a blink phase read from the shared
 * blinkTimer counter, clipped image drawing, digit drawing from a strip image, resource image
 * loading, wrapping text by pixel width and a blinking arrow marker. The drawing helpers reset the
 * clip to the full screen when they finish normally.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GraphicsUtil {
	private static Random random = new Random();
	static int blinkTimer;
	/*生成随机数*/
	public static int randomInt(int maxValue){
		// Masking the sign bit makes the value non-negative before the modulo, so the result runs
		// from 0 to maxValue-1; maxValue must be positive.
		return (random.nextInt()&0x7fffffff) % maxValue;
	}
	/*返回的是一个(-maxValue,maxValue)之间的数*/
	public static int randomIntSigned(int maxValue){
		return random.nextInt()%maxValue;
	}
	/*获取闪烁模式*/
	static boolean isBlinkOn(int blinkMode){
		if (blinkMode == 0)
			return true;
		
		// The counter wraps to 0 once it reaches a full period of 2*blinkMode; with blinkMode 3,
		// ticks 0-2 return true, 3-5 return false and 6 resets to 0.
		if (blinkTimer >= blinkMode * 2)
			blinkTimer = 0;

		if ((blinkTimer / blinkMode) % 2 == 0)
			return true;

		return false;
	}

	static void drawClippedShort(Graphics g, short[] clip, int x, int y,
			int trans, Image img) {
		drawClipped(g, clip[0], clip[1], clip[2], clip[3], x, y, trans, img);
	}

	static void drawClipped(Graphics g, int x, int y, int width, int height,
			int screenX, int screenY, int trans, Image img) {
		try {
		// Limits drawing to the destination rectangle so only the width x height source area
		// shows; anchor 20 is TOP|LEFT.
		g.setClip(screenX, screenY, width, height);
		g.clipRect(screenX, screenY, width, height);
		switch (trans) {
		case 0:
			// The whole image is offset so that source point (x, y) lands on (screenX, screenY),
			// and the clip hides the rest.
			g.drawImage(img, screenX - x, screenY - y, 20);
			break;
		case 1:
			// Cases 1 to 3 pass the Sprite transforms 2 (mirror), 1 (mirror rotated 180) and 3
			// (rotate 180).
			g.drawRegion(img, x, y, width, height, 2, screenX, screenY, 20);
			break;
		case 2:
			g.drawRegion(img, x, y, width, height, 1, screenX, screenY, 20);
			break;
		case 3:
			g.drawRegion(img, x, y, width, height, 3, screenX, screenY, 20);
			break;
		}
		g.setClip(0, 0 , 240, 320);
		}catch(Exception e){System.out.println("drawclip error  = " + e);}
	}

	static final void drawNumber(Graphics grafx, Image img, int xPos, int yPos,
			int charWidth, int charHeight, int value, int align,
			int clipBottomHeight) {
		String v = value + "";

		int x = xPos;
		switch (align) {
		case 1:
			// x marks the last digit, since digits are drawn right to left; for 305 with charWidth
			// 10, centre gives xPos+15-1-10 = xPos+4 and right gives xPos+20.
			x += charWidth * v.length() / 2 - 1;
			x -= charWidth;
			break; // center
		case 2:
			x += charWidth * (v.length() - 1);
			break; // right
		case 3:
			x = xPos;
			break; // left
		}

		do {
			if(clipBottomHeight == -1){
				grafx.setClip(x, yPos, charWidth, charHeight);
				// The image is a strip of digits 0-9, each charWidth wide; shifting it left by
				// digit*charWidth puts that digit under the one-character clip, and do-while still
				// draws a 0.
				grafx.drawImage(img, x - (value % 10) * charWidth, yPos, 20);
			}else{
				grafx.setClip(x, yPos, charWidth, charHeight);
				// A clipBottomHeight other than -1 raises the strip by that many pixels, showing a
				// lower row through the same clip.
				grafx.drawImage(img, x - (value % 10) * charWidth, yPos - clipBottomHeight, 20);
			}
			value /= 10;
			x -= charWidth;
		} while (value != 0);
		grafx.setClip(0, 0 , 240,320);
	}
	public static Image loadImage(String filename){
		Image img = null;
		try{
			// Names resolve under /res; on failure null is returned, so callers must handle a null
			// image.
			img = Image.createImage("/res" + filename);
		}catch(Exception e){
			img = null;
			System.out.println("createImage error = " + e + filename);
		}
		return img;
	}
	public static String[] wrapText(String str, Font font, int width){
		Vector strVector = new Vector();
		String temp = str;
		int next = 1;
		int stepBy = 1;
		int lineStart = 0;
		try
		{
			while (!temp.equals("")){
				lineStart = temp.indexOf("\n") ;
				// A newline is honoured only if the text before it fits; a newline at index 0
				// yields an empty line.
				if (lineStart > 0 && font.stringWidth( temp.substring(0, lineStart) ) > width)
					lineStart = -1;

				if(lineStart == -1){
					// A remainder shorter than the previous line is taken whole only when it fits.
					if (next > temp.length() && font.stringWidth(temp) <= width)
						lineStart = temp.length();
					else{
						// Starts from the previous line's length, at most the remainder's, then steps
						// forward or back until one more character would overflow.
						lineStart = Math.min(next, temp.length());
										
						stepBy = ((font.stringWidth( temp.substring(0, lineStart)) > width) ? -1 : 1);
						
						if(lineStart < temp.length() || stepBy < 0){
							// Stops at the longest prefix that fits, where one more character
							// would exceed width; reaching the end also stops it.
							while (!((font.stringWidth( temp.substring(0, lineStart)) <= width) && (font.stringWidth( temp.substring(0, lineStart + 1) ) > width))){
								lineStart += stepBy;
								if(lineStart == temp.length()){break;}
							} 
						}
					} 
				}

				// The next line's search starts from this line's length.
				next = lineStart;
				strVector.addElement(temp.substring(0, lineStart));
				if(lineStart == temp.length()){
					temp = "";
				}else{
					temp = temp.substring(lineStart);
					if(temp.substring(0, 1).equals("\n")){ temp = temp.substring(1);}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// If an exception interrupts wrapping, the lines gathered so far are still returned.
		String[] returnable = new String[strVector.size()];
		strVector.copyInto(returnable);
		
		return returnable;
	}	
	/*画一个箭头 0:上 1:下 2:左 3:右*/
	static void drawArrowMarker(Graphics g ,int top, int bottom, int arrowMode , int arrowSize){
		// The marker is three white lines around x = 120, the middle of the screen, widening from
		// the tip at y = bottom; it shows only while isBlinkOn(3) is true.
		g.setClip(0, 0 , 240, 320);
		g.setColor(0xFFFFFF);
		if(isBlinkOn(3)){
			switch(arrowMode){
			case 0:
				for(int i = 0 ; i < 3 ;i++){
					g.drawLine(120-i, bottom+i, 120 + i, bottom + i);
				}
				break;
			case 1:
				for(int i = 0 ; i < 3 ;i++){
					g.drawLine(120-i, bottom-i, 120 + i, bottom - i);
				}
				break;
			case 2:
				for(int i = 0 ; i < 3 ;i++){
					g.drawLine(120 + i, bottom-i, 120 + i, bottom + i);
				}
				break;
			case 3:
				for(int i = 0 ; i < 3 ;i++){
					g.drawLine(120 - i, bottom-i, 120 - i, bottom + i);
				}
				break;
			}
		}
	}
}
