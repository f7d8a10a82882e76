/*
 * Loads the game's colors from several image strips and serves them as int color arrays. load
 * reads each strip pixel by pixel into static arrays and shuffles two of the palette lists a
 * random number of times. It then picks the saved palette from the final palettes and rebuilds
 * currentColors from AmtGame.getColorIndices(). colorAt reads currentColors as eight rows of four
 * shades, and buildPalette derives four-shade ramps from the current palette. advancePalette
 * cycles the saved index, stores it through Settings and rebuilds the colors, so load must run
 * first.
 */
package com.nordalia.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.nordalia.amt.battle.TileTextures;

public final class PaletteManager {

    /**
     * Black at 20% alpha; primaryGlowBits holds the same color packed as a float for batch
     * drawing.
     */
    public static Color primaryGlow;
    public static float primaryGlowBits;
    public static Color secondaryGlow;
    /**
     * Packed float form of tertiaryGlow, which is opaque white.
     */
    public static float tertiaryGlowBits;
    public static Color tertiaryGlow;
    public static Color fadeGlow;
    /**
     * Pixel row 0 of neon.png, one int per column; neonSecondary holds row 1.
     */
    public static int[] neonPrimary;
    public static int[] neonSecondary;
    /**
     * One int array per row of android_colors_mod.png, shuffled in load.
     */
    public static Array<int[]> neonPalettes;
    /**
     * Built from neonPalettes before the shuffle, so it keeps the image's row order; it holds the
     * same row arrays as neonPalettes.
     */
    public static Array<int[]> neonPaletteCopies;
    /**
     * All rows except the last three, shuffled separately from neonPalettes.
     */
    public static Array<int[]> cycledPalettes;
    /**
     * One two-entry array per column of gradient.png, taken from its top two rows.
     */
    public static Array<int[]> gradientPalettes;
    public static Array<int[]> bgGradientPalettes;
    public static Array<int[]> leafPalettes;
    public static Array<int[]> finalPalettes;
    /**
     * 34 ints laid out by buildColors: eight groups of four shades, followed by two copies of the
     * first source color.
     */
    public static int[] currentColors;
    /**
     * Index into finalPalettes, kept in range by pickPalette and advancePalette and saved through
     * Settings.
     */
    public static int paletteIndex = 0;
    public static int gradientWidth;
    public static int bgGradientWidth;
    public static int colorCount;
    public static int leafColorCount;
    public static int finalPaletteWidth;
    /**
     * Holds one palette, the final palette at paletteIndex; buildPalette reads it at
     * AtlasManager.currentIndex.
     */
    public static Array<int[]> currentPalette;

    /**
     * Both arguments wrap: row mod 8 picks one of the eight four-shade groups and col mod 4 picks
     * a shade. So colorAt(2, 1) reads index 9, and colorAt(10, 5) reads the same entry. Indices 32
     * and 33 cannot be reached this way.
     */
    public static int colorAt(int row, int col) {
        int idx = (row % 8) * 4 + (col % 4);
        return currentColors[idx];
    }

    /**
     * Copies the current palette row and turns each color into a four-entry ramp, each step a
     * blend with TileTextures.maxValue as the weight. Entry 0 blends toward -1, entry 1 is the
     * color itself, and entries 2 and 3 blend toward 255 once and twice.
     */
    public static Array<int[]> buildPalette(boolean mixFirst) {
        Array palette = new Array(5);
        int[] source = currentPalette.get(AtlasManager.currentIndex);
        int[] colors = new int[source.length];
        for (int i = 0; i < source.length; i++)
            colors[i] = source[i];
        // mixFirst replaces color 0 with a 50% blend of colors 1 and 4, so the row needs at least
        // five colors.
        if (mixFirst)
            colors[0] = RenderUtils.blendColors(colors[1], colors[4], 0.5f);
        for (int i = 0, length = colors.length; i < length; i++) {
            int[] entry = new int[4];
            int fill = colors[i];
            // Only color 0 has its third HSL component moved 0.1 away from the middle: above 0.5
            // it drops and otherwise it rises, so 0.7 becomes 0.6 while 0.3 and 0.5 become 0.4 and
            // 0.6.
            if (i == 0) {
                float[] hsl = RenderUtils.colorToHsl(colors[i]);
                if (hsl[2] > 0.5d)
                    hsl[2] -= 0.1f;
                else
                    hsl[2] += 0.1f;
                fill = RenderUtils.hslToArgb(hsl);
            }
            int lightened = RenderUtils.blendColors(fill, -1,
                    TileTextures.maxValue);
            int darkened = RenderUtils.blendColors(fill, 255,
                    TileTextures.maxValue);
            int darkenedTwice = RenderUtils.blendColors(darkened, 255,
                    TileTextures.maxValue);
            entry[0] = lightened;
            entry[1] = fill;
            entry[2] = darkened;
            entry[3] = darkenedTwice;
            palette.add(entry);
        }
        return palette;
    }

    /**
     * Must run before colorAt, buildPalette or advancePalette. Each image is read into a pixmap
     * through regionToPixmapFlipped, and both the texture and the pixmap are disposed once their
     * pixels are copied out.
     */
    public static void load() {
        primaryGlow = new Color(Color.BLACK);
        primaryGlow.a = 0.2f;
        primaryGlowBits = primaryGlow.toFloatBits();
        secondaryGlow = new Color(Color.WHITE);
        secondaryGlow.a = 0.2f;
        tertiaryGlow = new Color(Color.WHITE);
        tertiaryGlowBits = tertiaryGlow.toFloatBits();
        fadeGlow = new Color(Color.WHITE);
        fadeGlow.a = 0.0f;

        Texture glowSheet = new Texture(Gdx.files.internal("neon.png"));
        Pixmap glowPixmap = RenderUtils.regionToPixmapFlipped(
                new TextureRegion(glowSheet), true, false);
        neonPrimary = new int[glowPixmap.getWidth()];
        for (int i = 0; i < neonPrimary.length; i++)
            neonPrimary[i] = glowPixmap.getPixel(i, 0);
        neonSecondary = new int[glowPixmap.getWidth()];
        for (int i = 0; i < neonSecondary.length; i++)
            neonSecondary[i] = glowPixmap.getPixel(i, 1);
        glowSheet.dispose();
        glowPixmap.dispose();

        Texture paletteTexture = new Texture(Gdx.files.internal("android_colors_mod.png"));
        Pixmap paletteSheet = RenderUtils.regionToPixmapFlipped(new TextureRegion(
                paletteTexture), true, false);
        // colorCount is the number of rows, one palette per row.
        colorCount = paletteSheet.getHeight();
        neonPalettes = new Array(paletteSheet.getHeight());
        for (int row = 0; row < paletteSheet.getHeight(); row++) {
            int[] rowColors = new int[paletteSheet.getWidth()];
            for (int col = 0; col < rowColors.length; col++)
                rowColors[col] = paletteSheet.getPixel(col, row);
            neonPalettes.add(rowColors);
        }
        // The last three rows are left out, so an image with 12 rows gives 9 cycled palettes.
        cycledPalettes = new Array(neonPalettes.size - 3);
        for (int i = 0; i < neonPalettes.size - 3; i++)
            cycledPalettes.add(neonPalettes.get(i));
        neonPaletteCopies = new Array(neonPalettes);
        // The number of rounds comes from RandomUtil.randomIntRange(1, 6). The two lists are
        // shuffled independently, so a row's position differs between them.
        for (int shuffleRounds = RandomUtil.randomIntRange(1, 6); shuffleRounds > 0; shuffleRounds--) {
            RandomUtil.shuffle(neonPalettes);
            RandomUtil.shuffle(cycledPalettes);
        }
        paletteSheet.dispose();
        paletteTexture.dispose();

        Texture gradientSheet = new Texture(Gdx.files.internal("gradient.png"));
        Pixmap gradientPixmap = RenderUtils.regionToPixmapFlipped(
                new TextureRegion(gradientSheet), true, false);
        gradientWidth = gradientPixmap.getWidth();
        gradientPalettes = new Array(gradientPixmap.getWidth());
        for (int col = 0; col < gradientPixmap.getWidth(); col++) {
            // Only the top two rows of each column are read, whatever the image's height.
            int[] colColors = new int[2];
            for (int row = 0; row < 2; row++)
                colColors[row] = gradientPixmap.getPixel(col, row);
            gradientPalettes.add(colColors);
        }

        Texture bgGradientSheet = new Texture(Gdx.files.internal("bg_gradient.png"));
        Pixmap bgGradientPixmap = RenderUtils.regionToPixmapFlipped(new TextureRegion(
                bgGradientSheet), true, false);
        bgGradientWidth = bgGradientPixmap.getWidth();
        bgGradientPalettes = new Array(bgGradientPixmap.getWidth());
        for (int col = 0; col < bgGradientPixmap.getWidth(); col++) {
            int[] colColors = new int[bgGradientPixmap.getHeight()];
            for (int row = 0; row < bgGradientPixmap.getHeight(); row++)
                colColors[row] = bgGradientPixmap.getPixel(col, row);
            bgGradientPalettes.add(colColors);
        }

        Texture leafTexture = new Texture(Gdx.files.internal("leaf_colors.png"));
        Pixmap leafPixmapSrc = RenderUtils.regionToPixmapFlipped(new TextureRegion(
                leafTexture), true, false);
        leafColorCount = leafPixmapSrc.getWidth();
        leafPalettes = new Array(leafPixmapSrc.getWidth());
        for (int col = 0; col < leafPixmapSrc.getWidth(); col++) {
            int[] leafColors = new int[leafPixmapSrc.getHeight()];
            for (int row = 0; row < leafPixmapSrc.getHeight(); row++)
                leafColors[row] = leafPixmapSrc.getPixel(col, row);
            leafPalettes.add(leafColors);
        }

        Texture finalPaletteTexture = new Texture(Gdx.files.internal("final_palette.png"));
        Pixmap finalPaletteSheet = RenderUtils.regionToPixmapFlipped(new TextureRegion(
                finalPaletteTexture), true, false);
        finalPaletteWidth = finalPaletteSheet.getWidth();
        // Here rows, not columns, form the palettes; finalPaletteWidth records how many colors
        // each one has.
        finalPalettes = new Array(finalPaletteSheet.getHeight());
        for (int row = 0; row < finalPaletteSheet.getHeight(); row++) {
            int[] rowColors = new int[finalPaletteSheet.getWidth()];
            for (int col = 0; col < finalPaletteSheet.getWidth(); col++)
                rowColors[col] = finalPaletteSheet.getPixel(col, row);
            finalPalettes.add(rowColors);
        }

        gradientPixmap.dispose();
        gradientSheet.dispose();
        bgGradientPixmap.dispose();
        bgGradientSheet.dispose();
        leafPixmapSrc.dispose();
        leafTexture.dispose();
        finalPaletteSheet.dispose();
        finalPaletteTexture.dispose();

        // Needs finalPalettes filled first, because pickPalette bounds the saved index by its
        // size.
        currentPalette = pickPalette();
        buildColors();
    }

    /**
     * Empties the lists but leaves currentColors and the neon arrays in place; load must run again
     * before any palette list is read.
     */
    public static void dispose() {
        neonPalettes.clear();
        neonPaletteCopies.clear();
        cycledPalettes.clear();
        gradientPalettes.clear();
        bgGradientPalettes.clear();
        leafPalettes.clear();
        finalPalettes.clear();
        currentPalette.clear();
    }

    /**
     * Peeks at the palette after paletteIndex without changing it, wrapping to 0 after the last;
     * with 5 palettes and index 4, it returns palette 0.
     */
    public static int[] nextPalette() {
        int idx = (paletteIndex + 1) % finalPalettes.size;
        return finalPalettes.get(idx);
    }

    /**
     * Moves to the next palette with wrap-around and saves the index before rebuilding
     * currentPalette and then currentColors.
     */
    public static void advancePalette() {
        paletteIndex++;
        if (paletteIndex >= finalPalettes.size)
            paletteIndex = 0;
        Settings.setColorIdx(paletteIndex);
        currentPalette = pickPalette();
        buildColors();
    }

    /**
     * Fills the table from AmtGame.getColorIndices(): group i takes the source entry at
     * wrapIdx[i], so the source needs at least five entries.
     */
    public static int[] buildColors() {
        currentColors = new int[34];
        int[] source = AmtGame.getColorIndices();
        int[] wrapIdx = new int[] { 4, 3, 2, 1, 2, 2, 2, 1 };
        for (int i = 0; i < 8; i++) {
            int fill = source[wrapIdx[i]];
            int[] entry = new int[4];
            // solid is the fill blended toward 255. Slot 1 blends solid toward -1, slot 3 blends
            // it toward 255 again, and slot 2 repeats slot 0.
            int solid = RenderUtils.blendColors(fill, 255,
                    TileTextures.maxValue);
            int light = RenderUtils.blendColors(solid, -1, TileTextures.maxValue);
            int dark = RenderUtils.blendColors(solid, 255, TileTextures.maxValue);
            entry[0] = solid;
            entry[1] = light;
            entry[2] = solid;
            entry[3] = dark;
            for (int j = 0; j < 4; j++)
                currentColors[i * 4 + j] = entry[j];
        }
        // The last two slots, read by createColorPair, both hold the first source color unblended.
        currentColors[currentColors.length - 2] = source[0];
        currentColors[currentColors.length - 1] = source[0];
        return currentColors;
    }

    public static Color[] createColorPair() {
        Color[] pair = new Color[2];
        pair[0] = new Color();
        Color.rgba8888ToColor(pair[0], currentColors[currentColors.length - 2]);
        pair[1] = new Color();
        Color.rgba8888ToColor(pair[1], currentColors[currentColors.length - 1]);
        return pair;
    }

    /**
     * Shade 1 of ramp 4, which is the row's fifth color unblended; the current row needs at least
     * five colors.
     */
    public static int getAccentColor() {
        return buildPalette(false).get(4)[1];
    }

    /**
     * Brings a saved index back into range: one that is too large becomes 0, and a negative one
     * becomes the last palette. With 5 palettes, 7 becomes 0 and -2 becomes 4.
     */
    private static Array<int[]> pickPalette() {
        paletteIndex = Settings.getColorIdx();
        if (paletteIndex >= finalPalettes.size)
            paletteIndex = 0;
        else if (paletteIndex < 0)
            paletteIndex = finalPalettes.size - 1;
        Array palette = new Array();
        palette.add(finalPalettes.get(paletteIndex));
        return palette;
    }
}
