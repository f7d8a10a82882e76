/*
 * Builds small 8x8 RGBA sprites procedurally, or hands off to SkinCache.buildHeroSkin according to
 * the chance passed to generateSprite. The pixel path picks a random shape mask loaded from the
 * atlas at construction and a shuffled palette. It then makes random face, frame, decor and
 * pattern choices, storing every choice in fields of the shared static instance before painting
 * them layer by layer. Painting order matters: body fill, face row, top row, double fill, decor,
 * pattern overlay, then a SkinCache skin blended onto the two rightmost columns. The skin is
 * retried until it does not touch the shape's right edge. dispose releases the loaded shape
 * pixmaps.
 */
package com.nordalia.amt.entity;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntMap;
import com.nordalia.game.AtlasManager;
import com.nordalia.game.PaletteManager;
import com.nordalia.game.RandomUtil;
import com.nordalia.game.RenderUtils;
import com.nordalia.amt.collections.PacmanFrames;

public final class SpriteGenerator implements Disposable {

    public static final class DecorType {
        protected DecorType() {
        }

        public static final int DECOR_ONE = 1;
        public static final int DECOR_TWO = 2;
        public static final int DECOR_THREE = 3;
        public static final int DECOR_FOUR = 4;
        public static final int DECOR_FIVE = 5;
        public static final int DECOR_SIX = 6;
        public static final int DECOR_SEVEN = 7;

        private static final int[] allTypes = new int[]{DECOR_ONE, DECOR_TWO, DECOR_THREE, DECOR_FOUR, DECOR_FIVE,
                DECOR_SIX, DECOR_SEVEN};

        public static int[] values() {
            return allTypes.clone();
        }
    }

    public static final class FrameType {
        protected FrameType() {
        }

        public static final int FRAME_ONE = 1;
        public static final int FRAME_TWO = 2;
        public static final int FRAME_THREE = 3;

        private static final int[] allTypes = new int[]{FRAME_ONE, FRAME_TWO, FRAME_THREE};
    }

    public static final class PatternType {
        protected PatternType() {
        }

        public static final int PATTERN_ONE = 1;
        public static final int PATTERN_TWO = 2;
        public static final int PATTERN_THREE = 3;
        public static final int PATTERN_FOUR = 4;
        public static final int PATTERN_FIVE = 5;
        public static final int PATTERN_SIX = 6;
        public static final int PATTERN_SEVEN = 7;

        private static final int[] allTypes = new int[]{PATTERN_ONE, PATTERN_TWO, PATTERN_THREE, PATTERN_FOUR,
                PATTERN_FIVE, PATTERN_SIX, PATTERN_SEVEN};

        public static int[] values() {
            return allTypes.clone();
        }
    }

    public static final class FaceType {
        protected FaceType() {
        }

        public static final int FACE_ONE = 1;
        public static final int FACE_TWO = 2;
        public static final int FACE_THREE = 3;
        public static final int FACE_FOUR = 4;

        private static final int[] allTypes = new int[]{FACE_ONE, FACE_TWO, FACE_THREE, FACE_FOUR};

        public static int[] values() {
            return allTypes.clone();
        }
    }

    /**
     * These fields hold the choices of the most recent generatePixelSprite call on the shared
     * instance and are overwritten by each call; accentB keeps its previous value for decor types
     * that do not assign it.
     */
    int wallColor;
    int accentColor;
    boolean isTall;
    int borderColor;
    int baseColor;
    int mainColor;
    int darkColor;
    int lightColor;
    int shadeColor;
    int innerColor;
    int edgeColor;
    int fillColor;
    int cheekColor;
    int faceType;
    int frameType;
    boolean isMirrored;
    boolean isDouble;
    int decorType;
    int patternType;
    int patternColor;
    int accentA, accentB;
    boolean isSymmetric;
    Pixmap spriteMap;
    Array<int[]> palette;
    IntArray colorList;

    /**
     * Runs when a generator is constructed, so the atlas regions under "sprite_shape/" must
     * already be available; the shapes are only read afterwards, as masks.
     */
    public Array<Pixmap> shapes = loadShapes();
    public IntMap<Object> cache = new IntMap<Object>();

    /**
     * Calls go to buildHeroSkin when RandomUtil.randomUnit() falls below heroSkinChance, otherwise
     * to the pixel generator, so a larger heroSkinChance means more hero skins.
     */
    public static Pixmap generateSprite(float heroSkinChance) {
        if (RandomUtil.randomUnit() < heroSkinChance) {
            return SpriteGenerator.generateHeroSkinSprite();
        }
        return SpriteGenerator.generatePixelSprite();
    }

    private static Pixmap generatePixelSprite() {
        // All state goes through the static instance, which must be assigned before the first
        // call.
        SpriteGenerator generator = SpriteGenerator.instance;
        generator.spriteMap = generator.shapes.get(RandomUtil.randomInt(generator.shapes.size - 1));

        // Ends true only if every pixel in the shape's bottom row is transparent; a true value
        // later rules out DECOR_FOUR and DECOR_SIX.
        generator.isSymmetric = true;
        for (int i = 0; i < generator.spriteMap.getWidth(); ++i) {
            if (!SpriteGenerator.isTransparent(generator.spriteMap.getPixel(i, generator.spriteMap.getHeight() - 1))) {
                generator.isSymmetric = false;
                break;
            }
        }

        // Shuffling gives rows 0 to 4 random roles. The code reads rows 0 to 4 and entries 0 to 2
        // of each, so the palette must have at least five rows of three colors.
        generator.palette = PaletteManager.buildPalette(true);
        RandomUtil.shuffle(generator.palette);

        generator.wallColor = generator.palette.get(1)[1];
        generator.accentColor = generator.palette.get(1)[2];
        generator.innerColor = generator.palette.get(2)[1];
        generator.baseColor = generator.palette.get(2)[0];
        generator.borderColor = generator.palette.get(2)[2];
        // isTall chooses the lower-half colors, the mask color used for the double fill and the
        // accent at (5,4), and it forbids PATTERN_SEVEN.
        generator.isTall = RandomUtil.randomFloat(1.0f) < 0.7f;
        generator.edgeColor = generator.wallColor;
        generator.faceType = FaceType.values()[RandomUtil.randomInt(FaceType.values().length - 1)];

        generator.mainColor = generator.palette.get(3)[0];
        generator.lightColor = generator.palette.get(0)[1];
        generator.shadeColor = generator.palette.get(0)[2];
        generator.darkColor = generator.palette.get(0)[0];
        // A randomInt(2) result of 0 or 1 gives FRAME_ONE; any larger result splits evenly between
        // FRAME_TWO and FRAME_THREE.
        generator.frameType = RandomUtil.randomInt(2) <= 1 ? FrameType.FRAME_ONE : (RandomUtil.randomBoolean() ? FrameType.FRAME_TWO : FrameType.FRAME_THREE);

        // A result of 0 gives wallColor, 1 gives borderColor, and anything else gives palette row
        // 4, entry 2.
        switch (RandomUtil.randomInt(2)) {
            case 0:
                generator.cheekColor = generator.wallColor;
                break;
            case 1:
                generator.cheekColor = generator.borderColor;
                break;
            default:
                generator.cheekColor = generator.palette.get(4)[2];
                break;
        }

        // A zero from randomInt(3) gives PATTERN_ONE, which means no overlay; otherwise the
        // pattern is picked by index from the list.
        int type = RandomUtil.randomInt(3) == 0 ? PatternType.PATTERN_ONE : PatternType.values()[RandomUtil.randomIntRange(1, PatternType.values().length - 1)];
        generator.patternType = type;

        // Tall sprites cannot keep PATTERN_SEVEN, so the pattern is rerolled until it is something
        // else.
        while (generator.isTall && generator.patternType == PatternType.PATTERN_SEVEN) {
            type = PatternType.values()[RandomUtil.randomInt(PatternType.values().length - 1)];
            generator.patternType = type;
        }

        // As an RGBA8888 int, -1 is opaque white, so PATTERN_SEVEN's overlay is drawn white and
        // the other patterns use mainColor.
        if (generator.patternType == PatternType.PATTERN_SEVEN) {
            generator.patternColor = -1;
        } else {
            generator.patternColor = generator.mainColor;
        }

        generator.isMirrored = false;
        generator.fillColor = generator.mainColor;
        generator.isDouble = RandomUtil.randomBoolean();

        int d = RandomUtil.randomIntRange(1, DecorType.values().length - 1);
        generator.decorType = DecorType.values()[d];

        // Shapes with an empty bottom row reroll until the decor is neither FOUR nor SIX;
        // otherwise, double sprites reroll only away from SIX.
        if (generator.isSymmetric && (generator.decorType == DecorType.DECOR_FOUR || generator.decorType == DecorType.DECOR_SIX)) {
            do {
                d = RandomUtil.randomIntRange(1, DecorType.values().length - 1);
                generator.decorType = DecorType.values()[d];
            } while (generator.decorType == DecorType.DECOR_FOUR || generator.decorType == DecorType.DECOR_SIX);
        } else {
            if (generator.isDouble && generator.decorType == DecorType.DECOR_SIX) {
                do {
                    d = RandomUtil.randomIntRange(1, DecorType.values().length - 1);
                    generator.decorType = DecorType.values()[d];
                } while (generator.decorType == DecorType.DECOR_SIX);
            }
        }

        // accentA defaults to palette row 4, entry 1. DECOR_FOUR swaps the roles: white (-1) goes
        // in the centre and palette row 4, entry 1 on the four arms. DECOR_FIVE puts white accentB
        // pixels on both sides.
        generator.accentA = generator.palette.get(4)[1];

        if (generator.decorType == DecorType.DECOR_SIX) {
            generator.accentB = generator.palette.get(4)[2];
        } else {
            if (generator.decorType == DecorType.DECOR_FIVE) {
                generator.accentB = -1;
            } else {
                if (generator.decorType == DecorType.DECOR_SEVEN) {
                    generator.accentB = generator.palette.get(4)[2];
                } else {
                    if (generator.decorType == DecorType.DECOR_FOUR) {
                        generator.accentA = -1;
                        generator.accentB = generator.palette.get(4)[1];
                    }
                }
            }
        }

        // The colors handed to SkinCache.buildSkin: a 50/50 blend of palette[1][1] and
        // palette[4][1], then palette[4][1], plus palette[3][1] only when the sprite is not
        // double.
        generator.colorList = new IntArray();
        generator.colorList.add(RenderUtils.blendColors(generator.palette.get(1)[1], generator.palette.get(4)[1], 0.5f));
        generator.colorList.add(generator.palette.get(4)[1]);

        if (!generator.isDouble) {
            generator.colorList.add(generator.palette.get(3)[1]);
        }
        // Blending.None makes drawPixel replace pixels, alpha included, instead of compositing
        // them.
        Pixmap result = new Pixmap(8, 8, Pixmap.Format.RGBA8888);
        result.setBlending(Pixmap.Blending.None);

        // Every opaque shape pixel starts as wallColor; transparent ones stay empty, and setPixel
        // below never paints them.
        for (int i = 0; i < generator.spriteMap.getWidth(); ++i) {
            for (int j = 0; j < generator.spriteMap.getHeight(); ++j) {
                if (!SpriteGenerator.isTransparent(generator.spriteMap.getPixel(i, j))) {
                    result.drawPixel(i, j, generator.wallColor);
                }
            }
        }

        // These two pixels are written without the mask, but the body loop and the face row
        // repaint them wherever the shape is opaque; for example, an opaque (0,2) ends up border
        // or shade colored.
        result.drawPixel(0, 3, generator.borderColor);
        result.drawPixel(0, 2, generator.edgeColor);

        // Rows 0 to 3 get borderColor in columns 0–1 and 5–7 and baseColor in columns 2–4. Rows 4
        // and below use baseColor in columns 2–3 and borderColor elsewhere when tall, and
        // wallColor throughout otherwise.
        for (int i = 0; i < result.getWidth(); ++i) {
            for (int j = 0; j < result.getHeight(); ++j) {
                if (j >= 4) {
                    if (i > 1 && i < 4) {
                        if (generator.isTall) {
                            generator.setPixel(result, i, j, generator.baseColor);
                        } else {
                            generator.setPixel(result, i, j, generator.wallColor);
                        }
                    } else {
                        if (generator.isTall) {
                            generator.setPixel(result, i, j, generator.borderColor);
                        } else {
                            generator.setPixel(result, i, j, generator.wallColor);
                        }
                    }
                } else {
                    if (i <= 1 || i >= 5) {
                        generator.setPixel(result, i, j, generator.borderColor);
                    } else {
                        generator.setPixel(result, i, j, generator.baseColor);
                    }
                }
            }
        }

        // Face row 2: columns 0–1 get shade and columns 2–4 get dark for any face except FACE_ONE.
        // Columns 5–7 get shade for FACE_TWO and FACE_FOUR and dark for FACE_THREE. FACE_ONE
        // leaves the body colors in place.
        for (int i = 0; i < 8; ++i) {
            if (i <= 1) {
                if (generator.faceType != FaceType.FACE_ONE) {
                    generator.setPixel(result, i, 2, generator.shadeColor);
                }
            } else {
                if (i < 2 || i > 4) {
                    if (generator.faceType == FaceType.FACE_TWO) {
                        generator.setPixel(result, i, 2, generator.shadeColor);
                    } else {
                        if (generator.faceType == FaceType.FACE_THREE) {
                            generator.setPixel(result, i, 2, generator.darkColor);
                        } else {
                            if (generator.faceType == FaceType.FACE_FOUR) {
                                generator.setPixel(result, i, 2, generator.shadeColor);
                            }
                        }
                    }
                } else {
                    if (generator.faceType != FaceType.FACE_ONE) {
                        generator.setPixel(result, i, 2, generator.darkColor);
                    }
                }
            }
        }

        // Column 4 of the face row is then overridden: mainColor for FACE_TWO and shade for
        // FACE_THREE; FACE_THREE also gets a dark pixel directly above it at (4,1).
        if (generator.faceType == FaceType.FACE_TWO) {
            generator.setPixel(result, 4, 2, generator.mainColor);
        } else {
            if (generator.faceType == FaceType.FACE_THREE) {
                generator.setPixel(result, 4, 2, generator.shadeColor);
            }
        }

        if (generator.faceType == FaceType.FACE_THREE) {
            generator.setPixel(result, 4, 1, generator.darkColor);
        }

        // Top row, drawn regardless of the mask. Every frame type ends with cheekColor at columns
        // 1 and 5, which overwrites the base pixels there. FRAME_TWO adds border at column 0 and
        // base at 2–4. FRAME_THREE also puts border at column 6.
        if (generator.frameType != FrameType.FRAME_ONE) {
            if (generator.frameType == FrameType.FRAME_TWO) {
                result.drawPixel(0, 0, generator.borderColor);

                for (int i = 1; i <= 4; ++i) {
                    result.drawPixel(i, 0, generator.baseColor);
                }

                result.drawPixel(1, 0, generator.cheekColor);
                result.drawPixel(5, 0, generator.cheekColor);
            } else {
                if (generator.frameType == FrameType.FRAME_THREE) {
                    result.drawPixel(0, 0, generator.borderColor);
                    result.drawPixel(6, 0, generator.borderColor);

                    for (int i = 1; i <= 5; ++i) {
                        result.drawPixel(i, 0, generator.baseColor);
                    }

                    result.drawPixel(1, 0, generator.cheekColor);
                    result.drawPixel(5, 0, generator.cheekColor);
                }
            }
        } else {
            result.drawPixel(1, 0, generator.cheekColor);
            result.drawPixel(5, 0, generator.cheekColor);
        }

        // For double sprites, shape pixels exactly equal to the mask value chosen by isTall are
        // repainted with fillColor, overriding the earlier passes.
        int mask = generator.isTall ? -2004317953 : -1431655681;
        if (generator.isDouble) {
            for (int i = 0; i < generator.spriteMap.getWidth(); ++i) {
                for (int j = 0; j < generator.spriteMap.getHeight(); ++j) {
                    int colorValue = generator.spriteMap.getPixel(i, j);
                    if (colorValue == mask) {
                        result.drawPixel(i, j, generator.fillColor);
                    }
                }
            }
        }

        // Columns 2–5 of rows 4–5 are reset to wallColor inside the shape, so the decor below sits
        // on a plain background.
        for (int i = 2; i <= 5; ++i) {
            for (int j = 4; j <= 5; ++j) {
                generator.setPixel(result, i, j, generator.wallColor);
            }
        }

        generator.setPixel(result, 5, 4, generator.isTall ? generator.accentColor : generator.wallColor);
        // Decor pixels use drawPixel, so they can fall outside the shape: DECOR_FOUR and DECOR_SIX
        // reach row 6. Types without a case here draw accentA at (3,5) and (5,5).
        switch (generator.decorType) {
            case DecorType.DECOR_THREE:
                result.drawPixel(3, 5, generator.accentA);
                result.drawPixel(4, 5, generator.accentA);
                result.drawPixel(5, 5, generator.accentA);
                result.drawPixel(4, 4, generator.accentA);
                break;
            case DecorType.DECOR_FOUR:
                result.drawPixel(3, 5, generator.accentB);
                result.drawPixel(5, 5, generator.accentB);
                result.drawPixel(4, 4, generator.accentB);
                result.drawPixel(4, 6, generator.accentB);
                result.drawPixel(4, 5, generator.accentA);
                break;
            case DecorType.DECOR_FIVE:
                result.drawPixel(3, 5, generator.accentB);
                result.drawPixel(4, 5, generator.accentA);
                result.drawPixel(5, 5, generator.accentB);
                break;
            case DecorType.DECOR_SIX:
                result.drawPixel(3, 5, generator.accentA);
                result.drawPixel(5, 5, generator.accentA);
                result.drawPixel(3, 6, generator.accentB);
                result.drawPixel(5, 6, generator.accentB);
                break;
            case DecorType.DECOR_SEVEN:
                result.drawPixel(3, 5, generator.accentA);
                result.drawPixel(5, 5, generator.accentA);
                result.drawPixel(4, 4, generator.accentB);
                break;
            default:
                result.drawPixel(3, 5, generator.accentA);
                result.drawPixel(5, 5, generator.accentA);
        }
        // PATTERN_TWO cannot be combined with DECOR_FIVE, so the pattern is rerolled until it is
        // not PATTERN_TWO.
        while (generator.patternType == PatternType.PATTERN_TWO && generator.decorType == DecorType.DECOR_FIVE) {
            generator.patternType = PatternType.values()[RandomUtil.randomInt(PatternType.values().length - 1)];
        }

        // The overlay is drawn only when the pattern is not PATTERN_ONE and the decor is none of
        // THREE, FOUR or SEVEN.
        if (generator.patternType != PatternType.PATTERN_ONE && (generator.decorType != DecorType.DECOR_THREE && generator.decorType != DecorType.DECOR_FOUR) && generator.decorType != DecorType.DECOR_SEVEN) {
            int d1 = generator.patternType;
            // The region index is patternType minus 2: PATTERN_TWO uses the first "under_face/"
            // region and PATTERN_SEVEN the sixth.
            Pixmap overlay = RenderUtils.regionToPixmap(AtlasManager.findRegions("under_face/").get(d1 - 1 - 1));
            result.setFilter(Pixmap.Filter.NearestNeighbour);
            result.setBlending(Pixmap.Blending.None);

            for (int i = 0; i < overlay.getWidth(); ++i) {
                for (int j = 0; j < overlay.getHeight(); ++j) {
                    if (!SpriteGenerator.isTransparent(overlay.getPixel(i, j))) {
                        // The overlay shifts one column right and bottom-aligns to row 5; an
                        // overlay 2 high lands on rows 4–5. Its own colors are ignored, and each
                        // non-transparent pixel becomes patternColor.
                        result.drawPixel(1 + i, 1 + (5 - overlay.getHeight()) + j, generator.patternColor);
                    }
                }
            }
            // The overlay pixmap is released once it has been copied.
            overlay.dispose();
        }

        // build skins until one does not touch the opaque pixels at the shape's right edge
        while (true) {
            Pixmap skin = SkinCache.buildSkin(generator.colorList);
            Pixmap map = generator.spriteMap;
            boolean overlaps = false;
            // First check: each skin column 0–1 is compared row by row with the shape's last two
            // columns, and any row where both are non-blank is an overlap. The break leaves only
            // the inner loop; the outer loop's condition ends the rest.
            for (int i = 0; i < 2 && !overlaps; ++i) {
                for (int j = 0; j < map.getHeight(); ++j) {
                    int idx = map.getWidth() + i - 2;
                    int colorValue = map.getPixel(idx, j);
                    int colorValue2 = skin.getPixel(i, j);
                    if (!PacmanFrames.isBlank(colorValue) && !PacmanFrames.isBlank(colorValue2)) {
                        overlaps = true;
                        break;
                    }
                }
            }

            if (!overlaps) {
                // Second check: where the shape's column width-2 is non-blank, the skin's column 0
                // must be blank one row above and one row below, so the skin cannot touch the
                // shape vertically either.
                for (int i = 1; i < map.getHeight() - 1; ++i) {
                    int colorValue = map.getPixel(map.getWidth() - 2, i);
                    if (!PacmanFrames.isBlank(colorValue)) {
                        int colorValue2 = skin.getPixel(0, i - 1);
                        if (!PacmanFrames.isBlank(colorValue2)) {
                            overlaps = true;
                            break;
                        }

                        int colorValue3 = skin.getPixel(0, i + 1);
                        if (!PacmanFrames.isBlank(colorValue3)) {
                            overlaps = true;
                            break;
                        }
                    }
                }
            }

            // A rejected skin is disposed and a new one is built; the method returns only once a
            // skin passes both checks.
            if (overlaps) {
                skin.dispose();
                continue;
            }

            // SourceOver lets transparent skin pixels keep the body underneath. The skin lands at
            // x = width-2, which is 6 on this 8-wide canvas, the same columns the checks compared.
            result.setBlending(Pixmap.Blending.SourceOver);
            result.drawPixmap(skin, result.getWidth() - 2, 0);
            skin.dispose();
            result.setBlending(Pixmap.Blending.None);
            // With blending back to None, (6,3) and (7,3) are forced to border and edge over
            // whatever the skin drew there.
            result.drawPixel(6, 3, generator.borderColor);
            result.drawPixel(7, 3, generator.edgeColor);
            return result;
        }
    }

    /**
     * Shared generator used by every static generation call; it must be assigned before
     * generateSprite runs.
     */
    public static SpriteGenerator instance;

    /**
     * In libGDX RGBA8888 pixel ints the low byte is alpha, so any color with zero alpha counts as
     * transparent regardless of its RGB.
     */
    private static boolean isTransparent(int colorValue) {
        return (colorValue & 0xFF) == 0;
    }

    /**
     * Nearest filtering and no blending keep pixel reads and writes on these masks exact.
     */
    private static Array<Pixmap> loadShapes() {
        Array<TextureAtlas.AtlasRegion> regions = AtlasManager.findRegions("sprite_shape/");
        Array<Pixmap> sprites = new Array<Pixmap>(regions.size);

        for (int i = 0; i < regions.size; ++i) {
            TextureAtlas.AtlasRegion region = regions.get(i);
            Pixmap pixmap = RenderUtils.regionToPixmap(region);
            pixmap.setFilter(Pixmap.Filter.NearestNeighbour);
            pixmap.setBlending(Pixmap.Blending.None);
            sprites.add(pixmap);
        }

        return sprites;
    }

    /**
     * Paints only where the current shape is opaque, which keeps fills inside the silhouette;
     * spriteMap must cover every coordinate passed here.
     */
    private void setPixel(Pixmap pixmap, int x, int y, int color) {
        if (!SpriteGenerator.isTransparent(spriteMap.getPixel(x, y))) {
            pixmap.drawPixel(x, y, color);
        }
    }

    private static Pixmap generateHeroSkinSprite() {
        return SkinCache.buildHeroSkin();
    }

    /**
     * Disposes each shape pixmap, then empties shapes and cache; generating afterwards would find
     * no shapes to pick from.
     */
    @Override
    public final void dispose() {
        for (Pixmap shape : shapes) {
            shape.dispose();
        }
        shapes.clear();
        cache.clear();
    }
}
