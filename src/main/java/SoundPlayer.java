/*
 * Plays the game's two MIDI tracks through MMAPI players held by a single shared instance. Track
 * 0, the title tune from /res/sound/0.mid, plays once; track 1, the background music from
 * /res/sound/1.mid, loops without end. playTrack creates, prefetches and starts a track's player
 * on first use and restarts the existing one afterwards. stopTrack pauses a player and keeps it,
 * while releasePlayer closes it and clears the field so the next playTrack builds a new one.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class SoundPlayer {

	GameCanvas game;
	Player bgmPlayer;
	Player titlePlayer;
	/**
	 * Created by the first getInstance call; later calls return it and ignore their argument.
	 */
	static SoundPlayer instance;

	public SoundPlayer(GameCanvas game) {
		bgmPlayer = null;
		titlePlayer = null;
		this.game = game;
	}

	public final void releasePlayer(byte track) {
		switch (track) {
		case 0:
			if (titlePlayer != null) {
				titlePlayer.close();
				titlePlayer = null;
			}
			break;
		case 1:
			if (bgmPlayer != null) {
				bgmPlayer.close();
				bgmPlayer = null;
			}
			break;
		}
	}

	final Player loadPlayer(Player player, String path) {
		// A player passed in is returned as is; creation errors are swallowed, so the result can
		// be null.
		if (player == null) {
			try {
				InputStream in;
				player = Manager.createPlayer(in = game.midlet.getClass()
						.getResourceAsStream(path), "audio/midi");
				player.prefetch();
				in.close();
			} catch (Exception x) {
			}
		}
		return player;
	}

	public static SoundPlayer getInstance(GameCanvas game) {
		if (instance == null) {
			instance = new SoundPlayer(game);
		}
		return instance;
	}

	public final void playTrack(byte track) {
		switch (track) {
		case 0: {
			if (titlePlayer == null) {
				InputStream in = game.midlet.getClass().getResourceAsStream(
						"/res/sound/0.mid");
				try {
					titlePlayer = Manager.createPlayer(in, "audio/midi");
					if (titlePlayer != null) {
						titlePlayer.setLoopCount(1);
						titlePlayer.realize();
						titlePlayer.prefetch();
					}
					in.close();
					titlePlayer.start();
				} catch (Exception e) {
				}
			} else {
				try {
					titlePlayer.start();
				} catch (MediaException ex) {

				}
			}
		}
			break;
		case 1: {
			if (bgmPlayer == null) {
				InputStream in = game.midlet.getClass().getResourceAsStream(
						"/res/sound/1.mid");
				try {
					bgmPlayer = Manager.createPlayer(in, "audio/midi");
					if (bgmPlayer != null) {
						bgmPlayer.setLoopCount(-1);
						bgmPlayer.realize();
						bgmPlayer.prefetch();
					}
					in.close();
					bgmPlayer.start();
				} catch (Exception e) {
				}
			} else {
				try {
					bgmPlayer.start();
				} catch (MediaException ex) {

				}
			}
		}
			break;
		}
	}

	public final void stopTrack(byte track) {
		switch (track) {
		case 0:
			if (titlePlayer != null) {
				try {
					titlePlayer.stop();
				} catch (MediaException e) {
				}
			}
			break;
		case 1:
			if (bgmPlayer != null) {
				try {
					bgmPlayer.stop();
				} catch (MediaException e) {
				}
			}
			break;
		}
	}
}
