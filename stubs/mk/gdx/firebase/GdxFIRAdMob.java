/*
 * Stand-in for AdMob through the Firebase bridge: it shows no ad and logs each request.
 */
package mk.gdx.firebase;

import com.badlogic.gdx.Gdx;

public class GdxFIRAdMob {
    private static final GdxFIRAdMob INSTANCE = new GdxFIRAdMob();

    public static GdxFIRAdMob instance() {
        return INSTANCE;
    }

    public void onCreateInterstitialAd(String adUnitId) {
        Gdx.app.log("GdxFIRAdMob", "interstitial ad requested for " + adUnitId + " (stand-in, no ad)");
    }

    public void showInterstitialAd() {
        Gdx.app.log("GdxFIRAdMob", "show interstitial ad (stand-in, no ad)");
    }
}
