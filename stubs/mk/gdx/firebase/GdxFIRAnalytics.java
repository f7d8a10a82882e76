/*
 * Stand-in for Firebase analytics: each event is written with Gdx.app.log and sent nowhere.
 */
package mk.gdx.firebase;

import com.badlogic.gdx.Gdx;

import java.util.Map;

public class GdxFIRAnalytics {
    private static final GdxFIRAnalytics INSTANCE = new GdxFIRAnalytics();

    public static GdxFIRAnalytics instance() {
        return INSTANCE;
    }

    public void logEvent(String name, Map<String, String> params) {
        // Only logged here, where the real bridge sends the event to Firebase Analytics.
        Gdx.app.log("GdxFIRAnalytics", name + " " + params);
    }
}
