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
    * message holds the text and background is the bar behind it.
    */
   public TypewriterLabel message;
   public Button background;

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
      if (background == null) {
         Color c;
         if (RenderUtils.isDarkColor(-1)) {
            c = new Color(Color.WHITE);
         } else {
            c = new Color(Color.BLACK);
         }
         c.a = 0.7f;
         background = new Button(EffectAtlas.pixelRegion, false, c);
      }

      if (message != null) message.dispose();
      message = new TypewriterLabel(false, false);
      message.setColorCode(-1);
      message.setScale(0.5f);
      message.setText(text);
   }

   @Override
   public final void dispose() {
      if (background != null) {
         background.dispose();
         background = null;
      }
      if (message != null) {
         message.dispose();
         message = null;
      }
   }

   /**
    * Acts only while hidden. show must have run first, since message and background are used.
    */
   public final void place() {
      if (!shown) {
         float centerX = RenderUtils.quarterWidth  / 2;;
         // A yRatio of 0 places the message at a fixed 18.
         float yOffset = this.yRatio != 0 ? RenderUtils.quarterHeight * this.yRatio : 18f;
         message.setPosition(centerX, yOffset);
         background.setSize(RenderUtils.quarterWidth, message.height / 2f + 1f);
         background.setPosition(message.getX(), message.getY());

         // Unhide
         shown = true;
         // Overrides the field default of 3 on every placement.
         duration = 2.0f;
         message.setAlpha(1.0f);
         // The background starts fully transparent while the text is opaque.
         background.setAlpha(0.0f);
         displayTime = duration;
         message.slideAcross(duration);
      }
   }
}
