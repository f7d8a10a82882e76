/*
 * Starts a libGDX desktop application on a daemon thread named "game" and gives tests blocking
 * access to its render thread. Every other method rests on call, which posts code with
 * postRunnable and waits for it to run. run, frames, waitFor, tap and key therefore block the test
 * thread until the render loop has run their step. start must come first because call needs
 * Gdx.app, and preferencesDir is public so tests can read the saved files.
 */
package com.nordalia.game;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.math.Vector3;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Runs a game on libGDX's desktop backend (under Xvfb in CI) on its own thread, with fresh
 * preferences, and lets a test act on the render thread: run code there, wait for frames, and
 * tap or press keys through GameInput as a player would.
 */
public final class GameHarness {
    private static Thread thread;
    public static String preferencesDir;

    private GameHarness() {
    }

    public static void start(final ApplicationListener game) throws Exception {
        // A new temporary folder on each start, so no settings carry over from earlier runs; the
        // trailing slash lets callers append a file name.
        preferencesDir = java.nio.file.Files.createTempDirectory("prefs").toString() + "/";
        final Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setWindowedMode(960, 540);
        config.setPreferencesConfig(preferencesDir, Files.FileType.Absolute);
        config.setForegroundFPS(60);
        // A daemon thread, so a game that never exits does not keep the test JVM alive.
        thread = new Thread(() -> new Lwjgl3Application(game, config), "game");
        thread.setDaemon(true);
        thread.start();
        // Polls for up to 30 s until the backend sets Gdx.app, then waits 2 frames so the render
        // loop is taking runnables.
        long end = System.currentTimeMillis() + 30000;
        while (Gdx.app == null && System.currentTimeMillis() < end) Thread.sleep(20);
        frames(2);
    }

    public static void stop() throws Exception {
        // exit asks the loop to stop; join then waits up to 10 s for the thread.
        if (Gdx.app != null) Gdx.app.exit();
        if (thread != null) thread.join(10000);
    }

    /** Runs the code on the render thread and returns its result. */
    public static <T> T call(final Callable<T> code) {
        final AtomicReference<T> result = new AtomicReference<T>();
        final AtomicReference<Throwable> error = new AtomicReference<Throwable>();
        final CountDownLatch done = new CountDownLatch(1);
        Gdx.app.postRunnable(() -> {
            try {
                result.set(code.call());
            } catch (Throwable t) {
                error.set(t);
            } finally {
                done.countDown();
            }
        });
        try {
            // 60 s without an answer, for example after the game has exited, fails the test
            // instead of hanging it.
            if (!done.await(60, TimeUnit.SECONDS)) throw new AssertionError("render thread did not answer");
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Anything the code threw, including assertion failures, comes back as an AssertionError
        // on the test thread.
        if (error.get() != null) throw new AssertionError(error.get());
        return result.get();
    }

    public static void run(final Runnable code) {
        call(() -> {
            code.run();
            return null;
        });
    }

    /** Lets the game render the given number of frames. */
    public static void frames(int count) {
        // Each empty call waits for its own pass through the render loop's runnables, so count
        // calls take about count frames.
        for (int i = 0; i < count; i++) run(() -> { });
    }

    /** Waits until the condition, checked on the render thread, holds. */
    public static boolean waitFor(BooleanSupplier condition, float seconds) {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (System.currentTimeMillis() < end) {
            // There is no sleep, so each check costs one render-thread round trip; a timeout
            // returns false rather than throwing.
            if (call(condition::getAsBoolean)) return true;
        }
        return false;
    }

    /** Taps at a point in the UI's units (a quarter of the UI camera's pixels), as a finger would. */
    public static void tap(final float x, final float y) {
        run(() -> {
            Vector3 point = RenderUtils.uiCamera.project(new Vector3(x * 4f, y * 4f, 0f));
            int screenX = Math.round(point.x);
            // Flipped because projected y counts from the bottom and touch y counts from the top.
            int screenY = Gdx.graphics.getHeight() - Math.round(point.y);
            GameInput.instance.touchDown(screenX, screenY, 0, 0);
            GameInput.instance.touchUp(screenX, screenY, 0, 0);
        });
        // 30 frames let the tapped element react before the caller goes on.
        frames(30);
    }

    /** Presses and releases a key. */
    public static void key(final int keyCode) {
        run(() -> {
            GameInput.instance.keyDown(keyCode);
            GameInput.instance.keyUp(keyCode);
        });
        // 2 frames let the game handle the key before the caller goes on.
        frames(2);
    }
}
