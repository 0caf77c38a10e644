package com.qualedex.stylus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.qualedex.framework.Layouter;

/**
 * This class is responsible for the layout of the levels/ level packs in the
 * level selection window.
 */
public class LevelSelectLayout {
  /**
   * Number of panels per screen. In a pack, panel i shows level currentPack * 15 + i + 1, so pack
   * 2, panel 0 is level 31.
   */
  public static final int LEVEL_PER_SELECTSCREEN = 15;

  private Paint messageTextPaint, numberTextPaint, numberShaderPaint,
      messageShaderPaint, framePaint;
  /**
   * Widest message expected on a panel. resize() shrinks the message font until this string fits
   * in 90% of the panel width.
   */
  private String LEVEL_SELECT_MEASURE_TEXT = "-SOLVED: 15/15-";
  private Drawable background;
  private Drawable backgroundGreen;
  private Layouter layouter = new Layouter();
  /**
   * Loop counters and per-panel values are kept as fields, so the draw methods share this state
   * and must not run at the same time.
   */
  private int textIndex, lockIndex, backgroundIndex, numberIndex, levelNumber;
  private Rect[] levelRect;
  private Rect[] innerRect;

  private FontMetrics messageTextMetrics, numberTextMetrics;
  private String upperText, text, textDN;
  private int numberHeight;
  private int lineHeight, innerTextYOffset;
  /**
   * -1 means the pack overview, where each panel is a level pack. A value of 0 or more selects
   * that pack, and its panels are levels.
   */
  private int currentPack;

  /**
   * Constructor
   * 
   * @param context
   *          The context in which the view of this layout is placed in.
   */
  LevelSelectLayout(Context context) {
    background = context.getResources().getDrawable(
        R.drawable.boardgradientblue);
    background.setDither(true);
    backgroundGreen = context.getResources().getDrawable(
        R.drawable.boardgradientgreen);
    backgroundGreen.setDither(true);
    innerRect = new Rect[LEVEL_PER_SELECTSCREEN];
    createPaints();
    currentPack = -1;
  }

  /**
   * Calculate the panel index of given coordinates.
   * 
   * @param x
   *          x coordinate.
   * @param y
   *          y coordinate.
   * 
   * @return Index of touched panel.
   */
  public int panelTouched(int x, int y) {
    // Returns -1 when no panel contains the point. levelRect is only set by resize(), so this
    // needs resize() to have run first.
    int touchedPanel = -1;

    for (int i = 0; i < LEVEL_PER_SELECTSCREEN; i++) {
      if (levelRect[i].contains(x, y)) {
        touchedPanel = i;
        break;
      }
    }

    return touchedPanel;
  }

  /**
   * @return Required width for each rectangle for one single panel.
   */
  public int rectWidth() {
    // Panel 0 stands for all panels. This is only valid after resize().
    return innerRect[0].width();
  }

  /**
   * @return Required height for each rectangle for one single panel.
   */
  public int rectHeight() {
    return innerRect[0].height();
  }

  /**
   * Styling the layout of the level selection screen, to be used in case of
   * resize or orientation change.
   * 
   * @param gConst
   *          Reference to {@link GraphicsConstants} needed to calculate the
   *          layout.
   */
  public void resize(GraphicsConstants gConst) {
    // Margin of 2.5% of the field width, used around the grid and between panels. For example, a
    // width of 800 gives 20.
    int padding = Math.round(gConst.fieldWidth * 0.025f);

    // The grid area is the field shrunk by the padding on every side.
    levelRect = layouter.doLayout(
        gConst.fieldWidth - 2 * padding,
        gConst.fieldHeight - 2 * padding,
        gConst.fieldXOffset + padding,
        gConst.fieldYOffset + padding, LEVEL_PER_SELECTSCREEN,
        padding);

    // Frame stroke is 2.5% of the panel height, so a height of 200 gives 5.
    int frameThickness = Math
        .round(levelRect[0].height() * 0.025f);
    framePaint.setStrokeWidth(frameThickness);

    // inner rectangles (to draw the frame - stroke paint is derived from the
    // center of the rectangle)
    for (int i = 0; i < LEVEL_PER_SELECTSCREEN; i++) {
      // Insets each panel by half the stroke width, so the centred stroke stays inside levelRect.
      // With a stroke of 5, the inset is 5 / 2 = 2.
      innerRect[i] = new Rect(levelRect[i].left + frameThickness / 2,
          levelRect[i].top + frameThickness / 2, levelRect[i].right
              - frameThickness / 2, levelRect[i].bottom - frameThickness / 2);
    }

    lineHeight = Math.round(levelRect[0].height()
        * 0.9f / 5.0f);
    innerTextYOffset = Math.round(levelRect[0].height()
        * 0.05f);

    numberHeight = 2 * lineHeight;

    // static text
    float textSize = (float) lineHeight;
    messageTextPaint.setTextSize(textSize);
    if (GameConstants.SHOW_LOG)
      Log.i(GameConstants.LOG_NAME, "LevelSelectRect: textSize="
          + String.valueOf(textSize));

    // Steps down by 0.5 until the measure text fits in 90% of the panel width. The starting size
    // is lineHeight.
    while (messageTextPaint.measureText(LEVEL_SELECT_MEASURE_TEXT) > levelRect[0]
        .width()
        * 0.9f) {
      textSize -= .5f;
      messageTextPaint.setTextSize(textSize);
    }
    // The overlay paint must match the shadow paint's final size, or the two copies of the text
    // would not line up.
    messageShaderPaint.setTextSize(textSize);

    numberTextPaint.setTextSize(2 * lineHeight);
    numberShaderPaint.setTextSize(2 * lineHeight);
    numberTextMetrics = numberTextPaint.getFontMetrics();
    // Metrics are read only after the final sizes are set. The baseline maths in the draw methods
    // depends on them.
    messageTextMetrics = messageTextPaint.getFontMetrics();
  }

  /**
   * Draw all text sections of all panels.
   * 
   * @param canvas
   *          Reference to {@link Canvas} of the current view.
   * @param gConst
   *          Reference to {@link GraphicsConstants}.
   * @param game
   *          Reference to {@link Game} (model).
   */
  public void drawTexts(Canvas canvas, GraphicsConstants gConst, Game game) {
    for (textIndex = 0; textIndex < LEVEL_PER_SELECTSCREEN; textIndex++) {
      // In the overview this value is negative and unused, and textIndex is the pack index
      // instead.
      levelNumber = currentPack * LEVEL_PER_SELECTSCREEN
          + textIndex + 1;

      if (currentPack == -1) {
        upperText = game.getRString(R.string.levelPack);
        text = game.getRString(R.string.solved) + ": "
            + String.valueOf(game.levelPack.levelsSolved(textIndex)) + "/"
            + String.valueOf(LEVEL_PER_SELECTSCREEN);

        // A perfect score outranks fully solved, and its label replaces the solved count.
        if (game.levelPack.isPerfectScore(textIndex)) {
          messageShaderPaint
              .setShader(gConst.rainbowTextShader[gConst.currentRainbowShaderCount]);
          text = game.getRString(R.string.perfectScore);
        } else if (game.levelPack.levelsSolved(textIndex) == LEVEL_PER_SELECTSCREEN) {
          messageShaderPaint
              .setShader(gConst.textShaderYellow[gConst.currentShader]);
        } else {
          // A null shader leaves the paint's plain white colour.
          messageShaderPaint.setShader(null);
        }
      } else {
        upperText = game.getRString(R.string.level);
        if (game.level.isPerfectScore(levelNumber)) {
          messageShaderPaint
              .setShader(gConst.rainbowTextShader[gConst.currentRainbowShaderCount]);
          text = game.getRString(R.string.perfectScore);
        } else if (game.level.isSolved(levelNumber)) {
          messageShaderPaint
              .setShader(gConst.textShaderYellow[gConst.currentShader]);
          text = game.getRString(R.string.solved);
        } else {
          messageShaderPaint.setShader(null);
          text = game.getRString(R.string.notSolved);
        }
      }

      // Each text is drawn twice. First a black copy offset by small_padding as a shadow, then the
      // shaded copy on top. Swapping the order would hide the coloured text. The y value centres
      // the text in its line: ascent is negative, so subtracting (ascent + descent) moves the
      // baseline down to the middle. Both copies are centred using messageTextPaint's width.
      canvas.drawText(
          upperText,
          levelRect[textIndex].left
              + (levelRect[textIndex].width() - messageTextPaint
                  .measureText(upperText)) / 2 + gConst.small_padding,
          levelRect[textIndex].top
              + innerTextYOffset
              + lineHeight
              * 0
              + (lineHeight - (messageTextMetrics.ascent + messageTextMetrics.descent)) / 2
              + gConst.small_padding, messageTextPaint);
      canvas.drawText(
          upperText,
          levelRect[textIndex].left
              + (levelRect[textIndex].width() - messageTextPaint
                  .measureText(upperText)) / 2,
          levelRect[textIndex].top
              + innerTextYOffset
              + lineHeight
              * 0
              + (lineHeight - (messageTextMetrics.ascent + messageTextMetrics.descent)) / 2,
          messageShaderPaint);

      canvas.drawText(
          text,
          levelRect[textIndex].left
              + (levelRect[textIndex].width() - messageTextPaint
                  .measureText(text)) / 2 + gConst.small_padding,
          levelRect[textIndex].top
              + innerTextYOffset
              + lineHeight
              * 4
              + (lineHeight - (messageTextMetrics.ascent + messageTextMetrics.descent)) / 2
              + gConst.small_padding, messageTextPaint);
      canvas.drawText(
          text,
          levelRect[textIndex].left
              + (levelRect[textIndex].width() - messageTextPaint
                  .measureText(text)) / 2,
          levelRect[textIndex].top
              + innerTextYOffset
              + lineHeight
              * 4
              + (lineHeight - (messageTextMetrics.ascent + messageTextMetrics.descent)) / 2,
          messageShaderPaint);
    }
  }

  public void setCurrentPack(int currentPack) {
    this.currentPack = currentPack;
  }

  public int getCurrentPack() {
    return currentPack;
  }

  /**
   * Draw the level numbers of all panels.
   * 
   * @param canvas
   *          Reference to {@link Canvas} of the current view.
   * @param gConst
   *          Reference to {@link GraphicsConstants}.
   * @param game
   *          Reference to {@link Game} (model).
   */
  public void drawNumber(Canvas canvas, GraphicsConstants gConst, Game game) {
    for (numberIndex = 0; numberIndex < LEVEL_PER_SELECTSCREEN; numberIndex++) {
      levelNumber = currentPack * LEVEL_PER_SELECTSCREEN
          + numberIndex + 1;
      if (currentPack == -1) {
        textDN = String.valueOf(numberIndex + 1);
      } else {
        textDN = String.valueOf(levelNumber);
      }

      // Shadow copy of the number, drawn before the shaded copy.
      canvas.drawText(
          textDN,
          levelRect[numberIndex].left
              + (levelRect[numberIndex].width() - numberTextPaint
                  .measureText(textDN)) / 2 + gConst.small_padding,
          levelRect[numberIndex].top
              + (levelRect[numberIndex].height() - (numberTextMetrics.ascent + numberTextMetrics.descent)) / 2
              + gConst.small_padding, numberTextPaint);

      if (currentPack == -1) {
        if (game.levelPack.isPerfectScore(numberIndex)) {
          numberShaderPaint
              .setShader(gConst.rainbowTextShader[gConst.currentRainbowShaderCount]);
        } else if (game.levelPack.levelsSolved(numberIndex) == LEVEL_PER_SELECTSCREEN) {
          numberShaderPaint
              .setShader(gConst.textShaderYellow[gConst.currentShader]);
        } else {
          // Unlike the messages, unsolved numbers get a white shader rather than no shader.
          numberShaderPaint.setShader(gConst.textShaderWhite[gConst.currentShader]);
        }
      } else {
        if (game.level.isPerfectScore(levelNumber)) {
          numberShaderPaint
              .setShader(gConst.rainbowTextShader[gConst.currentRainbowShaderCount]);
        } else if (game.level.isSolved(levelNumber)) {
          numberShaderPaint
              .setShader(gConst.textShaderYellow[gConst.currentShader]);
        } else {
          numberShaderPaint.setShader(gConst.textShaderWhite[gConst.currentShader]);
        }
      }

      canvas.drawText(
          textDN,
          levelRect[numberIndex].left
              + (levelRect[numberIndex].width() - numberTextPaint
                  .measureText(textDN)) / 2,
          levelRect[numberIndex].top
              + (levelRect[numberIndex].height() - (numberTextMetrics.ascent + numberTextMetrics.descent)) / 2,
          numberShaderPaint);
    }
  }

  /**
   * Draw all backgrounds.
   * 
   * @param canvas
   *          Reference to {@link Canvas} of the current view.
   * @param game
   *          Reference to {@link Game} (model).
   */
  public void drawBackground(Canvas canvas, Game game) {

    for (backgroundIndex = 0; backgroundIndex < LEVEL_PER_SELECTSCREEN; backgroundIndex++) {
      // Levels inside a pack use the green gradient. The pack overview uses the blue one.
      if (currentPack >= 0) {
        backgroundGreen.setBounds(levelRect[backgroundIndex]);
        backgroundGreen.draw(canvas);
      } else {
        background.setBounds(levelRect[backgroundIndex]);
        background.draw(canvas);
      }

      // The frame is drawn after the gradient so it stays visible on top.
      canvas.drawRect(innerRect[backgroundIndex], framePaint);
    }
  }

  /**
   * Draw locks on all panels with not yet accessible levels.
   * 
   * @param canvas
   *          Reference to {@link Canvas} of the current view.
   * @param gConst
   *          Reference to {@link GraphicsConstants}.
   */
  public void drawLocks(Canvas canvas, GraphicsConstants gConst) {
    if ((currentPack == -1) && GameConstants.IS_LOCKED) {
      // Starts at 1, so the first pack never gets a lock. Locks appear only in the overview.
      for (lockIndex = 1; lockIndex < LEVEL_PER_SELECTSCREEN; lockIndex++) {
        canvas.drawBitmap(gConst.lock, levelRect[lockIndex].left + (levelRect[lockIndex].width() - gConst.lock.getWidth()) / 2, levelRect[lockIndex].top + (levelRect[lockIndex].height() - gConst.lock.getHeight()) / 2, gConst.cPaint);
      }
    }
  }

  /**
   * Draw texts, level numbers and locks on all panels.
   * 
   * @param canvas
   *          Reference to {@link Canvas} of the current view.
   * @param gConst
   *          Reference to {@link GraphicsConstants}.
   * @param game
   *          Reference to {@link Game} (model).
   */
  public void draw(Canvas canvas, GraphicsConstants gConst, Game game) {
    // Backgrounds are not drawn here. drawBackground() must be called before this so the panels
    // lie beneath the texts.
    drawTexts(canvas, gConst, game);
    drawNumber(canvas, gConst, game);
    drawLocks(canvas, gConst);
  }

  /**
   * Creation of paints for font, text, frame and frame shading.
   */
  public void createPaints() {
    messageTextPaint = new Paint();
    messageTextPaint.setAntiAlias(true);
    messageTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    messageTextPaint.setColor(Color.BLACK);
    messageTextPaint.setTypeface(Typeface.SERIF);

    messageShaderPaint = new Paint();
    messageShaderPaint.setAntiAlias(true);
    messageShaderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    messageShaderPaint.setColor(Color.WHITE);
    messageShaderPaint.setTypeface(Typeface.SERIF);

    numberTextPaint = new Paint();
    numberTextPaint.setAntiAlias(true);
    numberTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    numberTextPaint.setColor(Color.BLACK);
    numberTextPaint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.BOLD));

    numberShaderPaint = new Paint();
    numberShaderPaint.setAntiAlias(true);
    numberShaderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    numberShaderPaint.setColor(Color.WHITE);
    numberShaderPaint
        .setTypeface(Typeface.create(Typeface.SERIF, Typeface.BOLD));

    framePaint = new Paint();
    framePaint.setAntiAlias(false);
    framePaint.setDither(true);
    framePaint.setStyle(Paint.Style.STROKE);
    framePaint.setColor(Color.WHITE);
  }

  /**
   * Release all paints (fonts and frame).
   */
  public void releasePaints() {
    // After this, resize() and the draw methods fail until createPaints() is called again.
    messageTextPaint = null;
    messageShaderPaint = null;
    numberTextPaint = null;
    numberShaderPaint = null;
    framePaint = null;
  }

}
