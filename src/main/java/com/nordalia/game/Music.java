package com.nordalia.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.b.a;

/**
 * Only one track plays at a time. currentTrack is empty when nothing is loaded.
 */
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
  public static a player;

  public static void preload() {
  }

  public static void update(float delta) {
    if (player != null) {
      if (player.e()) player.a(delta);
    }
  }

  private static void play(String track) {
    currentTrack = track;
    // Tracks load from bgm/<name>.mp3, so a TRACKS entry must match a file name exactly.
    player = Gdx.c.b(Gdx.e.b("bgm/" + track + ".mp3"));
    player.a(0.5f);
    player.f();
    resume();
  }

  public static void playEleven() {
    // Asking for the playing track again does nothing, so it does not restart.
    if (currentTrack.equals("eleven")) return;
    stopCurrent();
    play("eleven");
  }

  public static void playRandom() {
    String track = TRACKS[RandomUtil.randomInt(TRACKS.length - 1)];
    // If the same track is drawn again it keeps playing rather than restarting.
    if (currentTrack.equals(track)) return;
    stopCurrent();
    play(track);
  }

  public static void pause() {
    if (player != null) {
      if (player.e()) player.c();
    }
  }

  public static void resume() {
    if (player != null) {
      // Resumes only when music is enabled in Settings.
      if (!player.e() && Settings.isMusicEnabled()) player.a();
    }
  }

  public static void stop() {
    stopCurrent();
  }

  private static void stopCurrent() {
    // Clearing the name lets any track, including the previous one, start next time.
    currentTrack = "";
    if (player != null) {
      if (player.e()) player.d();
      player.b();
      player = null;
    }
  }
}
