package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays one music track at a time: the MIDI resource /<name>.mid. A track that cannot be played
 * leaves the game silent.
 */
public final class Sound {
	public String currentTrack;
	public boolean looping;
	// Music is on: a track was started and not stopped since
	public boolean playing;
	private Player player;

	// Prepares the track without starting it. The volume is left to the phone's setting.
	public void load(String name, boolean loop, int volume) {
		close();
		currentTrack = name;
		looping = loop;
		try {
			InputStream in = getClass().getResourceAsStream("/" + name + ".mid");
			player = Manager.createPlayer(in, "audio/midi");
			player.realize();
			player.setLoopCount(loop ? -1 : 1);
		} catch (Exception e) {
			System.out.println("LoadSound:err-" + name);
			player = null;
		}
	}

	public void play(String name, boolean loop, int volume) {
		if (player == null || !name.equals(currentTrack) || loop != looping) {
			load(name, loop, volume);
		}
		playing = true;
		try {
			if (player != null) {
				player.start();
			}
		} catch (Exception e) {
			System.out.println("PlaySound:err-" + name);
		}
	}

	public void stop() {
		playing = false;
		try {
			if (player != null) {
				player.stop();
			}
		} catch (Exception e) {
		}
	}

	private void close() {
		if (player != null) {
			player.close();
			player = null;
		}
	}
}
