package com.nordalia.amt.game;

import static org.junit.Assert.assertTrue;

import com.nordalia.game.AmtGame;
import com.nordalia.game.GameHarness;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The game starts on the splash, which gives way to the main menu. */
public class StartTest {
    @BeforeClass
    public static void start() throws Exception {
        GameHarness.start(new AmtGame());
    }

    @AfterClass
    public static void stop() throws Exception {
        GameHarness.stop();
    }

    @Test
    public void splashThenMainMenu() {
        assertTrue(GameHarness.call(() -> AmtGame.instance.getScreen() instanceof CreditsScreen2));
        assertTrue(GameHarness.waitFor(() -> AmtGame.instance.getScreen() instanceof MainMenuScreen, 12));
    }
}
