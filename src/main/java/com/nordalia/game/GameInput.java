/*
 * Routes libGDX input for the game: initialize installs a single processor and catches the back
 * key, and the static lists hold the UI elements that receive touches. Touch points are
 * unprojected through the UI camera and divided by 4. Each element is then offered the touch in
 * list order until one claims it. An element flagged as released waits 0.2 s in updateActors
 * before its select listener fires with a menu sound. A, D and J set and clear bit flags on each
 * key receiver, the back key calls the current screen's onBack and logs an analytics event, and
 * other released keys run their mapped KeyAction.
 */
package com.nordalia.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.nordalia.amt.actors.Element;
import com.nordalia.amt.f.actor.ActorBase;
import com.nordalia.amt.game.BaseScreen;

import java.util.HashMap;
import java.util.Map;

import mk.gdx.firebase.GdxFIRAnalytics;

public final class GameInput extends com.badlogic.gdx.InputAdapter {

    public static GameInput instance;
    /**
     * Actions run on key release, looked up by key code; keyUp consults this map for every key
     * except back.
     */
    public static IntMap<KeyAction> keyActions;
    /**
     * Runs on every touch release, before any element sees the touch.
     */
    public static TapAction tapAction;
    public static Array<Element> actors;
    public static SerializableArray<ActorBase> keyReceivers;
    public static Vector3 touchPoint;
    /**
     * Elements parked by deactivateActors; they get no touches or hold updates until
     * activatePending moves them back.
     */
    public static Array<Element> pendingActors;

    public static void initialize() {
        instance = new GameInput();
        Gdx.input.setInputProcessor(instance);
        keyActions = new IntMap();
        actors = new Array();
        touchPoint = new Vector3();
        pendingActors = new Array();
        // Catching BACK keeps the system from acting on it, so keyUp can route it to the current
        // screen.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
    }

    /**
     * Counts hold time only for elements that are both released and enabled. Once the total
     * reaches 0.2 s, the element resets and its listener fires once. At 60 fps, deltas of about
     * 0.0167 s get there around the twelfth frame.
     */
    public static void updateActors(float delta) {
        for (int i = 0; i < actors.size; i++) {
            Element element = actors.get(i);
            if (element.released && element.enabled) {
                element.holdTime = (element.holdTime + delta);
                if (element.holdTime >= 0.2f) {
                    element.holdTime = 0f;
                    element.released = false;
                    if (element.selectListener != null) {
                        Sounds.playMenu();
                        element.selectListener.onSelect();
                    }
                }
            }
        }
    }

    /**
     * Matches by identity, so only that exact instance is removed.
     */
    public static void removeActor(Element element) {
        actors.removeValue(element, true);
    }

    /**
     * Disposes the elements in both lists and detaches the processor; initialize must run again
     * before input works, since touchPoint is now null.
     */
    public static void dispose() {
        instance = null;
        Gdx.input.setInputProcessor(null);
        keyActions.clear();
        for (int i = 0; i < actors.size; i++) {
            Element actor = actors.get(i);
            if (actor != null)
                actor.dispose();
        }
        actors.clear();
        for (int i = 0; i < pendingActors.size; i++) {
            Element actor = pendingActors.get(i);
            if (actor != null)
                actor.dispose();
        }
        pendingActors.clear();
        touchPoint = null;
    }

    /**
     * Moves every active element aside so none receive touch or hold updates; elements already
     * parked stay parked.
     */
    public static void deactivateActors() {
        pendingActors.addAll(actors);
        actors.clear();
    }

    public static void activatePending() {
        actors.addAll(pendingActors);
        pendingActors.clear();
    }

    /**
     * Clears the active elements without disposing them, along with the tap action and key
     * mappings; parked elements in pendingActors are kept.
     */
    public static void reset() {
        actors.clear();
        tapAction = null;
        keyActions.clear();
    }

    @Override
    public final boolean keyDown(int keyCode) {
        boolean result = super.keyDown(keyCode);
        if (keyReceivers != null)
            for (int receiverIdx = 0; receiverIdx < keyReceivers.size; receiverIdx++) {
                ActorBase actor = keyReceivers.get(receiverIdx);
                // Bits 16, 32 and 64 mark A, D and J as held on every receiver, and keyUp clears
                // the same bits. The base adapter's false result is returned, so this method does
                // not claim the event.
                if (keyCode == Input.Keys.A) actor.extraFlags |= 16;
                else if (keyCode == Input.Keys.D) actor.extraFlags |= 32;
                else if (keyCode == Input.Keys.J) actor.extraFlags |= 64;
            }
        return result;
    }

    @Override
    public final boolean touchDown(int x, int y, int pointer, int button) {
        // The point goes through the UI camera and is then divided by 4; for example, a point
        // unprojected to (200, 120) becomes (50, 30).
        RenderUtils.uiCamera.unproject(touchPoint.set(x, y, 0.0F));
        float tx = touchPoint.x / 4.0f;
        float ty = touchPoint.y / 4.0f;
        // Elements are tried in list order, and the first one that handles the touch stops the
        // loop.
        for (int i = 0; i < actors.size; i++)
            if (actors.get(i).handleTouch(tx, ty, true))
                break;
        return true;
    }

    @Override
    public final boolean keyUp(int keyCode) {
        if (keyCode == Input.Keys.BACK) {
            com.badlogic.gdx.Screen screen = AmtGame.instance.getScreen();
            // A screen that is not a BaseScreen ignores the back key, though keyUp still reports
            // the key as handled.
            if ((screen != null) && ((screen instanceof BaseScreen))) {
                BaseScreen baseScreen = (BaseScreen) screen;
                Sounds.playMenu();
                baseScreen.onBack();
                Map<String, String> params = new HashMap<>();
                params.put("content_type", "back_key");
                params.put("item_id", screen.getClass().getSimpleName());
                GdxFIRAnalytics.instance().logEvent("back_press", params);
            }
        } else {
            if (keyReceivers != null) {
                for (int receiverIdx = 0; receiverIdx < keyReceivers.size; receiverIdx++) {
                    ActorBase actor = keyReceivers.get(receiverIdx);
                    switch (keyCode) {
                        case Input.Keys.A:
                            actor.clearExtraFlags((byte) 16);
                            break;
                        case Input.Keys.D:
                            actor.clearExtraFlags((byte) 32);
                            break;
                        case Input.Keys.J:
                            actor.clearExtraFlags((byte) 64);
                            break;
                        default:
                            break;
                    }
                }
            }
            if (keyActions.containsKey(keyCode))
                keyActions.get(keyCode).perform();
        }
        return true;
    }

    @Override
    public final boolean touchUp(int x, int y, int pointer, int button) {
        RenderUtils.uiCamera.unproject(touchPoint.set(x, y, 0.0F));
        float tx = touchPoint.x / 4.0f;
        float ty = touchPoint.y / 4.0f;
        // The tap action fires on every release, whether or not an element then handles the touch.
        if (tapAction != null)
            tapAction.perform();
        for (int i = 0; i < actors.size; i++)
            if (actors.get(i).handleTouch(tx, ty, false))
                break;
        return true;
    }

    @Override
    public final boolean touchDragged(int x, int y, int pointer) {
        RenderUtils.uiCamera.unproject(touchPoint.set(x, y, 0.0F));
        float tx = touchPoint.x / 4.0f;
        float ty = touchPoint.y / 4.0f;
        // Every element is offered the drag point, and unlike a touch, none of them can stop the
        // loop.
        for (int i = 0; i < actors.size; i++)
            actors.get(i).canTouch(tx, ty);
        return true;
    }

    @Override
    public final boolean mouseMoved(int x, int y) {
        // Only refreshes touchPoint; no element is notified.
        RenderUtils.uiCamera.unproject(touchPoint.set(x, y, 0.0F));
        return true;
    }

    public static abstract interface KeyAction {

        public abstract void perform();
    }

    public static abstract interface TapAction {

        public abstract void perform();
    }
}
