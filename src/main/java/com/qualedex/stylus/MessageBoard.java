/*
 * Lays out and paints a centred message panel inside the playing field, with a fixed number of
 * text rows and two optional buttons. The constructor builds the paints through createPaints.
 * generateScaledImages must run before drawBackground or draw, because it creates the rectangles,
 * row geometry, text size, font metrics, wood shader paint and both drawables that the two draw
 * methods read. Callers fill messageBoardText, titleLine, the button texts and the drawButton
 * flags directly, then call drawBackground followed by draw on each frame.
 */
package com.qualedex.stylus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;

public class MessageBoard {

  /**
   * Selects the background in generateScaledImages: BLUE and BROWN pick gradient drawables, and
   * every other value falls back to the neutral drawable. WOOD instead fills messageRect with the
   * tiled wood shader and gives the frame a yellow colour.
   */
  public static final int MESSAGE_BOARD_COLOR_BLUE = 0;
  public static final int MESSAGE_BOARD_COLOR_BROWN = 1;
  public static final int MESSAGE_BOARD_COLOR_GREEN = 2;
  public static final int MESSAGE_BOARD_COLOR_WOOD = 3;
  /**
   * Width divided by height of the board, so a board 320 wide is 200 high.
   */
  private static final float MESSAGE_BOARD_ASPECT_RATIO = 1.6F;
  /**
   * Row count; it sizes messageBoardText and divides 90% of the board height into rows.
   */
  private int messageBoardLines;
  /**
   * Multiplier applied to the logo dimension that limits the board size.
   */
  private float messageBoardSize;
  private int backgroundColor;
  /**
   * One entry per row; draw skips null entries, so blank rows can be left null.
   */
  public String[] messageBoardText;
  
  private Drawable background;
  private Drawable button;

  public Paint messageTextPaint;
  public Paint messageShaderPaint;
  public Paint rainbowShaderPaint;
  private Paint woodShaderPaint;
  public Paint messageFramePaint;
  private Paint.FontMetrics fontMetrics;
  public Paint.FontMetrics messageFontMetrics;
  private int textYOffset;
  private int lineHeight;

  private BitmapShader woodShader;
  private Bitmap woodBitmap;

  public Rect innerMessageRect;  // inside of the frame
  public Rect messageRect;  // outside of the frame
  /**
   * Kept as a field only because draw uses it as its loop index; it holds no state between calls.
   */
  private int currentLine;
  
  public Rect button1;
  public Rect button2;
  public String buttonText1;
  public String buttonText2;

  /**
   * generateScaledImages shrinks the text size until this sentence fits within 90% of the board
   * width.
   */
  public String MESSAGE_BOARD_MEASURE_TEXT = "The quick brown fox jumps over the lazy dog.";
  /**
   * Row index drawn with rainbowShaderPaint instead of messageShaderPaint; -1 matches no row
   * because rows start at 0.
   */
  public int titleLine;
  public boolean drawButton1;
  public boolean drawButton2;

  /**
   * backgroundColor must be assigned before createPaints, which picks the frame colour from it; a
   * negative line count makes the array allocation throw.
   */
  public MessageBoard(int messageBoardLines, float messageBoardSize, int backgroundColor) {
    this.messageBoardLines = messageBoardLines;
    this.messageBoardSize = messageBoardSize;
    this.backgroundColor = backgroundColor;
    messageBoardText = new String[this.messageBoardLines];
    titleLine = -1;
    drawButton1 = false;
    drawButton2 = false;
    createPaints();
  }

  /**
   * The wood case draws no drawable, and the frame is stroked last so it sits on top of either
   * fill.
   */
  public void drawBackground(Canvas canvas, GraphicsConstants gfxConstants) {
    if (backgroundColor != MESSAGE_BOARD_COLOR_WOOD) {
      background.draw(canvas);
    }
    else {
      canvas.drawRect(messageRect, woodShaderPaint);
    }
    // draw border around innerMessageRect rect
    canvas.drawRect(innerMessageRect, messageFramePaint);
  }

  public void draw(Canvas canvas, GraphicsConstants gfxConstants) {
    // Each row is centred on messageRect horizontally, and its baseline sits at row top plus
    // (lineHeight - (ascent + descent)) / 2; ascent is negative, so with lineHeight 40, ascent -20
    // and descent 5 the baseline lands 27.5 below the row top, centring the 25-pixel glyph box.
    for (currentLine = 0; currentLine < messageBoardLines; currentLine++) {
      // only draw lines whose text is not null
      if (messageBoardText[currentLine] != null) {
        // draw the text with black paint, offset by the padding
        canvas.drawText(
            messageBoardText[currentLine],
            messageRect.left + ((messageRect.width() - messageTextPaint.measureText(messageBoardText[currentLine])) / 2) + gfxConstants.small_padding, 
            textYOffset + (currentLine * lineHeight) + ((lineHeight - (messageFontMetrics.ascent + messageFontMetrics.descent)) / 2) + gfxConstants.small_padding, 
            messageTextPaint);

        // The black copy drawn just before is shifted down-right by small_padding, so the top copy
        // leaves a drop shadow.
        if (currentLine != titleLine) {
          // draw the text on top with shader paint
          canvas.drawText(
              messageBoardText[currentLine],
              messageRect.left + ((messageRect.width() - messageTextPaint.measureText(messageBoardText[currentLine])) / 2), 
              textYOffset + (currentLine * lineHeight) + ((lineHeight - (messageFontMetrics.ascent + messageFontMetrics.descent)) / 2), 
              messageShaderPaint);
        }
        else {
          canvas.drawText(
              messageBoardText[currentLine],
              messageRect.left + ((messageRect.width() - messageTextPaint.measureText(messageBoardText[currentLine])) / 2), 
              textYOffset + (currentLine * lineHeight) + ((lineHeight - (messageFontMetrics.ascent + messageFontMetrics.descent)) / 2), 
              rainbowShaderPaint);
        }
      }
    }

    // Both buttons share one Drawable, so its bounds must be reset before each draw.
    if (drawButton1) {
      button.setBounds(button1);
      button.draw(canvas);
      // Button labels use the control button bar's paints, not this board's, and follow the same
      // shadow-then-top scheme as the rows.
      fontMetrics = gfxConstants.controlButtonBar.controlButtonTextPaint.getFontMetrics();
      canvas.drawText(buttonText1, 
          button1.left + ((button1.width() - gfxConstants.controlButtonBar.controlButtonTextPaint.measureText(buttonText1)) / 2) + gfxConstants.small_padding, 
          button1.top + ((button1.height() - (fontMetrics.ascent + fontMetrics.descent)) / 2) + gfxConstants.small_padding, 
          gfxConstants.controlButtonBar.controlButtonTextPaint);
      canvas.drawText(buttonText1, 
          button1.left + ((button1.width() - gfxConstants.controlButtonBar.controlButtonTextPaint.measureText(buttonText1)) / 2), 
          button1.top + ((button1.height() - (fontMetrics.ascent + fontMetrics.descent)) / 2), 
          gfxConstants.controlButtonBar.controlButtonShaderPaint);
    }
    
    if (drawButton2) {
      button.setBounds(button2);
      button.draw(canvas);
      fontMetrics = gfxConstants.controlButtonBar.controlButtonTextPaint.getFontMetrics();
      canvas.drawText(buttonText2, 
          button2.left + ((button2.width() - gfxConstants.controlButtonBar.controlButtonTextPaint.measureText(buttonText2)) / 2) + gfxConstants.small_padding, 
          button2.top + ((button2.height() - (fontMetrics.ascent + fontMetrics.descent)) / 2) + gfxConstants.small_padding, 
          gfxConstants.controlButtonBar.controlButtonTextPaint);
      canvas.drawText(buttonText2, 
          button2.left + ((button2.width() - gfxConstants.controlButtonBar.controlButtonTextPaint.measureText(buttonText2)) / 2), 
          button2.top + ((button2.height() - (fontMetrics.ascent + fontMetrics.descent)) / 2), 
          gfxConstants.controlButtonBar.controlButtonShaderPaint);
    }
  }

  /**
   * Text sizes are not set here; generateScaledImages sets them once the board size is known.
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

    rainbowShaderPaint = new Paint();
    rainbowShaderPaint.setAntiAlias(true);
    rainbowShaderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    rainbowShaderPaint.setColor(Color.WHITE);
    rainbowShaderPaint.setTypeface(Typeface.SERIF);

    messageFramePaint = new Paint();
    messageFramePaint.setAntiAlias(false);
    messageFramePaint.setDither(true);
    messageFramePaint.setStyle(Paint.Style.STROKE);
    if (backgroundColor != MESSAGE_BOARD_COLOR_WOOD) {
      messageFramePaint.setColor(Color.WHITE);
    }
    else {
      messageFramePaint.setColor(Color.YELLOW);
      // 230 of 255 leaves the wood frame slightly translucent.
      messageFramePaint.setAlpha(230);
    }
  }

  /**
   * messageFramePaint is left in place; createPaints must run again before generateScaledImages,
   * which dereferences messageTextPaint.
   */
  public void releasePaints() {
    messageTextPaint = null;
    messageShaderPaint = null;
    rainbowShaderPaint = null;
    woodShaderPaint = null;
  }

  public void releaseAll() {
    background = null;
  }

  /**
   * The wood bitmap repeats horizontally and mirrors vertically, so the texture tiles across the
   * board without visible seams along the grain.
   */
  public void generateScaledImages(int width, int height, Context context, GraphicsConstants gfxConstants) {
    woodBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.woodshader_small);
    woodShader = new BitmapShader(woodBitmap, Shader.TileMode.REPEAT, Shader.TileMode.MIRROR);

    woodShaderPaint = new Paint();
    woodShaderPaint.setShader(woodShader);

    // modify width and height according to aspect ratio
    int mb_width;
    int mb_height;
    // The board is sized against the logo's limiting side: a 800x400 logo (ratio 2 > 1.6) with
    // size 0.5 gives width round(400*1.6*0.5)=320 and height 200, and a 400x400 logo gives height
    // round(400/1.6*0.5)=125 and width 200.
    if ( ((float) gfxConstants.logo.getWidth() / (float) gfxConstants.logo.getHeight() ) > MESSAGE_BOARD_ASPECT_RATIO ) {
      mb_width = Math.round((float) gfxConstants.logo.getHeight() * MESSAGE_BOARD_ASPECT_RATIO * messageBoardSize);
      mb_height = Math.round((float) mb_width / MESSAGE_BOARD_ASPECT_RATIO);
    } 
    else {
      mb_height = Math.round(((float) gfxConstants.logo.getWidth() / MESSAGE_BOARD_ASPECT_RATIO) * messageBoardSize);
      mb_width = Math.round((float) mb_height * MESSAGE_BOARD_ASPECT_RATIO);
    }

    // center the message board within the playing field
    messageRect = new Rect(gfxConstants.fieldXOffset + ((gfxConstants.fieldWidth - mb_width) / 2), 
        gfxConstants.fieldYOffset + ((gfxConstants.fieldHeight - mb_height) / 2),
        gfxConstants.fieldXOffset + ((gfxConstants.fieldWidth - mb_width) / 2) + mb_width, 
        gfxConstants.fieldYOffset + ((gfxConstants.fieldHeight - mb_height) / 2) + mb_height);

    // Buttons are 40% of the board width by 15% of its height, inset 5% from the sides and bottom.
    // For a 320x200 board each button is 128x30, 16 pixels from its side and 10 from the bottom.
    int button_width_inset = Math.round((float) (Math.round((float)mb_width * 0.4f)));
    int button_height_inset = Math.round((float) (Math.round((float)mb_height * 0.15f)));
    int mb_bottom_inset = Math.round((float) (Math.round((float)mb_width * 0.05f)));
    int mb_bottom_inset_height = Math.round((float) (Math.round((float)mb_height * 0.05f)));
    button1 = new Rect(messageRect.left + Math.round((float) (Math.round((float)mb_width * 0.05f))), 
        messageRect.bottom - button_height_inset - mb_bottom_inset_height,
        messageRect.left + Math.round((float) (Math.round((float)mb_width * 0.05f))) + button_width_inset, 
        messageRect.bottom - mb_bottom_inset_height);
    button2 = new Rect(messageRect.right - Math.round((float) (Math.round((float)mb_width * 0.05f))) - button_width_inset, 
        messageRect.bottom - button_height_inset - mb_bottom_inset_height,
        messageRect.right - mb_bottom_inset, 
        messageRect.bottom - mb_bottom_inset_height);
    
    
    // calculate message board text font measurements
    lineHeight = Math.round((float)messageRect.height() * 0.9f / messageBoardLines);
    // The rows share 90% of the height below a 5% top margin, so a 200-high board with 4 lines
    // gives lineHeight 45 and a first row 10 below the top.
    textYOffset = messageRect.top + Math.round((float)messageRect.height() * 0.05f);

    // A stroke is centred on the rectangle edge, so insetting by half the width keeps the frame
    // inside messageRect; a 200-high board gives width 5 and an inset of 2.
    int border_width = Math.round((float)messageRect.height() * 0.025f);
    innerMessageRect = new Rect(messageRect.left + (border_width / 2), messageRect.top + (border_width / 2), 
        messageRect.right - (border_width / 2), messageRect.bottom - (border_width / 2));
    messageFramePaint.setStrokeWidth((float) border_width);

    // start with the line height as font size and shrink it until the
    // measure text fits within 90% of the message board width
    float tempTextSize;
    // Starts at the row height minus padding above and below, then steps down by 0.5 until the
    // measuring sentence fits.
    tempTextSize = ((float)messageRect.height() * 0.9f / (float) messageBoardLines) - gfxConstants.small_padding * 2.0f;
    messageTextPaint.setTextSize(tempTextSize);

    if (GameConstants.SHOW_LOG) {
      Log.i(GameConstants.LOG_NAME, "MessageBoard: textSize=" + String.valueOf(tempTextSize));
    }

    while (messageTextPaint.measureText(MESSAGE_BOARD_MEASURE_TEXT) > ((float)messageRect.width() * 0.9f)) {
      tempTextSize -= 0.5f;
      messageTextPaint.setTextSize(tempTextSize);
    }
    
    // The shader paints take the final size so that their copies overlay the black shadow exactly.
    messageShaderPaint.setTextSize(tempTextSize);
    
    rainbowShaderPaint.setTextSize(tempTextSize);

    // Cached here so that draw reads the metrics without recomputing them.
    messageFontMetrics = messageTextPaint.getFontMetrics();

    // set background
    if (backgroundColor == MESSAGE_BOARD_COLOR_BLUE) {
      background = (Drawable) context.getResources().getDrawable(R.drawable.boardgradientblue);
    }
    else if (backgroundColor == MESSAGE_BOARD_COLOR_BROWN) {
      background = (Drawable) context.getResources().getDrawable(R.drawable.boardgradient);
    }
    else {
      background = (Drawable) context.getResources().getDrawable(R.drawable.buttononneutral);
    }

    // Bounds are set even for wood, where draw never paints this drawable.
    background.setBounds(messageRect);
    background.setDither(true);

    // create button drawable
    button = (Drawable) context.getResources().getDrawable(R.drawable.buttonup);
  }
}
