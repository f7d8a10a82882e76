package com.nordalia.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.nordalia.amt.entity.FrameCache;

public final class Settings {
  /**
   * Created when the class first loads, so the first use must come after the Gdx fields are set.
   */
  public static final Preferences settings = Gdx.a.a("Settings");
  public static final Preferences worlds = Gdx.a.a("Worlds");

  public static int getPlayerMoney() {
    return settings.a("player_money");
  }

  public static void setPlayerMoney(int money) {
    settings.a("player_money", money);
    settings.a();
  }

  public static void setEffectsEnabled(boolean enabled) {
    settings.a("effect", enabled);
    settings.a();

    // Renderer.instance must be assigned before effects are toggled.
    Renderer.instance.blur.a(enabled);
  }

  public static int getHeroSelect() {
    int size = FrameCache.size();
    int selection = settings.a("hero_select");
    // Clamped to [0, size-1]. For example, a stored 7 with size 5 gives 4. With size 0 the result
    // is -1.
    if (selection < 0) selection = 0;
    else if (selection >= size) selection = size - 1;
    return selection;
  }

  public static void setColorIdx(int idx) {
    settings.a("color_idx", idx);
    settings.a();
  }

  public static void setMusicEnabled(boolean enabled) {
    settings.a("music", enabled);
    settings.a();

    // The value is stored first because resume re-reads isMusicEnabled.
    if (enabled) Music.resume();
    else Music.pause();
  }

  public static int getColorIdx() {
    return settings.a("color_idx");
  }

  public static void setSoundEnabled(boolean enabled) {
    settings.a("sound", enabled);
    settings.a();
  }

  public static boolean isEffectEnabled() {
    // Effects default to off; music, sound and the warning default to on.
    return settings.b("effect", false);
  }

  public static boolean isMusicEnabled() {
    return settings.b("music", true);
  }

  public static boolean isSoundEnabled() {
    return settings.b("sound", true);
  }

  public static void disableWarning() {
    settings.a("warning", false);
    settings.a();
  }

  public static boolean isWarningEnabled() {
    return settings.b("warning", true);
  }
}
