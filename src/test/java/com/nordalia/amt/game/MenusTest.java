/*
 * Drives one running game through the start and the menus with real taps and key presses on the
 * render thread, and checks screens, label text, saved settings, audio and link calls. The tests
 * run in name order and share the game, so each starts on the screen the previous one left.
 * Settings flipped in one test carry into the next, such as sound left off by the options test.
 * start wraps Gdx.audio, Gdx.net and the click sound in logging proxies that all write to calls,
 * so later tests read music, clicks and opened links from that one list.
 */
package com.nordalia.amt.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector3;
import com.nordalia.amt.actors.Element;
import com.nordalia.amt.actors.TypewriterLabel;
import com.nordalia.game.AmtGame;
import com.nordalia.game.GameHarness;
import com.nordalia.game.GameInput;
import com.nordalia.game.KryoHolder;
import com.nordalia.game.RenderUtils;
import com.nordalia.game.Renderer;
import com.nordalia.game.Sounds;

import java.io.FileInputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The start and the menus as a player goes through them, in order: splash, main menu, options,
 * credits, how to play, versus, and the back key that exits. Audio and the browser are watched
 * through recording delegates, since the test machine may have no sound device.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenusTest {
    /** Calls on the wrapped Gdx.audio, Gdx.net, the music it makes and the click sound. */
    static final List<String> calls = new CopyOnWriteArrayList<String>();

    @BeforeClass
    public static void start() throws Exception {
        GameHarness.start(new AmtGame());
        // The wrappers go in on the render thread after the game has started, so only calls made
        // from then on are logged; the main menu's music, asserted in the first test, is one of
        // them.
        GameHarness.run(() -> {
            Gdx.audio = record(Audio.class, Gdx.audio, "audio");
            Gdx.net = record(Net.class, Gdx.net, "net");
            Sounds.menuSound = record(Sound.class, Sounds.menuSound, "click");
        });
    }

    @AfterClass
    public static void stop() throws Exception {
        GameHarness.stop();
    }

    /**
     * Logs each call as "tag.method arg" and passes it on; a Music answers isPlaying from its own
     * play/pause/stop calls, and openURI opens no browser.
     */
    @SuppressWarnings("unchecked")
    static <T> T record(Class<T> type, T real, String tag) {
        // A one-element array lets the handler lambda change the flag, and each proxy gets its
        // own, so every wrapped Music tracks its own play state.
        final boolean[] playing = new boolean[1];
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, m, args) -> {
            // Only the first argument is logged, and a FileHandle is logged by its path, giving
            // entries such as "audio.newMusic bgm/eleven.mp3" or "click.play 1.0"; a call with no
            // arguments logs an empty one.
            Object arg = args == null || args.length == 0 ? "" : args[0] instanceof FileHandle ? ((FileHandle) args[0]).path() : args[0];
            calls.add(tag + "." + m.getName() + " " + arg);
            // openURI is answered here and never reaches the real Net, so no browser opens during
            // a run.
            if (m.getName().equals("openURI")) return true;
            // isPlaying also stops here and answers from the proxy's own flag, not from the real
            // object.
            if (m.getName().equals("isPlaying")) return playing[0];
            // These lines only update the flag; the call still goes on to the real object below.
            if (m.getName().equals("play")) playing[0] = true;
            if (m.getName().equals("pause") || m.getName().equals("stop")) playing[0] = false;
            try {
                Object result = m.invoke(real, args);
                // Music made by newMusic is wrapped too, under the tag "music", so its play and
                // stop calls reach the log and set its flag.
                return m.getName().equals("newMusic") ? record(Music.class, (Music) result, "music") : result;
            } catch (InvocationTargetException e) {
                // Unwrapping the reflective exception lets the caller see what the real method
                // threw.
                throw e.getCause();
            }
        });
    }

    /**
     * The cast is unchecked and the caller's variable picks T, so a wrong screen shows up as a
     * ClassCastException where the result is assigned.
     */
    static <T> T screen() {
        return GameHarness.call(() -> (T) AmtGame.instance.getScreen());
    }

    /** Waits for the element to take input (its screen has slid and faded in), then taps its middle. */
    static void tap(Element element) {
        // Being in GameInput.actors marks that the element takes input; 30 s allows for the slide
        // and fade.
        assertTrue(GameHarness.waitFor(() -> GameInput.actors.contains(element, true), 30));
        settle();
        press(element);
        // 30 frames let the screen react before the caller checks anything.
        GameHarness.frames(30);
    }

    static void press(Element element) {
        GameHarness.run(() -> pressNow(element));
    }

    /** Puts a finger down and up on the element (on the render thread), as GameHarness.tap does. */
    static void pressNow(Element element) {
        // Element coordinates are scaled by 4 into the UI camera's units, the same factor
        // GameHarness.tap uses, and then projected to window pixels.
        Vector3 point = RenderUtils.uiCamera.project(new Vector3(element.getX() * 4f, element.getY() * 4f, 0f));
        int x = Math.round(point.x);
        // Projected y counts up from the bottom while touch events count down from the top, so it
        // is flipped against the window height.
        int y = Gdx.graphics.getHeight() - Math.round(point.y);
        GameInput.instance.touchDown(x, y, 0, 0);
        GameInput.instance.touchUp(x, y, 0, 0);
    }

    /** Waits until the current screen has faded in: a tap or back key during a fade does nothing. */
    static void settle() {
        // Casts the current screen to BaseScreen, so it holds only while a BaseScreen is shown; if
        // the fade has not ended after 5 s, the test fails.
        assertTrue(GameHarness.waitFor(() -> !((BaseScreen) AmtGame.instance.getScreen()).transitioning, 5));
    }

    static boolean musicPlaying() {
        // Reads com.nordalia.game.Music's player, not the libGDX Music type imported above, on the
        // render thread.
        return GameHarness.call(() -> com.nordalia.game.Music.player.isPlaying());
    }

    static Properties savedSettings() throws Exception {
        Properties saved = new Properties();
        // Reads the file that the game's preferences write into the harness's temporary folder;
        // loadFromXML parses its properties XML.
        try (FileInputStream in = new FileInputStream(GameHarness.preferencesDir + "Settings")) {
            saved.loadFromXML(in);
        }
        return saved;
    }

    static String text(TypewriterLabel label) {
        return GameHarness.call(() -> String.join("\n", label.lines));
    }

    /** Button clicks, at full volume (typing out text ticks the same sound at 0.2). */
    static long clicks() {
        // Only entries with volume 1.0 match, so a typing tick logged as "click.play 0.2" is left
        // out.
        return calls.stream().filter(c -> c.equals("click.play 1.0")).count();
    }

    @Test
    public void a_splashThenMainMenuWithItsMusic() {
        // create() ends by showing the splash, so the whole start ran.
        CreditsScreen2 splash = screen();
        // The time is taken once the splash is already shown, so the check below proves it stayed
        // more than 6 s from here; waitFor allows 12 s.
        long shown = System.currentTimeMillis();
        assertEquals("-- Present By --", text(splash.presentedByLabel));
        assertTrue(GameHarness.waitFor(() -> AmtGame.instance.getScreen() instanceof MainMenuScreen, 12));
        assertTrue(System.currentTimeMillis() - shown > 6000);
        MainMenuScreen menu = screen();
        assertEquals("PIXEL AI", text(menu.titleLabel));
        assertTrue(calls.contains("audio.newMusic bgm/eleven.mp3"));
        assertTrue(musicPlaying());
    }

    @Test
    public void b_optionsToggleSaveAndApply() throws Exception {
        MainMenuScreen menu = screen();
        tap(menu.optionsButton);
        assertTrue(GameHarness.waitFor(() -> AmtGame.instance.getScreen() instanceof OptionsScreen, 5));
        OptionsScreen options = screen();

        // Each tap waits for input and for the fade to end, so the three toggles run one after
        // another without racing.
        tap(options.musicButton);
        // Button texts keep a fixed width: "MUSIC  OFF" and "EFFECT ON " both have 10 characters.
        assertEquals("MUSIC  OFF", text(options.musicButton));
        assertEquals("BACKGROUND MUSIC IS OFF", text(options.statusLabel));
        assertFalse(musicPlaying());
        tap(options.soundButton);
        assertEquals("SOUND  OFF", text(options.soundButton));
        assertEquals("SOUND EFFECT IS OFF", text(options.statusLabel));
        tap(options.effectButton);
        assertEquals("EFFECT ON ", text(options.effectButton));
        assertEquals("BLOOM EFFECT IS ON ", text(options.statusLabel));
        // Turning the effect on enables the renderer's blur.
        assertTrue(GameHarness.call(() -> Renderer.instance.blur.isEnabled()));
        // Saved where the next start reads them.
        Properties saved = savedSettings();
        assertEquals("false", saved.getProperty("music"));
        assertEquals("false", saved.getProperty("sound"));
        assertEquals("true", saved.getProperty("effect"));
        // Music goes back on so the later tests run with it playing; sound stays off, which the
        // click test relies on.
        tap(options.musicButton);
        assertTrue(musicPlaying());
        assertEquals("true", savedSettings().getProperty("music"));

        tap(options.backButton);
        assertTrue(GameHarness.waitFor(() -> AmtGame.instance.getScreen() == menu, 5));
        // Back pops options, leaving the screen stack empty.
        assertEquals(0, (int) GameHarness.call(() -> AmtGame.instance.screenStack.size));
    }

    @Test
    public void c_clicksSoundOnlyWhileSoundIsOn() {
        // Sound was left off by the options test.
        MainMenuScreen menu = screen();
        // calls holds every click since start, so the count is taken before this visit.
        long before = clicks();
        tap(menu.optionsButton);
        assertTrue(GameHarness.waitFor(() -> AmtGame.instance.getScreen() instanceof OptionsScreen, 5));
        OptionsScreen options = screen();
        tap(options.soundButton);
        assertEquals("SOUND  ON ", text(options.soundButton));
        // Neither the OPTIONS tap nor the tap that turns sound on logged a full-volume click,
        // because sound was still off when each was pressed.
        assertEquals(before, clicks());
        tap(options.backButton);
        // With sound now on, BACK plays exactly one click: before + 1.
        assertEquals(before + 1, clicks());
        assertTrue(GameHarness.waitFor(() -> AmtGame.instance.getScreen() == menu, 5));
    }

    @Test
    public void d_creditLinksOpenTheirPagesAndBackReturns() {
        MainMenuScreen menu = screen();
        tap(menu.creditsButton);
        assertTrue(GameHarness.waitFor(() -> AmtGame.instance.getScreen() instanceof CreditsScreen, 5));
        CreditsScreen credits = screen();
        // The list is cleared once credits shows, so only the link taps below are in it.
        calls.clear();
        for (TypewriterLabel link : Arrays.asList(credits.programLink, credits.graphicLink, credits.musicLink,
                credits.fontLink, credits.privacyButton))
            tap(link);
        // The five pages must open once each, in tap order; only the "net." entries are compared.
        assertEquals(Arrays.asList("net.openURI https://developer.example/", "net.openURI https://www.oryxdesignlab.com/",
                "net.openURI https://composer.example/", "net.openURI https://www.1001freefonts.com/8_bit_operator.font",
                "net.openURI https://developer.example/privacy_policy.html"),
                Arrays.asList(calls.stream().filter(c -> c.startsWith("net.")).toArray()));
        tap(credits.backButton);
        assertTrue(GameHarness.waitFor(() -> AmtGame.instance.getScreen() == menu, 5));
    }

    @Test
    public void e_tapWhileTheMenuFadesDoesNothing() {
        MainMenuScreen menu = screen();
        // This waits on CREDIT, the button the wrapped listener presses, as well as on the fade.
        assertTrue(GameHarness.waitFor(() -> GameInput.actors.contains(menu.creditsButton, true), 10));
        settle();
        // The finger comes down on CREDIT just as OPTIONS starts the fade, however long frames take.
        Element.OnSelectListener options = menu.optionsButton.selectListener;
        // The replacement runs OPTIONS' own listener first and then presses CREDIT in the same
        // render-thread step, so the press always lands after the fade has begun.
        menu.optionsButton.selectListener = () -> {
            options.onSelect();
            pressNow(menu.creditsButton);
        };
        press(menu.optionsButton);
        assertTrue(GameHarness.waitFor(() -> AmtGame.instance.getScreen() instanceof OptionsScreen, 5));
        // 60 more frames give a wrongly accepted CREDIT press time to show; the screen must still
        // be options, with one screen on the stack.
        GameHarness.frames(60);
        assertTrue(GameHarness.call(() -> AmtGame.instance.getScreen() instanceof OptionsScreen));
        assertEquals(1, (int) GameHarness.call(() -> AmtGame.instance.screenStack.size));
        // The back key leaves options the way BACK does.
        settle();
        // Key code 4 is the back key these tests send.
        GameHarness.key(4);
        assertTrue(GameHarness.waitFor(() -> AmtGame.instance.getScreen() == menu, 5));
    }

    @Test
    public void f_firstStartShowsHowToPlayThenVersus() throws Exception {
        MainMenuScreen menu = screen();
        tap(menu.startButton);
        assertTrue(GameHarness.waitFor(() -> AmtGame.instance.getScreen() instanceof HowToPlayScreen, 5));
        HowToPlayScreen howTo = screen();
        // "Okay!" takes input only once every line is typed out.
        assertTrue(GameHarness.waitFor(() -> GameInput.actors.contains(howTo.okButton, true), 30));
        // The second instructions label has finished revealing and is drawn, so its full text can
        // be checked.
        assertTrue(GameHarness.call(() -> !howTo.instructionsTwo.revealing && howTo.instructionsTwo.drawing));
        assertTrue(text(howTo.instructionsTwo).endsWith("levels!"));
        tap(howTo.okButton);
        assertTrue(GameHarness.waitFor(() -> AmtGame.instance.getScreen() instanceof VersusScreen, 5));
        // Okay saves warning as "false", and the next test expects START to skip this screen
        // because of it.
        assertEquals("false", savedSettings().getProperty("warning"));
    }

    @Test
    public void g_laterStartGoesStraightToVersus() {
        // This starts on the VersusScreen the previous test left; back returns to the main menu.
        settle();
        GameHarness.key(4);
        assertTrue(GameHarness.waitFor(() -> AmtGame.instance.getScreen() instanceof MainMenuScreen, 5));
        MainMenuScreen menu = screen();
        tap(menu.startButton);
        // Waits for any change, then requires the first new screen to be Versus, so a HowToPlay in
        // between would fail.
        assertTrue(GameHarness.waitFor(() -> AmtGame.instance.getScreen() != menu, 5));
        assertTrue(GameHarness.call(() -> AmtGame.instance.getScreen() instanceof VersusScreen));
    }

    @Test
    public void h_backKeyOnMainMenuExits() throws Exception {
        settle();
        // The first back key goes from Versus to the main menu; the second, sent on the menu,
        // exits.
        GameHarness.key(4);
        assertTrue(GameHarness.waitFor(() -> AmtGame.instance.getScreen() instanceof MainMenuScreen, 5));
        MainMenuScreen menu = screen();
        assertTrue(GameHarness.waitFor(() -> GameInput.actors.contains(menu.startButton, true), 10));
        // The harness names its thread "game"; it is found before exit, while it is still alive.
        Thread game = Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("game")).findFirst().get();
        // The key goes through run and not GameHarness.key, whose two trailing frames would wait
        // 60 s on a stopped render thread and then fail.
        GameHarness.run(() -> {
            GameInput.instance.keyDown(4);
            GameInput.instance.keyUp(4);
        });
        game.join(20000);
        assertFalse(game.isAlive());
        // AmtGame.dispose ran to its end.
        assertEquals(null, KryoHolder.kryo);
    }
}
