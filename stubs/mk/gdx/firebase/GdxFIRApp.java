/*
 * Stand-in for the Firebase bridge's app entry point: Firebase can't be had here, so configure()
 * only logs that it ran.
 */
package mk.gdx.firebase;

import com.badlogic.gdx.Gdx;

public class GdxFIRApp {
    private static final GdxFIRApp INSTANCE = new GdxFIRApp();

    public static GdxFIRApp instance() {
        return INSTANCE;
    }

    public void configure() {
        // Logs only; the real call initializes Firebase.
        Gdx.app.log("GdxFIRApp", "configure (stand-in)");
    }
}
