/*
 * Plays background music through one static libGDX Music player. Starting a track stops and
 * disposes the current one, loads bgm/<track>.mp3, sets half volume and looping, and starts it
 * only if music is enabled in Settings. currentTrack holds the loaded name, so requesting the same
 * track again does nothing, and pause, resume and setVolume do nothing when no player exists.
 */
package com.nordalia.game;

import com.badlogic.gdx.Gdx;

public final class Music {
  public static final String[] TRACKS = {
      "Between the Lines",
      "Candy Dub",
      "Choose Peace in 2017",
      "Frenemy of the State",
      "Future Primitive",
      "Ghosts in the Machine",
      "No Skool",
      "Smokin",
      "The Downside Up",
      "The Eyes Have It",
      "Trap Dreamz",
  };

  public static String currentTrack = "";
  /**
   * Keeps track of current music
   */
  public static com.badlogic.gdx.audio.Music player;

  public static void preload() {
  }

  public static void setVolume(float volume) {
    if (player != null) {
      // Applied only while playing; each newly loaded track starts at 0.5 regardless.
      if (player.isPlaying()) player.setVolume(volume);
    }
  }

  private static void play(String track) {
    currentTrack = track;
    player = Gdx.audio.newMusic(Gdx.files.internal("bgm/" + track + ".mp3"));
    player.setVolume(0.5f);
    player.setLooping(true);
    resume();
  }

  public static void playEleven() {
    if (currentTrack.equals("eleven")) return;
    stopCurrent();
    play("eleven");
  }

  public static void playRandom() {
    // When the random pick equals the current track, the music keeps playing instead of
    // restarting.
    String track = TRACKS[RandomUtil.randomInt(TRACKS.length - 1)];
    if (currentTrack.equals(track)) return;
    stopCurrent();
    play(track);
  }

  public static void pause() {
    if (player != null) {
      if (player.isPlaying()) player.pause();
    }
  }

  public static void resume() {
    if (player != null) {
      // Checks the setting, so a track loaded while music is off stays stopped until
      // setMusicEnabled(true) calls resume.
      if (!player.isPlaying() && Settings.isMusicEnabled()) player.play();
    }
  }

  public static void stop() {
    stopCurrent();
  }

  private static void stopCurrent() {
    currentTrack = "";
    if (player != null) {
      if (player.isPlaying()) player.stop();
      // Disposed and nulled so the track's resources are released and later calls see no player.
      player.dispose();
      player = null;
    }
  }
}
