/*
 * Loads and plays looping MIDI music and one-shot WAV effects through MIDP media Players kept in
 * static arrays. Every volume control found at load time is stored in one shared array, so
 * setVolume reaches music and effects together. A music index must be loaded with loadMusic before
 * playMusic or stopMusic use it. A volume of zero silences effects by skipping them, not by muting
 * their players.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class SoundManager {

	private static Player[] musicPlayers = new Player[2];
	static boolean[] musicPlaying = new boolean[2];
	/**
	 * Effect i stores its control at index 2 + i, so the five effects fill indices 2 to 6.
	 */
	private static VolumeControl[] volumeControls = new VolumeControl[10];
	public static int volume = 0;
	private static Player[] effectPlayers = new Player[5];

	/**
	 * Builds the player for an index only once; later calls reuse it. A loop count of -1 makes the
	 * track repeat until it is stopped.
	 */
	public final void loadMusic(int index) {
		try {
			if (musicPlayers[index] == null) {
				musicPlayers[index] = Manager.createPlayer(this.getClass().getResourceAsStream(new StringBuffer().append("/res/").append(index).append(".mid").toString()), "audio/midi");
				musicPlayers[index].realize();
				volumeControls[index] = (VolumeControl)musicPlayers[index].getControl("VolumeControl");
				musicPlayers[index].prefetch();
				musicPlayers[index].setLoopCount(-1);
			}

		} catch (Exception e) {
			System.out.println(new StringBuffer().append("load music = ").append(e).toString());
		}
	}

	/**
	 * Only MediaException is caught here, so calling this before loadMusic(index) fails outside
	 * this method.
	 */
	public static void playMusic(int index) {
		try {
			musicPlayers[index].prefetch();
			musicPlayers[index].start();
			musicPlaying[index] = true;
		} catch (MediaException e) {
			System.err.println(new StringBuffer().append("music err: ").append(e).append(" ").append(index).toString());
		}
	}

	/**
	 * With clearFlag false the player stops but musicPlaying[index] stays true.
	 */
	public static void stopMusic(int index, boolean clearFlag) {
		try {
			musicPlayers[index].prefetch();
			musicPlayers[index].stop();
			if (clearFlag) {
				musicPlaying[index] = false;
			}

		} catch (MediaException e) {
		}
	}

	public static int getVolume() {
		return volume;
	}

	public static void setVolume(int level) {
		// Levels outside 0 to 70 are ignored without any change.
		if (level <= 70 && level >= 0) {
			try {
				for(int i = 0; i < volumeControls.length; ++i) {
					if (volumeControls[i] != null) {
						volumeControls[i].setLevel(level);
					}
				}

				// Volume is stored only after every control has taken the level; if one throws,
				// the old value is kept.
				volume = level;
			} catch (Exception e) {
				System.out.println(new StringBuffer().append("setVolume ").append(e).toString());
			}
		}
	}

	static void loadSoundEffects() {
		try {
			String[] names = new String[]{"0", "1", "2", "3", "4"};

			for(int i = 0; i < effectPlayers.length; ++i) {
				if (effectPlayers[i] == null) {
					effectPlayers[i] = Manager.createPlayer("".getClass().getResourceAsStream(new StringBuffer().append("/res/soundeffect/").append(names[i]).append(".wav").toString()), "audio/x-wav");
					effectPlayers[i].realize();
					// slots 0 and 1 hold the music volume controls
					volumeControls[2 + i] = (VolumeControl)effectPlayers[i].getControl("VolumeControl");
					effectPlayers[i].prefetch();
				}
			}
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("load sound effect ex = ").append(e).toString());
		}
	}

	static void playSoundEffect(int index) {
		// This is the check that keeps effects silent at volume 0.
		if (!isVolumeOn()) {
			return;
		}

		if (effectPlayers[index] != null) {
			int state = effectPlayers[index].getState();
			// Skip an effect that is already playing.
			if (state != Player.STARTED) {
				// A loop count of 1 plays the clip once per start.
				effectPlayers[index].setLoopCount(1);

				try {
					effectPlayers[index].prefetch();
					effectPlayers[index].start();
				} catch (Exception e) {
                    System.err.println(new StringBuffer().append("play sound effect err: ").append(e).append(" ").append(index).toString());
				}
			}
		}
	}

	public static boolean isVolumeOn() {
		if (volume <= 0) {
			return false;
		} else {
			return true;
		}
	}

}
