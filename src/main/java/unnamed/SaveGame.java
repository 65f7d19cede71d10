/*
 * Keeps game progress as one record in the record store named FT: saveGame writes a fixed sequence
 * of TankGame values through DataOutputStream and loadGame reads them back in the same order. No
 * lengths are written, so the arrays must be as long at load time as at save time, and any change
 * to the field order must be made in both methods.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class SaveGame{
	// The fields of every pooled object; state -1 marks a free entry of its pool.
	int state,frameIndex,slot,type,posX,height,posY,value8,value9,dx;
	int dHeight,dy;
	int direction;boolean flag;int value14,value15;

	//===存储游戏===========================================================	
	public static boolean saveGame(){
		System.out.println("<saveGame>");
		
		Object obj = null;
		RecordStore rs = null;
		try{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			
			// This order defines the record layout: scene count, unlocked scenes, air strikes,
			// lives, upgrade levels, shell counts, money, tutorial flag.
			dos.writeInt(TankGame.sceneCount);
			
			for(int i = 0 ; i < TankGame.sceneUnlocked.length ; i++){
				dos.writeInt(TankGame.sceneUnlocked[i]);
			}
			dos.writeInt(TankGame.airStrikes);
			dos.writeInt(TankGame.playerLives);
			for(int i = 0 ; i < TankGame.upgradeLevels.length;i++){
				dos.writeInt(TankGame.upgradeLevels[i]);
			}
			for(int i = 0; i < TankGame.shellCounts.length;i++)
				dos.writeInt(TankGame.shellCounts[i]);
			dos.writeInt(TankGame.playerTank.getMoney());
			dos.writeBoolean(TankGame.tutorialCleared);
			byte[] data  = baos.toByteArray();
			baos.close();
			dos.close();
			/*打开记录存储*/
			rs = RecordStore.openRecordStore("FT",true);
			// Record IDs start at 1, so the first record added to an empty store is the record 1
			// that later saves overwrite and loadGame reads.
			if( rs.getNumRecords() == 0 ){
            	rs.addRecord( data, 0, data.length );		/*如果没有记录则添加*/
            }else{
            	rs.setRecord( 1, data, 0, data.length );	/*修改key为1的记录*/
            }
            rs.closeRecordStore();
		}catch(Exception e){
			System.out.println("save game err--------" + e);
			// Any failure leaves the store unchanged, closes it if it was opened, and reports false.
			try{ if(rs != null) rs.closeRecordStore(); }catch(Exception ce){}
			return false;
		}
		return true;
	}
	
	//===读存储游戏===========================================================
	public static boolean loadGame(){
		System.out.println("<readGame>");
		int debug = 0;
		RecordStore rs = null;
        try {
            // With createIfNecessary false the open throws when no save exists, which the catch
            // turns into false.
            rs = RecordStore.openRecordStore("FT",false);
            if(rs == null) return false;
			ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(1));
			DataInputStream dis = new DataInputStream(bais);
			// debug becomes 1 once the record is fetched, so the log shows whether failure came
			// before or during parsing.
			debug = 1;
			// Values are assigned as they are read, so a failure partway leaves the earlier fields
			// already overwritten.
			TankGame.sceneCount = dis.readInt();
			for(int i = 0 ; i < TankGame.sceneUnlocked.length ; i++){
				TankGame.sceneUnlocked[i] = dis.readInt();
			}
			TankGame.airStrikes = dis.readInt();
			TankGame.playerLives = dis.readInt();
			for(int i = 0 ; i < TankGame.upgradeLevels.length;i++){
				TankGame.upgradeLevels[i] = dis.readInt();
			}
			for(int i = 0; i < TankGame.shellCounts.length;i++)
				TankGame.shellCounts[i] = dis.readInt();
			TankGame.playerTank.setMoney(dis.readInt());
			TankGame.tutorialCleared = dis.readBoolean();
			bais.close();
			dis.close();
			
			rs.closeRecordStore();
		}catch(Exception e){
			System.err.println("E: "+e+" debug="+debug);
			// A store opened before the failure is closed again.
			try{ if(rs != null) rs.closeRecordStore(); }catch(Exception ce){}
			return false;
		}
		return true;
	}
}
