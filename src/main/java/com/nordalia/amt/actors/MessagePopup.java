package com.nordalia.amt.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Disposable;
import com.nordalia.game.RenderUtils;
import com.nordalia.amt.display.EffectAtlas;

/**
 * A text message shown over a translucent background bar.
 */
public final class MessagePopup implements Disposable {
   /**
    * layout holds the text and label is the background bar.
    */
   public TypewriterLabel layout;
   public Button label;

   public float duration = 3.0f;
   public boolean shown = false;
   public float displayTime = 0.0f;
   public float offset = 0.0f;

   // Custom placement
   public float yRatio = 0.0f;
   public float scale = 1.0f;

   // ------------------------------------------------------------------------
   public MessagePopup() {
      this.yRatio = 0.25f;
   }

   public final void hide() {
      if (this.shown) {
         this.shown = false;
      }
   }

   /**
    * The background is built once and reused. The text label is rebuilt on every call, and the
    * previous one disposed.
    */
   public final void show(String text) {
      // Create button background (on demand)
      if (label == null) {
         Color c;
         if (RenderUtils.isDarkColor(-1)) {
            c = new Color(Color.WHITE);
         } else {
            c = new Color(Color.BLACK);
         }
         c.a = 0.7f;
         label = new Button(EffectAtlas.pixelRegion, false, c);
      }

      if (layout != null) layout.dispose();
      layout = new TypewriterLabel(false, false);
      layout.setColorCode(-1);
      layout.setScale(0.5f);
      layout.setText(text);
   }

   @Override
   public final void dispose() {
      if (label != null) {
         label.dispose();
         label = null;
      }
      if (layout != null) {
         layout.dispose();
         layout = null;
      }
   }

   /**
    * Acts only while hidden. show must have run first, since layout and label are used.
    */
   public final void place() {
      if (!shown) {
         float centerX = RenderUtils.quarterWidth  / 2;;
         // A yRatio of 0 places the message at a fixed 18.
         float yOffset = this.yRatio != 0 ? RenderUtils.quarterHeight * this.yRatio : 18f;
         layout.setPosition(centerX, yOffset);
         label.setSize(RenderUtils.quarterWidth, layout.height / 2f + 1f);
         label.setPosition(layout.getX(), layout.getY());

         // Unhide
         shown = true;
         // Overrides the field default of 3 on every placement.
         duration = 2.0f;
         layout.setAlpha(1.0f);
         // The background starts fully transparent while the text is opaque.
         label.setAlpha(0.0f);
         displayTime = duration;
         layout.slideAcross(duration);
      }
   }
}
