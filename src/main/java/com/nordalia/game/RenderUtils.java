/*
 * Static rendering helpers for a libGDX game, sharing one global set of cameras, batch and camera
 * state. initCameras must run first: it builds y-down world and UI cameras on screen viewports, a
 * SpriteBatch and a ShapeRenderer, and derives screen metrics rounded up to 32-pixel tiles, which
 * resize recomputes. Most draw and camera values are game units multiplied by 4 to give pixels,
 * and draws go between beginFrame or beginUiFrame and endSpriteBatch. The follow methods run each
 * frame, easing cameraX toward a player-based goal through panCamera or moveCameraTo, both of
 * which end in clampCamera. The remaining methods convert colours between RGBA8888 ints, Color and
 * HSL through shared scratch buffers, and edit or build Pixmaps.
 */
package com.nordalia.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.nordalia.amt.collections.PacmanFrames;
import com.nordalia.amt.entity2.Player;

import java.lang.reflect.Array;

/**
 * Every member is static, so callers share one set of cameras, one batch and one camera state.
 */
public final class RenderUtils {

    // ═══ Color constants ════════════════════════════════
    public static final Texture.TextureFilter filterMode = Texture.TextureFilter.Nearest;
    /**
     * Fully transparent black, ready to pass to clearScreen.
     */
    public static final Color clearColor = new Color(0.0f, 0.0f, 0.0f, 0.0f);
    public static final Color blackColor = Color.BLACK;
    /**
     * White with zero alpha, packed for vertex colour slots; drawRotatedRegion and
     * drawFlippedRegion fade between this and whiteColorBits.
     */
    public static final float transparentColorBits = Color.valueOf("#ffffff00").toFloatBits();
    public static final float whiteColorBits = Color.WHITE.toFloatBits();

    // ═══ Camera / viewport ══════════════════════════════
    public static OrthographicCamera mainCamera;
    public static OrthographicCamera uiCamera;
    public static Viewport mainViewport;
    public static Viewport uiViewport;
    /**
     * Screen centre in pixels; each main-camera position is this vector plus four times (cameraX,
     * cameraY), so camera coordinates stay relative to a centred view.
     */
    public static Vector3 cameraVector;

    // ═══ Renderers ══════════════════════════════════════
    public static SpriteBatch spriteBatch;
    public static ShapeRenderer shapeRenderer;

    // ═══ Camera state ═══════════════════════════════════
    public static float cameraX;
    public static float cameraY;
    /**
     * Goal for the camera's left edge in game units, before offsetX is added.
     */
    public static float targetX;
    public static float targetY;
    /**
     * Added to targetX in both follow methods, shifting the goal horizontally after targetX itself
     * has been clamped.
     */
    public static float offsetX;
    /**
     * Right-hand limit for cameraX and targetX; zero or below disables it, and initCameras starts
     * it at -1.
     */
    public static float maxX;
    /**
     * When set, the follow methods also track the target's y and followNode may scroll back to the
     * left; when clear, cameraY is driven to 0.
     */
    public static boolean followTarget = false;

    // ═══ Screen dimensions ══════════════════════════════
    public static int screenWidth;
    public static int screenHeight;
    public static float aspectRatio;
    public static int deviceWidth;
    public static int deviceHeight;
    /**
     * Because draw and camera code scale game units by 4, quarterWidth and quarterHeight equal the
     * visible screen size in game units.
     */
    public static int quarterWidth;
    public static int quarterHeight;
    /**
     * Three fifths of the visible width in game units, e.g. 153 for a 1024-pixel screen (256 * 3 /
     * 5 in integer maths).
     */
    public static int scrollMargin;
    public static int halfWidth;
    public static int halfHeight;
    /**
     * Whole 32-pixel tiles across and down, exact because configureScreen rounds the screen size
     * up to a multiple of 32.
     */
    public static int tileCountX;
    public static int tileCountY;

    // ═══ Internal buffers ═══════════════════════════════
    static final float[] vertexBuffer = new float[20];
    /**
     * Scratch colour that colorToHsl fills; hslToArgb replaces it with a fresh Color.
     */
    public static Color tempColor = new Color();
    /**
     * Returned directly by colorToHsl, so each call overwrites the previous result; read or copy
     * the values needed before calling it again.
     */
    public static float[] hslBuffer = new float[3];

    // ════════════════════════════════════════════════════
    //  CAMERA INIT
    // ════════════════════════════════════════════════════

    public static void initCameras() {
        // The batch is stored in spriteBatch only at the end, so the draw helpers cannot be used
        // until initCameras returns.
        SpriteBatch batch = new SpriteBatch();
        mainCamera = new OrthographicCamera();
        // setToOrtho(true) makes y grow downward, matching pixmap and screen coordinates.
        mainCamera.setToOrtho(true);
        mainViewport = new ScreenViewport(mainCamera);
        mainViewport.apply();

        // configureScreen reads mainViewport's world size, so it must run after the viewport has
        // been created and applied.
        configureScreen();

        mainCamera.position.set(screenWidth / 2, screenHeight / 2, 0.0f);
        mainCamera.update();

        uiCamera = new OrthographicCamera();
        uiCamera.setToOrtho(true);
        uiViewport = new ScreenViewport(uiCamera);
        uiViewport.apply();
        uiCamera.position.set(screenWidth / 2, screenHeight / 2, 0.0f);
        uiCamera.update();

        // Copied from the UI camera's centred position; moveCameraTo and clampCamera offset the
        // main camera from this vector.
        cameraVector = new Vector3(uiCamera.position);
        shapeRenderer = new ShapeRenderer();
        cameraX = 0.0f;
        cameraY = 0.0f;
        targetX = 0.0f;
        targetY = 0.0f;
        // A negative maxX leaves the camera without a right-hand limit until a caller sets one.
        maxX = -1.0f;
        offsetX = 0.0f;
        spriteBatch = batch;
    }

    // Screen size is rounded to whole 32-pixel tiles.
    private static void configureScreen() {
        // Example: a world width of 1000 pixels gives ceil(31.25) = 32 tiles, so screenWidth
        // becomes 1024; a zero or negative result falls back to 640 (480 for the height).
        screenWidth = MathUtils.ceil(mainViewport.getWorldWidth() / 32.0f) * 32;
        if (screenWidth <= 0) {
            screenWidth = 640;
        }
        screenHeight = MathUtils.ceil(mainViewport.getWorldHeight() / 32.0f) * 32;
        if (screenHeight <= 0) {
            screenHeight = 480;
        }
        // Every derived metric comes from the rounded size, so all of them are recomputed together
        // whenever resize runs.
        aspectRatio = (float) screenWidth / screenHeight;
        deviceWidth = Gdx.graphics.getWidth();
        deviceHeight = Gdx.graphics.getHeight();
        quarterWidth = screenWidth / 4;
        quarterHeight = screenHeight / 4;
        scrollMargin = quarterWidth * 3 / 5;
        halfWidth = screenWidth / 2;
        halfHeight = screenHeight / 2;
        tileCountX = screenWidth / 32;
        tileCountY = screenHeight / 32;
    }

    /**
     * Moves the camera by a delta in game units; clampCamera then rebuilds the position from the
     * clamped cameraX and cameraY, so the final position always equals cameraVector plus four
     * times the camera coordinates.
     */
    private static void panCamera(float dx, float dy) {
        cameraX += dx;
        cameraY += dy;
        mainCamera.position.add(dx * 4.0f, dy * 4.0f, 0.0f);
        clampCamera();
    }

    /**
     * Call on every window size change: it refits both viewports, recomputes the tile-rounded
     * metrics, re-centres cameraVector and the UI camera, then re-applies the current cameraX with
     * cameraY reset to 0.
     */
    public static void resize(int width, int height) {
        mainViewport.update(width, height);
        uiViewport.update(width, height);
        configureScreen();
        cameraVector.set(screenWidth / 2, screenHeight / 2, 0.0f);
        uiCamera.position.set(screenWidth / 2, screenHeight / 2, cameraVector.z);
        moveCameraTo(cameraX, 0.0f);
    }

    public static void clearScreen(Color color) {
        GL20 gl = Gdx.gl;
        gl.glClearColor(color.r, color.g, color.b, color.a);
        gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
    }

    // ════════════════════════════════════════════════════
    //  SPRITE BATCH OPERATIONS
    // ════════════════════════════════════════════════════

    public static void beginFrame() {
        // Uses the scrolling world camera; pair it with endSpriteBatch, since SpriteBatch.begin
        // throws if the batch is already drawing.
        spriteBatch.setProjectionMatrix(mainCamera.combined);
        spriteBatch.begin();
    }

    public static void beginUiFrame() {
        // Same as beginFrame but with the fixed UI camera, for drawing that must not scroll.
        spriteBatch.setProjectionMatrix(uiCamera.combined);
        spriteBatch.begin();
    }

    public static void endSpriteBatch() {
        // Gives a clear error when end is reached without a matching begin.
        if (!spriteBatch.isDrawing()) {
            throw new IllegalStateException("SpriteBatch.begin must be called before end.");
        }
        spriteBatch.end();
    }

    /**
     * Draws at the region's own size, which drawRegionAt then scales by 4.
     */
    public static void drawRegion(TextureRegion region, float x, float y) {
        drawRegionAt(region, x, y, region.getRegionWidth(), region.getRegionHeight());
    }

    public static void drawRegionAt(TextureRegion region, float x, float y, float width, float height) {
        // Position and size are in game units and become pixels here; e.g. x 10 with width 16
        // covers pixels 40 to 104.
        spriteBatch.draw(region, x * 4.0f, y * 4.0f, width * 4.0f, height * 4.0f);
    }

    public static void drawRegionSized(TextureRegion region, float x, float y, float width, float height) {
        // No scaling: the arguments are already in pixels.
        spriteBatch.draw(region, x, y, width, height);
    }

    public static void drawRegionScaled(TextureRegion region, float x, float y, float width, float height,
                                        float rotation) {
        // Rotates in degrees about the region's centre, because the origin is half the width and
        // height; scale stays 1.
        spriteBatch.draw(region, x * 4.0f, y * 4.0f, width / 2.0f * 4.0f, height / 2.0f * 4.0f, width * 4.0f, height *
                4.0f, 1.0f, 1.0f, rotation);
    }

    public static void drawRegionTransformed(TextureRegion region, float x, float y, float width, float height,
                                             float originX, float originY, float rotation) {
        // Like drawRegionScaled but with a caller-chosen pivot, given in game units relative to
        // (x, y).
        spriteBatch.draw(region, x * 4.0f, y * 4.0f, originX * 4.0f, originY * 4.0f, width * 4.0f,
                height * 4.0f, 1.0f, 1.0f, rotation);
    }

    // ════════════════════════════════════════════════════
    //  TRANSFORMED QUAD DRAWING
    // ════════════════════════════════════════════════════

    // Draws a rotated quad whose vertex colours fade between opaque and transparent white.
    public static void drawRotatedRegion(TextureRegion region, float x, float y, float centerX, float centerY,
                                         float halfWidth, float halfHeight, float rotation, boolean flipH) {
        // Inputs are game units scaled to pixels first; the quad spans hw by hh pixels from (px,
        // py) and rotates about the pivot (px + cx, py + cy).
        float px = x * 4.0f;
        float py = y * 4.0f;
        float cx = centerX * 4.0f;
        float cy = centerY * 4.0f;
        float hw = halfWidth * 4.0f;
        float hh = halfHeight * 4.0f;

        // The two left vertices take tl and the two right ones tr, so the fade runs horizontally
        // across the quad; flipH puts the opaque side on the left.
        float tl = flipH ? whiteColorBits : transparentColorBits;
        float tr = flipH ? transparentColorBits : whiteColorBits;

        Texture texture = region.getTexture();
        float originX = px + cx;
        float originY = py + cy;
        // Corner offsets relative to the pivot: negCx and negCy reach the near edges, right and
        // top the far edges.
        float negCx = -cx;
        float negCy = -cy;
        float right = hw - cx;
        float top = hh - cy;

        float v0x;
        float v0y;
        float v1x;
        float v1y;
        float v2x;
        float v2y;
        float v3x;
        float v3y;

        // Rotates three corners and derives the fourth as v0 + (v2 - v1), completing the
        // parallelogram without more sin/cos products; a zero rotation skips the trigonometry.
        if (rotation != 0.0f) {
            float cos = MathUtils.cosDeg(rotation);
            float sin = MathUtils.sinDeg(rotation);
            v0x = negCx * cos - negCy * sin;
            v0y = negCx * sin + negCy * cos;
            v1x = negCx * cos - top * sin;
            v1y = negCx * sin + top * cos;
            v2x = right * cos - top * sin;
            v2y = right * sin + top * cos;
            v3x = v0x + (v2x - v1x);
            v3y = v2y - (v1y - v0y);
        } else {
            v0x = negCx;
            v0y = negCy;
            v1x = negCx;
            v1y = top;
            v2x = right;
            v2y = top;
            v3x = right;
            v3y = negCy;
        }

        // Moves the pivot-relative offsets back into pixel coordinates.
        v0x += originX;
        v0y += originY;
        v1x += originX;
        v1y += originY;
        v2x += originX;
        v2y += originY;
        v3x += originX;
        v3y += originY;

        // v and v2 are swapped so vertex 0 samples the region's V2 and vertex 1 its V, the same
        // assignment SpriteBatch uses for an unflipped TextureRegion.
        float u = region.getU();
        float v = region.getV2();
        float u2 = region.getU2();
        float v2 = region.getV();

        float[] buf = vertexBuffer;
        buf[0] = v0x;
        buf[1] = v0y;
        buf[2] = tl;
        buf[3] = u;
        buf[4] = v;
        buf[5] = v1x;
        buf[6] = v1y;
        buf[7] = tl;
        buf[8] = u;
        buf[9] = v2;
        buf[10] = v2x;
        buf[11] = v2y;
        buf[12] = tr;
        buf[13] = u2;
        buf[14] = v2;
        buf[15] = v3x;
        buf[16] = v3y;
        buf[17] = tr;
        buf[18] = u2;
        buf[19] = v;

        // This overload takes colours from the vertices, so the batch's own tint does not affect
        // the quad.
        spriteBatch.draw(texture, buf, 0, vertexBuffer.length);
    }

    public static void drawFlippedRegion(TextureRegion region, float x, float y, float width, float height,
                                         boolean flipTop, boolean flipBottom) {
        // Axis-aligned quad in game units scaled to pixels, with each corner opaque or transparent
        // white.
        float px = x * 4.0f;
        float py = y * 4.0f;
        float w = width * 4.0f;
        float h = height * 4.0f;

        float bottomColor = flipBottom ? whiteColorBits : transparentColorBits;
        float topColor = flipBottom ? transparentColorBits : whiteColorBits;

        float u = region.getU();
        float v = region.getV2();
        float u2 = region.getU2();
        float v2 = region.getV();

        float[] buf = vertexBuffer;
        // Vertices run (px, py), (px, py + h), (px + w, py + h), (px + w, py); vertex 1 always
        // takes bottomColor and vertex 3 topColor. With both flags false, vertices 0 and 3 are
        // opaque and 1 and 2 transparent, fading from the py edge to the py + h edge; with flipTop
        // true, 0 and 1 are transparent and 2 and 3 opaque, so the fade runs left to right.
        buf[0] = px;
        buf[1] = py;
        buf[2] = flipTop ? bottomColor : topColor;
        buf[3] = u;
        buf[4] = v;
        buf[5] = px;
        buf[6] = py + h;
        buf[7] = bottomColor;
        buf[8] = u;
        buf[9] = v2;
        buf[10] = px + w;
        buf[11] = h + py;
        buf[12] = flipTop ? topColor : bottomColor;
        buf[13] = u2;
        buf[14] = v2;
        buf[15] = px + w;
        buf[16] = py;
        buf[17] = topColor;
        buf[18] = u2;
        buf[19] = v;

        spriteBatch.draw(region.getTexture(), buf, 0, vertexBuffer.length);
    }

    // ════════════════════════════════════════════════════
    //  CAMERA FOLLOW
    // ════════════════════════════════════════════════════

    public static void followNode(com.badlogic.gdx.utils.Array<Player> players, int options) {
        Player target;
        // options is an index into players; an index past the end falls back to the first player,
        // and an empty array makes get(0) throw.
        int count = players.size;
        if (options < players.size) {
            target = players.get(options);
        } else {
            target = players.get(0);
        }

        // A single player is centred horizontally (quarterWidth / 2 units right of the camera
        // edge); with several, the chosen player sits scrollMargin units from the edge. The player
        // is always centred vertically. Example: posX 300 with quarterWidth 256 gives targetX 172.
        if (count == 1) {
            targetX = (target.posX - quarterWidth / 2.0f);
            targetY = (target.posY - quarterHeight / 2.0f);
        } else {
            targetX = (target.posX - scrollMargin);
            targetY = (target.posY - quarterHeight / 2.0f);
        }

        // The goal is clamped to [0, maxX], with the right limit applied only when maxX is
        // positive.
        if (targetX < 0.0f) {
            targetX = 0.0f;
        } else if (maxX > 0.0f && targetX > maxX) {
            targetX = maxX;
        }

        // Without followTarget the camera moves only while it is left of the goal, so it never
        // scrolls back; the second test skips work once the camera already sits exactly on target.
        if ((followTarget || !(cameraX >= targetX + offsetX))
                && (cameraX != targetX + offsetX || cameraY != targetY)) {

            // Far moves step 2 game units per call and snap once the gap is 5 or less. Example:
            // from cameraX 0 toward 20 it goes 0, 2, ..., 16, then the gap of 4 snaps it to 20.
            // Any vertical change is applied in full in the same step.
            if (Math.abs(cameraX - targetX - offsetX) > 5.0f) {
                float yDelta = followTarget ? (targetY - cameraY) : 0.0f;
                if (cameraX > targetX + offsetX) {
                    panCamera(-2.0f, yDelta);
                } else {
                    panCamera(2.0f, yDelta);
                }
            } else {
                // Snaps; cameraY becomes targetY only with followTarget, otherwise 0.
                moveCameraTo(targetX + offsetX, followTarget ? targetY : 0.0f);
            }
        }
    }

    /**
     * Frames the first player, pulling toward the second only when the first leads by a positive
     * gap smaller than scrollMargin; the second player's y is never read.
     */
    public static void followBetweenNodes(Player player, Player secondPlayer) {
        float x1 = player.posX;
        float y1 = player.posY;
        float x2 = secondPlayer.posX;

        if (x1 - x2 > 0.0f && x1 - x2 < scrollMargin) {
            // Example: x1 100 and x2 60 with scrollMargin 153 and quarterWidth 256 give midpoint
            // 80 minus 128, i.e. -48, which the clamp below raises to 0.
            targetX = (x1 + x2) / 2.0f - quarterWidth / 2.0f;
        } else {
            targetX = x1 - quarterWidth / 2.0f;
        }

        targetY = (y1 - quarterHeight / 2.0f);

        if (targetX < 0.0f) {
            targetX = 0.0f;
        } else if (maxX > 0.0f && targetX > maxX) {
            targetX = maxX;
        }

        // Unlike followNode, this test lets the camera move back left even with followTarget
        // clear, as long as cameraX differs from the goal.
        if ((followTarget || cameraX != targetX + offsetX)
                && (cameraX != targetX + offsetX || cameraY != targetY)) {

            // Same stepping as followNode: 2 units per call while the gap exceeds 5, then a snap.
            if (Math.abs(cameraX - targetX - offsetX) > 5.0f) {
                float yDelta = followTarget ? (targetY - cameraY) : 0.0f;
                if (cameraX > targetX + offsetX) {
                    panCamera(-2.0f, yDelta);
                } else {
                    panCamera(2.0f, yDelta);
                }
            } else {
                moveCameraTo(targetX + offsetX, followTarget ? targetY : 0.0f);
            }
        }
    }

    /**
     * Sets the camera directly in game units; clampCamera then enforces the horizontal limits and
     * rebuilds the position, so the position set here is provisional.
     */
    private static void moveCameraTo(float x, float y) {
        cameraX = x;
        cameraY = y;
        mainCamera.position.set(cameraVector.x + x * 4.0f, cameraVector.y + y * 4.0f,
                cameraVector.z);
        clampCamera();
    }

    private static void clampCamera() {
        // Only x is clamped; cameraY may take any value, and maxX at zero or below leaves the
        // right side unbounded.
        if (cameraX < 0.0f) {
            cameraX = 0.0f;
        } else if (maxX > 0.0f && cameraX > maxX) {
            cameraX = maxX;
        }

        mainCamera.position.set(cameraVector.x + cameraX * 4.0f,
                cameraVector.y + cameraY * 4.0f,
                cameraVector.z);
        // update refreshes the combined matrix that beginFrame passes to the batch.
        mainCamera.update();
    }

    public static void disposeRenderer() {
        // Call once rendering ends; neither renderer may be used afterwards.
        spriteBatch.dispose();
        shapeRenderer.dispose();
    }

    /**
     * Converts hue in degrees plus saturation and lightness in [0, 1] to an opaque Color via
     * chroma c, intermediate x and offset m. The hue is first folded into [0, 360), so -30 becomes
     * 330. Example: (120, 1, 0.5) gives c 1, m 0, x 0 and sector 2, hence pure green.
     */
    public static Color hslToColor(float[] hsl) {
        float h = (hsl[0] % 360.0f + 360.0f) % 360.0f;
        float s = hsl[1];
        float l = hsl[2];

        float c = (1.0f - Math.abs(2.0f * l - 1.0f)) * s;
        float m = l - 0.5f * c;
        float x = c * (1.0f - Math.abs(h / 60.0f % 2.0f - 1.0f));

        int red;
        int green;
        int blue;

        // Each 60-degree sector assigns c and x to different channels; case 6 shares sector 5's
        // mapping.
        switch ((int) h / 60) {
            case 0:
                red = Math.round((c + m) * 255.0f);
                green = Math.round((x + m) * 255.0f);
                blue = Math.round(m * 255.0f);
                break;
            case 1:
                red = Math.round((x + m) * 255.0f);
                green = Math.round((c + m) * 255.0f);
                blue = Math.round(m * 255.0f);
                break;
            case 2:
                red = Math.round(m * 255.0f);
                green = Math.round((c + m) * 255.0f);
                blue = Math.round((x + m) * 255.0f);
                break;
            case 3:
                red = Math.round(m * 255.0f);
                green = Math.round((x + m) * 255.0f);
                blue = Math.round((c + m) * 255.0f);
                break;
            case 4:
                red = Math.round((x + m) * 255.0f);
                green = Math.round(m * 255.0f);
                blue = Math.round((c + m) * 255.0f);
                break;
            case 5:
            case 6:
                red = Math.round((c + m) * 255.0f);
                green = Math.round(m * 255.0f);
                blue = Math.round((x + m) * 255.0f);
                break;
            default:
                blue = 0;
                green = 0;
                red = 0;
        }

        // Channels are clamped to 0..255 after rounding, then scaled back to [0, 1].
        red = Math.max(0, Math.min(255, red));
        green = Math.max(0, Math.min(255, green));
        blue = Math.max(0, Math.min(255, blue));

        return new Color(red / 255.0f, green / 255.0f, blue / 255.0f, 1.0f);
    }

    /**
     * Edits the shared hslBuffer from colorToHsl, clamping lightness to [0, 1]; e.g. 0.9 plus 0.2
     * becomes 1.0, which yields white. Input and output use the RGBA8888 layout of colorToHsl and
     * colorToArgb.
     */
    public static int adjustLightness(int color, float delta) {
        float[] hsl = colorToHsl(color);
        float l = hsl[2] + delta;
        hsl[2] = l < 0.0f ? 0.0f : (l > 1.0f ? 1.0f : l);
        return hslToArgb(hsl);
    }

    /**
     * Absolute difference of the two hues in degrees, not wrapped around 360, so hues 350 and 10
     * give 340. Each hue is read out before the next colorToHsl call overwrites the shared buffer.
     */
    public static double hueDistance(int color1, int color2) {
        float hue1 = colorToHsl(color1)[0];
        float hue2 = colorToHsl(color2)[0];
        double dh = hue2 - hue1;
        return Math.sqrt(dh * dh + 0.0 + 0.0);
    }

    /**
     * Signed: positive when the first colour is lighter.
     */
    public static float lightnessDifference(int color1, int color2) {
        float l1 = colorToHsl(color1)[2];
        float l2 = colorToHsl(color2)[2];
        return l1 - l2;
    }

    /**
     * Mixes each of the four bytes separately: weight 1 returns color1 and weight 0 returns
     * color2. Example: bytes 200 and 100 with weight 0.25 give 50 + 75 = 125; fractions are
     * truncated by the int cast.
     */
    public static int blendColors(int color1, int color2, float weight) {
        int result = 0;
        for (int shift = 0; shift < 4; ++shift) {
            int b1 = (color1 >> shift * 8) & 255;
            int b2 = (color2 >> shift * 8) & 255;
            int blended = (int) (b1 * weight + b2 * (1.0f - weight));
            blended = Math.min(255, blended);
            result |= blended << shift * 8;
        }
        return result;
    }

    /**
     * Cell sizes are rounded up to whole pixels, and two-pixel-wide lines go on each inner
     * boundary. Example: a 100-pixel-wide pixmap with cellWidth 31.5 gets cellW 32, gridW 4, and
     * vertical lines at x 31 and 32, 63 and 64, 95 and 96. Through drawLine only non-blank pixels
     * are recoloured.
     */
    public static void drawGrid(Pixmap pixmap, float cellWidth, float cellHeight, int color) {
        int cellW = MathUtils.ceil(cellWidth);
        int cellH = MathUtils.ceil(cellHeight);
        int gridW = MathUtils.ceil((float) pixmap.getWidth() / cellW);
        int gridH = MathUtils.ceil((float) pixmap.getHeight() / cellH);

        for (int i = 1; i < gridW; ++i) {
            drawLine(pixmap, i * cellW, 0, i * cellW, pixmap.getHeight() - 1, color);
            drawLine(pixmap, i * cellW - 1, 0, i * cellW - 1, pixmap.getHeight() - 1, color);
        }

        for (int i = 1; i < gridH; ++i) {
            drawLine(pixmap, 0, i * cellH, pixmap.getWidth() - 1, i * cellH, color);
            drawLine(pixmap, 0, i * cellH - 1, pixmap.getWidth() - 1, i * cellH - 1, color);
        }
    }

    /**
     * Recolours in place every pixel that PacmanFrames.isBlank does not report as blank, turning
     * the sprite into a flat silhouette.
     */
    public static void fillOpaque(Pixmap pixmap, int color) {
        for (int x = 0; x < pixmap.getWidth(); ++x) {
            for (int y = 0; y < pixmap.getHeight(); ++y) {
                int pixel = pixmap.getPixel(x, y);
                if (!PacmanFrames.isBlank(pixel)) {
                    pixmap.drawPixel(x, y, color);
                }
            }
        }
    }

    /**
     * Compares the packed int exactly, so colours differing only in alpha are not replaced.
     */
    public static void replaceColor(Pixmap pixmap, int oldColor, int newColor) {
        for (int x = 0; x < pixmap.getWidth(); ++x) {
            for (int y = 0; y < pixmap.getHeight(); ++y) {
                if (pixmap.getPixel(x, y) == oldColor) {
                    pixmap.drawPixel(x, y, newColor);
                }
            }
        }
    }

    /**
     * Scans column by column and returns the first non-blank pixel that lies on the pixmap border
     * or has a blank pixel among its eight neighbours; returns 0 when there is none, e.g. for a
     * fully blank pixmap.
     */
    public static int findOutlineColor(Pixmap pixmap) {
        for (int x = 0; x < pixmap.getWidth(); ++x) {
            for (int y = 0; y < pixmap.getHeight(); ++y) {
                int pixel = pixmap.getPixel(x, y);
                if (!PacmanFrames.isBlank(pixel)) {
                    boolean isEdge = x == 0 || x == pixmap.getWidth() - 1 ||
                            y == 0 || y == pixmap.getHeight() - 1;

                    // Border pixels are settled without the neighbour scan, which keeps nx and ny
                    // inside the pixmap.
                    if (!isEdge) {
                        outerLoop:
                        for (int nx = x - 1; nx <= x + 1; ++nx) {
                            for (int ny = y - 1; ny <= y + 1; ++ny) {
                                if ((nx != x || ny != y)
                                        && PacmanFrames.isBlank(pixmap.getPixel(nx, ny))) {
                                    isEdge = true;
                                    break outerLoop;
                                }
                            }
                        }
                    }

                    if (isEdge) {
                        return pixel;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Handles vertical lines (equal x) and otherwise horizontal lines along y1; endpoints may come
     * in either order, and pixels PacmanFrames.isBlank reports as blank are left untouched.
     */
    private static void drawLine(Pixmap pixmap, int x1, int y1, int x2, int y2, int color) {
        int pos;
        if (x1 == x2) {
            int startY = y1 < y2 ? y1 : y2;
            int endY = y1 < y2 ? y2 : y1;

            pos = startY;
            while (pos <= endY) {
                int existing = pixmap.getPixel(x1, pos);
                if (!PacmanFrames.isBlank(existing)) {
                    pixmap.drawPixel(x1, pos, color);
                }
                ++pos;
            }
        } else {
            int startX = x1 < x2 ? x1 : x2;
            int endX = x1 < x2 ? x2 : x1;

            pos = startX;
            while (pos <= endX) {
                int existing = pixmap.getPixel(pos, y1);
                if (!PacmanFrames.isBlank(existing)) {
                    pixmap.drawPixel(pos, y1, color);
                }
                ++pos;
            }
        }
    }

    /**
     * Reads the int as RGBA8888 and returns hue in degrees with saturation and lightness in [0,
     * 1], in the shared hslBuffer rather than a new array. Example: 0xFF0000FF, opaque red, gives
     * hue 0, saturation 1, lightness 0.5.
     */
    public static float[] colorToHsl(int color) {
        Color.rgba8888ToColor(tempColor, color);
        float r = tempColor.r;
        float g = tempColor.g;
        float b = tempColor.b;

        float maxVal = Math.max(r, Math.max(g, b));
        float minVal = Math.min(r, Math.min(g, b));
        float delta = maxVal - minVal;
        float l = (maxVal + minVal) / 2.0f;
        float s;
        float h;

        // Greys get zero hue and saturation, which also avoids dividing by a zero delta.
        if (maxVal == minVal) {
            s = 0.0f;
            h = 0.0f;
        } else {
            if (maxVal == r) {
                // When red is largest and blue exceeds green this term is negative and % keeps the
                // sign, so the hue can come out negative; e.g. r 1, g 0, b 0.5 gives -30 degrees.
                // hslToColor folds such values back into range.
                h = (g - b) / delta % 6.0f;
            } else if (maxVal == g) {
                h = (b - r) / delta + 2.0f;
            } else {
                h = (r - g) / delta + 4.0f;
            }
            s = delta / (1.0f - Math.abs(2.0f * l - 1.0f));
        }

        h = h * 60.0f % 360.0f;
        hslBuffer[0] = h;
        hslBuffer[1] = s;
        hslBuffer[2] = l;
        return hslBuffer;
    }

    /**
     * Packs red into the top byte down to alpha in the lowest, the layout Color.rgba8888ToColor
     * reads back. Channels are truncated, so 0.5 becomes 127.
     */
    public static int colorToArgb(Color color) {
        int r = (int) (color.r * 255.0f);
        int g = (int) (color.g * 255.0f);
        int b = (int) (color.b * 255.0f);
        int a = (int) (color.a * 255.0f);
        return r << 24 | g << 16 | b << 8 | a;
    }

    /**
     * The copy's Pixmap filter and blending are set before the copy and stay set afterwards.
     */
    public static Pixmap copyPixmap(Pixmap src) {
        // Blending None makes drawPixmap write source pixels, alpha included, instead of
        // compositing them over the new pixmap.
        Pixmap dst = new Pixmap(src.getWidth(), src.getHeight(), src.getFormat());
        dst.setFilter(Pixmap.Filter.NearestNeighbour);
        dst.setBlending(Pixmap.Blending.None);
        dst.drawPixmap(src, 0, 0);
        return dst;
    }

    /**
     * Euclidean distance in RGB with channels in [0, 1], ignoring alpha; black to white gives
     * sqrt(3), about 1.732. Local Color objects keep this independent of tempColor.
     */
    public static double colorDistance(int color1, int color2) {
        Color c1 = new Color();
        Color c2 = new Color();
        Color.rgba8888ToColor(c1, color1);
        Color.rgba8888ToColor(c2, color2);

        double r1 = c1.r;
        double g1 = c1.g;
        double b1 = c1.b;
        double r2 = c2.r;
        double g2 = c2.g;
        double b2 = c2.b;

        double dr = r2 - r1;
        double dg = g2 - g1;
        double db = b2 - b1;

        return Math.sqrt(dr * dr + dg * dg + db * db);
    }

    /**
     * Two hues inside bands match only when the bands are equal; if either falls outside every
     * band, they match when the hues differ by under 10 degrees. Example: hues 100 and 150 share
     * band 2, while 30 and 38 lie outside all bands and match by their 8-degree gap. Greys have
     * hue 0 and so count as band 0.
     */
    public static boolean colorsSimilar(int color1, int color2) {
        if (color1 == color2) {
            return true;
        }

        float hue1 = colorToHsl(color1)[0];
        float hue2 = colorToHsl(color2)[0];
        int sector1 = hueSector(hue1);
        int sector2 = hueSector(hue2);
        float hueDiff = Math.abs(hue1 - hue2);

        return sector1 >= 0 && sector2 >= 0
                ? sector1 == sector2
                : hueDiff < 10.0f;
    }

    /**
     * Returns a band from 0 to 5 for the hue ranges tested below, with band 0 wrapping across 0
     * (up to 25 and from 335); hues in the gaps return -1.
     */
    private static int hueSector(float hue) {
        if (hue <= 25.0f || hue >= 335.0f) {
            return 0;
        }
        if (hue >= 50.0f && hue <= 70.0f) {
            return 1;
        }
        if (hue >= 90.0f && hue <= 160.0f) {
            return 2;
        }
        if (hue >= 170.0f && hue <= 190.0f) {
            return 3;
        }
        if (hue >= 215.0f && hue <= 265.0f) {
            return 4;
        }
        return hue >= 290.0f && hue <= 310.0f ? 5 : -1;
    }

    /**
     * Lightness at or below one half counts as dark; e.g. grey 0x808080FF has lightness about
     * 0.502 and is not dark.
     */
    public static boolean isDarkColor(int color) {
        return !(colorToHsl(color)[2] > 0.5);
    }

    /**
     * A null argument is ignored, and a GdxRuntimeException thrown by dispose is swallowed.
     */
    public static void disposePixmap(Pixmap pixmap) {
        if (pixmap != null) {
            try {
                pixmap.dispose();
            } catch (GdxRuntimeException exception) {
                // disposal failures are ignored
            }
        }
    }

    public static int noColor() {
        return -1;
    }

    /**
     * Tiles are indexed [column][row], and leftover pixels that do not fill a whole tile are
     * dropped: a 100 by 70 source with 32-pixel tiles yields 3 by 2 tiles. Each tile is a new
     * pixmap the caller must dispose.
     */
    public static Pixmap[][] splitIntoTiles(Pixmap source, int tileWidth, int tileHeight) {
        int[] dims = new int[]{source.getWidth() / tileWidth, source.getHeight() / tileHeight};
        // Array.newInstance with two dimensions builds the same structure as new
        // Pixmap[cols][rows].
        Pixmap[][] tiles = (Pixmap[][]) Array.newInstance(Pixmap.class, dims);

        for (int col = 0; col < dims[0]; ++col) {
            for (int row = 0; row < dims[1]; ++row) {
                Pixmap tile = new Pixmap(tileWidth, tileHeight, source.getFormat());
                tile.setBlending(Pixmap.Blending.None);
                // Blending None copies source pixels exactly, alpha included.
                tile.drawPixmap(source, col * tileWidth, row * tileHeight, tileWidth, tileHeight,
                        0, 0, tileWidth, tileHeight);
                tiles[col][row] = tile;
            }
        }

        return tiles;
    }

    /**
     * Builds a new RGBA8888 silhouette where every non-blank source pixel becomes color; the
     * source is not modified, and the caller disposes the result.
     */
    public static Pixmap tintOpaque(Pixmap source, int color) {
        Pixmap result = new Pixmap(source.getWidth(), source.getHeight(), Pixmap.Format.RGBA8888);
        result.setBlending(Pixmap.Blending.None);

        for (int x = 0; x < source.getWidth(); ++x) {
            for (int y = 0; y < source.getHeight(); ++y) {
                int pixel = source.getPixel(x, y);
                if (!PacmanFrames.isBlank(pixel)) {
                    result.drawPixel(x, y, color);
                }
            }
        }

        return result;
    }

    /**
     * Copies a width by height window starting at (srcX, srcY) into a new pixmap of the source's
     * format, writing only non-blank pixels.
     */
    public static Pixmap cropPixmap(Pixmap source, int srcX, int srcY, int width, int height) {
        Pixmap result = new Pixmap(width, height, source.getFormat());
        result.setBlending(Pixmap.Blending.None);

        for (int x = 0; x < width; ++x) {
            for (int y = 0; y < height; ++y) {
                int pixel = source.getPixel(x + srcX, y + srcY);
                if (!PacmanFrames.isBlank(pixel)) {
                    result.drawPixel(x, y, pixel);
                }
            }
        }

        return result;
    }

    /**
     * Stores the result in tempColor, replacing the Color that colorToHsl fills as scratch.
     */
    public static int hslToArgb(float[] hsl) {
        tempColor = hslToColor(hsl);
        return colorToArgb(tempColor);
    }

    /**
     * Shorthand with both flipY and unbind enabled.
     */
    public static Pixmap regionToPixmap(TextureRegion region) {
        return regionToPixmapFlipped(region, true, true);
    }

    /**
     * Reads the region's pixels from the texture's data into a new RGBA8888 pixmap, preparing the
     * data first when needed. With flipY, source row y goes to row h - y - 1, so in a
     * 16-pixel-high region row 0 lands on row 15.
     */
    public static Pixmap regionToPixmapFlipped(TextureRegion region, boolean flipY, boolean unbind) {
        Texture texture = region.getTexture();
        TextureData texData = texture.getTextureData();

        if (!texData.isPrepared()) {
            texData.prepare();
        }

        // The consumed pixmap covers the whole texture, so the region's x and y offset into it
        // below.
        Pixmap bound = texData.consumePixmap();
        bound.setFilter(Pixmap.Filter.NearestNeighbour);

        int w = region.getRegionWidth();
        int h = region.getRegionHeight();
        Pixmap result = new Pixmap(w, h, Pixmap.Format.RGBA8888);
        result.setFilter(Pixmap.Filter.NearestNeighbour);
        result.setBlending(Pixmap.Blending.None);

        for (int x = 0; x < w; ++x) {
            for (int y = 0; y < h; ++y) {
                int pixel = bound.getPixel(region.getRegionX() + x, region.getRegionY() + y);
                if (flipY) {
                    result.drawPixel(x, h - y - 1, pixel);
                } else {
                    result.drawPixel(x, y, pixel);
                }
            }
        }

        if (unbind) {
            texture.getTextureData().disposePixmap();
        }

        return result;
    }

}
