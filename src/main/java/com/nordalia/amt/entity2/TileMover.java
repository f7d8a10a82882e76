/*
 * Base for small moving bodies, such as shots and effects, that carry a facing and a locked flag,
 * start with one health and collide with 8-pixel tiles. resolveTiles scans the leading column and
 * row of tiles in the direction of motion, treats the diagonal corner tile separately, records the
 * hit tile in tileX and tileY, and reports the result through onBlockHit with atTarget always
 * true. consume removes one health per call.
 */
package com.nordalia.amt.entity2;

import com.nordalia.amt.battle.Level;

public abstract class TileMover extends PhysicsEntity {
    // Direction
    public int facing = 1;
    /**
     * Copied from the spawning Actor's kind.canHold.
     */
    public boolean locked = false;
    
    @Override
    public void reset() {
        super.reset();
        facing = 1;
        health = 1;
    }
    
    @Override
    public final void setWorld(Level world, float halfWidth, float height) {
        super.setWorld(world, halfWidth, height);
    }
    
    @Override
    void resolveTiles() {
        boolean collidedY = false;
        boolean collidedX = false;
        
        // A body at rest skips both the tile tests and onBlockHit.
        if (velocityX != 0 || velocityY != 0) {
            // posX is the centre and posY is the bottom edge. The inside variants subtract 1 so
            // that an edge lying exactly on a boundary does not count the next tile: posX 20 with
            // halfWidth 4 gives rightTile 3 but rightTileInside 23/8 = 2. The int cast truncates
            // toward zero, so -3/8 maps to tile 0.
            int leftTile = (int) ((posX - halfWidth) / 8);
            int rightTile = (int) ((posX + halfWidth) / 8);
            int rightTileInside = (int) ((posX + halfWidth - 1) / 8);
            
            int topTile = (int) ((posY - height) / 8);
            int bottomTile = (int) (posY / 8);
            int bottomTileInside = (int) ((posY - 1) / 8);
            
            // Corner tile in the direction of travel, only when moving diagonally.
            int cornerTileX = -1;
            int cornerTileY = -1;
            
            // The corner tile is left out of both scans below, so brushing only the corner cannot
            // count as a hit on both axes.
            if (velocityX != 0 && velocityY != 0) {
                if (velocityX > 0) {
                    cornerTileX = rightTile;
                } else {
                    cornerTileX = leftTile;
                }
                if (velocityY > 0) {
                    cornerTileY = bottomTile;
                } else {
                    cornerTileY = topTile;
                }
            }
            
            if (velocityX != 0) {
                int x;
                if (velocityX > 0) {
                    x = rightTile;
                } else {
                    x = leftTile;
                }
                // The first blocked tile in the column wins, and its coordinates are recorded.
                for (int y = topTile; y <= bottomTileInside; ++y) {
                    if (y != cornerTileY && isBlocked(x, y, false)) {
                        collidedX = true;
                        tileX = x;
                        tileY = y;
                        break;
                    }
                }
            }
            if (velocityY != 0) {
                int y;
                if (velocityY > 0) {
                    y = bottomTile;
                } else {
                    y = topTile;
                }
                for (int x = leftTile; x <= rightTileInside; ++x) {
                    if (x != cornerTileX && isBlocked(x, y, true)) {
                        collidedY = true;
                        tileX = x;
                        tileY = y;
                        break;
                    }
                }
            }
            // Only the corner tile is hit: resolve along the axis with the larger distance.
            if (!collidedY && !collidedX && cornerTileX >= 0 && cornerTileY >= 0) {
                boolean yCloser;
                // Worked example: posX 26, posY 40, height 8 and corner tile (3, 5) with centre
                // (28, 44) give dx 2 and dy 8. That is not dx > dy, so the corner is tested as a
                // vertical hit.
                float dx = Math.abs(posX - (cornerTileX * 8 + 4));
                float dy = Math.abs(posY - height / 2 - (cornerTileY * 8 + 4));
                if (dx > dy) {
                    yCloser = true;
                } else {
                    yCloser = false;
                }
                if (isBlocked(cornerTileX, cornerTileY, !yCloser)) {
                    if (yCloser) {
                        collidedX = true;
                    } else {
                        collidedY = true;
                    }
                    tileX = cornerTileX;
                    tileY = cornerTileY;
                }
            }
            
            // This is called on every moving tick, even when both flags are false.
            onBlockHit(collidedY, collidedX, true);
        }
    }
    
    /**
     * Always returns true, and health is not floored, so repeated calls push it below 0.
     */
    public boolean consume() {
        health -= 1;
        
        return true;
    }
}
