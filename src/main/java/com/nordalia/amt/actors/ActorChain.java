package com.nordalia.amt.actors;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.FloatArray;

// Holds a sequence of actors, each with a cumulative delay, an offset and a duration, and moves them into place.

public final class ActorChain implements Disposable {
   // -----------------------------------------------
   public boolean dirty = false;
   public int cursor = -1;

   /**
    * actors, delays, offsets and durations are parallel, so entry i of each belongs to actor i.
    */
   public Array<Element> actors = new Array();
   public Array<Element> reserve = new Array();

   public FloatArray delays = new FloatArray();
   public Array<Vector2> offsets = new Array();
   public FloatArray durations = new FloatArray();

   // -----------------------------------------------
   public final void clear() {
      // Empties every list but leaves dirty and cursor unchanged.
      this.actors.clear();
      this.reserve.clear();
      this.delays.size = 0;
      this.offsets.clear();
      this.durations.size = 0;
   }

   /**
    * Animate all contained actors into their final positions.
    *
    * @param last Optional listener (or callback) to be triggered when the LAST
    * actor finishes motion.
    */
   public final void layoutActors(Element.OnFinishListener last) {
      // Each actor moves by its offset from where it stands now. Only the last actor receives the
      // listener.
      for (int i = 0; i < actors.size; ++i) {
         Element act = actors.get(i);
         Vector2 vec = offsets.get(i);
         if (i < actors.size - 1) {
            act.moveTo(delays.get(i), act.getX() + vec.x, act.getY() + vec.y, durations.get(i),
            Interpolation.circleOut, null);
         } else {
           act.moveTo(delays.get(i), act.getX() + vec.x, act.getY() + vec.y, durations.get(i),
            Interpolation.circleOut, last);
         }
      }
   }

   public final void append(Element actor, float delayAfterPrevious, float verticalSeparation) {
      this.actors.add(actor);

      // Delays accumulate: appending 0.1 and then 0.2 stores 0.1 and 0.3.
      float accum = delays.size > 0 ? delays.get(delays.size - 1) : 0.0f;
      delays.add(accum + delayAfterPrevious);
      offsets.add(new Vector2(0.0f, verticalSeparation));
      durations.add(0.75f);
   }

   @Override
   public final void dispose() {
      // After this, any call that touches the lists throws NullPointerException.
      this.actors.clear();
      this.actors = null;

      this.reserve.clear();
      this.reserve = null;

      this.delays.size = 0;
      this.delays = null;

      this.offsets.clear();
      this.offsets = null;

      this.durations.size = 0;
      this.durations = null;
   }
}
