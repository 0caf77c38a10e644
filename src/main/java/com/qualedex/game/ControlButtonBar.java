/*
 * Lays out, animates and paints a horizontal row of control buttons over a wood-textured strip,
 * and maps touches to button indices. init sizes the per-button arrays and builds the paints.
 * resize then places the button rectangles, scales every bitmap, fits the text size and
 * precomputes the gradient shaders, so it must run after init and before any drawing. update
 * advances the shared gradient animation and the press timers. drawBackground paints the strip and
 * the static button faces, and draw paints the animated and pressed layers on top.
 * controlButtonHit starts the timer that draw reads to show a brief pressed look.
 */
package com.qualedex.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.Log;

import com.qualedex.stylus.R;

public class ControlButtonBar {
	/**
	 * Number of precomputed gradient frames per colour set; update maps each animation cycle onto
	 * indices 0 to TEXT_SHADER_COUNT - 1.
	 */
	public static final int TEXT_SHADER_COUNT = 40;
	/**
	 * Value loaded into a button's press timer on a hit; update subtracts elapsedTime from it, so
	 * it is in the same units as elapsedTime.
	 */
	public static final int BUTTON_DOWN_DURATION = 500;

	/**
	 * Green-to-yellow gradients for ON text, each start point shifted a little further than the
	 * previous one; built in resize and selected by update.
	 */
	private Shader[] buttonTextShader;
	private Shader[] buttonTextShaderGrey;

	public String[] buttonText;
	/**
	 * Per-button style, one of the BUTTON_TYPE_* values; it picks the bitmap, icon and text paint
	 * in drawBackground, draw and drawControlButtonText.
	 */
	public int[] buttonType;
	public Rect boardDimensions;
	/**
	 * Screen rectangles of the buttons, placed by resize and used both for drawing and for hit
	 * testing.
	 */
	public Rect[] controlButton;
	/**
	 * Remaining pressed time per button: set by controlButtonHit, counted down to zero by update,
	 * and checked by draw to show an UP-style button with the down bitmap.
	 */
	private long[] buttonDownCounter;
	public static final int BUTTON_TYPE_PLAIN = 0;
	public static final int BUTTON_TYPE_ON = 1;
	public static final int BUTTON_TYPE_OFF = 2;
	public static final int BUTTON_TYPE_UP = 3;
	public static final int BUTTON_TYPE_DOWN = 4;
	public static final int BUTTON_TYPE_CLOUD_UP = 5;
	public static final int BUTTON_TYPE_CLOUD_DOWN = 6;
	public static final int BUTTON_TYPE_CART_UP = 7;
	public static final int BUTTON_TYPE_CART_DOWN = 8;
	public static final int BUTTON_TYPE_SETTINGS_UP = 9;
	public static final int BUTTON_TYPE_SETTINGS_DOWN = 10;
	public int numberOfButtons;
	private static final int CONTROL_BUTTON_SPACE_EVEN = 0;
	private static final int CONTROL_BUTTON_NO_SPACE = 1;
	/**
	 * Public and mutable; only the even-spacing mode spreads leftover board width into the gaps,
	 * while any other value leaves spaceWidth at 0 so the buttons sit side by side from the left
	 * edge.
	 */
	public int CONTROL_BUTTON_SPACING = CONTROL_BUTTON_SPACE_EVEN;
	/**
	 * Sample string measured in resize to fit the shared text size to the width of one button.
	 */
	private final String CONTROL_BUTTON_MEASURE_TEXT = "Bridges:";
	/**
	 * Length of one full gradient animation cycle in elapsedTime units; with 40 frames each frame
	 * lasts 60 units.
	 */
	private final int SHADER_DURATION = 2400;
	public Bitmap buttonBitmap;
	public Bitmap buttonOnBitmap;
	public Bitmap buttonOffBitmap;
	public Bitmap buttonupBitmap;
	public Bitmap buttondownBitmap;
	public Bitmap cloud;
	public Bitmap cart;
	public Bitmap settings;
	public Bitmap woodBitmap;
	private Bitmap tempBitmap;
	private Shader woodShader;
	private Paint woodShaderPaint;
	public float controlButtonTextSize;
	private Paint controlButtonGreenTextPaint;
	private Paint controlButtonGreenShaderPaint;
	public Paint controlButtonTextPaint;
	public Paint controlButtonShaderPaint;
	public Paint controlButtonShadowCyclePaint;
	public Paint controlButtonShaderCyclePaint;
	public Paint cloudShaderPaint;
	private Paint.FontMetrics fontMetrics;
	/**
	 * Width-to-height ratio that resize imposes on every button.
	 */
	private final float controlButtonAspectRatio = 1.4f;
	private int controlButtonHitResult;
	private int buttonBoardWidth = 0;
	private int buttonBoardHeight= 0;
	private int buttonBoardXOffset = 0;
	private int buttonBoardYOffset = 0;
	private int controlButtonHitIndex;
	/**
	 * Package-visible loop counter shared by draw and drawBackground.
	 */
	int drawIndex;
	private int currentShader;
	private int updateIndex;
	/**
	 * Time accumulated in the current gradient cycle; update keeps it in the range 0 to
	 * SHADER_DURATION - 1.
	 */
	private long startTextElapsed = 0;

	/**
	 * Recycles every bitmap this class owns and drops the paints and the wood shader. Afterwards
	 * init must run again before resize or any draw call, because those dereference the paints and
	 * bitmaps without null checks.
	 */
	public void releaseAll() {
		if (buttonOnBitmap != null) {
			buttonOnBitmap.recycle();
		}
		buttonOnBitmap = null;
		if (buttonOffBitmap != null) {
			buttonOffBitmap.recycle();
		}
		buttonOffBitmap = null;
		if (buttonBitmap != null) {
			buttonBitmap.recycle();
		}
		buttonBitmap = null;
		if (buttonupBitmap != null) {
			buttonupBitmap.recycle();
		}
		buttonupBitmap = null;
		if (buttondownBitmap != null) {
			buttondownBitmap.recycle();
		}
		buttondownBitmap = null;
		if (woodBitmap != null) {
			woodBitmap.recycle();
		}
		woodBitmap = null;

		if (cloud != null) {
			cloud.recycle();
		}
		cloud = null;
		if (cart != null) {
			cart.recycle();
		}
		cart = null;
		if (settings != null) {
			settings.recycle();
		}
		settings = null;

		woodShaderPaint = null;
		woodShader = null;

		controlButtonGreenTextPaint = null;
		controlButtonGreenShaderPaint = null;
		controlButtonTextPaint = null;
		controlButtonShaderPaint = null;
		controlButtonShadowCyclePaint = null;
		controlButtonShaderCyclePaint = null;
		cloudShaderPaint = null;
	}

	/**
	 * Fills the whole board rectangle with the wood shader; the shader is anchored to canvas
	 * coordinates, so the grain does not move with boardDimensions.
	 */
	private void drawControlBarBackground(Canvas canvas) {
		canvas.drawRect(boardDimensions, woodShaderPaint);
	}

	/**
	 * Returns the index of the first button whose rectangle contains the point, or -1 if none
	 * does. The loop stops at the first match, so overlapping rectangles resolve to the lower
	 * index. A hit also restarts that button's press timer at BUTTON_DOWN_DURATION.
	 */
	public int controlButtonHit(int x, int y) {
		controlButtonHitResult = -1;
		for (controlButtonHitIndex = 0; (controlButtonHitIndex < numberOfButtons) && (controlButtonHitResult == -1); controlButtonHitIndex++) {
			if (controlButton[controlButtonHitIndex].contains(x, y)) {
				controlButtonHitResult = controlButtonHitIndex;
				buttonDownCounter[controlButtonHitResult] = BUTTON_DOWN_DURATION;
			}
		}
		return controlButtonHitResult;
	}

	/**
	 * Allocates the per-button arrays, sets every button to PLAIN with a zero timer, loads the
	 * wood texture and creates the paints. Text sizes and text shaders are left for resize, which
	 * also needs the rectangles allocated here.
	 */
	public void init(Context context, int numberOfButtons) {
		this.numberOfButtons = numberOfButtons;
		controlButton = new Rect[this.numberOfButtons];
		buttonType = new int[this.numberOfButtons];
		buttonText = new String[this.numberOfButtons];
		buttonDownCounter = new long[this.numberOfButtons];

		for (int i = 0; i < this.numberOfButtons; i++) {
			controlButton[i] = new Rect();
			buttonType[i] = BUTTON_TYPE_PLAIN;
			buttonDownCounter[i] = 0;
		}

		// The wood texture repeats horizontally and mirrors vertically, so it tiles a strip of any
		// size without seams in the vertical direction.
		woodBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.woodshader);
		woodShader = new BitmapShader(woodBitmap, TileMode.REPEAT,
				TileMode.MIRROR);
		woodShaderPaint = new Paint();
		woodShaderPaint.setShader(woodShader);

		controlButtonGreenTextPaint = new Paint();
		controlButtonGreenTextPaint.setAntiAlias(true);
		controlButtonGreenTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		controlButtonGreenTextPaint.setColor(Color.GREEN);
		controlButtonGreenTextPaint.setAlpha(80);// NOT TRANSPARENT ONLY SEMI
		controlButtonGreenTextPaint.setTypeface(Typeface.SERIF);

		controlButtonGreenShaderPaint = new Paint();
		controlButtonGreenShaderPaint.setAntiAlias(true);
		controlButtonGreenShaderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		controlButtonGreenShaderPaint.setColor(Color.WHITE);// NO_ALPHA DUE TO
															// SHADER
		controlButtonGreenShaderPaint.setTypeface(Typeface.SERIF);

		// Semi-transparent black serif paint used by drawControlButtonText for the offset shadow
		// under every button label.
		controlButtonTextPaint = new Paint();
		controlButtonTextPaint.setAntiAlias(true);
		controlButtonTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		controlButtonTextPaint.setColor(Color.BLACK);
		controlButtonTextPaint.setAlpha(80);
		controlButtonTextPaint.setTypeface(Typeface.SERIF);

		controlButtonShaderPaint = new Paint();
		controlButtonShaderPaint.setAntiAlias(true);
		controlButtonShaderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		controlButtonShaderPaint.setColor(Color.BLACK);// NO_ALPHA DUE TO SHADER
		controlButtonShaderPaint.setTypeface(Typeface.SERIF);

		// TextPaint instances are stored as Paint; these two use a bold serif face stretched 1.2
		// times horizontally.
		controlButtonShadowCyclePaint = new TextPaint();
		controlButtonShadowCyclePaint.setAntiAlias(true);
		controlButtonShadowCyclePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		controlButtonShadowCyclePaint.setColor(Color.BLACK);
		controlButtonShadowCyclePaint.setAlpha(80);
		controlButtonShadowCyclePaint.setTypeface(Typeface.create(
				Typeface.SERIF, Typeface.BOLD));
		controlButtonShadowCyclePaint.setTextScaleX(1.2f);

		controlButtonShaderCyclePaint = new TextPaint();
		controlButtonShaderCyclePaint.setAntiAlias(true);
		controlButtonShaderCyclePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		controlButtonShaderCyclePaint.setColor(Color.WHITE);// NO_ALPHA DUE TO
															// SHADER
		controlButtonShaderCyclePaint.setTypeface(Typeface.create(
				Typeface.SERIF, Typeface.BOLD));
		controlButtonShaderCyclePaint.setTextScaleX(1.2f);

		cloudShaderPaint = new Paint();
		cloudShaderPaint.setAntiAlias(true);
		cloudShaderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		cloudShaderPaint.setColor(Color.BLACK);// NO ALPHA DUE TO SHADER
	}

	/**
	 * Lays out the buttons inside the given board rectangle and rebuilds everything that depends
	 * on button size. Each scaled bitmap replaces the previous reference without recycling it. The
	 * text fitting reads controlButton[1], so this method needs at least two buttons.
	 */
	public void resize(int buttonBoardWidth, int buttonBoardHeight,
			int buttonBoardXOffset, int buttonBoardYOffset,
			BaseGraphicsConstants constants, Context context) {

		this.buttonBoardWidth = buttonBoardWidth;
		this.buttonBoardHeight = buttonBoardHeight;
		this.buttonBoardXOffset = buttonBoardXOffset;
		this.buttonBoardYOffset = buttonBoardYOffset;

		if (boardDimensions == null) {
			boardDimensions = new Rect();
		}

		boardDimensions.set(this.buttonBoardXOffset, this.buttonBoardYOffset,
				this.buttonBoardXOffset + this.buttonBoardWidth,
				this.buttonBoardYOffset + this.buttonBoardHeight);

		// The control buttons are evenly spaced in the board.
		int buttonWidth = buttonBoardWidth / numberOfButtons;
		int buttonHeight = buttonBoardHeight;
		int spaceWidth = 0;
		// Fits a 1.4:1 (width:height) button into a slot that is board width / n wide and the full
		// board high, shrinking whichever side is too long. Example: a 1000 x 100 board with 5
		// buttons gives 200 x 100 slots; 200 > 100 * 1.4, so the buttons become 140 x 100.
		if (buttonWidth > buttonHeight * controlButtonAspectRatio) {
			buttonWidth = Math
					.round(buttonHeight * controlButtonAspectRatio);
		} else {
			buttonHeight = Math
					.round(buttonWidth / controlButtonAspectRatio);
		}

		// Continuing the 1000 x 100 example: five 140-wide buttons leave 300 pixels, split over 4
		// gaps of 75, so the buttons start at x = 0, 215, 430, 645 and 860 and the last one ends
		// at 1000. Integer division drops any remainder at the right edge.
		if (CONTROL_BUTTON_SPACING == CONTROL_BUTTON_SPACE_EVEN) {
			spaceWidth = (buttonBoardWidth - (buttonWidth * numberOfButtons))
					/ (numberOfButtons - 1);
		}
		// Every button has the same size and top edge; button i starts i * (buttonWidth +
		// spaceWidth) to the right of the board's left edge.
		for (int i = 0; i < numberOfButtons; i++) {

			controlButton[i].set(this.buttonBoardXOffset + i
					* (buttonWidth + spaceWidth), this.buttonBoardYOffset,
					this.buttonBoardXOffset + buttonWidth
							+ i
							* (buttonWidth + spaceWidth), this.buttonBoardYOffset
							+ buttonHeight);
		}

		// Each button face is decoded and scaled to exactly buttonWidth x buttonHeight.
		// createScaledBitmap can return its input when the size already matches, so the source is
		// recycled only when a new bitmap was made; otherwise the face in use would be destroyed.
		tempBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.buttonon, constants.bitmapOptions);
		buttonOnBitmap = Bitmap.createScaledBitmap(tempBitmap, buttonWidth,
				buttonHeight, true);
		if (buttonOnBitmap != tempBitmap) {
			tempBitmap.recycle();
		}

		// constants.plusPercent() runs once after each of the eight bitmaps this method loads.
		constants.plusPercent();
		tempBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.buttonoff, constants.bitmapOptions);
		buttonOffBitmap = Bitmap.createScaledBitmap(tempBitmap, buttonWidth,
				buttonHeight, true);
		if (buttonOffBitmap != tempBitmap) {
			tempBitmap.recycle();
		}

		constants.plusPercent();
		tempBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.buttonup, constants.bitmapOptions);
		buttonupBitmap = Bitmap.createScaledBitmap(tempBitmap, buttonWidth,
				buttonHeight, true);
		if (buttonupBitmap != tempBitmap) {
			tempBitmap.recycle();
		}

		constants.plusPercent();
		tempBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.buttondown, constants.bitmapOptions);
		buttondownBitmap = Bitmap.createScaledBitmap(tempBitmap, buttonWidth,
				buttonHeight, true);
		if (buttondownBitmap != tempBitmap) {
			tempBitmap.recycle();
		}

		constants.plusPercent();
		tempBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.buttononneutral, constants.bitmapOptions);
		buttonBitmap = Bitmap.createScaledBitmap(tempBitmap, buttonWidth,
				buttonHeight, true);
		if (buttonBitmap != tempBitmap) {
			tempBitmap.recycle();
		}
		constants.plusPercent();

		if (BaseGameConstants.SHOW_LOG)
			Log.i(BaseGameConstants.LOG_NAME,
					"ControlButtonBar: Set the text sizes");

		// Horizontal room for the label is the smaller of the first button's width and the gap
		// between the first two buttons.
		int controlButtonWidth0 = (int) controlButton[0].width();
		if (controlButtonWidth0 > (controlButton[1].left - controlButton[0].right)) {
			controlButtonWidth0 = (controlButton[1].left - controlButton[0].right);
		}

		// Text starts at the button height minus four paddings; for example, a 100-high button
		// with padding 3 starts at size 88.
		controlButtonTextSize = controlButton[0].height() - 4
				* constants.padding;
		controlButtonGreenTextPaint.setTextSize(controlButtonTextSize);

		if (BaseGameConstants.SHOW_LOG)
			Log.i(BaseGameConstants.LOG_NAME,
					"controlButtonTextSize=" + controlButtonTextSize
							+ " compared to "
							+ (controlButton[0].width() - 4 * constants.padding));

		// Shrinks the size in 0.5 steps until the sample string fits within the room minus two
		// paddings, or until the size reaches 0 or below. Only the green text paint is measured
		// here; the other paints are given the result afterwards.
		while ((controlButtonGreenTextPaint
				.measureText(CONTROL_BUTTON_MEASURE_TEXT) > controlButtonWidth0
				- (2 * constants.padding))
				&& (controlButtonTextSize > 0)) {
			controlButtonTextSize -= 0.5;
			controlButtonGreenTextPaint.setTextSize(controlButtonTextSize);
		}

		// All label paints share one size, so every label renders at the same height whatever its
		// own length.
		controlButtonGreenShaderPaint.setTextSize(controlButtonTextSize);
		controlButtonTextPaint.setTextSize(controlButtonTextSize);
		controlButtonShaderPaint.setTextSize(controlButtonTextSize);
		controlButtonShadowCyclePaint.setTextSize(controlButtonTextSize);
		controlButtonShaderCyclePaint.setTextSize(controlButtonTextSize);

		// Gradient i runs from (2 * i * padding, 0) to (2 * i * padding + 20 * padding, 20 *
		// padding) and mirrors outside that span. With padding 3, frame 10 runs from (60, 0) to
		// (120, 60). Stepping through the frames slides the colour bands to the right, which is
		// what update animates.
		buttonTextShader = new Shader[TEXT_SHADER_COUNT];
		for (int i = 0; i < TEXT_SHADER_COUNT; i++) {
			buttonTextShader[i] = new LinearGradient(i * 4.0f
					/ TEXT_SHADER_COUNT * constants.padding * 20, 0, i * 4.0f
					/ TEXT_SHADER_COUNT * constants.padding * 20 + 20
					* constants.padding, 20 * constants.padding, Color.GREEN,
					Color.YELLOW, TileMode.MIRROR);
		}

		buttonTextShaderGrey = new Shader[TEXT_SHADER_COUNT];
		for (int i = 0; i < TEXT_SHADER_COUNT; i++) {
			buttonTextShaderGrey[i] = new LinearGradient(i * 4.0f
					/ TEXT_SHADER_COUNT * constants.padding * 20, 0, i * 4.0f
					/ TEXT_SHADER_COUNT * constants.padding * 20 + 20
					* constants.padding, 20 * constants.padding,
					Color.LTGRAY, Color.WHITE, TileMode.MIRROR);
		}

		// Starting frames for the three shader paints; update later advances only the green paint
		// and the grey cycle paint, so controlButtonShaderPaint keeps grey frame 0.
		controlButtonGreenShaderPaint.setShader(buttonTextShader[0]);
		controlButtonShaderCyclePaint.setShader(buttonTextShaderGrey[0]);
		controlButtonShaderPaint.setShader(buttonTextShaderGrey[0]);

		//
		// Load and scale Cloud bitmap:
		//
		float cloudAspectRatio;
		// The cloud icon keeps its own aspect ratio and is fitted into a box 0.6 of the button in
		// each direction. If the image is relatively wider than the box, its width is set to 0.6
		// of the button width; otherwise its height is set to 0.6 of the button height. For
		// example, a 140 x 100 button gives an 84 x 60 box; a 200 x 100 image (ratio 2 > 1.4)
		// becomes 84 x 42.
		tempBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.cloud, constants.bitmapOptions);
		cloudAspectRatio = (float) tempBitmap.getWidth()
				/ tempBitmap.getHeight();
		float cloudAspectControlRatio = (buttonWidth * 0.6f) / (buttonHeight * 0.6f);
		if (cloudAspectRatio > cloudAspectControlRatio) {

			cloud = Bitmap.createScaledBitmap(tempBitmap,
					Math.round(buttonWidth * 0.6f),
					Math.round((buttonWidth * 0.6f)
							/ (((float) tempBitmap.getWidth())
									/ tempBitmap.getHeight())), true);
		} else {

			cloud = Bitmap.createScaledBitmap(tempBitmap, Math
					.round((buttonHeight * 0.6f)
							/ (((float) tempBitmap.getHeight())
									/ tempBitmap.getWidth())), Math
					.round(buttonHeight * 0.6f), true);
		}

		if (cloud != tempBitmap) {
			tempBitmap.recycle();
		}

		Canvas canvas = new Canvas(cloud);
		cloudShaderPaint.setShader(buttonTextShaderGrey[0]);
		cloudShaderPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		
		constants.plusPercent();
		//
		// Load and scale Cart bitmap:
		//
		float cartAspectRatio;
		tempBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.cart, constants.bitmapOptions);
		cartAspectRatio = (float) tempBitmap.getWidth()
				/ tempBitmap.getHeight();
		// For cart and settings the branch choice compares against 0.6 of the width over 0.8 of
		// the height (84 / 80 = 1.05 for a 140 x 100 button), while the height branch still scales
		// to 0.6 of the button height.
		float cartAspectControlRatio = (buttonWidth * 0.6f) / (buttonHeight * 0.8f);
		if (cartAspectRatio > cartAspectControlRatio) {

			cart = Bitmap.createScaledBitmap(tempBitmap,
					Math.round(buttonWidth * 0.6f),
					Math.round((buttonWidth * 0.6f)
							/ (((float) tempBitmap.getWidth())
									/ tempBitmap.getHeight())), true);
		} else {

			cart = Bitmap.createScaledBitmap(tempBitmap, Math
					.round((buttonHeight * 0.6f)
							/ (((float) tempBitmap.getHeight())
									/ tempBitmap.getWidth())), Math
					.round(buttonHeight * 0.6f), true);
		}

		if (cart != tempBitmap) {
			tempBitmap.recycle();
		}
		constants.plusPercent();

		//
		// Load and scale Settings bitmap:
		//
		float settingsAspectRatio;
		tempBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.settings, constants.bitmapOptions);
		settingsAspectRatio = (float) tempBitmap.getWidth()
				/ tempBitmap.getHeight();

		// The settings icon reuses the cart's comparison ratio and the same two scaling branches.
		if (settingsAspectRatio > cartAspectControlRatio) {

			settings = Bitmap.createScaledBitmap(tempBitmap,
					Math.round(buttonWidth * 0.6f),
					Math.round((buttonWidth * 0.6f)
							/ (((float) tempBitmap.getWidth())
									/ tempBitmap.getHeight())), true);
		} else {

			settings = Bitmap.createScaledBitmap(tempBitmap, Math
					.round((buttonHeight * 0.6f)
							/ (((float) tempBitmap.getHeight())
									/ tempBitmap.getWidth())), Math
					.round(buttonHeight * 0.6f), true);
		}

		if (settings != tempBitmap) {
			tempBitmap.recycle();
		}
		constants.plusPercent();

	}

	/**
	 * Advances the gradient animation by elapsedTime and counts down every button's press timer.
	 * It should be called once per frame, before drawing, so the frame shows the current shader
	 * and pressed state.
	 */
	public void update(long elapsedTime) {
		startTextElapsed += elapsedTime;
		// Wraps the accumulated time into one cycle; the loop also handles an elapsedTime longer
		// than several cycles.
		while (startTextElapsed >= SHADER_DURATION) {
			startTextElapsed -= SHADER_DURATION;
		}
		// Maps the position in the cycle to a frame index by rounding after subtracting half a
		// frame. For example, 1200 gives 20 - 0.5 = 19.5, which rounds to 20; 0 gives -0.5, which
		// Math.round turns into 0; 2399 gives 39.48, which becomes 39.
		currentShader = Math.round(startTextElapsed / (float) SHADER_DURATION
				* TEXT_SHADER_COUNT - 0.5f);
		// Needed for safety:
		if (currentShader < 0) {
			currentShader = 0;
		} else if (currentShader >= TEXT_SHADER_COUNT) {
			currentShader = TEXT_SHADER_COUNT - 1;
		}
		controlButtonGreenShaderPaint.setShader(buttonTextShader[currentShader]);
		controlButtonShaderCyclePaint.setShader(buttonTextShaderGrey[currentShader]);

		// Timers only decrease while positive and are clamped at zero, so an overshoot such as 10
		// - 16 ends at 0 rather than -6.
		for (updateIndex = 0; updateIndex < numberOfButtons; updateIndex++) {
			if (buttonDownCounter[updateIndex] > 0) {
				buttonDownCounter[updateIndex] -= elapsedTime;
			}
			if (buttonDownCounter[updateIndex] < 0) {
				buttonDownCounter[updateIndex] = 0;
			}
		}
	}

	
	/**
	 * Draws text centred in the button and shifted by d in both directions. Horizontal centring
	 * uses the width measured with controlButtonTextPaint. The baseline sits at top + (height -
	 * (ascent + descent)) / 2, and because ascent is negative this centres the glyphs vertically.
	 * For example, height 100, ascent -30 and descent 8 place the baseline at top + 61, so the
	 * glyphs span from 31 to 69.
	 */
	private void drawButtonText(Canvas canvas, int buttonIndex, String text, int d, Paint textPaint) {
		fontMetrics = textPaint.getFontMetrics();
		canvas.drawText(
						text,
						(float) controlButton[buttonIndex].left
								+ (controlButton[buttonIndex].width() - controlButtonTextPaint
										.measureText(text)) / 2.0f + d,
						 (float) controlButton[buttonIndex].top
								+ (controlButton[buttonIndex].height() - (fontMetrics.ascent + fontMetrics.descent))
								/ 2.0f + d, textPaint);
	}
	/**
	 * Draws the shadow copy first, offset by small_padding, and then the coloured copy at the
	 * exact position, so the coloured copy lands on top. PLAIN, UP and DOWN use the grey gradient
	 * paint, ON uses the animated green gradient, and OFF uses the flat semi-transparent green.
	 * Any other type gets only the shadow.
	 */
	private void drawControlButtonText(Canvas canvas, int buttonIndex, BaseGraphicsConstants constants) {
		//Recessed into the button:
		drawButtonText(canvas, buttonIndex, buttonText[buttonIndex], constants.small_padding, controlButtonTextPaint);
		
		//Normal plain text:
		if (buttonType[buttonIndex] == BUTTON_TYPE_PLAIN
				|| buttonType[buttonIndex] == BUTTON_TYPE_UP
				|| buttonType[buttonIndex] == BUTTON_TYPE_DOWN) {
			
			drawButtonText(canvas, buttonIndex, buttonText[buttonIndex], 0, controlButtonShaderPaint);
			
		//Cycling alpha text for on and off:
		} else if (buttonType[buttonIndex] == BUTTON_TYPE_ON) {
			
			drawButtonText(canvas, buttonIndex, buttonText[buttonIndex], 0, controlButtonGreenShaderPaint);

		} else if (buttonType[buttonIndex] == BUTTON_TYPE_OFF) {
			
			drawButtonText(canvas, buttonIndex, buttonText[buttonIndex], 0, controlButtonGreenTextPaint);

		}
		
	}

	/**
	 * Paints the wood strip and the face of every PLAIN, ON, OFF, UP and DOWN button. Only PLAIN
	 * buttons get their label here; the icon types draw nothing in this pass, and draw paints the
	 * animated and pressed layers afterwards.
	 */
	public void drawBackground(Canvas canvas, BaseGraphicsConstants constants) {
		drawControlBarBackground(canvas);
		// UI Buttons:
		for (drawIndex = 0; drawIndex < numberOfButtons; drawIndex++) {
			if (buttonType[drawIndex] == BUTTON_TYPE_PLAIN) {
				canvas.drawBitmap(buttonBitmap,
						controlButton[drawIndex].left,
						controlButton[drawIndex].top, constants.cPaint);
				drawControlButtonText(canvas,drawIndex,constants);
			} else if (buttonType[drawIndex] == BUTTON_TYPE_ON) {
				canvas.drawBitmap(buttonOnBitmap,
						controlButton[drawIndex].left,
						controlButton[drawIndex].top, constants.cPaint);
			} else if (buttonType[drawIndex] == BUTTON_TYPE_OFF) {
				canvas.drawBitmap(buttonOffBitmap,
						controlButton[drawIndex].left,
						controlButton[drawIndex].top, constants.cPaint);
			} else if (buttonType[drawIndex] == BUTTON_TYPE_UP) {
				canvas.drawBitmap(buttonupBitmap,
						controlButton[drawIndex].left,
						controlButton[drawIndex].top, constants.cPaint);
			} else if (buttonType[drawIndex] == BUTTON_TYPE_DOWN) {
				canvas.drawBitmap(buttondownBitmap,
						controlButton[drawIndex].left,
						controlButton[drawIndex].top, constants.cPaint);
			}
		}
	}

	/**
	 * Paints the per-frame layer for every type except PLAIN, which drawBackground already covered
	 * with its label. For each type with an UP and DOWN pair, the down bitmap is shown when the
	 * type is DOWN, or when it is UP and its press timer is still running, so a tap flashes
	 * pressed for about BUTTON_DOWN_DURATION.
	 */
	public void draw(Canvas canvas, BaseGraphicsConstants constants) {

		// UI Buttons:
		for (drawIndex = 0; drawIndex < numberOfButtons; drawIndex++) {
			if (buttonType[drawIndex] == BUTTON_TYPE_ON) {
				canvas.drawBitmap(buttonOnBitmap,
						controlButton[drawIndex].left,
						controlButton[drawIndex].top, constants.cPaint);
				drawControlButtonText(canvas,drawIndex,constants);
			} else if (buttonType[drawIndex] == BUTTON_TYPE_OFF) {
				canvas.drawBitmap(buttonOffBitmap,
						controlButton[drawIndex].left,
						controlButton[drawIndex].top, constants.cPaint);
				drawControlButtonText(canvas,drawIndex,constants);
			} else if ((buttonType[drawIndex] == BUTTON_TYPE_DOWN)
					|| ((buttonType[drawIndex] == BUTTON_TYPE_UP) && (buttonDownCounter[drawIndex] > 0))) {
				// A tapped UP button looks pressed until update runs its timer down to zero; after
				// that it falls through to the UP branch below.
				canvas.drawBitmap(buttondownBitmap,
						controlButton[drawIndex].left,
						controlButton[drawIndex].top, constants.cPaint);
				drawControlButtonText(canvas,drawIndex,constants);
			} else if (buttonType[drawIndex] == BUTTON_TYPE_UP) {
				canvas.drawBitmap(buttonupBitmap,
						controlButton[drawIndex].left,
						controlButton[drawIndex].top, constants.cPaint);
				drawControlButtonText(canvas,drawIndex,constants);
			} else if ((buttonType[drawIndex] == BUTTON_TYPE_CLOUD_DOWN)
					|| ((buttonType[drawIndex] == BUTTON_TYPE_CLOUD_UP) && (buttonDownCounter[drawIndex] > 0))) {
				// Icon buttons draw the matching face and then the icon, with no text.
				canvas.drawBitmap(buttondownBitmap,
						controlButton[drawIndex].left,
						controlButton[drawIndex].top, constants.cPaint);
				// Centres the icon in the button using integer halves of the size difference; for
				// example, an 84 x 42 cloud on a 140 x 100 button is drawn at left + 28 and top +
				// 29.
				canvas.drawBitmap(
						cloud,
						controlButton[drawIndex].left
								+ (controlButton[drawIndex].width() - cloud
										.getWidth()) / 2,
						controlButton[drawIndex].top
								+ (controlButton[drawIndex].height() - cloud
										.getHeight()) / 2, constants.cPaint);
			} else if (buttonType[drawIndex] == BUTTON_TYPE_CLOUD_UP) {
				canvas.drawBitmap(buttonupBitmap,
						controlButton[drawIndex].left,
						controlButton[drawIndex].top, constants.cPaint);
				canvas.drawBitmap(
						cloud,
						controlButton[drawIndex].left
								+ (controlButton[drawIndex].width() - cloud
										.getWidth()) / 2,
						controlButton[drawIndex].top
								+ (controlButton[drawIndex].height() - cloud
										.getHeight()) / 2, constants.cPaint);
			} else if ((buttonType[drawIndex] == BUTTON_TYPE_CART_DOWN)
					|| ((buttonType[drawIndex] == BUTTON_TYPE_CART_UP) && (buttonDownCounter[drawIndex] > 0))) {
				canvas.drawBitmap(buttondownBitmap,
						controlButton[drawIndex].left,
						controlButton[drawIndex].top, constants.cPaint);
				canvas.drawBitmap(
						cart,
						controlButton[drawIndex].left
								+ (controlButton[drawIndex].width() - cart
										.getWidth()) / 2,
						controlButton[drawIndex].top
								+ (controlButton[drawIndex].height() - cart
										.getHeight()) / 2, constants.cPaint);
			} else if (buttonType[drawIndex] == BUTTON_TYPE_CART_UP) {
				canvas.drawBitmap(buttonupBitmap,
						controlButton[drawIndex].left,
						controlButton[drawIndex].top, constants.cPaint);
				canvas.drawBitmap(
						cart,
						controlButton[drawIndex].left
								+ (controlButton[drawIndex].width() - cart
										.getWidth()) / 2,
						controlButton[drawIndex].top
								+ (controlButton[drawIndex].height() - cart
										.getHeight()) / 2, constants.cPaint);
			} else if ((buttonType[drawIndex] == BUTTON_TYPE_SETTINGS_DOWN)
					|| ((buttonType[drawIndex] == BUTTON_TYPE_SETTINGS_UP) && (buttonDownCounter[drawIndex] > 0))) {
				canvas.drawBitmap(buttondownBitmap,
						controlButton[drawIndex].left,
						controlButton[drawIndex].top, constants.cPaint);
				canvas.drawBitmap(
						settings,
						controlButton[drawIndex].left
								+ (controlButton[drawIndex].width() - settings
										.getWidth()) / 2,
						controlButton[drawIndex].top
								+ (controlButton[drawIndex].height() - settings
										.getHeight()) / 2, constants.cPaint);
			} else if (buttonType[drawIndex] == BUTTON_TYPE_SETTINGS_UP) {
				canvas.drawBitmap(buttonupBitmap,
						controlButton[drawIndex].left,
						controlButton[drawIndex].top, constants.cPaint);
				canvas.drawBitmap(
						settings,
						controlButton[drawIndex].left
								+ (controlButton[drawIndex].width() - settings
										.getWidth()) / 2,
						controlButton[drawIndex].top
								+ (controlButton[drawIndex].height() - settings
										.getHeight()) / 2, constants.cPaint);
			}
		}

	}

}
