/*
 * Stores player options in a libGDX Preferences file named Settings and flushes after each write
 * so changes persist at once. Some setters also apply the change immediately: the effect flag
 * toggles the Renderer blur, and the music flag resumes or pauses Music. When a key is absent,
 * effects default to off, music, sound and warning to on, and the integer keys to 0.
 */
package com.nordalia.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.nordalia.amt.entity.FrameCache;

public final class Settings {
  /**
   * Both Preferences are opened during class initialization, so Gdx.app must exist before any
   * Settings member is used.
   */
  public static final Preferences settings = Gdx.app.getPreferences("Settings");
  public static final Preferences worlds = Gdx.app.getPreferences("Worlds");

  public static int getPlayerMoney() {
    return settings.getInteger("player_money");
  }

  public static void setPlayerMoney(int money) {
    settings.putInteger("player_money", money);
    settings.flush();
  }

  public static void setEffectsEnabled(boolean enabled) {
    settings.putBoolean("effect", enabled);
    settings.flush();

    // Renderer.instance must already be set, otherwise this throws after the preference is saved.
    Renderer.instance.blur.setEnabled(enabled);
  }

  public static int getHeroSelect() {
    // Clamps the stored value to 0..size-1, e.g. a stored 7 with 5 frames gives 4; with size 0 the
    // result is -1.
    int size = FrameCache.size();
    int selection = settings.getInteger("hero_select");
    if (selection < 0) selection = 0;
    else if (selection >= size) selection = size - 1;
    return selection;
  }

  public static void setColorIdx(int idx) {
    settings.putInteger("color_idx", idx);
    settings.flush();
  }

  public static void setMusicEnabled(boolean enabled) {
    settings.putBoolean("music", enabled);
    settings.flush();

    // Music.resume checks isMusicEnabled again, which is why the flag is saved before this call.
    if (enabled) Music.resume();
    else Music.pause();
  }

  public static int getColorIdx() {
    return settings.getInteger("color_idx");
  }

  public static void setSoundEnabled(boolean enabled) {
    settings.putBoolean("sound", enabled);
    settings.flush();
  }

  public static boolean isEffectEnabled() {
    return settings.getBoolean("effect", false);
  }

  public static boolean isMusicEnabled() {
    return settings.getBoolean("music", true);
  }

  public static boolean isSoundEnabled() {
    return settings.getBoolean("sound", true);
  }

  public static void disableWarning() {
    settings.putBoolean("warning", false);
    settings.flush();
  }

  public static boolean isWarningEnabled() {
    return settings.getBoolean("warning", true);
  }
}
