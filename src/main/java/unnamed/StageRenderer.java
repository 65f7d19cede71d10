/*
 * Draws the current stage: a full-screen back image, copies of a middle image at positions from
 * tileLayout, and for map type 0 stages with a region, rows of tiles from TileImages. The map type
 * is TankGame.sceneMapIndex[TankGame.scene] and the stage within it is TankGame.sceneId; together
 * they select rows of the tables here. loadImages must run for the current scene before drawStage
 * uses its images. Every y subtracts TankGame.shakeOffset, so the whole stage moves vertically
 * together.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class StageRenderer {
	private static Image backImage, middleImage;
	/**
	 * Indexed [map type][sceneId]; each inner array is a flat list of x, y pairs, one per copy of
	 * the middle image, and an empty array draws none.
	 */
	private static int[][][] tileLayout = {{
		{
		/*0型地图布阵*/
			65,16,160,32,48,
			81,96,65,144,79,
			208,65,0,256,64,
			240,145,256	,
		},
		{32,15,80,0,144,16,192,15,15,143,144,129,224,143,207,193,80,256,160,289},
		{},
		{47,0,63,15,128,0,160,15,15,95,223,80,63,160,175,175,0,239,63,255,208,224,223,280},
		{31,15,144,31,224,0,49,225,0,255,192,256},
		{48,16,144,0,225,0,144,80,224,64,96,129,128,193,16,240,176,273,224,225},
		{32,16,64,0,112,16,144,32,192,0,64,128,144,160,64,272,160,288,224,272,0,304},
		{0,0,192,0,64,80,176,96,144,160,
			0,256,80,176,64,304,160,288,224,272},
		{32,16,112,32,176,32,192,0,48,240,80,256,160,256,32,288,192,288},
		{32,0,144,0,0,128,96,128,192,128,80,160,96,240,64,288,0,304,176,288,208,304}
	},{
	/*1型地图布阵*/
		{64,0,208,80,64,144,208,208},
		{43,0,160,0,32,160,192,144},
		{47,0,159,0,48,208,160,223},
		{63,96,144,95,63,160,144,160},
		{0,255,208,256},
		{},
		{64,80,144,81,31,176,176,175},
		{65,0,144,0},
		{0,288,208,288},
		{112,15,79,111,0,160,128,193,207,160},
	},{
	/*2型地图布阵*/
		{32,0,176,16,96,64,32,208,176,224},
		{160,0,80,16,0,80,64,80,176,78,205,63,32,240,144,240,176,288},
		{32,0,0,240,28,270,176,240,192,288},
		{32,0,144,0,0,256,64,240,192,272},
		{0,64,192,80,16,176,144,208,208,160,32,256,0,287,192,256},
		{32,16,128,0,208, 48,80,112,16,272,192,256},
		{32,0,128,0,176,0,32,256,176,288},
		{0,32,208,16,0,112,208,128,0,240,112,224,208,256},
		{0,16,192,16,80,80,128,96,80,192,128,176,0,272,192,272},
		{64,48,112,32,208,48,48,128,112,128,160,112,208,176,0,240,96,208,144,240}
	}
	};
	/**
	 * Maps sceneId to a row of regionRects, or -1 when the stage has no region; sceneIds 0, 2, 4
	 * and 6 use rows 0 to 3.
	 */
	static int[] regionIndex = {0,-1,1,-1,2,-1,3,-1,-1,-1};
	/**
	 * In each rectangle the second value matches the y at which drawStage places image 13 or 17
	 * for that row's stage, e.g. 7*16 = 112 in row 0 and 32 and 160 in row 3.
	 */
	static int[][][] regionRects = {
		{
			/*0型地图*/
			{0,7*16,15,6*16,},{65,7*16,7,6*16,},{80,8*16,81,5*16,},{168,7*16,7,6*16,},{225,7*16,15,6*16,},
		},
		{/*1型地图*/
			{0,7*16,15,5*16,},{65,7*16,7,5*16,},{80,8*16,81,4*16,},{168,7*16,7,5*16,},{225,7*16,15,5*16,},
		},
		{/*2型地图*/
			{0,4*16,15,6*16,},{65,4*16,7,6*16,},{80,5*16,81,5*16,},{168,4*16,7,6*16,},{225,4*16,15,6*16,},
		},
		{/*3型地图*/
			{0,2*16,15,6*16,},{65,2*16,7,6*16,},{80,3*16,81,5*16,},{168,2*16,7,6*16,},{225,2*16,15,6*16,},
			{0,10*16,15,6*16,},{65,10*16,7,6*16,},{80,11*16,81,5*16,},{168,10*16,7,6*16,},{225,10*16,15,6*16,},
		},
		{/*4型地图*/
			{0,7*16,15,6*16,},{65,7*16,7,6*16,},{80,8*16,81,5*16,},{168,7*16,7,6*16,},{225,7*16,15,6*16,},
		}
	};
	static void loadImages(){/*载入背景图片*/
		// Both names use the map type number, e.g. /map/back/0.png, looked up under /res; a
		// missing file leaves the image null.
		backImage = GraphicsUtil.loadImage("/map/back/" + TankGame.sceneMapIndex[TankGame.scene] + ".png");
		middleImage = GraphicsUtil.loadImage("/map/middle/" + TankGame.sceneMapIndex[TankGame.scene] + ".png");
	}
	/*得到关卡的区域*/
	public static int[] getRegion(int index){
		// Returns null for stages without a region; otherwise index must be a valid position in
		// the row.
		if(regionIndex[TankGame.sceneId] == -1)
			return null;
		int[][] rects = regionRects[regionIndex[TankGame.sceneId]];
		// The result is the four stored values followed by the second again; sceneId 4, index 0
		// reads row 2's {0, 64, 15, 96} and returns {0, 64, 15, 96, 64}.
		return new int[]{rects[index][0],rects[index][1],rects[index][2],rects[index][3],rects[index][1]};
	}
	static void drawStage(Graphics g) {/*绘制游戏地图关卡*/
		g.setClip(0, 0 ,240,320);
		g.drawImage(backImage, 0, -TankGame.shakeOffset, 20);
		// Pair i is read from indices 2i and 2i+1; map type 1, sceneId 7 holds {65,0,144,0} and
		// stamps the middle image at (65,0) and (144,0).
		for(int i = 0 ; i < ((tileLayout[TankGame.sceneMapIndex[TankGame.scene]][TankGame.sceneId].length +1)/2);i++){
			g.drawImage(middleImage , tileLayout[TankGame.sceneMapIndex[TankGame.scene]][TankGame.sceneId][i<<1] , 
					tileLayout[TankGame.sceneMapIndex[TankGame.scene]][TankGame.sceneId][(i<<1)+1] - TankGame.shakeOffset, 20);
		}
		/*根据场景的实际大小绘制探窼的围墙*/
		/*绘制边框*/
		if(TankGame.sceneMapIndex[TankGame.scene] == 0 && regionIndex[TankGame.sceneId] != -1){
			switch(TankGame.sceneId){
			// Images 14 and 15 repeat at x = 0, 64, 128 and 192 (i<<6), image 16 fills sixteen
			// 16-pixel steps and image 13 sits at x = 0 and 160; here at y = 129, 192, 161 and
			// 177, and 112.
			case 0:
				/*0号关卡要绘制的是砖墙、钢块、草地、集中部队的建筑*/
				Graphics g1 = g;
				g1.setClip(0, 0, 240, 320);
				/*集中部队的建筑*/
				for(int i = 0; i < 4; i++){/*4块木头连起来*/
					g1.drawImage(TileImages.images[14], i<<6 , (8<<4)+1-TankGame.shakeOffset, 20);
				}
				/*4块金属块挡路*/
				for(int i = 0; i < 4; i++){
					g1.drawImage(TileImages.images[15], i<<6 , (12<<4)-TankGame.shakeOffset, 20);
				}
				/*集中部队城墙*/
				for(int i = 0; i < 2; i++)
					for(int j = 0; j < 16; j++)
						g1.drawImage(TileImages.images[16],j<<4 , (10<<4)+(i<<4)+1-TankGame.shakeOffset, 20);
				/*集中部队的城堡*/
				for(int i = 0 ; i < 2 ; i++){
					g1.drawImage(TileImages.images[13], i*160 , (7<<4)-TankGame.shakeOffset, 20);
				}
				break;
			// One wall row at y = 161, metal at y = 176, and image 17 in place of 13, moved right
			// by 8 to x = 8 and 168.
			case 2:
				/*2号关卡要绘制的是砖墙、钢块、草地、集中部队的建筑*/
				Graphics g2 = g;
				g2.setClip(0, 0, 240, 320);
				/*集中部队的建筑*/
				for(int i = 0; i < 4; i++){/*4块木头连起来*/
					g2.drawImage(TileImages.images[14], i<<6 , (8<<4)+1-TankGame.shakeOffset, 20);
				}
				/*4块金属块挡路*/
				for(int i = 0; i < 4; i++){
					g2.drawImage(TileImages.images[15], i<<6 , 176-TankGame.shakeOffset, 20);
				}
				/*集中部队城墙*/
				for(int i = 0; i <= 0; i++)
					for(int j = 0; j < 16; j++)
						g2.drawImage(TileImages.images[16],j<<4 , 161-TankGame.shakeOffset, 20);
				/*集中部队的城堡*/
				for(int i = 0 ; i < 2 ; i++){
					g2.drawImage(TileImages.images[17], i*160 + 8, (7<<4)-TankGame.shakeOffset, 20);
				}
				break;
			// Stage 0's layout moved up by 48 pixels: wood at 81, metal at 144, walls at 113 and
			// 129, image 13 at 64.
			case 4:
				/*4号关卡要绘制的是砖墙、钢块、草地、集中部队的建筑*/
				Graphics g3 = g;
				g3.setClip(0, 0, 240, 320);
				/*集中部队的建筑*/
				for(int i = 0; i < 4; i++){/*4块木头连起来*/
					g3.drawImage(TileImages.images[14], i<<6 , (5<<4)+1-TankGame.shakeOffset, 20);
				}
				/*4块金属块挡路*/
				for(int i = 0; i < 4; i++){
					g3.drawImage(TileImages.images[15], i<<6 , (9<<4)-TankGame.shakeOffset, 20);
				}
				/*集中部队城墙*/
				for(int i = 0; i < 2; i++)
					for(int j = 0; j < 16; j++)
						g3.drawImage(TileImages.images[16],j<<4 , (7<<4)+(i<<4)+1-TankGame.shakeOffset, 20);
				/*集中部队的城堡*/
				for(int i = 0 ; i < 2 ; i++){
					g3.drawImage(TileImages.images[13], i*160 , (4<<4)-TankGame.shakeOffset, 20);
				}
				break;
			// Two copies of one pattern 128 pixels apart: upper set at y = 49, 112, 81/97 and 32,
			// lower set at 177, 240, 209/225 and 160.
			case 6:
				/*6号关卡要绘制的是砖墙、钢块、草地、集中部队的建筑*/
				Graphics g4 = g;
				g4.setClip(0, 0, 240, 320);
				for(int i = 0; i < 4; i++){/*4块木头连起来*/
					g4.drawImage(TileImages.images[14], i<<6 , (3<<4)+1-TankGame.shakeOffset, 20);
				}
				/*4块金属块挡路*/
				for(int i = 0; i < 4; i++){
					g4.drawImage(TileImages.images[15], i<<6 , (7<<4)-TankGame.shakeOffset, 20);
				}
				for(int i = 0; i < 4; i++){
					g4.drawImage(TileImages.images[14], i<<6 , (11<<4)+1-TankGame.shakeOffset, 20);
				}
				/*4块金属块挡路*/
				for(int i = 0; i < 4; i++){
					g4.drawImage(TileImages.images[15], i<<6 , (15<<4)-TankGame.shakeOffset, 20);
				}
				/*集中部队城墙*/
				for(int i = 0; i < 2; i++)
					for(int j = 0; j < 16; j++)
						g4.drawImage(TileImages.images[16],j<<4 , (5<<4)+(i<<4)+1-TankGame.shakeOffset, 20);
				for(int i = 0; i < 2; i++)
					for(int j = 0; j < 16; j++)
						g4.drawImage(TileImages.images[16],j<<4 , (13<<4)+(i<<4)+1-TankGame.shakeOffset, 20);
				/*集中部队的城堡*/
				for(int i = 0 ; i < 2 ; i++){
					g4.drawImage(TileImages.images[13], i*160 , (2<<4)-TankGame.shakeOffset, 20);
					g4.drawImage(TileImages.images[13], i*160 , (10<<4)-TankGame.shakeOffset, 20);
				}
				break;
			case 8:
				Graphics g5 = g;
				g5.setClip(0, 0, 240, 320);
				break;
			}
		}
		g.setColor(0xFF0000);
		if(TankGame.sceneMapIndex[TankGame.scene] == 0 && regionIndex[TankGame.sceneId] != -1)
		for(int i = 0 ; i < regionRects[regionIndex[TankGame.sceneId]].length;i++){
			getRegion(i);
		}
	}
}
