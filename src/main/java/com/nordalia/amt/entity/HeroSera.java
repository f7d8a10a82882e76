/*
 * Hero actor loading assets under heros/sera/ with prefix hero_sera_, and setting rotation, kind
 * and tuning values.
 */
package com.nordalia.amt.entity;

public final class HeroSera extends AnimatedActor {

    public HeroSera() {
        super(false, "heros/sera/", "hero_sera_");

        maxRotations = 20;
        defaultKind = EntityKind.HERO;

        dangerFactor = 6f;
        softDropFactor = 0f;
        hardDropFactor = 0f;
        comboFactor = 1f;
        levelFactor = 1.5f;
    }

}
