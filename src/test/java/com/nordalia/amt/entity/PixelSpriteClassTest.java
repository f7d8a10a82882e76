/*
 * Checks how PixelSprite sorts 8x8 heroes into entity kinds and class names. hero() puts a fixed
 * six-column body beside two caller-given columns per row, with the arm and hand always on the
 * fifth row. sprite() paints character rows into an RGBA8888 Pixmap and wraps it in a PixelSprite.
 * assertClass compares defaultKind and classLabel, then disposes the sprite. Native libraries are
 * loaded once before any test, since every Pixmap needs them.
 */
package com.nordalia.amt.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.GdxNativesLoader;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * PixelSprite.rebuild's classification of an 8x8 hero: the arm pixel at (6, 3) with the hand at
 * (7, 3), a weapon held in the hand column (and the column beside it), and the class name
 * classLabel gives. Pixmaps are written head up, as on screen (pixmap row 7 first).
 */
public class PixelSpriteClassTest {
    @BeforeClass
    public static void natives() {
        // Runs before every test in the class, so any Pixmap built later has its native code
        // available.
        GdxNativesLoader.load();
    }

    /**
     * Six body pixels and two empty columns; filling every row with it gives a solid block with no
     * head or legs.
     */
    static final String BODY = "BBBBBB..";

    /** B body, F face, E eye, A arm, H hand, W wood, T staff tip, S steel. */
    static int color(char c) {
        switch (c) {
            case 'B': return 0x3c64c8ff;
            case 'F': return 0xe6d25aff;
            case 'E': return 0x202020ff;
            case 'A': return 0x2850a0ff;
            case 'H': return 0xf0b48cff;
            case 'W': return 0xa03c28ff;
            case 'T': return 0x3cdcdcff;
            // Every other letter, 'S' included, gets this colour; '.' never gets here because
            // sprite() skips it.
            default: return 0xc8c8d2ff;
        }
    }

    /** A hero with a head, eyes, two legs, the arm and hand on row 3 and the given right columns. */
    static PixelSprite hero(String... right) {
        // Row 0 is the head's top and rows 6 and 7 are the two legs; each string is six columns
        // wide.
        String[] body = {".BBBB.", "BFFFFB", "BFEFEB", "BFFFFB", "BBBBBB", ".BBBB.", ".B..B.", ".B..B."};
        String[] rows = new String[8];
        // Row i = 4 is drawn at pixmap row 3 (8 - 1 - 4), the arm row, and always gets "AH", so
        // right[4] is ignored and callers pass "". right must still have eight entries or the loop
        // throws.
        for (int i = 0; i < 8; i++) rows[i] = body[i] + (i == 4 ? "AH" : right[i]);
        return sprite(rows);
    }

    static PixelSprite sprite(String... rows) {
        Pixmap p = new Pixmap(8, 8, Pixmap.Format.RGBA8888);
        // With blending off, drawPixel stores each colour exactly instead of mixing it with the
        // blank pixel beneath.
        p.setBlending(Pixmap.Blending.None);
        for (int i = 0; i < rows.length; i++) {
            for (int x = 0; x < rows[i].length(); x++) {
                // The flip uses rows.length, so the first string lands on the highest y: with
                // eight rows, i = 0 goes to y = 7. '.' leaves the pixel untouched.
                if (rows[i].charAt(x) != '.') p.drawPixel(x, rows.length - 1 - i, color(rows[i].charAt(x)));
            }
        }
        return new PixelSprite(p, false);
    }

    static void assertClass(int kind, String name, PixelSprite s) {
        assertEquals(kind, s.defaultKind);
        assertEquals(name, s.classLabel());
        // The sprite is disposed here, so callers must not use it after this check.
        s.dispose();
    }

    @Test
    public void bowArcMakesRangerAndAShortOneShortRanger() {
        // Wood pixels at column 6 on the top and bottom rows with column 7 between them form a bow
        // whose tips are seven rows apart.
        PixelSprite bow = hero("W.", ".W", ".W", ".W", "", ".W", ".W", "W.");
        assertTrue(bow.hasArm1);
        assertTrue(bow.projPixmap != null);
        assertClass(EntityKind.RANGER, "Ranger", bow);
        // Tips 4 rows apart make a short bow, which has no class name of its own.
        assertClass(EntityKind.SHORT_RANGER, "Monster", hero("..", "..", "W.", ".W", "", ".W", "W.", ".."));
    }

    @Test
    public void poleWithATipMakesWizard() {
        PixelSprite staff = hero(".T", ".T", ".W", ".W", "", ".W", ".W", "..");
        assertClass(EntityKind.WIZARD, "Wizard", staff);
        // A single tip on top still makes a wizard, even when the wood runs down to the bottom
        // row.
        assertClass(EntityKind.WIZARD, "Wizard", hero(".T", ".W", ".W", ".W", "", ".W", ".W", ".W"));
    }

    @Test
    public void onePoleOfOneColourOverAllRowsMakesLancer() {
        assertClass(EntityKind.LANCER, "Lancer", hero(".S", ".S", ".S", ".S", "", ".S", ".S", ".S"));
        // Short of row 0 the same pole is a blade.
        assertClass(EntityKind.SABER, "Saber", hero(".S", ".S", ".S", ".S", "", ".S", ".S", ".."));
    }

    @Test
    public void bladesBySizeMakeSaberNinjaOrViking() {
        // A steel blade over four rows above a wooden grip is a saber; the two shorter and wider
        // blades below it give Ninja and Viking.
        assertClass(EntityKind.SABER, "Saber", hero(".S", ".S", ".S", ".S", "", ".W", "..", ".."));
        assertClass(EntityKind.NINJA, "Ninja", hero("..", "..", ".S", ".S", "", ".W", "..", ".."));
        assertClass(EntityKind.VIKING, "Viking", hero("..", "SS", "SS", ".S", "", ".S", "..", ".."));
    }

    @Test
    public void withoutAWeaponTheBodyGivesTheName() {
        PixelSprite bare = hero("..", "..", "..", "..", "", "..", "..", "..");
        assertTrue(bare.hasArm1);
        assertEquals(null, bare.weaponPixmap);
        assertEquals(PixelSprite.BodyShape.MULTI_LEGS, bare.shapeType);
        assertClass(EntityKind.NONE, "Monster", bare);
        assertClass(EntityKind.NONE, "Sprite", sprite(BODY, BODY, BODY, BODY, "BBBBBBAH", BODY, BODY, BODY));
        // A weapon pixel right above or below the arm pixel makes the arm part of the body: no arm,
        // no weapon.
        PixelSprite noArm = hero("..", "SS", "SS", "SS", "", "SS", "..", "..");
        assertFalse(noArm.hasArm1);
        assertClass(EntityKind.NONE, "Monster", noArm);
    }

    @Test
    public void emptyPixmapIsAPlainSprite() {
        // No rows, so nothing is drawn and the pixmap stays blank.
        PixelSprite empty = sprite();
        assertFalse(empty.hasArm1);
        assertEquals(PixelSprite.BodyShape.PLAIN, empty.shapeType);
        assertClass(EntityKind.NONE, "Sprite", empty);
    }
}
