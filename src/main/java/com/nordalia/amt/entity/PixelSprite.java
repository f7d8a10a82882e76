/*
 * Turns a small pixel-art Pixmap into a playable piece made of separately drawn parts. The Pixmap
 * constructors run rebuild on a working copy: it finds a hand pixel in the last column, lifts
 * neighbouring weapon pixels into a two-column pixmap, sorts the weapon into an EntityKind, splits
 * foot or leg pixels into walking frames by body shape, clears the lifted pixels from the body,
 * picks eyes and sets the kind's tuning factors. buildTextures must follow: it packs each pixmap
 * into an atlas page, keeps a per-pixel particle list per packed region, and packs one-value
 * outline shadows. dispose frees the pixmaps and returns the particles.
 */
package com.nordalia.amt.entity;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.ObjectMap;
import com.nordalia.game.Atlases;
import com.nordalia.game.RenderUtils;
import com.nordalia.amt.battle.Level;
import com.nordalia.amt.battle.TileTextures;
import com.nordalia.amt.collections.Corridor;
import com.nordalia.amt.collections.IntPair;
import com.nordalia.amt.collections.IntTriple;
import com.nordalia.amt.collections.PacmanFrames;
import com.nordalia.amt.entity.SpriteGenerator.DecorType;
import com.nordalia.amt.entity2.BlockBumper;
import com.nordalia.amt.entity2.Player;

/**
 * rebuild writes many fields inherited from Tetromino, among them defaultKind, canHold, canMove,
 * canRotate, isLocked, isHolding and the drop, combo, level and danger factors; the fields
 * declared here hold the detection results and the baked parts.
 */
public final class PixelSprite extends Tetromino {

    /**
     * shapeType holds one of these values; rebuild chooses it, the foot clearing step in rebuild
     * removes pixels from the body according to it, and classLabel maps it to a label.
     */
    public static final class BodyShape {
        protected BodyShape() {
        }

        /**
         * PLAIN is the fallback when no foot test matches; its foot pixels stay in the body and
         * footPixmaps is left unset.
         */
        public static final int PLAIN = 1;
        public static final int TAPERED = 2;
        public static final int STEPPED = 3;
        /**
         * PACMAN bodies come out of the STEPPED test when the body matches one of the PacmanFrames
         * references; rebuild also sets isLocked for them.
         */
        public static final int PACMAN = 4;
        public static final int ROW_FEET_LONG = 5;
        public static final int ROW_FEET_SHORT = 6;
        public static final int SPLIT_FEET = 7;
        /**
         * MULTI_LEGS is chosen for two or more leg corridors that are not taken as the SPLIT_FEET
         * pair.
         */
        public static final int MULTI_LEGS = 8;

        private static final int[] allShapes = new int[]{PLAIN, TAPERED, STEPPED, PACMAN, ROW_FEET_LONG, ROW_FEET_SHORT,
                SPLIT_FEET, MULTI_LEGS};

        /**
         * Returns a clone, so changing the returned array leaves allShapes and every later result
         * unchanged.
         */
        public static int[] values() {
            return allShapes.clone();
        }
    }

    /**
     * Outline copies of the matching part regions, made by bakeOutlineRegion in buildTextures;
     * each is null when its part was not baked.
     */
    public TextureRegion shadowArm0;
    public TextureRegion shadowArm1;
    public TextureRegion shadowWeapon;
    public TextureRegion shadowWeaponAnim;
    public TextureRegion shadowProj;
    public TextureRegion shadowProjTail;
    /**
     * Filled by buildTextures in the order body, hand0, hand1, arm0, arm1, weapon, weaponAnim,
     * proj, projTail, the same order as shadowParts, so index i of one list pairs with index i of
     * the other; entries are null for parts that were not baked.
     */
    public Array<TextureRegion> bodyParts;
    public Array<TextureRegion> shadowParts;
    /**
     * Colours chooseEyes reads from the body at the eye pixels; how many each list gets depends on
     * eyeMode, and buildTextures bakes them into one-row strips.
     */
    public IntArray eyeColors0;
    public IntArray eyeColors1;
    /**
     * True whenever chooseEyes settles on an eyeMode other than DECOR_ONE.
     */
    public boolean hasEyes;
    /**
     * eyePos0 is the eye pixel nearest the right end of its row and eyePos1 the pixel two columns
     * to its left; chooseEyes replaces both with new vectors on each call.
     */
    public com.badlogic.gdx.math.Vector2 eyePos0;
    public com.badlogic.gdx.math.Vector2 eyePos1;
    public int eyeColor0;
    public int eyeColor1;
    /**
     * Despite the name this holds a column index: the first x for which every row below bodyHeight
     * is filled at x or at x + 1, or -1 when no column qualifies.
     */
    public int headRow;
    public int eyeMode = DecorType.DECOR_ONE;
    /**
     * The 1 pair is the arm pixel in the second-to-last column and the hand in the last column on
     * the pivot row; the 0 pair is the column-0 pixel on the pivot row (arm) and the one above it
     * (hand). buildTextures turns each into a 1×1 region.
     */
    int armColor0;
    int handColor0;
    int armColor1;
    int handColor1;
    /**
     * Walking frames for the chosen BodyShape; the MULTI_LEGS branches can add the same Pixmap
     * instance more than once, and buildTextures bakes one foot region per entry.
     */
    Array<Pixmap> footPixmaps;
    /**
     * Colour painted into the pivot row of weapon column 1; 0 means neither weapon side has set it
     * yet.
     */
    int weaponColor;
    /**
     * Set only when the weapon is read as WIZARD; the non-helper WIZARD bolt colours are derived
     * from it.
     */
    int accentColor;
    int reserved = 0;
    public boolean hasArm0;
    public boolean hasArm1;
    /**
     * Starts as PLAIN and is overwritten by whichever foot test in rebuild succeeds.
     */
    public int shapeType = BodyShape.PLAIN;
    /**
     * corridorCount and isSymmetric are set only on the MULTI_LEGS path.
     */
    public int corridorCount = 0;
    public boolean isSymmetric = false;
    /**
     * Bounds of the weapon pixmap's content: firstRow and lastRow are the first and last rows
     * holding any pixel, rowCount is lastRow - firstRow + 1, and columnCount is how many of its
     * two columns hold any pixel. For an empty weapon both counts are 0 and the row fields keep
     * their earlier values.
     */
    public int rowCount = 0;
    public int columnCount = 0;
    public int firstRow = 0;
    public int lastRow = 0;
    /**
     * One past the highest-index non-empty row of the body after the weapon is lifted; chooseEyes
     * picks its candidate rows relative to this value.
     */
    public int bodyHeight;
    /**
     * rebuild sets this to 8 whatever the source size.
     */
    public int spriteSize;
    /**
     * Column-0 position of the second hand, set only when hasArm0 becomes true.
     */
    public com.badlogic.gdx.math.Vector2 hand0Pos;
    /**
     * Position of the main hand: x is the last column, y the row where the hand was found (the
     * middle row rule, or one row earlier).
     */
    public com.badlogic.gdx.math.Vector2 pivot;
    /**
     * Set only by the foot code: the start of the left and right foot pieces for SPLIT_FEET and
     * the ROW_FEET shapes, or the Corridor.computeBounds corner for MULTI_LEGS; the foot clearing
     * step reads them.
     */
    public com.badlogic.gdx.math.Vector2 arm0Pos;
    public com.badlogic.gdx.math.Vector2 arm1Pos;
    /**
     * Only y is used: the first and last rows measureBody found filled in the second-to-last
     * column of the pixmap it was given, or -1 when none; the RANGER weaponAnim split reads them.
     */
    public com.badlogic.gdx.math.Vector2 leftEdge;
    public com.badlogic.gdx.math.Vector2 rightEdge;
    /**
     * Maps each region made by bakeColorRegion, bakePixmapRegion or bakeColorStrip to the particle
     * list built from its pixels; dispose returns those lists.
     */
    public ObjectMap<TextureRegion, Array<Particle>> partsByRegion;
    /**
     * True only from the single-argument Pixmap constructor; it is the gate for the PacmanFrames
     * match in rebuild.
     */
    public boolean pacmanMode = false;
    public CachedFrame cachedFrame;
    /**
     * Holds the value PacmanFrames.dominantColor returns for the working body copy, taken before
     * the foot pixels are cleared.
     */
    public int bodyTopEdge;
    /**
     * The pixmap given to the constructor, kept without copying; rebuild reads it but draws only
     * on its copy, hasPixelAt and bakeSourceRegion read it, and dispose passes it to
     * RenderUtils.disposePixmap along with the pixmaps the sprite made itself.
     */
    public Pixmap sourcePixmap;
    /**
     * The working copy after the weapon, feet and hands are cleared and eyes painted back.
     */
    public Pixmap bodyPixmap;
    /**
     * Two columns wide and as tall as the source; column 0 lines up with source column pivot.x - 1
     * and column 1 with the hand column.
     */
    public Pixmap weaponPixmap;
    /**
     * Built only when a kind was found and the shape is not TAPERED, STEPPED or PACMAN: a
     * one-column-wider copy for RANGER and a quarter-turned copy for every other kind.
     */
    public Pixmap weaponAnimPixmap;
    /**
     * Only RANGER and WIZARD get a projectile pixmap and its one-column tail.
     */
    public Pixmap projPixmap;
    public Pixmap projTailPixmap;
    public TextureRegion body;
    public Array<TextureRegion> feet;
    public TextureRegion hand0;
    public TextureRegion hand1;
    public TextureRegion arm0;
    public TextureRegion arm1;
    public TextureRegion weapon;
    public TextureRegion weaponAnim;
    public TextureRegion proj;
    public TextureRegion projTail;
    public TextureRegion eyeSprite0;
    public TextureRegion eyeSprite1;
    public TextureRegion shadowBody;
    public Array<TextureRegion> shadowFeet;
    public TextureRegion shadowHand0;
    public TextureRegion shadowHand1;
    /**
     * Region of the whole unmodified source, made by bakeSourceRegion.
     */
    public TextureRegion region;
    /** Key of the combined particle list ActorAnimator.startMotion keeps beside the per-frame lists. */
    public final TextureRegion dissolveKey = new TextureRegion();

    /**
     * Only the Pixmap constructors create partsByRegion, which the bake methods and dispose use.
     */
    public PixelSprite() {
        super(Faction.DEFAULT);
        // The position vectors are created once here and changed in place by rebuild; only eyePos0
        // and eyePos1 are recreated, by chooseEyes.
        this.hand0Pos = new com.badlogic.gdx.math.Vector2();
        this.pivot = new com.badlogic.gdx.math.Vector2();
        this.arm0Pos = new com.badlogic.gdx.math.Vector2();
        this.arm1Pos = new com.badlogic.gdx.math.Vector2();
        this.leftEdge = new com.badlogic.gdx.math.Vector2();
        this.rightEdge = new com.badlogic.gdx.math.Vector2();
    }

    public PixelSprite(Pixmap pm) {
        super(Faction.DEFAULT);
        this.hand0Pos = new com.badlogic.gdx.math.Vector2();
        this.pivot = new com.badlogic.gdx.math.Vector2();
        this.arm0Pos = new com.badlogic.gdx.math.Vector2();
        this.arm1Pos = new com.badlogic.gdx.math.Vector2();
        this.leftEdge = new com.badlogic.gdx.math.Vector2();
        this.rightEdge = new com.badlogic.gdx.math.Vector2();
        this.partsByRegion = new ObjectMap<>();
        // Set before rebuild because the STEPPED branch only tries the PacmanFrames match when
        // this is true; this constructor always builds a non-helper.
        this.pacmanMode = true;
        rebuild(pm, false);
    }

    public PixelSprite(Pixmap pm, boolean isHelper) {
        // isHelper picks the faction here and, inside rebuild, becomes canHold and selects the
        // helper values of the factor table.
        super(isHelper ? Faction.HELPER : Faction.DEFAULT);
        this.hand0Pos = new com.badlogic.gdx.math.Vector2();
        this.pivot = new com.badlogic.gdx.math.Vector2();
        this.arm0Pos = new com.badlogic.gdx.math.Vector2();
        this.arm1Pos = new com.badlogic.gdx.math.Vector2();
        this.leftEdge = new com.badlogic.gdx.math.Vector2();
        this.rightEdge = new com.badlogic.gdx.math.Vector2();
        this.partsByRegion = new ObjectMap<>();
        rebuild(pm, isHelper);
    }

    /**
     * Packs a single pixel of rgba under name on page pageIdx, looks the packed region up by the
     * same name, and stores under it in partsByRegion a particle list built from one frame
     * covering that pixel. The temporary pixmap is disposed once packed; the atlas region is both
     * the return value and the map key.
     */
    private TextureRegion bakeColorRegion(int rgba, String name, int pageIdx) {
        Pixmap p = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        p.drawPixel(0, 0, rgba);
        Atlases.packImage(pageIdx, p, name);
        // finishPage runs before findRegion, and each bake method below keeps the same pack,
        // finish, find order.
        Atlases.finishPage(pageIdx);
        TextureAtlas.AtlasRegion r = Atlases.findRegion(pageIdx, name);
        p.dispose();
        Array<TextureRegion> frames = new Array<>();
        frames.add(new TextureRegion(r, 0, 0, 1, 1));
        this.partsByRegion.put(r, Particle.spawnFramesAligned(frames, r, 0.8f, Particle.Effect.FOUNTAIN));
        return r;
    }

    /**
     * Makes a same-size copy of a baked region in which every non-blank pixel becomes the fixed
     * value 51 and blank pixels stay empty, so only the part's outline shape carries over. A null
     * src gives null, which is how absent parts end up with null shadows; no particle list is
     * registered for a shadow.
     */
    private static TextureRegion bakeOutlineRegion(TextureRegion src, String name, int pageIdx) {
        TextureAtlas.AtlasRegion r;
        if (src == null) {
            r = null;
        } else {
            // Reads the packed pixels back from the region without flipping; the readback is
            // disposed as soon as the copy is drawn and the copy once it is packed.
            Pixmap srcPm = RenderUtils.regionToPixmapFlipped(src, false, false);
            Pixmap out = new Pixmap(srcPm.getWidth(), srcPm.getHeight(), srcPm.getFormat());
            for (int sx = 0; sx < srcPm.getWidth(); sx++) {
                for (int sy = 0; sy < srcPm.getHeight(); sy++) {
                    if (!PacmanFrames.isBlank(srcPm.getPixel(sx, sy))) {
                        out.drawPixel(sx + 0, sy + 0, 51);
                    }
                }
            }
            srcPm.dispose();
            Atlases.packImage(pageIdx, out, name);
            Atlases.finishPage(pageIdx);
            out.dispose();
            r = Atlases.findRegion(pageIdx, name);
        }
        return r;
    }

    /**
     * The whole source with its rows flipped back, so regionToPixmap of the region gives the
     * source again.
     */
    private static TextureRegion bakeSourceRegion(Pixmap src, String name, int pageIdx) {
        Pixmap out = new Pixmap(src.getWidth(), src.getHeight(), src.getFormat());
        // With Blending None each source pixel, alpha included, is written as it is rather than
        // mixed with the empty target.
        out.setBlending(Pixmap.Blending.None);
        for (int sx = 0; sx < src.getWidth(); sx++) {
            for (int sy = 0; sy < src.getHeight(); sy++) {
                // Row sy lands on row height - 1 - sy: for height 8, row 0 goes to row 7 and row 7
                // to row 0.
                out.drawPixel(sx, src.getHeight() - 1 - sy, src.getPixel(sx, sy));
            }
        }
        Atlases.packImage(pageIdx, out, name);
        Atlases.finishPage(pageIdx);
        out.dispose();
        return Atlases.findRegion(pageIdx, name);
    }

    /**
     * Packs source as it is, then adds one 1×1 sub-region frame for each non-blank pixel at the
     * same x and y, and stores the particle list built from them under the packed region. The
     * source is not disposed here; it stays owned by the sprite until dispose. A null source still
     * goes to packImage but yields no frames.
     */
    private TextureRegion bakePixmapRegion(Pixmap source, String name, int pageIdx) {
        Atlases.packImage(pageIdx, source, name);
        Atlases.finishPage(pageIdx);
        TextureAtlas.AtlasRegion texRegion = Atlases.findRegion(pageIdx, name);
        Array<TextureRegion> frames = new Array<>();
        if (source != null) {
            for (int px = 0; px < source.getWidth(); px++) {
                for (int py = 0; py < source.getHeight(); py++) {
                    if (!PacmanFrames.isBlank(source.getPixel(px, py))) {
                        frames.add(new TextureRegion(texRegion, px, py, 1, 1));
                    }
                }
            }
        }
        this.partsByRegion.put(texRegion, Particle.spawnFramesAligned(frames, texRegion, 0.8f, Particle.Effect.FOUNTAIN));
        return texRegion;
    }

    /**
     * Lays the colours out left to right in a one-row pixmap so that colour index col is pixel x =
     * col, packs it, and makes particle frames only for non-blank entries. Example: colours [A, 0,
     * B] give a 3×1 strip with frames at x 0 and x 2.
     */
    private TextureRegion bakeColorStrip(IntArray colors, String name, int pageIdx) {
        Pixmap p = new Pixmap(colors.size, 1, Pixmap.Format.RGBA8888);
        for (int col = 0; col < colors.size; col++) {
            p.drawPixel(col, 0, colors.get(col));
        }
        Atlases.packImage(pageIdx, p, name);
        Atlases.finishPage(pageIdx);
        p.dispose();
        TextureAtlas.AtlasRegion r = Atlases.findRegion(pageIdx, name);
        Array<TextureRegion> pixels = new Array<>();
        for (int col = 0; col < colors.size; col++) {
            if (!PacmanFrames.isBlank(colors.get(col))) {
                pixels.add(new TextureRegion(r, col, 0, 1, 1));
            }
        }
        this.partsByRegion.put(r, Particle.spawnFramesAligned(pixels, r, 0.8f, Particle.Effect.FOUNTAIN));
        return r;
    }

    // Looks at the second-to-last column for a bow-like outline and classifies it by its span.
    private void measureBody(Pixmap src) {
        // Sets leftEdge.y to the first and rightEdge.y to the last filled row of column width - 2,
        // then checks the last column: it must be blank on and outside those two rows and filled
        // on every row strictly between. defaultKind is changed only when every row passes; any
        // other outcome leaves it as it was.
        boolean extendsToRight = false;
        this.leftEdge.y = -1.0f;
        this.rightEdge.y = -1.0f;
        for (int y = 0; y < src.getHeight(); y++) {
            // When an arm exists its pixel sits on pivot.y, so that row is skipped.
            if (!(this.hasArm1 && y == this.pivot.y) && !PacmanFrames.isBlank(src.getPixel(src.getWidth() - 1 - 1, y))) {
                this.leftEdge.y = (float) y;
                break;
            }
        }
        for (int y = src.getHeight() - 1; y >= 0; y--) {
            if (!(this.hasArm1 && y == this.pivot.y) && !PacmanFrames.isBlank(src.getPixel(src.getWidth() - 1 - 1, y))) {
                this.rightEdge.y = (float) y;
                break;
            }
        }
        // Fewer than two filled rows, or both scans landing on the same row, end the check with no
        // kind set.
        if (this.leftEdge.y < 0.0f || this.rightEdge.y < 0.0f || this.rightEdge.y <= this.leftEdge.y) {
            return;
        }
        int y3 = 0;
        while (true) {
            if (y3 >= src.getHeight()) {
                extendsToRight = true;
                break;
            }
            int px = src.getPixel(src.getWidth() - 1, y3);
            // Example for height 8 with edges at rows 1 and 7: the last column must be blank at
            // rows 0, 1 and 7 and filled at rows 2 to 6; the first row that breaks this stops the
            // loop before y3 reaches the height.
            if ((y3 <= this.leftEdge.y && !PacmanFrames.isBlank(px)) || (y3 >= this.rightEdge.y && !PacmanFrames.isBlank(px)) || (y3 > this.leftEdge.y && y3 < this.rightEdge.y && PacmanFrames.isBlank(px)))
                break;
            y3++;
        }
        if (extendsToRight) {
            // The span is rightEdge.y - leftEdge.y. Edges at 1 and 7 give 6, which makes a RANGER.
            // Edges at 2 and 5 give 3, which makes a SHORT_RANGER.
            if (this.rightEdge.y - this.leftEdge.y > 4.0f) {
                this.defaultKind = EntityKind.RANGER;
            } else {
                this.defaultKind = EntityKind.SHORT_RANGER;
            }
        }
    }

    /**
     * Works in a fixed order whose later steps depend on earlier ones: hand and arm detection,
     * weapon lifting and kind, projectile art, weapon removal from the body, body height and
     * column scan, foot shape, foot and hand removal, weapon animation and eyes, then tuning
     * factors. Every change goes to the parsed copy, which becomes bodyPixmap at the end.
     */
    private void rebuild(Pixmap pm, boolean isHelper) {
        this.sourcePixmap = pm;
        this.canHold = isHelper;
        // parsed is the working copy; sourcePixmap itself is not drawn on, so the untouched image
        // stays available to hasPixelAt and bakeSourceRegion.
        Pixmap parsed = new Pixmap(this.sourcePixmap.getWidth(), this.sourcePixmap.getHeight(), this.sourcePixmap.getFormat());
        parsed.setFilter(Pixmap.Filter.NearestNeighbour);
        // With Blending None, drawPixel with 0 writes a transparent pixel outright; with blending
        // on, drawing a fully transparent value would leave the old pixel in place and the
        // clearing steps below would remove nothing.
        parsed.setBlending(Pixmap.Blending.None);
        parsed.drawPixmap(this.sourcePixmap, 0, 0);
        this.spriteSize = 8;
        this.hasArm0 = false;
        this.hasArm1 = false;
        this.weaponColor = 0;
        // defaultKind starts at NONE; measureBody and the weapon tests only set it when one of
        // them matches.
        this.defaultKind = EntityKind.NONE;
        if (this.weaponPixmap != null) {
            this.weaponPixmap.dispose();
            this.weaponPixmap = null;
        }
        // The hand is looked for in the last column at row (parsed.getHeight() / 2) - 1. A height of 8
        // gives row 3, and row 2 is tried when that pixel is blank.
        this.pivot.x = parsed.getWidth() - 1;
        this.pivot.y = (parsed.getHeight() / 2) - 1;
        // armColor1 comes from the second-to-last column and the hand from the last, so an arm is
        // a pixel at pivot.x - 1 with the hand directly beside it.
        this.armColor1 = parsed.getPixel((int) (this.pivot.x - 1.0f), (int) this.pivot.y);
        armCheck:
        {
            if (PacmanFrames.isBlank(this.armColor1)) {
                this.pivot.y -= 1.0f;
                this.armColor1 = parsed.getPixel((int) (this.pivot.x - 1.0f), (int) this.pivot.y);
                if (PacmanFrames.isBlank(this.armColor1)) {
                    this.hasArm1 = false;
                    break armCheck;
                }
            }
            // The arm pixel must stand alone in its column: a filled pixel directly after or
            // before it at pivot.x - 1 means the spot belongs to the body outline and no arm is
            // recorded.
            if (!PacmanFrames.isBlank(parsed.getPixel((int) (this.pivot.x - 1.0f), (int) (this.pivot.y + 1.0f)))) {
                this.hasArm1 = false;
            } else if (!PacmanFrames.isBlank(parsed.getPixel((int) (this.pivot.x - 1.0f), (int) (this.pivot.y - 1.0f)))) {
                this.hasArm1 = false;
            } else {
                // The hand itself must be present too; a blank last-column pixel on the arm row
                // means no arm.
                this.handColor1 = parsed.getPixel((int) this.pivot.x, (int) this.pivot.y);
                if (PacmanFrames.isBlank(this.handColor1)) {
                    this.hasArm1 = false;
                } else {
                    this.hasArm1 = true;
                    // hasArm1 is set first so measureBody skips the arm row when scanning the
                    // second-to-last column; measureBody is called only here and on the weapon
                    // pixmap further down.
                    measureBody(parsed);
                    int facePx = parsed.getPixel(0, (int) this.pivot.y);
                    // The second arm needs a filled pixel in column 0 at the pivot row and the row
                    // above it, with blank pixels below it and two rows above. For pivot.y 3, rows
                    // 2–3 must be filled and rows 1 and 4 blank.
                    if (!PacmanFrames.isBlank(facePx) && PacmanFrames.isBlank(parsed.getPixel(0, ((int) this.pivot.y) + 1))) {
                        int aboveA = parsed.getPixel(0, (int) (this.pivot.y - 1.0f));
                        int aboveB = parsed.getPixel(0, (int) (this.pivot.y - 2.0f));
                        if (!PacmanFrames.isBlank(aboveA) && PacmanFrames.isBlank(aboveB)) {
                            this.hasArm0 = true;
                            // hand0Pos is the upper of the two column-0 pixels: its colour becomes
                            // the hand and the pixel on the pivot row the arm. Example: pivot.y 3
                            // gives hand0Pos (0, 2).
                            this.hand0Pos.x = 0.0f;
                            this.hand0Pos.y = this.pivot.y - 1.0f;
                            this.handColor0 = aboveA;
                            this.armColor0 = facePx;
                        }
                    }
                    // Both neighbours are read from the hand column itself, one row on each side
                    // of the hand.
                    int belowHand = parsed.getPixel((int) this.pivot.x, (int) (this.pivot.y + 1.0f));
                    int aboveHand = parsed.getPixel((int) this.pivot.x, (int) (this.pivot.y - 1.0f));
                    // Pixels above or below the hand form a held weapon; copy it into its own two-column pixmap.
                    if (!PacmanFrames.isBlank(belowHand) || !PacmanFrames.isBlank(aboveHand)) {
                        // The weapon pixmap is two wide. Column 1 mirrors the hand column, and
                        // column 0 mirrors the one to its left, within the rows belongsToWeapon
                        // accepts.
                        this.weaponPixmap = new Pixmap(2, parsed.getHeight(), Pixmap.Format.RGBA8888);
                        this.weaponPixmap.setFilter(Pixmap.Filter.NearestNeighbour);
                        if (!PacmanFrames.isBlank(aboveHand)) {
                            // weaponColor was reset to 0 above, so the side tested first (above)
                            // paints the pivot row of column 1, and the lower side only paints it
                            // when nothing was above. Example: pivot.y 3 with filled hand-column
                            // pixels at rows 2 and 4 takes weaponColor from row 2.
                            if (this.weaponColor == 0) {
                                this.weaponColor = aboveHand;
                                this.weaponPixmap.drawPixel(1, (int) this.pivot.y, this.weaponColor);
                            }
                            // Copies the unbroken run of hand-column pixels from the hand towards
                            // row 0; the first blank ends it, so a separate piece further along
                            // stays in the body.
                            for (int y = (int) (this.pivot.y - 1.0f); y >= 0; y--) {
                                int c = parsed.getPixel((int) this.pivot.x, y);
                                if (PacmanFrames.isBlank(c)) {
                                    break;
                                }
                                this.weaponPixmap.drawPixel(1, y, c);
                            }
                            // Rows run from 0 towards the pivot, so belongsToWeapon can see the
                            // column-0 pixel of the previous row and let a run grow towards the
                            // hand.
                            for (int y = 0; y <= ((int) (this.pivot.y - 1.0f)); y++) {
                                if (belongsToWeapon(parsed, y, this.weaponPixmap)) {
                                    this.weaponPixmap.drawPixel(0, y, parsed.getPixel((int) (this.pivot.x - 1.0f), y));
                                }
                            }
                        }
                        if (!PacmanFrames.isBlank(belowHand)) {
                            if (this.weaponColor == 0) {
                                this.weaponColor = belowHand;
                                this.weaponPixmap.drawPixel(1, (int) this.pivot.y, this.weaponColor);
                            }
                            // Mirror of the upper copy: the run goes from pivot.y + 1 towards the
                            // last row and stops at the first blank.
                            for (int y = (int) (this.pivot.y + 1.0f); y < parsed.getHeight(); y++) {
                                int c = parsed.getPixel((int) this.pivot.x, y);
                                if (PacmanFrames.isBlank(c)) {
                                    break;
                                }
                                this.weaponPixmap.drawPixel(1, y, c);
                            }
                            // Rows are visited from the last row back towards the hand, so when a
                            // row is tested the row after it has already been decided and
                            // belongsToWeapon's y + 1 check can extend a run towards the hand.
                            for (int y = parsed.getHeight() - 1; y >= ((int) (this.pivot.y + 1.0f)); y--) {
                                if (belongsToWeapon(parsed, y, this.weaponPixmap)) {
                                    this.weaponPixmap.drawPixel(0, y, parsed.getPixel((int) (this.pivot.x - 1.0f), y));
                                }
                            }
                        }
                        if (this.weaponPixmap != null) {
                            // spanRows starts at the full height and loses one for each empty row
                            // counted in from either end. Example: height 8 with content only on
                            // rows 3 to 5 gives firstRow 3, lastRow 5 and rowCount 8 - 3 - 2 = 3.
                            int spanRows = this.weaponPixmap.getHeight();
                            int y5 = 0;
                            while (true) {
                                if (y5 >= this.weaponPixmap.getHeight()) {
                                    break;
                                }
                                boolean empty = true;
                                int x = 0;
                                while (true) {
                                    if (x < this.weaponPixmap.getWidth()) {
                                        if (!PacmanFrames.isBlank(this.weaponPixmap.getPixel(x, y5))) {
                                            empty = false;
                                            break;
                                        }
                                        x++;
                                    } else {
                                        break;
                                    }
                                }
                                if (!empty) {
                                    this.firstRow = y5;
                                    break;
                                }
                                spanRows--;
                                y5++;
                            }
                            // A weapon pixmap with no pixels runs the first scan to its end and
                            // zeroes both counts without searching for lastRow.
                            if (spanRows <= 0) {
                                this.columnCount = 0;
                                this.rowCount = 0;
                            } else {
                                int yLo = this.weaponPixmap.getHeight() - 1;
                                while (true) {
                                    if (yLo >= 0) {
                                        boolean empty = true;
                                        int x = 0;
                                        while (true) {
                                            if (x < this.weaponPixmap.getWidth()) {
                                                if (!PacmanFrames.isBlank(this.weaponPixmap.getPixel(x, yLo))) {
                                                    empty = false;
                                                    break;
                                                }
                                                x++;
                                            } else {
                                                break;
                                            }
                                        }
                                        if (!empty) {
                                            this.lastRow = yLo;
                                            break;
                                        } else {
                                            spanRows--;
                                            yLo--;
                                        }
                                    } else {
                                        break;
                                    }
                                }
                                if (spanRows <= 0) {
                                    this.rowCount = 0;
                                    this.columnCount = 0;
                                } else {
                                    this.rowCount = spanRows;
                                    int cols = this.weaponPixmap.getWidth();
                                    // Counts the columns holding any pixel, so columnCount is 0, 1
                                    // or 2.
                                    for (int px = 0; px < this.weaponPixmap.getWidth(); px++) {
                                        boolean empty = true;
                                        for (int py = 0; py < this.weaponPixmap.getHeight(); py++) {
                                            if (!PacmanFrames.isBlank(this.weaponPixmap.getPixel(px, py))) {
                                                empty = false;
                                            }
                                        }
                                        if (empty) {
                                            cols--;
                                        }
                                    }
                                    this.columnCount = cols < 0 ? 0 : cols;
                                }
                            }
                        } else {
                            this.rowCount = 0;
                            this.columnCount = 0;
                        }
                        // The weapon-based tests run only when the body scan gave no kind. On the
                        // two-column weapon, measureBody treats column 0 as the edge column and
                        // column 1 as the span column, so RANGER or SHORT_RANGER can come from the
                        // weapon too; it also overwrites leftEdge and rightEdge even when it sets
                        // nothing.
                        if (this.defaultKind == EntityKind.NONE) {
                            measureBody(this.weaponPixmap);
                            if (this.defaultKind == EntityKind.NONE) {
                                // WIZARD and LANCER need at least 6 weapon rows and nothing in
                                // column 0, that is, a weapon lying wholly in the hand column.
                                if (this.rowCount >= 6) {
                                    boolean leftColumnEmpty = true;
                                    int y6 = 0;
                                    while (true) {
                                        if (y6 >= this.weaponPixmap.getHeight()) {
                                            break;
                                        } else if (PacmanFrames.isBlank(this.weaponPixmap.getPixel(0, y6))) {
                                            y6++;
                                        } else {
                                            leftColumnEmpty = false;
                                            break;
                                        }
                                    }
                                    if (leftColumnEmpty) {
                                        int longestRun = 0;
                                        int runColor = 0;
                                        boolean gap = false;
                                        // Walks column 1 from lastRow back to firstRow. Any blank
                                        // sets gap and ends the walk; longestRun counts every
                                        // pixel equal to the first colour met, while pixels of
                                        // other colours neither count nor stop it. Example: rows 2
                                        // to 7 filled, row 7 colour A and rows 2 to 6 colour B
                                        // give longestRun 1, so WIZARD with accentColor A.
                                        int y7 = this.lastRow;
                                        while (true) {
                                            if (y7 < this.firstRow) {
                                                break;
                                            }
                                            int c = this.weaponPixmap.getPixel(this.weaponPixmap.getWidth() - 1, y7);
                                            if (!PacmanFrames.isBlank(c)) {
                                                if (runColor == 0) {
                                                    longestRun++;
                                                    runColor = c;
                                                } else if (runColor == c) {
                                                    longestRun++;
                                                }
                                            } else {
                                                gap = true;
                                                break;
                                            }
                                            y7--;
                                        }
                                        if (!gap) {
                                            if (longestRun == 1 || longestRun == 2) {
                                                this.defaultKind = EntityKind.WIZARD;
                                                this.accentColor = runColor;
                                            } else if (longestRun == this.rowCount && this.firstRow == 0 && this.rowCount == 8) {
                                                this.defaultKind = EntityKind.LANCER;
                                            }
                                        }
                                    }
                                }
                                // The reach is lastRow - pivot.y. With pivot.y 3 and lastRow 5 the
                                // reach is 2. A two-column weapon with reach 2, or with fewer than
                                // 7 rows and reach under 4, is a VIKING.
                                if (this.defaultKind == EntityKind.NONE) {
                                    // Example for a one-column weapon with pivot.y 3: lastRow 6
                                    // gives reach 3 and SABER, lastRow 5 gives reach 2 and NINJA.
                                    // A weapon lying only on the row-0 side of the hand keeps
                                    // lastRow at pivot.y, because the pivot row of column 1 is
                                    // painted, so its reach is 0.
                                    if (this.columnCount == 1) {
                                        if (this.lastRow - this.pivot.y >= 3.0f) {
                                            this.defaultKind = EntityKind.SABER;
                                        } else {
                                            this.defaultKind = EntityKind.NINJA;
                                        }
                                    } else if (this.rowCount >= this.weaponPixmap.getHeight() - 1) {
                                        this.defaultKind = EntityKind.SABER;
                                    } else if (this.lastRow - this.pivot.y >= 4.0f) {
                                        this.defaultKind = EntityKind.SABER;
                                    } else if (this.lastRow - this.pivot.y < 3.0f || this.rowCount < 7) {
                                        this.defaultKind = EntityKind.VIKING;
                                    } else {
                                        this.defaultKind = EntityKind.SABER;
                                    }
                                }
                            }
                        }
                    }
                    // Projectile art is made only when the arm branch ended with RANGER or WIZARD;
                    // canHold already holds isHelper here, so helpers get a different fixed colour
                    // pair.
                    if (this.defaultKind == EntityKind.RANGER) {
                        // The RANGER bolt is 8×3: edge colour on x 0–1 of rows 0 and 2, core
                        // colour along row 1 from x 1 to the last column.
                        this.projPixmap = new Pixmap(8, 3, Pixmap.Format.RGBA8888);
                        this.projPixmap.setFilter(Pixmap.Filter.NearestNeighbour);
                        this.projPixmap.setBlending(Pixmap.Blending.None);
                        int coreColor = RenderUtils.colorToArgb(Color.valueOf("#feffff"));
                        int edgeColor;
                        if (this.canHold) {
                            edgeColor = RenderUtils.colorToArgb(Color.valueOf("#ff3835"));
                        } else {
                            edgeColor = RenderUtils.colorToArgb(Color.valueOf("#3589ff"));
                        }
                        this.projPixmap.setColor(edgeColor);
                        this.projPixmap.drawLine(0, 0, 1, 0);
                        this.projPixmap.drawLine(0, 2, 1, 2);
                        this.projPixmap.setColor(coreColor);
                        this.projPixmap.drawLine(1, 1, this.projPixmap.getWidth() - 1, 1);
                        this.projTailPixmap = new Pixmap(1, 3, Pixmap.Format.RGBA8888);
                        this.projTailPixmap.setFilter(Pixmap.Filter.NearestNeighbour);
                        this.projTailPixmap.setBlending(Pixmap.Blending.None);
                        // & binds before |, so this keeps the upper three bytes and puts 0x55 in
                        // the low byte, which in libGDX's RGBA8888 ints is alpha; the tail's outer
                        // pixels get that alpha and its middle pixel gets 0xaf.
                        this.projTailPixmap.setColor(edgeColor & ~0xff | 0x55);
                        this.projTailPixmap.drawPixel(0, 0);
                        this.projTailPixmap.drawPixel(0, 2);
                        this.projTailPixmap.setColor(coreColor & ~0xff | 0xaf);
                        this.projTailPixmap.drawPixel(0, 1);
                    } else if (this.defaultKind == EntityKind.WIZARD) {
                        // The WIZARD bolt is 6×3: bolt colour along row 1 and on x 3–4 of rows 0
                        // and 2, then spark colour over x 3–4 of row 1. Non-helpers derive both
                        // colours from accentColor.
                        this.projPixmap = new Pixmap(6, 3, Pixmap.Format.RGBA8888);
                        this.projPixmap.setFilter(Pixmap.Filter.NearestNeighbour);
                        this.projPixmap.setBlending(Pixmap.Blending.None);
                        int boltColor;
                        int sparkColor;
                        if (this.canHold) {
                            boltColor = RenderUtils.colorToArgb(Color.valueOf("#ff3633"));
                            sparkColor = RenderUtils.colorToArgb(Color.valueOf("#ffda39"));
                        } else {
                            boltColor = RenderUtils.blendColors(this.accentColor, 255, 0.7f);
                            sparkColor = TileTextures.shiftHue(this.accentColor);
                        }
                        this.projPixmap.setColor(boltColor);
                        this.projPixmap.drawLine(0, 1, this.projPixmap.getWidth() - 1, 1);
                        this.projPixmap.drawLine(this.projPixmap.getWidth() - 3, 0, this.projPixmap.getWidth() - 2, 0);
                        this.projPixmap.drawLine(this.projPixmap.getWidth() - 3, this.projPixmap.getHeight() - 1, this.projPixmap.getWidth() - 2, this.projPixmap.getHeight() - 1);
                        this.projPixmap.setColor(sparkColor);
                        this.projPixmap.drawLine(this.projPixmap.getWidth() - 3, 1, this.projPixmap.getWidth() - 2, 1);
                        this.projTailPixmap = new Pixmap(1, 3, Pixmap.Format.RGBA8888);
                        this.projTailPixmap.setFilter(Pixmap.Filter.NearestNeighbour);
                        this.projTailPixmap.setBlending(Pixmap.Blending.None);
                        // Same alpha replacement as the RANGER tail, but both tail colours come
                        // from boltColor.
                        this.projTailPixmap.setColor(boltColor & ~0xff | 0x55);
                        this.projTailPixmap.drawPixel(0, 0);
                        this.projTailPixmap.drawPixel(0, 2);
                        this.projTailPixmap.setColor(boltColor & ~0xff | 0xaf);
                        this.projTailPixmap.drawPixel(0, 1);
                    }
                }
            }
        }
        // The weapon moves out of the body. Weapon column 0 maps to pivot.x - 1 and column 1 to
        // pivot.x. The pivot row is skipped here; the hand and arm pixels on it are cleared
        // further down.
        if (this.weaponPixmap != null) {
            parsed.setBlending(Pixmap.Blending.None);
            for (int wx = 0; wx < this.weaponPixmap.getWidth(); wx++) {
                for (int wy = 0; wy < this.weaponPixmap.getHeight(); wy++) {
                    // Weapon column wx maps to parsed x = wx + pivot.x - 1. Example: width 8 gives
                    // pivot.x 7, so weapon column 0 clears x 6 and column 1 clears x 7.
                    if (wy != this.pivot.y && !PacmanFrames.isBlank(this.weaponPixmap.getPixel(wx, wy))) {
                        parsed.drawPixel((int) ((wx + this.pivot.x) - 1.0f), wy, 0);
                    }
                }
            }
        }
        // bodyHeight starts at the full height and drops by one per empty row counted back from
        // the last row. Example: 8 rows with rows 6 and 7 empty give 6.
        this.bodyHeight = parsed.getHeight();
        for (int yScan = parsed.getHeight() - 1; yScan >= 0; yScan--) {
            boolean rowEmpty = true;
            int x = 0;
            while (true) {
                if (x < parsed.getWidth()) {
                    if (!PacmanFrames.isBlank(parsed.getPixel(x, yScan))) {
                        rowEmpty = false;
                        break;
                    }
                    x++;
                } else {
                    break;
                }
            }
            if (!rowEmpty) {
                break;
            }
            this.bodyHeight--;
        }
        this.headRow = -1;
        this.bodyTopEdge = PacmanFrames.dominantColor(parsed);
        // A column passes when each row below bodyHeight is filled at x or at x + 1. Example:
        // column 2 blank on row 4 still passes that row if column 3 is filled there. The last
        // column has no x + 1, so it needs every row filled itself.
        for (int px = 0; px < parsed.getWidth(); px++) {
            boolean columnFilled = true;
            for (int py = 0; py < this.bodyHeight; py++) {
                if (PacmanFrames.isBlank(parsed.getPixel(px, py)) && (px >= parsed.getWidth() - 1 || PacmanFrames.isBlank(parsed.getPixel(px + 1, py)))) {
                    columnFilled = false;
                    break;
                }
            }
            if (columnFilled) {
                this.headRow = px;
                break;
            }
        }
        this.shapeType = BodyShape.PLAIN;
        // The corridor count picks the branch: none leaves PLAIN, one goes through the row-based
        // tests, exactly two single-cell corridors on the same .second more than 2 apart are tried
        // as SPLIT_FEET, and any other count of two or more gives MULTI_LEGS.
        Array<Corridor> cors = Corridor.extractCorridors(parsed);
        if (cors != null && cors.size > 0) {
            if (cors.size == 1) {
                boolean tapered;
                int footLen = PacmanFrames.rowRunLength(parsed, 0);
                // Row 0 must hold a gapless run before TAPERED is considered.
                if (footLen <= 0 || !PacmanFrames.isGapless(parsed, 0)) {
                    tapered = false;
                } else {
                    int footRows = Math.min(parsed.getHeight(), 4);
                    tapered = true;
                    for (int row = 1; row < footRows; row++) {
                        // scanStart and scanEnd are static fields that each rowRunLength call
                        // overwrites, so the previous values must be saved before the next call.
                        int scanLo = PacmanFrames.scanStart;
                        int scanHi = PacmanFrames.scanEnd;
                        int next = PacmanFrames.rowRunLength(parsed, row);
                        // Each of rows 1 to min(height, 4) - 1 must be no longer than the row
                        // before it and, when not empty, must not reach before that row's
                        // scanStart or past its scanEnd. Once a row is empty footLen becomes 0, so
                        // every later checked row must be empty too. Example: lengths 6, 4, 2, 0
                        // with nested bounds pass; 6, 4, 5 fail at row 2.
                        if (next < 0 || next > footLen || (next > 0 && (PacmanFrames.scanStart < scanLo || PacmanFrames.scanEnd > scanHi))) {
                            tapered = false;
                            break;
                        } else {
                            footLen = next;
                        }
                    }
                }
                if (tapered) {
                    this.shapeType = BodyShape.TAPERED;
                    this.footPixmaps = new Array<>();
                    // The two TAPERED frames are a fixed 8 columns wide whatever the body width:
                    // rowA copies rows 0–1 and rowB copies only row 1.
                    Pixmap rowA = new Pixmap(8, 2, Pixmap.Format.RGBA8888);
                    Pixmap rowB = new Pixmap(8, 1, Pixmap.Format.RGBA8888);
                    for (int rx = 0; rx < rowA.getWidth(); rx++) {
                        for (int ry = 0; ry < rowA.getHeight(); ry++) {
                            int c = parsed.getPixel(rx, ry);
                            if (!PacmanFrames.isBlank(c)) {
                                rowA.drawPixel(rx, ry, c);
                            }
                        }
                    }
                    for (int rx = 0; rx < rowB.getWidth(); rx++) {
                        for (int ry = 0; ry < rowB.getHeight(); ry++) {
                            int c = parsed.getPixel(rx, ry + 1);
                            if (!PacmanFrames.isBlank(c)) {
                                rowB.drawPixel(rx, ry, c);
                            }
                        }
                    }
                    this.footPixmaps.add(rowA);
                    this.footPixmaps.add(rowB);
                }
                if (this.shapeType != BodyShape.TAPERED) {
                    boolean stepped = false;
                    // STEPPED needs gapless rows 0 and 1 with row 0's scanStart greater and its
                    // scanEnd smaller than row 1's. Row 0's bounds are saved first because the
                    // next rowRunLength call, whose result is not used, overwrites them.
                    if (PacmanFrames.rowRunLength(parsed, 0) > 0 && PacmanFrames.isGapless(parsed, 0)) {
                        int lhsScanLo = PacmanFrames.scanStart;
                        int lhsScanHi = PacmanFrames.scanEnd;
                        PacmanFrames.rowRunLength(parsed, 1);
                        if (PacmanFrames.isGapless(parsed, 1)) {
                            if (lhsScanLo <= PacmanFrames.scanStart || lhsScanHi >= PacmanFrames.scanEnd) {
                                stepped = false;
                            } else {
                                stepped = true;
                            }
                        }
                    }
                    if (stepped) {
                        boolean isPacmanByIdentity = false;
                        // The identity check runs only in pacmanMode and needs the working copy to
                        // match one of PacmanFrames.frames by sameMask.
                        if (this.pacmanMode) {
                            int pi = 0;
                            while (true) {
                                if (pi >= PacmanFrames.frames.size) {
                                    break;
                                } else if (PacmanFrames.sameMask(parsed, PacmanFrames.frames.get(pi))) {
                                    isPacmanByIdentity = true;
                                    break;
                                } else {
                                    pi++;
                                }
                            }
                        }
                        if (isPacmanByIdentity) {
                            this.isLocked = true;
                            this.shapeType = BodyShape.PACMAN;
                            // The same search is repeated to get the index of the matching frame.
                            int matched = -1;
                            int pi = 0;
                            while (true) {
                                if (pi >= PacmanFrames.frames.size) {
                                    break;
                                } else if (PacmanFrames.sameMask(parsed, PacmanFrames.frames.get(pi))) {
                                    matched = pi;
                                    break;
                                } else {
                                    pi++;
                                }
                            }
                            Array<Pixmap> pacSteps = null;
                            if (matched >= 0) {
                                // One step per reference frame: the matched index takes a plain
                                // copy of the body, and each other index takes that reference
                                // frame's mask filled with the body's colour where the body has
                                // one and with fillColor elsewhere.
                                int fillColor = PacmanFrames.dominantColor(parsed);
                                pacSteps = new Array<>();
                                for (int frame = 0; frame < PacmanFrames.frames.size; frame++) {
                                    if (frame == matched) {
                                        Pixmap mouthSnap = new Pixmap(parsed.getWidth(), parsed.getHeight(), parsed.getFormat());
                                        mouthSnap.drawPixmap(parsed, 0, 0);
                                        pacSteps.add(mouthSnap);
                                    } else {
                                        Pixmap shapeRef = PacmanFrames.frames.get(frame);
                                        Pixmap filled = new Pixmap(parsed.getWidth(), parsed.getHeight(), parsed.getFormat());
                                        for (int px = 0; px < shapeRef.getWidth(); px++) {
                                            for (int py = 0; py < shapeRef.getHeight(); py++) {
                                                if (!PacmanFrames.isBlank(shapeRef.getPixel(px, py))) {
                                                    int cSrc = parsed.getPixel(px, py);
                                                    if (PacmanFrames.isBlank(cSrc)) {
                                                        cSrc = fillColor;
                                                    }
                                                    filled.drawPixel(px, py, cSrc);
                                                }
                                            }
                                        }
                                        pacSteps.add(filled);
                                    }
                                }
                            }
                            this.footPixmaps = new Array<>();
                            this.footPixmaps.addAll(pacSteps);
                            // A copy of step 1 is appended, so footPixmaps ends with frames.size +
                            // 1 entries; this needs at least two reference frames.
                            Pixmap step = pacSteps.get(1);
                            Pixmap halfMouth = new Pixmap(step.getWidth(), step.getHeight(), step.getFormat());
                            halfMouth.drawPixmap(step, 0, 0);
                            this.footPixmaps.add(halfMouth);
                        } else {
                            this.footPixmaps = new Array<>();
                            this.shapeType = BodyShape.STEPPED;
                            // STEPPED gets two frames that are both exact copies of row 0.
                            Pixmap singleRow = new Pixmap(parsed.getWidth(), 1, Pixmap.Format.RGBA8888);
                            Pixmap thickRow = new Pixmap(parsed.getWidth(), 1, Pixmap.Format.RGBA8888);
                            for (int px = 0; px < parsed.getWidth(); px++) {
                                int c = parsed.getPixel(px, 0);
                                if (!PacmanFrames.isBlank(c)) {
                                    singleRow.drawPixel(px, 0, c);
                                    thickRow.drawPixel(px, 0, c);
                                }
                            }
                            this.footPixmaps.add(singleRow);
                            this.footPixmaps.add(thickRow);
                        }
                    }
                    if (this.shapeType != BodyShape.STEPPED && this.shapeType != BodyShape.PACMAN) {
                        IntArray armLeft = new IntArray();
                        IntArray armRight = new IntArray();
                        // The row-feet tests need row 0 filled from x 0 to width - 3; the pixel at
                        // width - 2 then chooses the long or the short layout.
                        if (!PacmanFrames.isBlank(parsed.getPixel(0, 0))) {
                            boolean rowFilled = true;
                            for (int px = 1; px <= parsed.getWidth() - 3; px++) {
                                if (PacmanFrames.isBlank(parsed.getPixel(px, 0))) {
                                    rowFilled = false;
                                    break;
                                }
                            }
                            if (rowFilled) {
                                if (!PacmanFrames.isBlank(parsed.getPixel(parsed.getWidth() - 2, 0))) {
                                    this.shapeType = BodyShape.ROW_FEET_LONG;
                                    this.arm0Pos.x = 0.0f;
                                    this.arm0Pos.y = 0.0f;
                                    // Example for width 8: armLeft takes x 0–6 (7 pixels) and
                                    // armRight takes x 0–1 then x 4–6 (5 pixels).
                                    for (int wx = 0; wx <= parsed.getWidth() - 2; wx++) {
                                        armLeft.add(parsed.getPixel(wx, 0));
                                    }
                                    this.arm1Pos.x = 1.0f;
                                    this.arm1Pos.y = 0.0f;
                                    for (int wx = 0; wx <= 1; wx++) {
                                        armRight.add(parsed.getPixel(wx, 0));
                                    }
                                    for (int wx = parsed.getWidth() - 4; wx <= parsed.getWidth() - 2; wx++) {
                                        armRight.add(parsed.getPixel(wx, 0));
                                    }
                                } else {
                                    this.shapeType = BodyShape.ROW_FEET_SHORT;
                                    this.arm0Pos.x = 0.0f;
                                    this.arm0Pos.y = 0.0f;
                                    // Example for width 8: armLeft takes x 0–5 (6 pixels) and
                                    // armRight takes x 0–2 then x 5 and x 4, in that order (5
                                    // pixels).
                                    for (int wx = 0; wx <= parsed.getWidth() - 3; wx++) {
                                        armLeft.add(parsed.getPixel(wx, 0));
                                    }
                                    this.arm1Pos.x = 1.0f;
                                    this.arm1Pos.y = 0.0f;
                                    for (int wx = 0; wx <= 2; wx++) {
                                        armRight.add(parsed.getPixel(wx, 0));
                                    }
                                    for (int wx = parsed.getWidth() - 3; wx >= parsed.getWidth() - 4; wx--) {
                                        armRight.add(parsed.getPixel(wx, 0));
                                    }
                                }
                                this.footPixmaps = new Array<>();
                                Pixmap leftPixmap = new Pixmap(armLeft.size, 1, Pixmap.Format.RGBA8888);
                                Pixmap rightPixmap = new Pixmap(armRight.size, 1, Pixmap.Format.RGBA8888);
                                for (int t = 0; t < armLeft.size; t++) {
                                    leftPixmap.drawPixel(t, 0, armLeft.get(t));
                                }
                                for (int t = 0; t < armRight.size; t++) {
                                    rightPixmap.drawPixel(t, 0, armRight.get(t));
                                }
                                this.footPixmaps.add(leftPixmap);
                                this.footPixmaps.add(rightPixmap);
                            }
                        }
                    }
                }
            } else {
                boolean twoFeet;
                if (cors.size == 2) {
                    Corridor crA = cors.get(0);
                    Corridor crB = cors.get(1);
                    IntTriple posA = crA.soleCell();
                    IntTriple posB = crB.soleCell();
                    // A null soleCell for either corridor rules the pair out.
                    twoFeet = posA != null && posB != null && posA.second == posB.second && Math.abs(posB.first - posA.first) > 2;
                } else {
                    twoFeet = false;
                }
                if (twoFeet) {
                    // Two separate runs in the bottom row become the left and right foot.
                    IntArray leftFoot = new IntArray();
                    IntArray rightFoot = new IntArray();
                    boolean started = false;
                    // px ends on the first blank after the first run, or -1 when the scan reaches
                    // the end of row 0; arm0Pos.x is the run's first column.
                    int px = 0;
                    while (true) {
                        if (px >= parsed.getWidth()) {
                            px = -1;
                            break;
                        }
                        int c = parsed.getPixel(px, 0);
                        if (PacmanFrames.isBlank(c)) {
                            if (started) {
                                break;
                            }
                        } else {
                            if (!started) {
                                started = true;
                                this.arm0Pos.x = px;
                                this.arm0Pos.y = 0.0f;
                            }
                            leftFoot.add(c);
                        }
                        px++;
                    }
                    // A second run needs at least one column after the blank that ended the first
                    // run; px++ steps past that blank.
                    if (px >= 0 && px < parsed.getWidth() - 1) {
                        boolean secondStarted = false;
                        px++;
                        for (; px < parsed.getWidth(); px++) {
                            int c = parsed.getPixel(px, 0);
                            if (PacmanFrames.isBlank(c)) {
                                if (secondStarted) {
                                    break;
                                }
                            } else {
                                if (!secondStarted) {
                                    secondStarted = true;
                                    this.arm1Pos.x = px;
                                    this.arm1Pos.y = 0.0f;
                                }
                                rightFoot.add(c);
                            }
                        }
                        // Both runs must be non-empty and of equal length, otherwise shapeType
                        // stays PLAIN. Example: row 0 filled at x 0–1 and x 4–5 gives two 2-pixel
                        // feet with arm0Pos.x 0 and arm1Pos.x 4.
                        if (leftFoot.size > 0 && rightFoot.size > 0 && leftFoot.size == rightFoot.size) {
                            this.shapeType = BodyShape.SPLIT_FEET;
                            this.footPixmaps = new Array<>();
                            Pixmap leftPixmap = new Pixmap(leftFoot.size, 1, Pixmap.Format.RGBA8888);
                            Pixmap rightPixmap = new Pixmap(rightFoot.size, 1, Pixmap.Format.RGBA8888);
                            for (int t = 0; t < leftFoot.size; t++) {
                                leftPixmap.drawPixel(t, 0, leftFoot.get(t));
                            }
                            for (int t = 0; t < rightFoot.size; t++) {
                                rightPixmap.drawPixel(t, 0, rightFoot.get(t));
                            }
                            this.footPixmaps.add(leftPixmap);
                            this.footPixmaps.add(rightPixmap);
                        }
                    }
                } else if (cors.size >= 2) {
                    this.shapeType = BodyShape.MULTI_LEGS;
                    // The leg data comes from the static Corridor.corridors rather than from cors;
                    // computeBounds gives the corner p1 that both anchors take and from which each
                    // later walking frame is cropped.
                    Array<Corridor> legCorridors = Corridor.corridors;
                    this.corridorCount = legCorridors.size;
                    this.isSymmetric = false;
                    IntPair p1 = Corridor.computeBounds(legCorridors);
                    this.arm0Pos.x = (float) p1.first;
                    this.arm0Pos.y = (float) p1.second;
                    this.arm1Pos.x = (float) p1.first;
                    this.arm1Pos.y = (float) p1.second;
                    Pixmap rendered = Corridor.render(legCorridors);
                    this.footPixmaps = new Array<>();
                    Array<Pixmap> snaps = this.footPixmaps;
                    // Bounding box of all rendered leg pixels, starting inverted so the first
                    // pixel found sets both ends; frame 0 is the leg image cropped to it.
                    int xMin = rendered.getWidth() - 1;
                    int yMin = rendered.getHeight() - 1;
                    int xMax = 0;
                    int yMax = 0;
                    for (int x = 0; x < rendered.getWidth(); x++) {
                        for (int y = 0; y < rendered.getHeight(); y++) {
                            if (!PacmanFrames.isBlank(rendered.getPixel(x, y))) {
                                if (x < xMin) {
                                    xMin = x;
                                }
                                if (y < yMin) {
                                    yMin = y;
                                }
                                if (x > xMax) {
                                    xMax = x;
                                }
                                if (y > yMax) {
                                    yMax = y;
                                }
                            }
                        }
                    }
                    Pixmap sheet = new Pixmap(xMax - xMin + 1, yMax - yMin + 1, rendered.getFormat());
                    for (int x = 0; x < sheet.getWidth(); x++) {
                        for (int y = 0; y < sheet.getHeight(); y++) {
                            int c = rendered.getPixel(x + xMin, y + yMin);
                            if (!PacmanFrames.isBlank(c)) {
                                sheet.drawPixel(x, y, c);
                            }
                        }
                    }
                    snaps.add(sheet);
                    rendered.dispose();
                    // Later frames are cropped at p1 to frame 0's width and height so they line up
                    // with it.
                    int stepWidth = this.footPixmaps.get(0).getWidth();
                    int stepHeight = this.footPixmaps.get(0).getHeight();
                    // The walking frames shift shiftedCorridors. legCorridors is still read
                    // afterwards for the symmetry test and the reset in the odd branch.
                    Array<Corridor> shiftedCorridors = new Array<>();
                    for (int ci = 0; ci < legCorridors.size; ci++) {
                        shiftedCorridors.add(legCorridors.get(ci).copy());
                    }
                    if (legCorridors.size % 2 == 0) {
                        // Pull each pair of legs together step by step until they touch, rendering a frame per step.
                        boolean bridged = false;
                        // Up to three passes; each moves the first leg of every pair (0,1), (2,3)
                        // and so on by +1 and the second by -1 with shift, renders one frame, and
                        // stops after the pass in which any pair shares a cell or has cells on the
                        // same .second whose .first differ by 1. Example: facing edges at .first 2
                        // and 7 become 3 and 6, then 4 and 5, which touch, so two frames are
                        // added.
                        for (int loop = 0; loop < 3; loop++) {
                            int pairStart = 0;
                            while (pairStart < shiftedCorridors.size) {
                                Corridor capA = shiftedCorridors.get(pairStart);
                                Corridor capB = shiftedCorridors.get(pairStart + 1);
                                capA.shift(1);
                                capB.shift(-1);
                                boolean overlap = false;
                                int gi = 0;
                                while (true) {
                                    if (gi >= capA.columns.size) {
                                        break;
                                    }
                                    Array<IntTriple> bin = capA.columns.get(gi);
                                    int si = 0;
                                    while (true) {
                                        if (si < bin.size) {
                                            IntTriple slotA = bin.get(si);
                                            if (!capB.containsCell(slotA)) {
                                                int adjBin = slotA.second;
                                                // capB.columns is indexed by slotA.second. An index outside
                                                // it means no neighbour.
                                                boolean adjacent = adjBin >= 0 && adjBin <= capB.columns.size - 1;
                                                if (adjacent) {
                                                    Array<IntTriple> binB = capB.columns.get(adjBin);
                                                    adjacent = false;
                                                    int adjIdx = 0;
                                                    while (true) {
                                                        if (adjIdx >= binB.size) {
                                                            break;
                                                        }
                                                        IntTriple slotB = binB.get(adjIdx);
                                                        if (Math.abs(slotB.first - slotA.first) == 1 && slotB.second == slotA.second) {
                                                            adjacent = true;
                                                            break;
                                                        }
                                                        adjIdx++;
                                                    }
                                                }
                                                if (adjacent) {
                                                    overlap = true;
                                                    break;
                                                }
                                                si++;
                                            } else {
                                                overlap = true;
                                                break;
                                            }
                                        } else {
                                            break;
                                        }
                                    }
                                    if (!overlap) {
                                        gi++;
                                    } else {
                                        bridged = true;
                                        break;
                                    }
                                }
                                pairStart += 2;
                            }
                            Pixmap merged = Corridor.render(shiftedCorridors);
                            Pixmap trimmed = RenderUtils.cropPixmap(merged, p1.first, p1.second, stepWidth, stepHeight);
                            merged.dispose();
                            this.footPixmaps.add(trimmed);
                            if (bridged) {
                                break;
                            }
                        }
                        // Appends the middle frames in reverse so the cycle returns towards frame
                        // 0. Example: frames 0–3 become 0, 1, 2, 3, 2, 1, and frames 0–2 become 0,
                        // 1, 2, 1.
                        if (this.footPixmaps.size > 2) {
                            Array<Pixmap> patched = new Array<>();
                            for (int fi = this.footPixmaps.size - 2; fi > 0; fi--) {
                                patched.add(this.footPixmaps.get(fi));
                            }
                            this.footPixmaps.addAll(patched);
                        }
                        // The symmetry test reads the original, unshifted first two corridors:
                        // both must be flat with firstCell .first values at most 2 apart.
                        Corridor cTopA = legCorridors.get(0);
                        Corridor cTopB = legCorridors.get(1);
                        if (cTopA.isFlat() && cTopB.isFlat()) {
                            IntTriple topPosA = cTopA.firstCell();
                            IntTriple topPosB = cTopB.firstCell();
                            if (Math.abs(topPosA.first - topPosB.first) <= 2) {
                                this.isSymmetric = true;
                            }
                        }
                    } else {
                        // The odd branch reads corridors 0 to 2. Its frames are frame 0, a frame
                        // with corridor 1 shifted by +1 and corridor 2 by -1, frame 0 again as the
                        // same Pixmap, then a frame from fresh copies with corridor 0 shifted by
                        // +1 and corridor 1 by -1.
                        shiftedCorridors.get(2).shift(-1);
                        shiftedCorridors.get(1).shift(1);
                        Pixmap merged = Corridor.render(shiftedCorridors);
                        Pixmap trimmed = RenderUtils.cropPixmap(merged, p1.first, p1.second, stepWidth, stepHeight);
                        merged.dispose();
                        this.footPixmaps.add(trimmed);
                        this.footPixmaps.add(this.footPixmaps.get(0));
                        shiftedCorridors.clear();
                        for (int ci = 0; ci < legCorridors.size; ci++) {
                            shiftedCorridors.add(legCorridors.get(ci).copy());
                        }
                        shiftedCorridors.get(1).shift(-1);
                        shiftedCorridors.get(0).shift(1);
                        Pixmap mergedBack = Corridor.render(shiftedCorridors);
                        Pixmap trimmedBack = RenderUtils.cropPixmap(mergedBack, p1.first, p1.second, stepWidth, stepHeight);
                        mergedBack.dispose();
                        this.footPixmaps.add(trimmedBack);
                    }
                }
            }
        }
        // Remove the pixels that were moved into the foot frames from the body.
        if (this.shapeType != BodyShape.PLAIN) {
            // SPLIT_FEET clears only the two pixels at arm0Pos and arm1Pos, the first pixel of
            // each foot run.
            if (this.shapeType == BodyShape.SPLIT_FEET) {
                parsed.drawPixel((int) this.arm0Pos.x, (int) this.arm0Pos.y, 0);
                parsed.drawPixel((int) this.arm1Pos.x, (int) this.arm1Pos.y, 0);
            } else if (this.shapeType == BodyShape.ROW_FEET_SHORT) {
                // For width 8 this clears x 0–5 of row 0; the long layout below clears x 0–6.
                for (int di = 0; di <= parsed.getWidth() - 3; di++) {
                    parsed.drawPixel(((int) this.arm0Pos.x) + di, (int) this.arm0Pos.y, 0);
                }
            } else if (this.shapeType == BodyShape.ROW_FEET_LONG) {
                for (int di = 0; di <= parsed.getWidth() - 2; di++) {
                    parsed.drawPixel(((int) this.arm0Pos.x) + di, (int) this.arm0Pos.y, 0);
                }
            } else if (this.shapeType == BodyShape.MULTI_LEGS) {
                Corridor.paintInto(parsed);
            } else if (this.shapeType == BodyShape.TAPERED) {
                for (int rr = 0; rr < 2; rr++) {
                    for (int cx = 0; cx < parsed.getWidth(); cx++) {
                        parsed.drawPixel(cx, rr, 0);
                    }
                }
            } else if (this.shapeType == BodyShape.STEPPED) {
                for (int cx = 0; cx < parsed.getWidth(); cx++) {
                    parsed.drawPixel(cx, 0, 0);
                }
            }
        }
        // Hand removal, weapon animation and the eye steps are skipped for TAPERED, STEPPED and
        // PACMAN bodies; those keep their hand pixels and get no weaponAnimPixmap or eyes.
        if (this.shapeType != BodyShape.TAPERED && this.shapeType != BodyShape.STEPPED && this.shapeType != BodyShape.PACMAN) {
            if (this.hasArm1) {
                // Clears the hand and arm pixels on the pivot row, the row the weapon removal
                // above left in place.
                parsed.drawPixel((int) this.pivot.x, (int) this.pivot.y, 0);
                parsed.drawPixel(((int) this.pivot.x) - 1, (int) this.pivot.y, 0);
            }
            if (this.hasArm0) {
                // Clears both column-0 pixels of the second hand: the hand at hand0Pos.y and the
                // arm one row after it.
                parsed.drawPixel((int) this.hand0Pos.x, (int) this.hand0Pos.y, 0);
                parsed.drawPixel((int) this.hand0Pos.x, (int) (this.hand0Pos.y + 1.0f), 0);
            }
            if (this.defaultKind != EntityKind.NONE) {
                if (this.defaultKind == EntityKind.RANGER) {
                    if (this.weaponAnimPixmap != null) {
                        this.weaponAnimPixmap.dispose();
                        this.weaponAnimPixmap = null;
                    }
                    // The RANGER copy is one column wider: rows within one of leftEdge.y or
                    // rightEdge.y stay in place and the rows between move one column right.
                    // Example: edges 1 and 7 keep rows 0–2 and 6–7 and move rows 3–5.
                    this.weaponAnimPixmap = new Pixmap(this.weaponPixmap.getWidth() + 1, this.weaponPixmap.getHeight(), Pixmap.Format.RGBA8888);
                    this.weaponAnimPixmap.setFilter(Pixmap.Filter.NearestNeighbour);
                    this.weaponAnimPixmap.setBlending(Pixmap.Blending.None);
                    for (int pxS = 0; pxS < this.weaponPixmap.getWidth(); pxS++) {
                        for (int pyS = 0; pyS < this.weaponPixmap.getHeight(); pyS++) {
                            int c = this.weaponPixmap.getPixel(pxS, pyS);
                            if (!PacmanFrames.isBlank(c)) {
                                if (pyS <= this.leftEdge.y + 1.0f || pyS >= this.rightEdge.y - 1.0f) {
                                    this.weaponAnimPixmap.drawPixel(pxS, pyS, c);
                                } else {
                                    this.weaponAnimPixmap.drawPixel(pxS + 1, pyS, c);
                                }
                            }
                        }
                    }
                } else {
                    if (this.weaponAnimPixmap != null) {
                        this.weaponAnimPixmap.dispose();
                        this.weaponAnimPixmap = null;
                    }
                    // This is a quarter turn: (wx, wy) goes to (wy, d - 1 - wx), with d equal to
                    // weaponPixmap.getWidth(). Weapon column 0 lands on the last row.
                    this.weaponAnimPixmap = new Pixmap(this.weaponPixmap.getHeight(), this.weaponPixmap.getWidth(), Pixmap.Format.RGBA8888);
                    this.weaponAnimPixmap.setFilter(Pixmap.Filter.NearestNeighbour);
                    this.weaponAnimPixmap.setBlending(Pixmap.Blending.None);
                    // Example with a 2×8 weapon: (1, 3) goes to (3, 0) and (0, 3) to (3, 1) in the
                    // 8×2 result.
                    for (int wx = 0; wx < this.weaponPixmap.getWidth(); wx++) {
                        for (int wy = 0; wy < this.weaponPixmap.getHeight(); wy++) {
                            this.weaponAnimPixmap.drawPixel(wy, (this.weaponAnimPixmap.getHeight() - 1) - wx, this.weaponPixmap.getPixel(wx, wy));
                        }
                    }
                }
            }
            // chooseEyes runs after the weapon, feet and hands are cleared, so those pixels can't
            // be picked as eyes.
            chooseEyes(parsed);
            // Eye pixels are painted back only for non-helpers, in the colours canPlaceEye chose:
            // DECOR_TWO paints one pixel per eye and DECOR_FIVE adds the pixel left of eyePos0.
            // Other modes paint nothing here.
            if (this.hasEyes && !this.canHold) {
                if (this.eyeMode == DecorType.DECOR_TWO) {
                    parsed.drawPixel((int) this.eyePos0.x, (int) this.eyePos0.y, this.eyeColor0);
                    parsed.drawPixel((int) this.eyePos1.x, (int) this.eyePos1.y, this.eyeColor1);
                } else if (this.eyeMode == DecorType.DECOR_FIVE) {
                    parsed.drawPixel((int) this.eyePos0.x, (int) this.eyePos0.y, this.eyeColor0);
                    parsed.drawPixel(((int) this.eyePos0.x) - 1, (int) this.eyePos0.y, this.eyeColor0);
                    parsed.drawPixel((int) this.eyePos1.x, (int) this.eyePos1.y, this.eyeColor1);
                }
            }
        }
        // The working copy itself becomes bodyPixmap; nothing is copied.
        this.bodyPixmap = parsed;
        // Helpers get canMove and canRotate turned off and both distances set to unitSize.
        if (this.canHold) {
            this.canMove = false;
            this.canRotate = false;
            this.dropSpeedNormal = this.unitSize;
            this.wallKickDistance = this.unitSize;
        }
        this.isHolding = true;
        // Per-kind tuning with separate helper values. Kinds without a branch here, NONE and
        // SHORT_RANGER, leave the inherited factors untouched, and LANCER and SABER don't set
        // dangerFactor.
        if (this.defaultKind == EntityKind.LANCER) {
            this.softDropFactor = 0.1f;
            this.hardDropFactor = 0.1f;
            if (isHelper) {
                this.comboFactor = 2.0f;
                this.levelFactor = 4.0f;
            } else {
                this.comboFactor = 4.0f;
                this.levelFactor = 4.0f;
            }
        } else if (this.defaultKind == EntityKind.SABER) {
            this.softDropFactor = 0.05f;
            this.hardDropFactor = 0.05f;
            this.comboFactor = 1.0f;
            if (isHelper) {
                this.levelFactor = 2.0f;
            } else {
                this.levelFactor = 1.0f;
            }
        } else if (this.defaultKind == EntityKind.WIZARD) {
            this.softDropFactor = 0.1f;
            this.hardDropFactor = 0.1f;
            this.comboFactor = 1.0f;
            if (isHelper) {
                this.levelFactor = 3.0f;
                this.dangerFactor = 2.0f;
            } else {
                this.levelFactor = 1.0f;
                this.dangerFactor = 5.0f;
            }
        } else if (this.defaultKind == EntityKind.RANGER) {
            if (isHelper) {
                this.softDropFactor = 1.0f;
                this.hardDropFactor = 2.0f;
                this.comboFactor = 3.0f;
                this.levelFactor = 4.0f;
                this.dangerFactor = 2.0f;
            } else {
                this.softDropFactor = 0.3f;
                this.hardDropFactor = 0.6f;
                this.comboFactor = 1.0f;
                this.levelFactor = 1.2f;
                this.dangerFactor = 4.0f;
            }
        } else if (this.defaultKind == EntityKind.NINJA) {
            this.softDropFactor = 0.1f;
            this.hardDropFactor = 0.1f;
            this.comboFactor = 1.0f;
            if (isHelper) {
                this.levelFactor = 3.0f;
                this.dangerFactor = 2.0f;
            } else {
                this.levelFactor = 1.0f;
                this.dangerFactor = 6.0f;
            }
        } else if (this.defaultKind == EntityKind.VIKING) {
            this.softDropFactor = 0.1f;
            this.hardDropFactor = 0.1f;
            this.comboFactor = 1.0f;
            if (isHelper) {
                this.levelFactor = 3.0f;
                this.dangerFactor = 9.0f;
            } else {
                this.levelFactor = 1.2f;
                this.dangerFactor = 18.0f;
            }
        }
    }

    /**
     * Looks in row y for two eye pixels two columns apart at the right end of the row's content
     * and, on success, stores their positions in eyePos0 and eyePos1 and may set eyeColor0 and
     * eyeColor1. eyePos0 is written before the pair is confirmed, so a false result can still
     * leave it moved; chooseEyes re-runs this on the chosen row for that reason.
     */
    private boolean canPlaceEye(Pixmap pm, int y) {
        // endX ends on the last non-blank pixel of the row, or -1 for an empty row; rows whose
        // content ends at x 0 or x 1 are rejected.
        int endX = pm.getWidth() - 1;
        while (endX >= 0 && PacmanFrames.isBlank(pm.getPixel(endX, y))) {
            endX--;
        }
        if (endX > 1) {
            // Tries cx = endX, then endX - 1. When the pixel two columns left has a different
            // colour the next cx is tried; when it has the same colour but is not an edge pixel
            // the row is rejected.
            for (int dx = 0; dx >= -1; dx--) {
                int cx = endX + dx;
                int c0 = pm.getPixel(cx, y);
                if (isEdgePixel(pm, cx, y, c0)) {
                    this.eyePos0.x = cx;
                    this.eyePos0.y = y;
                    if (pm.getPixel(cx - 2, y) == c0) {
                        if (isEdgePixel(pm, cx - 2, y, c0)) {
                            this.eyePos1.x = cx - 2;
                            this.eyePos1.y = y;
                            // When both hands share a non-zero colour and either the pixel between
                            // the eyes or the pixel left of eyePos1 has it, both eyes take that
                            // colour.
                            if (this.handColor0 != 0 && this.handColor0 == this.handColor1) {
                                int between = pm.getPixel(cx - 1, y);
                                if (between == this.handColor0) {
                                    this.eyeColor0 = between;
                                    this.eyeColor1 = between;
                                    return true;
                                } else if ((cx - 2) - 1 >= 0) {
                                    int outside = pm.getPixel((cx - 2) - 1, y);
                                    if (outside == this.handColor0) {
                                        this.eyeColor0 = outside;
                                        this.eyeColor1 = outside;
                                        return true;
                                    }
                                }
                            }
                            // chooseEyes resets eyeColor0 to 0, so this branch sets colours while
                            // it is still 0 and later successes keep them. Example: a row reading
                            // K E K E up to x 5, with both E pixels passing isEdgePixel, puts the
                            // eyes at x 5 and x 3, and K at both x 4 and x 2 gives both eyes K.
                            if (this.eyeColor0 == 0) {
                                if ((cx - 2) - 1 >= 0) {
                                    int between = pm.getPixel(cx - 1, y);
                                    if (between == pm.getPixel((cx - 2) - 1, y)) {
                                        this.eyeColor0 = between;
                                        this.eyeColor1 = between;
                                        return true;
                                    }
                                }
                                // The pixels above the two eyes supply their colours. The row
                                // below is read only when y is 0.
                                if (y > 0) {
                                    int above = pm.getPixel(cx, y - 1);
                                    int aboveLeft = pm.getPixel(cx - 2, y - 1);
                                    this.eyeColor0 = above;
                                    this.eyeColor1 = aboveLeft;
                                    return true;
                                }
                                int belowRight = pm.getPixel(cx, y + 1);
                                int belowLeft = pm.getPixel(cx - 2, y + 1);
                                this.eyeColor0 = belowRight;
                                this.eyeColor1 = belowLeft;
                                return true;
                            }
                            return true;
                        }
                        return false;
                    }
                }
            }
            return false;
        }
        return false;
    }

    /**
     * True when pixel differs from each of its four neighbours; neighbours outside the pixmap
     * count as 0. Example: a pixel equal to the one at ly + 1 is not an edge, whatever its left
     * and right neighbours hold.
     */
    private static boolean isEdgePixel(Pixmap pm, int lx, int ly, int pixel) {
        int cBelow = ly < pm.getHeight() + -1 ? pm.getPixel(lx, ly + 1) : 0;
        int cAbove = ly > 0 ? pm.getPixel(lx, ly - 1) : 0;
        int cLeft = lx > 0 ? pm.getPixel(lx - 1, ly) : 0;
        int cRight = lx < pm.getWidth() + -1 ? pm.getPixel(lx + 1, ly) : 0;
        boolean yDif = (pixel == cBelow || pixel == cAbove) ? false : true;
        return yDif && pixel != cLeft && pixel != cRight;
    }

    // Decides whether the pixel next to the weapon column at row y belongs to the weapon.
    private boolean belongsToWeapon(Pixmap p, int y, Pixmap weaponPixmap) {
        int yy;
        // c0 is the candidate in the column next to the hand; a blank candidate never joins the
        // weapon.
        int c0 = p.getPixel((int) (this.pivot.x - 1.0f), y);
        if (PacmanFrames.isBlank(c0)) {
            return false;
        }
        // Here defaultKind is what measureBody on the body set, since the weapon tests come later;
        // for these two kinds only the two edge rows count.
        if (this.defaultKind == EntityKind.RANGER || this.defaultKind == EntityKind.SHORT_RANGER) {
            return y == this.leftEdge.y || y == this.rightEdge.y;
        }
        // Rows y - 1 to y + 1 of column 0 are checked first: the same colour there marks c0 as
        // body colour and rejects it. After those three rows the loop runs the remaining tests
        // once.
        int i = y - 1;
        while (true) {
            if (i <= y + 1) {
                if (i >= 0 && i < p.getHeight() && !PacmanFrames.isBlank(yy = p.getPixel(0, i)) && c0 == yy) {
                    return false;
                }
                i++;
            } else {
                // A c0 that continues a run already copied into weapon column 0 at y - 1 or y + 1
                // joins it; the visiting order in rebuild makes one of these neighbours already
                // decided.
                if (y > 0 && weaponPixmap.getPixel(0, y - 1) == c0) {
                    return true;
                }
                if (y <= weaponPixmap.getHeight() - 2 && weaponPixmap.getPixel(0, y + 1) == c0) {
                    return true;
                }
                double dist1 = -1.0d;
                // c1 is the body pixel one column further in; when it is blank nothing links c0 to
                // the body, so c0 joins the weapon.
                int c1 = p.getPixel((int) (this.pivot.x - 2.0f), y);
                if (!PacmanFrames.isBlank(c1)) {
                    dist1 = RenderUtils.hueDistance(c0, c1);
                } else {
                    c1 = 0;
                }
                if (PacmanFrames.isBlank(c1)) {
                    return true;
                }
                double dist2 = -1.0d;
                int c2 = 0;
                // c2 is the hand-column pixel within one row of y whose hue is closest to c0;
                // without one, c0 stays in the body.
                for (int i2 = y - 1; i2 <= y + 1; i2++) {
                    if (i2 >= 0 && i2 < p.getHeight()) {
                        int c = p.getPixel((int) this.pivot.x, i2);
                        if (!PacmanFrames.isBlank(c)) {
                            double dd = RenderUtils.hueDistance(c0, c);
                            if (dist2 < 0.0d || dd < dist2) {
                                dist2 = dd;
                                c2 = c;
                            }
                        }
                    }
                }
                if (PacmanFrames.isBlank(c2)) {
                    return false;
                }
                // When c0 is similar to both neighbours the full colour distance decides,
                // otherwise the hue distance: c0 joins the weapon unless it is strictly closer to
                // the body pixel c1 than to the weapon pixel c2, so a tie goes to the weapon.
                if (RenderUtils.colorsSimilar(c0, c1) && RenderUtils.colorsSimilar(c0, c2)) {
                    return !(RenderUtils.colorDistance(c0, c1) < RenderUtils.colorDistance(c0, c2));
                }
                return !(dist1 < dist2);
            }
        }
    }

    private void chooseEyes(Pixmap p) {
        // Resets all eye state, including new position vectors, so nothing from an earlier call
        // carries over.
        this.hasEyes = false;
        this.eyeColors0 = new IntArray();
        this.eyeColors1 = new IntArray();
        this.eyeColor0 = 0;
        this.eyeColor1 = 0;
        this.eyePos0 = new com.badlogic.gdx.math.Vector2();
        this.eyePos1 = new com.badlogic.gdx.math.Vector2();
        this.eyeMode = DecorType.DECOR_ONE;
        boolean[] found = new boolean[3];
        int lastFound = -1;
        int foundCount = 0;
        // Tries rows bodyHeight - 2, - 3 and - 4 as i goes 0, 1, 2. Example: bodyHeight 8 tries
        // rows 6, 5 and 4.
        for (int i = 0; i < 3; i++) {
            boolean placed = canPlaceEye(p, (this.bodyHeight - 2) - i);
            if (placed) {
                foundCount++;
                lastFound = i;
            }
            found[i] = placed;
        }
        // All three rows matching means no single eye row stands out, so no eyes.
        if (foundCount == 3) {
            this.eyeMode = DecorType.DECOR_ONE;
        } else if (foundCount == 2) {
            // Two matches count only when the middle row is one of them: DECOR_SIX then re-places
            // on the lower-index row of the two so that eyePos.y + 1 is the other. Example:
            // matches on rows 6 and 5 re-place on row 5; matches on rows 6 and 4 give no eyes.
            if (found[1]) {
                this.eyeMode = DecorType.DECOR_SIX;
                canPlaceEye(p, (this.bodyHeight - 2) - (found[0] ? 1 : 2));
            } else {
                this.eyeMode = DecorType.DECOR_ONE;
            }
        } else if (foundCount != 1 || lastFound > 1) {
            this.eyeMode = DecorType.DECOR_ONE;
        } else {
            // Re-places on the one matching row, since the failed calls after it may have moved
            // eyePos0. The pixel left of eyePos0 then picks the mode: not an edge pixel gives
            // DECOR_TWO; an edge pixel can give DECOR_FIVE, then DECOR_FOUR or DECOR_TWO from the
            // pixels before and after it, and if none of those tests passes the mode stays
            // DECOR_ONE.
            canPlaceEye(p, (this.bodyHeight - 2) - lastFound);
            int cAdj1 = p.getPixel(((int) this.eyePos0.x) - 1, (int) this.eyePos0.y);
            if (isEdgePixel(p, ((int) this.eyePos0.x) - 1, (int) this.eyePos0.y, cAdj1)) {
                int cAdj2 = p.getPixel(((int) this.eyePos1.x) - 1, (int) this.eyePos1.y);
                int cCenter = p.getPixel((int) this.eyePos0.x, (int) this.eyePos0.y);
                if (cAdj1 != cAdj2 && cAdj1 != cCenter && !PacmanFrames.isBlank(cAdj2)) {
                    this.eyeMode = DecorType.DECOR_FIVE;
                }
                int cBelow = p.getPixel(((int) this.eyePos0.x) - 1, ((int) this.eyePos0.y) + 1);
                int cAbove = p.getPixel(((int) this.eyePos0.x) - 1, ((int) this.eyePos0.y) - 1);
                if (isEdgePixel(p, ((int) this.eyePos0.x) - 1, ((int) this.eyePos0.y) - 1, cAbove)) {
                    if (isEdgePixel(p, ((int) this.eyePos0.x) - 1, ((int) this.eyePos0.y) + 1, cBelow)) {
                        this.eyeMode = DecorType.DECOR_FOUR;
                    } else {
                        this.eyeMode = DecorType.DECOR_TWO;
                    }
                }
            } else {
                this.eyeMode = DecorType.DECOR_TWO;
            }
        }
        // How many colours are stored follows the mode: one per eye for DECOR_TWO, three in
        // eyeColors0 for DECOR_FIVE, five for DECOR_FOUR, and the eye pixel plus the one at y + 1
        // for each eye in DECOR_SIX.
        if (this.eyeMode == DecorType.DECOR_TWO || this.eyeMode == DecorType.DECOR_SEVEN) {
            this.eyeColors0.add(p.getPixel((int) this.eyePos0.x, (int) this.eyePos0.y));
            this.eyeColors1.add(p.getPixel((int) this.eyePos1.x, (int) this.eyePos1.y));
        } else if (this.eyeMode == DecorType.DECOR_FIVE) {
            this.eyeColors0.add(p.getPixel((int) this.eyePos0.x, (int) this.eyePos0.y));
            this.eyeColors0.add(p.getPixel(((int) this.eyePos0.x) - 1, (int) this.eyePos0.y));
            this.eyeColors0.add(p.getPixel((int) this.eyePos1.x, (int) this.eyePos1.y));
        } else if (this.eyeMode == DecorType.DECOR_FOUR) {
            this.eyeColors0.add(p.getPixel((int) this.eyePos0.x, (int) this.eyePos0.y));
            this.eyeColors0.add(p.getPixel(((int) this.eyePos0.x) - 1, (int) this.eyePos0.y));
            this.eyeColors0.add(p.getPixel((int) this.eyePos1.x, (int) this.eyePos1.y));
            this.eyeColors0.add(p.getPixel(((int) this.eyePos0.x) - 1, ((int) this.eyePos0.y) - 1));
            this.eyeColors0.add(p.getPixel(((int) this.eyePos0.x) - 1, ((int) this.eyePos0.y) + 1));
        } else if (this.eyeMode == DecorType.DECOR_SIX) {
            this.eyeColors0.add(p.getPixel((int) this.eyePos0.x, (int) this.eyePos0.y));
            this.eyeColors0.add(p.getPixel((int) this.eyePos0.x, ((int) this.eyePos0.y) + 1));
            this.eyeColors1.add(p.getPixel((int) this.eyePos1.x, (int) this.eyePos1.y));
            this.eyeColors1.add(p.getPixel((int) this.eyePos1.x, ((int) this.eyePos1.y) + 1));
        }
        this.hasEyes = this.eyeMode != DecorType.DECOR_ONE;
    }

    /**
     * Builds a BlockBumper, resets it, spawns it in level with this sprite and playerIndex, and
     * returns it as the Player.
     */
    @Override
    public final Player createPlayer(Level level, int playerIndex) {
        BlockBumper e = new BlockBumper();
        e.reset();
        e.spawn(level, this, playerIndex);
        return e;
    }

    /**
     * A found kind decides the label before the shape does; PACMAN has its own label, STEPPED,
     * TAPERED and MULTI_LEGS share "Monster", and every other case, SHORT_RANGER included, gives
     * "Sprite".
     */
    public final String classLabel() {
        if (this.defaultKind == EntityKind.WIZARD) {
            return "Wizard";
        }
        if (this.defaultKind == EntityKind.SABER) {
            return "Saber";
        }
        if (this.defaultKind == EntityKind.RANGER) {
            return "Ranger";
        }
        if (this.defaultKind == EntityKind.NINJA) {
            return "Ninja";
        }
        if (this.defaultKind == EntityKind.VIKING) {
            return "Viking";
        }
        if (this.defaultKind == EntityKind.LANCER) {
            return "Lancer";
        }
        if (this.shapeType == BodyShape.PACMAN) {
            return "Pacman";
        }
        if (this.shapeType == BodyShape.STEPPED) {
            return "Monster";
        }
        if (this.shapeType == BodyShape.TAPERED) {
            return "Monster";
        }
        if (this.shapeType == BodyShape.MULTI_LEGS) {
            return "Monster";
        }
        return "Sprite";
    }

    /**
     * True only for a source coordinate covered by a weapon pixel. The weapon is aligned to the
     * right edge of the source, so with width 8 the offset is 6 and x 6 and x 7 read weapon
     * columns 0 and 1; the hand pixel at pivot is excluded, and the answer is false without a
     * weapon or outside the source.
     */
    public final boolean hasPixelAt(int x, int y) {
        if (this.weaponPixmap == null || x < 0 || x >= this.sourcePixmap.getWidth() || y < 0 || y >= this.sourcePixmap.getHeight() || (this.hasArm1 && x == this.pivot.x && y == this.pivot.y)) {
            return false;
        }
        int offset = this.sourcePixmap.getWidth() - this.weaponPixmap.getWidth();
        if (x >= offset && !PacmanFrames.isBlank(this.weaponPixmap.getPixel(x - offset, y))) {
            return true;
        }
        return false;
    }

    @Override
    public final void dispose() {
        super.dispose();
        if (this.bodyPixmap != null) {
            RenderUtils.disposePixmap(this.bodyPixmap);
            this.bodyPixmap = null;
        }
        if (this.sourcePixmap != null) {
            RenderUtils.disposePixmap(this.sourcePixmap);
            this.sourcePixmap = null;
        }
        if (this.weaponPixmap != null) {
            RenderUtils.disposePixmap(this.weaponPixmap);
            this.weaponPixmap = null;
        }
        if (this.weaponAnimPixmap != null) {
            RenderUtils.disposePixmap(this.weaponAnimPixmap);
            this.weaponAnimPixmap = null;
        }
        if (this.projPixmap != null) {
            RenderUtils.disposePixmap(this.projPixmap);
            this.projPixmap = null;
        }
        if (this.projTailPixmap != null) {
            RenderUtils.disposePixmap(this.projTailPixmap);
            this.projTailPixmap = null;
        }
        if (this.footPixmaps != null) {
            for (int i = 0; i < this.footPixmaps.size; i++) {
                RenderUtils.disposePixmap(this.footPixmaps.get(i));
            }
            this.footPixmaps.clear();
            this.footPixmaps = null;
        }
        ObjectMap.Values<Array<Particle>> iter = this.partsByRegion.values();
        iter.reset();
        while (iter.hasNext()) {
            Array<Particle> p = iter.next();
            Particle.returnAll(p);
            p.clear();
        }
        this.partsByRegion.clear();
        this.region = null;
        this.body = null;
        if (this.feet != null) {
            this.feet.clear();
            this.feet = null;
        }
        this.hasArm0 = false;
        this.hand0 = null;
        this.handColor0 = 0;
        this.hasArm1 = false;
        this.hand1 = null;
        this.handColor1 = 0;
        this.arm0 = null;
        this.arm1 = null;
        this.armColor0 = 0;
        this.armColor1 = 0;
        this.defaultKind = EntityKind.NONE;
        this.weapon = null;
        this.weaponAnim = null;
        this.proj = null;
        this.projTail = null;
        this.eyeMode = DecorType.DECOR_ONE;
        this.eyeSprite0 = null;
        this.eyeSprite1 = null;
        this.hasEyes = false;
        this.shadowBody = null;
        if (this.shadowFeet != null) {
            this.shadowFeet.clear();
            this.shadowFeet = null;
        }
        this.shadowArm0 = null;
        this.shadowArm1 = null;
        this.shadowHand0 = null;
        this.shadowHand1 = null;
        this.shadowWeapon = null;
        this.shadowWeaponAnim = null;
        this.shadowProj = null;
        this.shadowProjTail = null;
        if (this.bodyParts != null) {
            this.bodyParts.clear();
            this.bodyParts = null;
        }
        if (this.shadowParts != null) {
            this.shadowParts.clear();
            this.shadowParts = null;
        }
    }

    /**
     * Needs rebuild to have run. It packs each detected part onto page pageIdx under names
     * prefixed with spriteId, so two sprites on one page need different ids. Parts are baked
     * before their shadows because bakeOutlineRegion reads the packed regions back.
     */
    public final void buildTextures(int spriteId, int pageIdx) {
        String tag = "sprite" + spriteId + "_";
        this.region = bakeSourceRegion(this.sourcePixmap, tag + "source", pageIdx);
        this.body = bakePixmapRegion(this.bodyPixmap, tag + "body", pageIdx);
        this.feet = new Array<>();
        if (this.footPixmaps != null) {
            for (int fi = 0; fi < this.footPixmaps.size; fi++) {
                this.feet.add(bakePixmapRegion(this.footPixmaps.get(fi), tag + "foot" + fi, pageIdx));
            }
        }
        // Hand and arm regions are single pixels in the stored colours, made only for the arms
        // that were detected.
        if (this.hasArm0) {
            this.hand0 = bakeColorRegion(this.handColor0, tag + "hand0", pageIdx);
        }
        if (this.hasArm1) {
            this.hand1 = bakeColorRegion(this.handColor1, tag + "hand1", pageIdx);
        }
        if (this.hasArm0) {
            this.arm0 = bakeColorRegion(this.armColor0, tag + "arm0", pageIdx);
        }
        if (this.hasArm1) {
            this.arm1 = bakeColorRegion(this.armColor1, tag + "arm1", pageIdx);
        }
        // weapon and weaponAnim are baked whenever a kind was found.
        if (this.defaultKind != EntityKind.NONE) {
            this.weapon = bakePixmapRegion(this.weaponPixmap, tag + "weapon", pageIdx);
        }
        if (this.defaultKind != EntityKind.NONE) {
            this.weaponAnim = bakePixmapRegion(this.weaponAnimPixmap, tag + "weaponAnim", pageIdx);
        }
        if (this.defaultKind == EntityKind.RANGER || this.defaultKind == EntityKind.WIZARD) {
            this.proj = bakePixmapRegion(this.projPixmap, tag + "proj", pageIdx);
            this.projTail = bakePixmapRegion(this.projTailPixmap, tag + "projTail", pageIdx);
        }
        // Eye strips are made only for non-helpers: DECOR_FIVE keeps all its colours in eyeColors0
        // and so gets only eyeSprite0, DECOR_TWO gets one strip per eye, and DECOR_FOUR and
        // DECOR_SIX get none here.
        if (!this.canHold && (this.eyeMode == DecorType.DECOR_FIVE || this.eyeMode == DecorType.DECOR_TWO || this.eyeMode == DecorType.DECOR_SEVEN)) {
            this.eyeSprite0 = bakeColorStrip(this.eyeColors0, tag + "eye0", pageIdx);
        }
        if (!this.canHold && (this.eyeMode == DecorType.DECOR_TWO || this.eyeMode == DecorType.DECOR_SEVEN)) {
            this.eyeSprite1 = bakeColorStrip(this.eyeColors1, tag + "eye1", pageIdx);
        }
        String shadowTag = "spriteShadow" + spriteId + "_";
        // Each part gets a shadow attempt; absent parts are null and give null shadows, and
        // shadowFeet matches feet index for index.
        this.shadowBody = bakeOutlineRegion(this.body, shadowTag + "body", pageIdx);
        this.shadowFeet = new Array<>(this.feet.size);
        for (int fi = 0; fi < this.feet.size; fi++) {
            this.shadowFeet.add(bakeOutlineRegion(this.feet.get(fi), shadowTag + "foot" + fi, pageIdx));
        }
        this.shadowArm0 = bakeOutlineRegion(this.arm0, shadowTag + "arm0", pageIdx);
        this.shadowArm1 = bakeOutlineRegion(this.arm1, shadowTag + "arm1", pageIdx);
        this.shadowHand0 = bakeOutlineRegion(this.hand0, shadowTag + "hand0", pageIdx);
        this.shadowHand1 = bakeOutlineRegion(this.hand1, shadowTag + "hand1", pageIdx);
        this.shadowWeapon = bakeOutlineRegion(this.weapon, shadowTag + "weapon", pageIdx);
        this.shadowWeaponAnim = bakeOutlineRegion(this.weaponAnim, shadowTag + "weaponAnim", pageIdx);
        this.shadowProj = bakeOutlineRegion(this.proj, shadowTag + "proj", pageIdx);
        this.shadowProjTail = bakeOutlineRegion(this.projTail, shadowTag + "projTail", pageIdx);
        // Feet and eye strips stay in feet and eyeSprite0/1 and are not part of these two lists.
        this.bodyParts = new Array<>();
        this.bodyParts.addAll(new TextureRegion[]{this.body, this.hand0, this.hand1, this.arm0, this.arm1, this.weapon, this.weaponAnim, this.proj, this.projTail});
        this.shadowParts = new Array<>();
        this.shadowParts.addAll(new TextureRegion[]{this.shadowBody, this.shadowHand0, this.shadowHand1, this.shadowArm0, this.shadowArm1, this.shadowWeapon, this.shadowWeaponAnim, this.shadowProj, this.shadowProjTail});
    }

}
