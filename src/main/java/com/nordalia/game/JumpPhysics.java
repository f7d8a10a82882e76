/*
 * Builds a JumpConfig of derived jump constants from a fixed gravity, a 36-unit apex height and a
 * 28-unit rise.
 */
package com.nordalia.game;

public final class JumpPhysics {
  public static JumpConfig createJumpConfig() {
    JumpConfig jC = new JumpConfig();
    // Constant acceleration for gravity
    jC.gravity = 371.90082f;
    jC.gravityPerFrame = jC.gravity * 0.016666668f; // 1/60 s
    // y_0
    jC.initJumpV = (float) Math.sqrt(jC.gravity * 2.0f * 36.0f);
    // y_f
    float initJumpVSquared = jC.initJumpV * jC.initJumpV;
    // Speed left after rising 28 of the 36 units, i.e. sqrt(2·g·8) ≈ 77.1 against initJumpV ≈
    // 163.6.
    jC.termJumpV = (float) Math.sqrt(initJumpVSquared - jC.gravity * 2.0f * 28.0f);
    // t_f = (2 * h_term)/(y_0 + y_f)
    jC.lastTermTime = 0.44f - 56.0f / (jC.initJumpV + jC.termJumpV);
    // lastTermTime = 0.44 - 56/240.8 ≈ 0.207 s, the time from height 28 to the apex, since gravity
    // = 2·36/0.44² makes apexTime 0.44 s; split into four steps of about 0.052 s.
    jC.termTimeStep = jC.lastTermTime / 4.0f;

    jC.apexTime = jC.initJumpV / jC.gravity;

    return jC;
  }

  public static final class JumpConfig {
    public float gravity, gravityPerFrame;
    public float initJumpV;
    public float termJumpV;
    public float lastTermTime;
    public float termTimeStep;
    public float apexTime;

    @Override
    public final String toString() {
      return "gravity=" + gravity +
          ",initJumpV=" + initJumpV +
          ",termJumpV=" + termJumpV +
          ",lastTermTime=" + lastTermTime;
    }
  }
}
