package com.nordalia.amt.entity;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.Queue;
import com.nordalia.game.RenderUtils;
import com.nordalia.amt.display.EffectAtlas;
import com.nordalia.amt.entity2.PhysicsEntity;

/**
 * Creates a smooth, tapered ribbon that follows a moving entity's path,
 * either as a textured strip or as a row of fading sprites.
 */
public final class TrailEffect implements Disposable {
  /**
   * Both constructors fill the points queue, and in sprite mode the angles queue, with exactly
   * slotCount entries. In mesh mode the constructor always resets this to 15.
   */
  public int slotCount = 15;
  Color trailColor; //Trail color
  FloatArray vertices; //Vertices for trail mesh
  public Queue<Vector2> points; //Recorded points
  TextureRegion region; //Shared TextureRegion for trail color
  public Queue<Float> angles;
  public Array<Sprite> segments;
  public boolean needsRebuild = false; //Rebuild trail geometry when points are updated
  public boolean meshMode = true;
  public int frameCounter = -1;

  float u; //TextureRegion's u coordinate
  float v2; //TextureRegion's v2 coordinate
  float u2; //TextureRegion's u2 coordinate
  float v; //TextureRegion's v coordinate

  //Constructor for MeshMode trail effects
  public TrailEffect(Color trailColor) {
    // The byte argument is ignored, so this builds the same mesh-mode trail as the two-argument
    // constructor.
    this(trailColor, (byte) 0);
  }

  public TrailEffect(Color trailColor, byte unused) {
    slotCount = 15;
    meshMode = true;
    // Reserves 15 * 4 * 5 = 300 floats. That is four vertices per slot of five floats each: x, y,
    // packed color, u and v.
    vertices = new FloatArray(slotCount * 4 * 5); //Reserve vertex data
    this.trailColor = trailColor;
    this.region = EffectAtlas.pixelRegion;
    // The fields take these region coordinates exactly as assigned here. render uses u with
    // v2 for one edge of the strip and u with v for the other.
    u = region.getU();
    v2 = region.getV2();
    u2 = region.getU2();
    v = region.getV();
    points = new Queue<Vector2>(slotCount);
    for (int i = 0; i < slotCount; i++) points.addLast(new Vector2());
    needsRebuild = false;
  }

  /**
   * Add a recorded point to the trail
   *
   * @param x     X coordinate of the point
   * @param y     Y coordinate of the point
   * @param angle Trail rotation angle
   */
  public final void addPoint(float x, float y, float angle) {
    Vector2 point = points.removeFirst();
    // Stored points are scaled by 4 and moved down by 16. For example, (10, 5) is recorded as (40,
    // 4).
    point.x = x * 4.0f;
    point.y = y * 4.0f - 16;
    points.addLast(point);
    // Mesh mode ignores the angle and only marks the geometry stale. angles exists only for
    // sprite-mode trails, so the else branch needs the sprite-mode constructor.
    if (this.meshMode) {
      this.needsRebuild = true;
    } else {
      angles.removeFirst();
      angles.addLast(angle);
    }
  }

  /**
   * Records the entity's current position slotCount times, each time with angle 0.
   */
  public final void addPointsFrom(PhysicsEntity entity) {
    for (int i = 0; i < slotCount; i++) {
      addPoint(entity.posX, entity.posY, 0);
    }
  }


  //Constructor for SpriteMode trail effects
  public TrailEffect(TextureRegion trailSegment, Color trailColor, int length) {
    meshMode = false;
    slotCount = length;
    this.trailColor = trailColor;
    // The Color is held by reference, so this alpha write (and the one in render) changes the
    // caller's object.
    this.trailColor.a = 1;
    segments = new Array<>();
    float baseAlpha = 0.6f;
    // Per-sprite values run from 0.6 down by 0.6 / length and never reach 0. For a length of 10
    // they go 0.6, 0.54, ... 0.06.
    float alphaDecrement = baseAlpha / slotCount;
    for (int i = 0; i < slotCount; i++) {
      Sprite sprite = new Sprite(trailSegment);
      sprite.setColor(trailColor);
      sprite.setScale(4.0f);
      sprite.setOriginCenter();
      sprite.setAlpha(baseAlpha - i * alphaDecrement);
      segments.add(sprite);
    }
    // Sprite mode has no vertex buffer or region. render reads them only when meshMode is true.
    vertices = null;
    region = null;
    points = new Queue<>(slotCount);
    for (int i = 0; i < slotCount; i++) points.addLast(new Vector2());
    needsRebuild = false;
    angles = new Queue<>(slotCount);
    for (int i = 0; i < slotCount; i++) angles.addLast(0f);
  }

  /**
   * The shared atlas region and the vertex buffer are not released here. After dispose, a
   * sprite-mode render would fail on the null points queue.
   */
  @Override
  public final void dispose() {
    if (segments != null) {
      segments.clear();
      segments = null;
    }
    if (points != null) {
      points.clear();
      points = null;
    }
    if (angles != null) {
      angles.clear();
      angles = null;
    }
  }

  public final boolean tick() {
    frameCounter++;
    frameCounter %= 2;
    return frameCounter > 0;
  }

  //Draw the trail given points and angles
  public final void render() {
    if (meshMode) {
      //Build trail mesh if it hasn't been built yet
      if (needsRebuild) {
        // This local shadows the field for the rebuild. It may be null after dispose, which the
        // size check below covers.
        Queue<Vector2> points = this.points;
        Vector2 a, b, dir;

        // Resetting the size makes each rebuild overwrite the old geometry. With fewer than two
        // points the buffer stays empty.
        vertices.size = 0; //Reset vertices

        //Geometry needs at least two points
        if (points != null && points.size >= 2) {
          a = points.get(0);
          dir = new Vector2();
          b = points.get(1);

          //Initial points will rotate with line direction
          dir.set(b).sub(a).nor();
          dir.set(-dir.y, dir.x); //Get direction's perpendicular vector
          // The first edge is offset by 12 times dir on each side of the first point and drawn at
          // full alpha.
          final float lineWidth = 6.0f * 2;
          dir.x *= lineWidth; //Offset vertex by line width
          dir.y *= lineWidth;

          float[] tri1 = new float[5];
          float[] tri2 = new float[5];
          trailColor.a = 1;
          float color = trailColor.toFloatBits();
          tri1[0] = a.x + dir.x; //Set vertex X coordinate
          tri1[1] = a.y + dir.y; //Set vertex Y coordinate
          tri1[2] = color; //Set vertex packed color
          tri1[3] = u; //Set texture U coordinate
          tri1[4] = v2; //Set texture V coordinate
          tri2[0] = a.x - dir.x;
          tri2[1] = a.y - dir.y;
          tri2[2] = color;
          tri2[3] = u;
          tri2[4] = v;

          //Reusable points for smooth triangle strip
          float[] reuse1 = new float[5], reuse2 = new float[5];

          // With 15 points, taperRate is 1/15, alphaRate is 0.04 and widthRate is about 0.533. At
          // i = 1 the taper is (16 + 14 * 0.533) / 2 ≈ 11.73 with alpha 0.56. At i = 14 it is
          // about 8.27 with alpha 0.04.
          final float taperRate = 1.0f / points.size;
          final float alphaRate = 0.6f * taperRate;
          final float widthRate = 8.0f * taperRate;

          //Build the rest of the quad strip based on point data
          for (int i = 1; i < points.size; i++) {
            a = points.get(i - 1);
            b = points.get(i);

            dir.set(b).sub(a).nor(); //Get line direction
            dir.set(-dir.y, dir.x); //Get perpendicular direction

            float taper = (16.0f + (points.size - i) * widthRate) / 2.0f;
            dir.x *= taper; //Offset vertex based on tapered line width
            dir.y *= taper;

            trailColor.a = 0 + (points.size - i) * alphaRate;
            if (trailColor.a < 0) trailColor.a = 0;

            color = trailColor.toFloatBits();
            reuse1[0] = a.x + dir.x; //Set vertex X coordinate
            reuse1[1] = a.y + dir.y; //Set vertex Y coordinate
            reuse1[2] = color; //Set vertex color
            reuse1[3] = u; //Set texture U coordinate
            reuse1[4] = v2; //Set texture V coordinate
            reuse2[0] = a.x - dir.x;
            reuse2[1] = a.y - dir.y;
            reuse2[2] = color;
            reuse2[3] = u;
            reuse2[4] = v;

            //Add new geometry points to the mesh
            vertices.addAll(tri1);
            vertices.addAll(tri2);
            vertices.addAll(reuse1);

            vertices.addAll(tri1);
            vertices.addAll(reuse1);
            vertices.addAll(reuse2);

            vertices.addAll(tri2);
            vertices.addAll(reuse1);

            // Values are copied rather than the arrays swapped, because reuse1 and reuse2 are
            // overwritten on the next pass. This edge becomes the near edge of the next segment.
            tri1[0] = reuse1[0];
            tri1[1] = reuse1[1];
            tri1[2] = reuse1[2];
            tri1[3] = reuse1[3];
            tri1[4] = reuse1[4];
            tri2[0] = reuse2[0];
            tri2[1] = reuse2[1];
            tri2[2] = reuse2[2];
            tri2[3] = reuse2[3];
            tri2[4] = reuse2[4];
          }
        }

        // The flag is cleared even when no geometry was built, so an empty strip stays empty until
        // the next addPoint.
        needsRebuild = false;
      }

      //Draw the trail mesh
      RenderUtils.spriteBatch.draw(region.getTexture(), vertices.items, 0, vertices.size);
    } else {
      //Draw sprites along the path based on positions
      for (int i = 0; i < points.size; i++) {
        Sprite sprite = segments.get(i);
        Vector2 point = points.get(i);
        sprite.setCenter(point.x, point.y);
        sprite.setRotation(angles.get(i));
        sprite.draw(RenderUtils.spriteBatch);
      }
    }
  }
}
