package com.nordalia.amt.entity;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.IntArray;
import com.nordalia.game.AtlasManager;
import com.nordalia.game.PaletteManager;
import com.nordalia.game.RandomUtil;
import com.nordalia.game.RenderUtils;
import com.nordalia.amt.collections.PacmanFrames;

/**
 * Utilities for creating and managing skins
 */
public final class SkinCache {
  //Skins
  public static Array<SkinVariant> heroSkins = new Array<>();
  /**
   * Both skin lists must be filled by load before buildHeroSkin or buildSkin picks from them.
   */
  public static Array<SkinVariant> weaponSkins = new Array<>();

  /**
   * Requires the current palette to have at least five colors, because index 4 is read.
   */
  public static Pixmap buildHeroSkin() {
    IntArray colorSet = new IntArray();

    //Copy main palette colors
    int[] baseColor = PaletteManager.currentPalette.get(0);
    int[] colors = new int[baseColor.length];
    // Works on a copy so that the write to colors[0] never touches the array returned by the
    // palette.
    for (int i = 0; i < baseColor.length; i++) colors[i] = baseColor[i];
    //Make the first color a blend of the second and fifth
    colors[0] = RenderUtils.blendColors(colors[1], colors[4], 0.5f);

    float mod = 0.1f;
    for (int i = 0; i < colors.length; i++) {
      if (i == 0) {
        float[] hsl = RenderUtils.colorToHsl(colors[i]);

        // Moves lightness 0.1 toward the middle. For example, 0.8 becomes 0.7 and 0.3 becomes 0.4.
        if (hsl[2] > 0.5) hsl[2] -= mod;
        else hsl[2] += mod;

        colorSet.add(RenderUtils.hslToArgb(hsl));
      } else {
        colorSet.add(colors[i]);
      }
    }

    //Shuffle and recolor
    RandomUtil.shuffleInts(colorSet);
    int randomSkin = RandomUtil.randomInt(heroSkins.size - 1);
    SkinVariant baseSkin = heroSkins.get(randomSkin);
    return baseSkin.toPixmap(colorSet);
  }

  /**
   * Create a recolored skin sprite
   *
   * @param baseSkin  The skin sprite
   * @param baseColor The base skin's colors
   * @param newColor  The recolored palette
   * @return Sprite with new color gradation
   */
  public static Pixmap recolor(Pixmap baseSkin, IntArray baseColor, IntArray newColor) {
    // Pixels are matched by exact color equality and the first match wins. newColor needs at least
    // as many entries as baseColor.
    Pixmap newHero = new Pixmap(baseSkin.getWidth(), baseSkin.getHeight(), baseSkin.getFormat());
    for (int i = 0; i < newHero.getWidth(); i++) {
      for (int j = 0; j < newHero.getHeight(); j++) {
        int c = baseSkin.getPixel(i, j);

        //Replace color with equivalent in color gradation
        for (int color = 0; color < baseColor.size; color++) {
          if (baseColor.get(color) == c) {
            c = newColor.get(color);
            break;
          }
        }
        // The blank test applies to the color after replacement, so mapping a color to a blank one
        // leaves that pixel unset.
        if (!PacmanFrames.isBlank(c)) newHero.drawPixel(i, j, c);
      }
    }

    return newHero;
  }

  /**
   * Create an auto-shaded gun sprite based on the cached gun skins
   *
   * @param colorSet The gradation colors to shade the sprite with
   * @return Sprite with new color gradation
   */
  public static Pixmap buildSkin(IntArray colorSet) {
    RandomUtil.shuffleInts(colorSet);
    int randomSkin = RandomUtil.randomInt(weaponSkins.size - 1);
    SkinVariant baseSkin = weaponSkins.get(randomSkin);
    return baseSkin.toPixmap(colorSet);
  }

  //Prepare skins for use
  public static void load() {
    //Load hero skins
    Array<Pixmap> heroes = AtlasManager.findSprites("heros/others/");
    heroSkins.clear();
    for (int i = 0; i < heroes.size; i++) {
      Pixmap hero = heroes.get(i);
      SkinVariant skin = new SkinVariant(hero);
      heroSkins.add(skin);
      // SkinVariant keeps only the Cell data read from the pixmap and holds no reference to the
      // pixmap itself.
      hero.dispose();
    }

    //Load weapon skins
    Array<TextureAtlas.AtlasRegion> weaponTextures = AtlasManager.findRegions("weapon_set/");
    Array<Pixmap> weapons = new Array<>(weaponTextures.size);
    for (int i = 0; i < weaponTextures.size; i++) {
      TextureRegion weaponTexture = weaponTextures.get(i);
      weapons.add(RenderUtils.regionToPixmap(weaponTexture));
    }
    weaponSkins.clear();
    for (int i = 0; i < weapons.size; i++) {
      Pixmap weapon = weapons.get(i);
      SkinVariant skinWeapon = new SkinVariant(weapon);
      weaponSkins.add(skinWeapon);
      weapon.dispose();
    }
  }

  //Unload existing skins
  public static void unload() {
    // clear nulls each variant's cells, so a variant must not be used for toPixmap after unload.
    for (int i = 0; i < heroSkins.size; i++) {
      heroSkins.get(i).clear();
    }
    heroSkins.clear();
    for (int i = 0; i < weaponSkins.size; i++) {
      weaponSkins.get(i).clear();
    }
    weaponSkins.clear();
  }

  /**
   * Records each pixel as either a fixed gray or a palette slot plus a lightness shift. Slots are
   * numbered in the order colors are first met, scanning column by column.
   */
  public static final class SkinVariant {
    public Cell[][] cells;
    public IntArray paletteColors;
    public Array<FloatArray> groups;
    public FloatArray groupAverages;
    public int width, height;

    public SkinVariant(Pixmap skin) {
      width = skin.getWidth();
      height = skin.getHeight();
      cells = new Cell[width][];
      for (int i = 0; i < width; i++) {
        cells[i] = new Cell[height];
        for (int j = 0; j < cells[i].length; j++) {
          cells[i][j] = new Cell();
        }
      }
      paletteColors = new IntArray(5);
      groups = new Array<>(5);

      //Scan pixmap for pixel colors
      for (int i = 0; i < width; i++) {
        for (int j = 0; j < height; j++) {
          int pixel = skin.getPixel(i, j);
          if (PacmanFrames.isBlank(pixel)) continue;

          Cell cell = cells[i][j];
          cell.colorValue = pixel;
          cell.gray = RenderUtils.noColor();

          //Cells without a fixed gray value are matched against the palette colors
          if (cell.gray < 0) {
            boolean found = false;

            //Get slot for color
            for (int k = 0; k < paletteColors.size; k++) {
              int c = paletteColors.get(k);
              // A pixel joins the first similar color found. Its shift is measured against that
              // first color, not against the pixel itself.
              if (RenderUtils.colorsSimilar(c, pixel)) {
                cell.slot = k; //Store slot for this group

                //Store shift amount to allow use of other gradations than palette ones
                cell.shift = RenderUtils.lightnessDifference(pixel, c);

                FloatArray lightnesses = groups.get(k);
                boolean foundShift = false;

                //Get shift for gradation groups
                for (int l = 0; l < lightnesses.size; l++) {
                  float lightness = lightnesses.get(l);

                  //Check shift for repeats
                  if (lightness == cell.shift) {
                    foundShift = true;
                    break;
                  }
                }
                if (!foundShift) lightnesses.add(cell.shift);

                found = true;
                break;
              }
            }

            //Group not seen before while scanning
            if (!found) {
              paletteColors.add(pixel);
              cell.slot = paletteColors.size - 1;
              // The first pixel of a new group defines that group's palette color, so its shift is
              // 0.
              cell.shift = 0;

              FloatArray lightnesses = new FloatArray();
              lightnesses.add(cell.shift);
              groups.add(lightnesses);
            }
          }
        }
      }

      //Calculate group averages
      groupAverages = new FloatArray();
      for (int i = 0; i < groups.size; i++) {
        FloatArray lightnesses = groups.get(i);
        float sum = 0;

        for (int k = 0; k < lightnesses.size; k++) {
          sum += lightnesses.get(k);
        }

        // Each group starts with one entry, so the size is never zero here.
        float average = sum / lightnesses.size;
        groupAverages.add(average);
      }
    }

    /**
     * Create a colored and/or shaded Pixmap from this base recorded skin
     *
     * @param colors The colors for the skin shading
     * @return The new shaded Pixmap
     */
    public final Pixmap toPixmap(IntArray colors) {
      Pixmap pixmap = new Pixmap(width, height, Pixmap.Format.RGBA8888);
      for (int x = 0; x < width; x++) {
        for (int y = 0; y < height; y++) {
          Cell px = cells[x][y];

          //Draw fixed gray value
          if (px.gray >= 0) {
            // For example, a gray value of 128 gives a gray of about 0.502.
            float shade = px.gray / 255.0f;
            Color newColor = new Color();
            newColor.a = 1.0f;
            newColor.r = newColor.g = newColor.b = shade;
            pixmap.drawPixel(x, y, Color.rgba8888(newColor));
            continue;
          }

          //While keeping original shading
          if (px.colorValue == 0) continue;

          // Slots wrap around the color count. With 5 slots and 3 colors, slot 3 uses color 0. An
          // empty colors array makes the modulo throw ArithmeticException.
          float[] hsl = RenderUtils.colorToHsl(colors.get(px.slot % colors.size));
          float l = hsl[2]; //Get original lightness

          //Set biased lightness
          hsl[2] = px.shift - groupAverages.get(px.slot) + l;
          if (hsl[2] < 0) hsl[2] = 0;
          if (hsl[2] > 1) hsl[2] = 1;

          pixmap.drawPixel(x, y, RenderUtils.hslToArgb(hsl));
        }
      }

      return pixmap;
    }

    /**
     * width and height are kept, but cells is null afterwards, so toPixmap fails.
     */
    public final void clear() {
      cells = null;
      paletteColors.size = 0;
      groups.clear();
      groupAverages.size = 0;
    }
  }

  /**
   * The default values describe a blank pixel: no gray value, no color and no slot.
   */
  public static final class Cell {
    /**
     * Fixed gray value of the cell, negative when the cell follows the palette
     */
    int gray = -1;

    /**
     * The cell's original pixel color
     */
    int colorValue = 0;

    /**
     * Index of the matching palette color
     */
    int slot = -1;

    /**
     * The color gradation shift
     *
     * @see SkinVariant#groupAverages
     */
    float shift = 0;
  }
}
