/*
 * Builds and tears down the parts of a versus display: a bottom bar, a selection marker, a title,
 * a pause button and a "VS" label. For each sprite it also builds an idle Walker with a health
 * label and a score label. initPanel, called from the constructor, creates everything once.
 * setScore and setHealth later replace label text by index. dispose removes the input actors, then
 * releases each part and sets the per-sprite arrays to null.
 */
package com.nordalia.amt.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.nordalia.game.AmtGame;
import com.nordalia.game.GameInput;
import com.nordalia.game.Settings;
import com.nordalia.amt.collections.Format;
import com.nordalia.amt.display.EffectAtlas;
import com.nordalia.amt.entity.PixelSprite;
import com.nordalia.amt.entity2.BlockBumper;

/**
 * Holds the panel buttons, a "VS" label, and one Walker plus a label and value text per
 * PixelSprite, kept in the same index order.
 */
public final class VersusPanel implements Disposable {

    public TypewriterLabel closeButton, pauseButton;
    public Button selectionMarker, bottomBar;
    public Button title;
    public Array<Walker> rows;
    public Array<BitmapText> healthLabels, scoreLabels;
    
    public BitmapText versusLabel;
    public String versusText;
    
    public int heroSelect = 0, selectedRow = 0;
    public boolean compact;

    /**
     * selectionMarker is drawn in this black at 40% alpha.
     */
    public VersusPanel(Array<PixelSprite> pixels) {
    	Color color = new Color(Color.BLACK);
    	color.a = 0.4f;
    	initPanel(pixels, color);
    }
    
    private void initPanel(Array<PixelSprite> pixels, Color color) {
    	// compact is set true here, so only the pause button branch below runs. closeButton stays
    	// null, and dispose() checks for that.
    	compact = true;
        bottomBar = new Button(EffectAtlas.selectedFrame, false, new Color(Color.WHITE));
        // 96 / 8 is integer division, so this is 12 × 12. The 96 / 4 and 96 / 2 sizes below come
        // to 24 and 48.
        bottomBar.setSize(96 / 8, 96 / 8);

        selectionMarker = new Button(EffectAtlas.pixelRegion, false, color);
        
        Color activeColor = new Color(Color.WHITE);
        activeColor.a = 0.4f;
        Color baseColor = new Color(Color.WHITE);
        title = new Button(EffectAtlas.fontCloseRegion, false, baseColor);
        title.setScale(0.5f);
        title.setColors(new Color(Color.WHITE), 
        		activeColor, 
        		new Color(Color.WHITE));
        title.flipped = true;
    	title.label = new Sprite(EffectAtlas.pixelRegion);
    	title.label.setColor(activeColor);
    	title.label.setOriginCenter();
    	title.label.setSize(title.sprite.getWidth(), title.sprite.getHeight());
        title.releasedLabelAlpha = 0.3f;
        title.pressedLabelAlpha = 0.8f;
        title.setSize(96 / 8, 96 / 8);

        // rows, healthLabels and scoreLabels stay null when pixels is null, and every use checks for
        // that.
        if (pixels != null) {
        	rows = new Array<Walker>();
            for (int i = 0, len = pixels.size; i < len; i++) {
            	PixelSprite pixel = pixels.get(i);
            	Walker walker = new Walker();
            	walker.toggleable = false;
            	walker.toggled = false;
            	// Each walker shows one sprite, starts idle and inactive, and cannot be toggled.
            	walker.attach(pixel, false);
            	walker.setState(Walker.WalkerState.IDLE);
        		walker.setSize(96 / 8, 96 / 8);
        		walker.active = false;
        		walker.alternateFrame = null;
            	rows.add(walker);
            }
        }
        
    	heroSelect = Settings.getHeroSelect();
    	
    	AmtGame.getColorIndices();
    	
    	versusLabel = new BitmapText();
    	versusLabel.setColor(-1);
    	versusLabel.setScale(0.5f);
        // "VS" appears only when there are exactly two sprites. Otherwise a single space keeps a
        // one-character box, and versusText is null.
        if (pixels != null && pixels.size == 2) {
        	versusLabel.text = "VS";
        	versusText = "VS";
        }
        else {
        	versusLabel.text = " ";
        	versusText = null;
        }
        // layout() is needed here because the BitmapText constructor laid out the empty text.
        versusLabel.layout();
        
    	if (compact) {
            pauseButton = new TypewriterLabel(false, true);
            pauseButton.setColorCode(-1);
            pauseButton.setDefaultColor();
            pauseButton.setScale(0.5f);
            pauseButton.setText("||");
            pauseButton.layoutText();
            pauseButton.setBoxSize(96 / 4, 96 / 4);
        }
        else {
            closeButton = new TypewriterLabel(false, true);
            closeButton.setColorCode(-1);
            closeButton.setDefaultColor();
            closeButton.setScale(0.25f);
            closeButton.setText("x ");
            closeButton.layoutText();
            closeButton.setBoxSize(96 / 2, 96 / 2);
            closeButton.addGlyph('x', EffectAtlas.fontCloseRegion);
        }
        
        if (pixels != null) {
            healthLabels = new Array<BitmapText>();
            scoreLabels = new Array<BitmapText>();

            for (int i = 0, len = pixels.size; i < len; i++) {
            	PixelSprite pixel = pixels.get(i);
            	BitmapText healthLabel = new BitmapText();
            	healthLabel.setColor(-1);
            	healthLabel.setScale(0.5f);
            	
            	BitmapText scoreLabel = new BitmapText();
            	scoreLabel.setColor(-1);
            	scoreLabel.setScale(0.5f);

                String leftText, rightText;
                // A char plus a String concatenates to "* " followed by the frame index. addGlyph
                // then draws the heart patch in place of the '*', just as the coin patch does for
                // scores.
                leftText = '*' + " " + pixel.cachedFrame.index;
                rightText = "* " + Format.pad("0", 4);
                healthLabel.text = leftText;
                healthLabel.addGlyph(EffectAtlas.heartRegion);
                healthLabel.layout();

                scoreLabel.text = rightText;
                scoreLabel.addGlyph(EffectAtlas.coinRegion);
                scoreLabel.layout();

                healthLabels.add(healthLabel);
                scoreLabels.add(scoreLabel);
            }
        }
    }

    @Override
    public void dispose() {
       if (title != null) GameInput.removeActor(title);
       if (pauseButton != null) GameInput.removeActor(pauseButton);
       if (closeButton != null) GameInput.removeActor(closeButton);
       // initPanel always builds selectionMarker, bottomBar, title and versusLabel, so they are
       // disposed without null checks.
       selectionMarker.dispose();
       bottomBar.dispose();
       
       if (rows != null) {
    	   for (int i = 0; i < rows.size; i++) {
    		   Walker walker = rows.get(i);
    		   walker.frameSprite = null;
    		   if (walker.body != null) {
    			   // resetStatics runs once for each walker that still has a body.
    			   BlockBumper.resetStatics();
    			   walker.body = null;
    		   }
        	   if (walker.animator != null) {
        		   walker.animator.dispose();
        		   walker.animator = null;
        	   }
    	   }
	       rows.clear();
	       // Once the arrays are null, later calls to setScore and setHealth do nothing.
	       rows = null;
       }
       
       if (healthLabels != null) {
    	   for (int i = 0; i < healthLabels.size; i++) {
    		   healthLabels.get(i).dispose();
    	   }
           healthLabels.clear();
           healthLabels = null;
        }
       
       if (scoreLabels != null) {
    	   for (int i = 0; i < scoreLabels.size; i++) {
    		   scoreLabels.get(i).dispose();
    	   }
           scoreLabels.clear();
           scoreLabels = null;
       }

       title.dispose();
       if (pauseButton != null) pauseButton.dispose();
       if (closeButton != null) closeButton.dispose();
       versusLabel.dispose();
   }
    
    /**
     * index must be within scoreLabels. The text changes without layout(), so the size and position
     * stay as set up for the first text.
     */
    public void setScore(int index, int value) {
    	if (scoreLabels != null) {
            scoreLabels.get(index).text = '*' + " " + Format.pad(String.valueOf(value), 4);
        }
    }
    
    /**
     * Like setScore, this changes the text without calling layout(), and index must be within
     * healthLabels. When warning is true, the label also wobbles.
     */
    public void setHealth(int index, int value, boolean warning) {
        if (healthLabels != null) {
            BitmapText healthLabel = healthLabels.get(index);
            healthLabel.text = '*' + " " + value;
            if (warning) healthLabel.wobble(12, 1, 1.2f);
        }
    }
}
