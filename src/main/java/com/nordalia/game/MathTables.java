/*
 * Precomputes static data. Branch.init builds a template path of six points from the ratio 0.618,
 * with matching segment lengths and angles, and each Branch copies that template and fits it
 * between two points. EaseTable.build fills a 320 entry table of eased values. Both builders must
 * run before use, because Branch's constructor reads the static template arrays.
 */
package com.nordalia.game;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.FloatArray;

public final class MathTables {

    public static final class Branch {
        public static Vector2[] shapePoints;
        public static float[] ratioPowers;
        public static float[] angleSteps;
        public static Vector2 origin;
        public static Vector2 endPoint;
        public static float ratio = 0.618f;
        public static float length;
        public static float angle;
        public Vector2 start;
        public Vector2 end;
        public float branchLength;
        public float branchAngle;
        public Vector2[] points;
        public float[] segmentLengths;
        public float[] segmentAngles;

        /**
         * Needs Branch.init to have run, because every array is copied from the static templates.
         * If a equals b, the length is 0 and every point collapses onto end.
         */
        public Branch(Vector2 a, Vector2 b) {
            start = a;
            end = b;
            branchLength = (float) Math.sqrt((a.x - b.x) * (a.x - b.x) + (a.y - b.y) * (a.y - b.y));
            // In radians, like the template angle it is compared with below.
            branchAngle = (float) Math.atan2(a.y - b.y, a.x - b.x);
            points = new Vector2[shapePoints.length];
            for (int i = 0; i < shapePoints.length; i++) {
                points[i] = new Vector2(shapePoints[i].x, shapePoints[i].y);
            }
            segmentLengths = new float[ratioPowers.length];
            for (int i = 0; i < ratioPowers.length; i++) {
                segmentLengths[i] = ratioPowers[i];
            }
            segmentAngles = new float[angleSteps.length];
            for (int i = 0; i < segmentAngles.length; i++) {
                segmentAngles[i] = angleSteps[i];
            }
            // Scale and rotate act about (0,0), so the translation must come last. branchAngle
            // points from b towards a, and the shape is placed relative to end, not start.
            scale(branchLength / length);
            rotate(branchAngle - angle);
            translate(end.x - origin.x, end.y - origin.y);
        }

        /**
         * ratioPowers becomes about 0.618, 0.382, 0.236 and so on, each entry the previous one
         * times ratio.
         */
        public static void init() {
            origin = new Vector2(0, 0);
            ratioPowers = new float[6];
            ratioPowers[0] = ratio;
            for (int i = 1; i < ratioPowers.length; i++) {
                ratioPowers[i] = ratioPowers[i - 1] * ratio;
            }
            angleSteps = new float[6];
            // Starts at 180 and turns 90 degrees each step, wrapping at 360: 180, 270, 0, 90, 180,
            // 270.
            angleSteps[0] = 180.0f;
            float angleDelta = 90.0f;
            for (int i = 1; i < angleSteps.length; i++) {
                float angle = angleSteps[i - 1] + angleDelta;
                if (angle >= 360.0f) {
                    angle -= 360.0f;
                }
                angleSteps[i] = angle;
            }
            // Each point moves along one axis by (1 - ratio) times a rising power of ratio. The
            // direction turns down, right, up, left, down, so the path winds inward with shrinking
            // steps.
            Vector2 v1 = new Vector2(origin.x + ratio, origin.y);
            Vector2 v2 = new Vector2(v1.x, v1.y - (1 - ratio) * ratio);
            Vector2 v3 = new Vector2(v2.x + (1 - ratio) * ratio * ratio, v2.y);
            Vector2 v4 = new Vector2(v3.x, v3.y + (1 - ratio) * ratio * ratio * ratio);
            Vector2 v5 = new Vector2(v4.x - (1 - ratio) * ratio * ratio * ratio * ratio, v4.y);
            Vector2 v6 = new Vector2(v5.x, v5.y - (1 - ratio) * ratio * ratio * ratio * ratio * ratio);
            shapePoints = new Vector2[6];
            shapePoints[0] = v1;
            shapePoints[1] = v2;
            shapePoints[2] = v3;
            shapePoints[3] = v4;
            shapePoints[4] = v5;
            shapePoints[5] = v6;
            // endPoint extends v6 along x by ratio to the sixth power. The length and angle from
            // origin to endPoint are the reference the constructor scales and rotates against.
            endPoint = new Vector2(v6.x + ratio * ratio * ratio * ratio * ratio * ratio, v6.y);
            length = (float) Math.sqrt((endPoint.x - origin.x) * (endPoint.x - origin.x) + (endPoint.y - origin.y) * (endPoint.y - origin.y));
            angle = (float) Math.atan2(endPoint.y - origin.y, endPoint.x - origin.x);
        }

        /*
         * In-place operations
         */
        private void rotate(float radians) {
            for (int i = 0; i < points.length; i++) {
                Vector2 point = points[i];
                float x = (float) (Math.cos(radians) * point.x - Math.sin(radians) * point.y);
                float y = (float) (Math.sin(radians) * point.x + Math.cos(radians) * point.y);
                point.x = x;
                point.y = y;
                points[i] = point;
            }
            for (int i = 0; i < segmentAngles.length; i++) {
                segmentAngles[i] += Math.toDegrees(radians);
            }
        }

        private void translate(float tx, float ty) {
            for (int i = 0; i < points.length; i++) {
                Vector2 point = points[i];
                point.x += tx;
                point.y += ty;
            }
        }

        /**
         * Multiplies positions and segment lengths alike, and leaves angles unchanged.
         */
        private void scale(float factor) {
            for (int i = 0; i < points.length; i++) {
                Vector2 point = points[i];
                point.x *= factor;
                point.y *= factor;
            }
            for (int i = 0; i < segmentLengths.length; i++) {
                segmentLengths[i] *= factor;
            }
        }
    }

    /**
     * Precalculated table of eased values: falls from 56 to 0 over the
     * first half, then mirrors back up.
     */
    public static final class EaseTable {
        /**
         * Holds 320 values once build has run, and is null before.
         */
        public static FloatArray table;
        public static final Interpolation curve = Interpolation.exp5Out;

        /**
         * Over 160 steps of 0.00625, the interpolation alpha rises to 1, so entry 159 is the end
         * value 0. Entries 160 to 319 repeat entries 159 down to 0: entry 160 is 0, and the last
         * entry equals the first, just under 56.
         */
        public static void build() {
            float x = 0.0f;
            table = new FloatArray(160 * 2);
            for (int i = 0; i < 160; i++) {
                x = curve.apply(56.0f, 0.0f, 0.00625f * (i + 1));
                table.add(x);
            }
            for (int i = 0; i < 160; i++) {
                x = table.get(159 - i);
                table.add(x);
            }
        }
    }
}
