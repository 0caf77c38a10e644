/*
 * Holds the screen layout, paints, bitmaps and animated shaders used to draw the game, on top of
 * an inherited base. initGraphics creates the message boards and level-select layout, and
 * createPaints builds the paints; both must run before GenerateScaledImages, which sets text size
 * and stroke width on those paints and calls into the boards. GenerateScaledImages derives every
 * size from the screen dimensions, scales the bitmaps and prebuilds the shader arrays. Each frame,
 * update turns elapsed time into an index into those arrays and pushes the chosen shaders into the
 * paints. releasePaints and releaseAll null or recycle what the others created.
 */
package com.qualedex.stylus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;

import com.qualedex.game.BaseGraphicsConstants;
import com.qualedex.game.BigStar;
import com.qualedex.game.ControlButtonBar;

public class GraphicsConstants extends BaseGraphicsConstants {
	/**
	 * Length of one text shader cycle, in the same units as the delta given to update; the
	 * TEXT_SHADER_COUNT frames share it, so each frame lasts 2400 / 40 = 60 units.
	 */
	private final int SHADER_DURATION = 2400;	
	public static final int TEXT_SHADER_COUNT = 40;
	public Shader [] textShader;
	public Shader [] textShaderWhite;
	public Shader [] textShaderYellow;
	/**
	 * Index into textShader, textShaderWhite and textShaderYellow, kept by update within
	 * 0..TEXT_SHADER_COUNT - 1.
	 */
	public int currentShader;
	public Paint textShaderPaint;
	public Paint.FontMetrics textShaderMetrics;
	public Paint basicTextPaint;
	public Paint.FontMetrics basicTextFontMetrics;
	public MessageBoard bigMessageBoard;
	public MessageBoard noticeMessageBoard;
	public MessageBoard infoMessageBoard;
	public LevelSelectLayout levelSelectLayout;
	public Bitmap panelBackground;
	public Bitmap panelTextfield;
	public Bitmap background;
	public Bitmap logo;
	public Rect logoRect;
	public Rect logoTarget;
	public Bitmap lock;
	/**
	 * Playfield area in pixels, set by GenerateScaledImages; zero until the first valid resize.
	 */
	public int fieldWidth = 0;
	public int fieldHeight = 0;
	public int fieldXOffset = 0;
	public int fieldYOffset = 0;
	public int panelWidth;
	public int panelHeight;
	public int panelXOffset;
	public int panelYOffset;
	public int statusTextWidth;
	public int statusTextHeight;	
	public int statusTextXOffset;
	public int statusTextYOffset;
	public int logoXOffset;
	public int logoYOffset;
	/**
	 * Oscillating logo offsets written by updateLightingShader; both always receive the same
	 * value.
	 */
	public int logoXShift;
	public int logoYShift;
	public int hexFieldWidth = 0;
	public int hexFieldHeight = 0;
	public int hexFieldMargin = 0;
	public int innerFieldXOffset = 0;
	public int innerFieldYOffset = 0;
	/**
	 * One paint per field type, indexed by the Field type constants and sized by
	 * NUMBER_OF_BUTTONS.
	 */
	public Paint [] fieldPaint;
	public Paint fieldHighlightPaint;
	public int headingTextSize;
	public Paint redBorderPaint;
	public BigStar bigStar;
	public Paint lightingPaint;
	/**
	 * Serves both as the control bar button count and as the length of fieldPaint.
	 */
	private static final int NUMBER_OF_BUTTONS = 6;
	/**
	 * Periods of the red, blue and green lighting pulses and of the logo sway; each channel cycles
	 * independently.
	 */
	private static final int RED_DURATION = 2071;
	private static final int BLUE_DURATION = 1387;
	private static final int GREEN_DURATION = 4823;
	private static final int MAGNIFY_DURATION = 9600;
	static final int RAINBOW_SHADER_COUNT = 160;
	/**
	 * Index into rainbowTextShader, kept within 0..RAINBOW_SHADER_COUNT - 1; each of the 160
	 * frames lasts 9600 / 160 = 60 units.
	 */
	public int currentRainbowShaderCount;
	static final int RAINBOW_SHADER_DURATION = MAGNIFY_DURATION;
	public Shader [] rainbowTextShader;
	/**
	 * Current lighting channel values: red and green stay within 215..255, blue within 155..255.
	 */
	private int red;
	private int blue;
	private int green;
	private int ui;
	private Bitmap tempBitmap;
	public StatusBar statusBar;
	public int gameWidth;
	public int gameHeight;
	/**
	 * Time accumulated inside each cycle, always brought back into the range 0..duration - 1
	 * before use.
	 */
	private long redElapsed = 0;
	private long blueElapsed = 0;
	private long greenElapsed = 0;
	private long startTextElapsed = 0;
	private long rainbowTextElapsed = 0;
	private long magnify;

	/**
	 * Advances the pulsing lighting colour filter and the logo shift.
	 */
	public void updateLightingShader(long delta) {
		// Each accumulator is reduced by repeated subtraction, so a delta spanning several periods
		// only loops more; e.g. redElapsed 2000 plus delta 100 gives 2100, which becomes 29.
		redElapsed = redElapsed + delta;
		while (redElapsed >= RED_DURATION) {
			redElapsed = redElapsed - RED_DURATION;
		}
		greenElapsed = greenElapsed + delta;
		while (greenElapsed >= GREEN_DURATION) {
			greenElapsed = greenElapsed - GREEN_DURATION;
		}
		blueElapsed = blueElapsed + delta;
		while (blueElapsed >= BLUE_DURATION) {
			blueElapsed = blueElapsed - BLUE_DURATION;
		}
		magnify = magnify + delta;
		while (magnify >= MAGNIFY_DURATION) {
			magnify = magnify - MAGNIFY_DURATION;
		}
		// A quarter period into the red cycle (about 518) the sine is 1, so red is 255; at three
		// quarters it is 215. Blue swings 50 around 205 instead of 20 around 235.
		red = 235 + ((int) Math.round(20.0 * Math.sin((float) redElapsed / (float) RED_DURATION * 2.0 * Math.PI)));
		blue = 205 + ((int) Math.round(50.0 * Math.sin((float) blueElapsed / (float) BLUE_DURATION * 2.0 * Math.PI)));
		green = 235 + ((int) Math.round(20.0 * Math.sin((float) greenElapsed / (float) GREEN_DURATION * 2.0 * Math.PI)));
		// The filter scales each source channel by red/255, green/255 and blue/255 and adds black,
		// so drawn bitmaps are only ever darkened or left unchanged. A new filter object is made
		// on every call.
		lightingPaint.setColorFilter(new LightingColorFilter(Color.rgb(red, green, blue), Color.BLACK));
		// The amplitude is half the gap between logo and field tops; e.g. logoYOffset 300,
		// fieldYOffset 100 and magnify 2400 (a quarter of 9600) give a shift of 100. Before
		// GenerateScaledImages has run, both offsets are 0, so the shift stays 0.
		logoYShift = logoXShift = (int) Math.round(Math.sin((float) magnify / (float) MAGNIFY_DURATION * 2.0 * Math.PI) * (logoYOffset - fieldYOffset) / 2.0);
	}
	
	/**
	 * Creates paints.
	 */
	public void createPaints() {
		// The base paints are created first; context and bitmapOptions used below are inherited
		// fields.
		super.createPaints();

		basicTextPaint = new Paint();
		basicTextPaint.setAntiAlias(false);
		basicTextPaint.setDither(true);
		basicTextPaint.setFilterBitmap(true);

		textShaderPaint = new Paint();
		textShaderPaint.setAntiAlias(true);
		textShaderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		textShaderPaint.setColor(Color.WHITE);
		textShaderPaint.setTypeface(Typeface.SERIF);

		redBorderPaint = new Paint(); 
		redBorderPaint.setAntiAlias(true);
		redBorderPaint.setStyle(Paint.Style.STROKE);
		redBorderPaint.setColor(Color.RED);

		lightingPaint = new Paint();
		lightingPaint.setAntiAlias(false);
		lightingPaint.setDither(true);
		lightingPaint.setFilterBitmap(true);
		
		// Colours are matched against the Field constants, but bitmap shaders are keyed by the
		// literal indexes 0 to 3, so indexes 4 and 5 get only a flat colour.
		fieldPaint = new Paint[NUMBER_OF_BUTTONS];
		for (int i = 0; i < NUMBER_OF_BUTTONS; i++) {
			fieldPaint[i] = new Paint();
			fieldPaint[i].setAntiAlias(false);
			fieldPaint[i].setDither(true);
			fieldPaint[i].setStyle(Paint.Style.FILL);			
			if (i == Field.FIELD_PLAIN) fieldPaint[i].setColor(context.getResources().getColor(R.color.field_plain));
			if (i == Field.FIELD_MOUNTAIN) fieldPaint[i].setColor(context.getResources().getColor(R.color.field_mountain));
			if (i == Field.FIELD_WATER) fieldPaint[i].setColor(context.getResources().getColor(R.color.field_water));
			if (i == Field.FIELD_ROAD) fieldPaint[i].setColor(context.getResources().getColor(R.color.field_road));
			if (i == Field.FIELD_PHONE) fieldPaint[i].setColor(context.getResources().getColor(R.color.field_phone));
			if (i == Field.FIELD_PRELAID_CABLE) fieldPaint[i].setColor(context.getResources().getColor(R.color.field_prelaid_cable));
			if (i == 0) {
				// With a shader set, the paint draws the tiled bitmap and keeps only the alpha of
				// its colour; MIRROR flips alternate tiles so their edges meet seamlessly.
				fieldPaint[i].setShader(new BitmapShader(BitmapFactory.decodeResource(context.getResources(), R.drawable.grass, bitmapOptions), Shader.TileMode.MIRROR, Shader.TileMode.MIRROR));
			}
			if (i == 1) {
				fieldPaint[i].setShader(new BitmapShader(BitmapFactory.decodeResource(context.getResources(), R.drawable.rock, bitmapOptions), Shader.TileMode.MIRROR, Shader.TileMode.MIRROR));
			}
			if (i == 2) {
				fieldPaint[i].setShader(new BitmapShader(BitmapFactory.decodeResource(context.getResources(), R.drawable.water, bitmapOptions), Shader.TileMode.MIRROR, Shader.TileMode.MIRROR));
			}
			if (i == 3) {
				fieldPaint[i].setShader(new BitmapShader(BitmapFactory.decodeResource(context.getResources(), R.drawable.road, bitmapOptions), Shader.TileMode.MIRROR, Shader.TileMode.MIRROR));
			}
		}
		fieldHighlightPaint = new Paint();
		fieldHighlightPaint.setAntiAlias(false);
		fieldHighlightPaint.setDither(true);
		fieldHighlightPaint.setStyle(Paint.Style.FILL);			
		fieldHighlightPaint.setColor(Color.WHITE);
	}
		
	/**
	 * Releases paints.
	 */
	public void releasePaints() {
		// Requires initGraphics and createPaints to have run, since the boards and the layout are
		// dereferenced unconditionally. The fieldPaint array itself is kept, with only its entries
		// cleared.
		super.releasePaints();
		bigMessageBoard.releasePaints();
		noticeMessageBoard.releasePaints();
		infoMessageBoard.releasePaints();
		basicTextPaint = null;
		textShaderPaint = null;
		redBorderPaint = null;
		lightingPaint = null;
		for (int i = 0; i < NUMBER_OF_BUTTONS; i++) {
			fieldPaint[i] = null;
		}
		fieldHighlightPaint = null;
		levelSelectLayout.releasePaints();
	}
	
	/**
	 * Releases all graphic resources.
	 */
	public void releaseAll() {
		// Each bitmap is recycled and then nulled, so a second call skips the bitmaps already
		// released.
		bigMessageBoard.releaseAll();
		noticeMessageBoard.releaseAll();
		infoMessageBoard.releaseAll();		
		if (panelBackground != null) panelBackground.recycle();
		panelBackground = null;		
		if (panelTextfield != null) panelTextfield.recycle();
		panelTextfield = null;			
		if (background != null) background.recycle();
		background = null;
		if (logo != null) logo.recycle();
		logo = null;
		if (lock != null) lock.recycle();
		lock = null;
	}
	
	/**
	 * Initializes graphics.
	 */
	public void initGraphics(Context context) {
		// The boards and layout created here are the objects that releasePaints, releaseAll,
		// update and GenerateScaledImages later dereference without null checks.
		super.initGraphics(context);
		bigMessageBoard = new MessageBoard(10, 1.0f, MessageBoard.MESSAGE_BOARD_COLOR_WOOD);
		noticeMessageBoard = new MessageBoard(10, 1.0f, MessageBoard.MESSAGE_BOARD_COLOR_BLUE);
		infoMessageBoard = new MessageBoard(3, 0.5f, MessageBoard.MESSAGE_BOARD_COLOR_BROWN);
		infoMessageBoard.MESSAGE_BOARD_MEASURE_TEXT = "Bestmögliches Ergebnis: xxxxx";
		levelSelectLayout = new LevelSelectLayout(context);
	}

	/**
	 * Initializes the control button bar.
	 */
	public void initControlButtonBar() {
		// Six buttons: slots 0 and 1 mirror the music and sound flags, and slots 2 to 5 start with
		// fixed types. Labels come through a cast of context to Game, so context must be a Game.
		controlButtonBar = new ControlButtonBar();		
		controlButtonBar.init(context, NUMBER_OF_BUTTONS);
		if (GameConstants.playMusic) {
			controlButtonBar.buttonType[0] = ControlButtonBar.BUTTON_TYPE_ON;
		} else {
			controlButtonBar.buttonType[0] = ControlButtonBar.BUTTON_TYPE_OFF;				
		}
		if (GameConstants.playSFX) {
			controlButtonBar.buttonType[1] = ControlButtonBar.BUTTON_TYPE_ON;
		} else {
			controlButtonBar.buttonType[1] = ControlButtonBar.BUTTON_TYPE_OFF;				
		}
		controlButtonBar.buttonType[2] = ControlButtonBar.BUTTON_TYPE_CART_UP;
		controlButtonBar.buttonType[3] = ControlButtonBar.BUTTON_TYPE_SETTINGS_UP;
		controlButtonBar.buttonType[4] = ControlButtonBar.BUTTON_TYPE_UP;
		controlButtonBar.buttonType[5] = ControlButtonBar.BUTTON_TYPE_UP;
		controlButtonBar.buttonText[0] = ((Game) context).getRString(R.string.music);
		controlButtonBar.buttonText[1] = ((Game) context).getRString(R.string.sound);
		controlButtonBar.buttonText[2] = ((Game) context).getRString(R.string.undo);
		controlButtonBar.buttonText[3] = ((Game) context).getRString(R.string.reset);
		controlButtonBar.buttonText[4] = ((Game) context).getRString(R.string.level);
		controlButtonBar.buttonText[5] = ((Game) context).getRString(R.string.about);
	}
	
	/**
	 * Update control button bar.
	 */
	public void adjustControlButtonBar() {		
		// Only slots 0 to 3 are rewritten here, from the current status and sound flags; slots 4
		// and 5 and all labels keep what initControlButtonBar set.
		if (GameConstants.gameStatus == 3) {
			controlButtonBar.buttonType[2] = ControlButtonBar.BUTTON_TYPE_UP;
			controlButtonBar.buttonType[3] = ControlButtonBar.BUTTON_TYPE_CLOUD_UP;
		} else {
			if (GameConstants.gameStatus == GameConstants.IN_TUTORIAL) {
				controlButtonBar.buttonType[2] = ControlButtonBar.BUTTON_TYPE_UP; 					
				controlButtonBar.buttonType[3] = ControlButtonBar.BUTTON_TYPE_SETTINGS_UP;
			} else {
				controlButtonBar.buttonType[2] = ControlButtonBar.BUTTON_TYPE_CART_UP;
				controlButtonBar.buttonType[3] = ControlButtonBar.BUTTON_TYPE_SETTINGS_UP;
			}
		}
		if (GameConstants.playMusic) {
			controlButtonBar.buttonType[0] = ControlButtonBar.BUTTON_TYPE_ON;
		} else {
			controlButtonBar.buttonType[0] = ControlButtonBar.BUTTON_TYPE_OFF;				
		}
		if (GameConstants.playSFX) {
			controlButtonBar.buttonType[1] = ControlButtonBar.BUTTON_TYPE_ON;
		} else {
			controlButtonBar.buttonType[1] = ControlButtonBar.BUTTON_TYPE_OFF;				
		}								
	}
	
	/**
	 * Advances the text shader animations and, in level select, the lighting shader.
	 */
	public void update(long delta) {			
		// Needs GenerateScaledImages to have built the shader arrays, since they are indexed below
		// without checks.
		startTextElapsed = startTextElapsed + delta;				
		while (startTextElapsed >= SHADER_DURATION) {
			startTextElapsed = startTextElapsed - SHADER_DURATION;
		}
		// Subtracting 0.5 before rounding makes this act like a floor: elapsed 0 gives round(-0.5)
		// = 0, elapsed 90 gives round(1.0) = 1, and elapsed 2399 gives round(39.48) = 39. The
		// clamps guard both ends.
		currentShader = Math.round(TEXT_SHADER_COUNT * ((float) startTextElapsed / (float) SHADER_DURATION) - 0.5f);		
		if (currentShader < 0) {
			currentShader = 0;					
		} else {
			if (currentShader >= TEXT_SHADER_COUNT) {
				currentShader = TEXT_SHADER_COUNT - 1;
			}
		}
		textShaderPaint.setShader(textShader[currentShader]);
		bigMessageBoard.messageShaderPaint.setShader(textShaderWhite[currentShader]);
		// Uses the rainbow index from the previous call, because it is recomputed further down.
		bigMessageBoard.rainbowShaderPaint.setShader(rainbowTextShader[currentRainbowShaderCount]);
		bigMessageBoard.messageFramePaint.setShader(textShaderYellow[currentShader]);
		noticeMessageBoard.messageShaderPaint.setShader(textShaderWhite[currentShader]);
		noticeMessageBoard.messageFramePaint.setShader(textShaderWhite[currentShader]);
		infoMessageBoard.messageShaderPaint.setShader(textShaderWhite[currentShader]);
		infoMessageBoard.messageFramePaint.setShader(textShaderWhite[currentShader]);
		rainbowTextElapsed = rainbowTextElapsed + delta;				
		while (rainbowTextElapsed >= RAINBOW_SHADER_DURATION) {
			rainbowTextElapsed = rainbowTextElapsed - RAINBOW_SHADER_DURATION;
		}
		// Same floor-like scheme as the text index, over 160 frames of 60 units each.
		currentRainbowShaderCount = Math.round(RAINBOW_SHADER_COUNT * ((float) rainbowTextElapsed / (float) RAINBOW_SHADER_DURATION) - 0.5f);		
		if (currentRainbowShaderCount < 0) {
			currentRainbowShaderCount = 0;					
		} else {
			if (currentRainbowShaderCount >= RAINBOW_SHADER_COUNT) {
				currentRainbowShaderCount = RAINBOW_SHADER_COUNT - 1;
			}
		}
		// Outside status 2 the lighting and logo cycles do not advance, so they resume from where
		// they stopped.
		if (GameConstants.gameStatus == 2) {
			updateLightingShader(delta);
		}		
	}
	
	/**
	 * Generate scaled images.
	 */
	public void GenerateScaledImages(int width, int height, Context context) {
			
		// Does nothing for a non-positive size or for the same size as last time, so repeated
		// calls with unchanged dimensions keep the existing bitmaps.
		if ((width > 0) && (height > 0) && ((width != old_width) || (height != old_height))) {			
			super.GenerateScaledImages(width, height, context);
			gameWidth = width;
			gameHeight = height;
			fieldWidth = gameWidth;
			fieldXOffset = 0;
			// Vertical split: control bar at 0..10%, field at 10..82%, panel at 82..100%. For a
			// height of 1000, the field is rows 100..820 and the panel is rows 820..1000.
			fieldHeight = Math.round(gameHeight * 0.72f);
			fieldYOffset = Math.round(gameHeight * 0.1f);
			controlButtonBar.resize(gameWidth, Math.round(gameHeight * 0.1f), 0, 0, this, context);
			panelWidth = gameWidth;
			panelXOffset = 0;
			panelHeight = Math.round(gameHeight * 0.18f);
			panelYOffset = Math.round(gameHeight * 0.82f);
			// Cells are sized to fit 97% of the field, with the height divided by 24. The margin
			// is a fifth of that height, and the height is reset to exactly five margins; e.g.
			// fieldHeight 720 gives 29, then margin 5, then height 25. The square cell then uses
			// the smaller of width and height, recomputing the margin from the width when the
			// width is smaller.
			hexFieldWidth = Math.round(fieldWidth * 0.97f / Playfield.COLUMNS - 0.5f);
			hexFieldHeight = Math.round(fieldHeight * 0.97f / 24.0f - 0.5f);
			hexFieldMargin = Math.round(hexFieldHeight * 0.2f - 0.5f);
			hexFieldHeight = hexFieldMargin * 5;
			if (hexFieldWidth > hexFieldHeight) {
				hexFieldWidth = hexFieldHeight;
			} else {
				hexFieldMargin = Math.round(hexFieldWidth * 0.2f - 0.5f);
				hexFieldHeight = hexFieldMargin * 5;
				hexFieldWidth = hexFieldHeight;
			}
			// Centres the grid; each row advances by one cell height plus one margin.
			innerFieldXOffset = (fieldWidth - hexFieldWidth * Playfield.COLUMNS) / 2;
			innerFieldYOffset = Math.round((fieldHeight - (hexFieldHeight + hexFieldMargin) * Playfield.ROWS) / 2);
			statusTextWidth = Math.round(panelWidth * 0.99f);
			// The top 8/18 of the panel (8% of screen height) is the status strip, and the text
			// field fills 80% of it. A panelHeight of 180 gives a strip of 80, a text height of 64
			// and a y offset of panelYOffset + 8.
			statusTextHeight = Math.round(panelHeight * 0.08f / 0.18f * 0.8f);					
			statusTextXOffset = panelXOffset + (panelWidth - statusTextWidth) / 2;
			statusTextYOffset = panelYOffset + (Math.round(panelHeight * 0.08f / 0.18f) - statusTextHeight) / 2;
			textShaderPaint.setTextSize(0.80f * statusTextHeight);
			textShaderMetrics = textShaderPaint.getFontMetrics();
			if (statusBar == null) statusBar = new StatusBar();
			// The status bar takes the remaining 10/18 of the panel, directly below the strip.
			statusBar.resize(panelWidth, Math.round(panelHeight * 0.10f / 0.18f), 0, panelYOffset + Math.round(panelHeight * 0.08f / 0.18f), this, context);
			headingTextSize = fieldHeight / 5;
			redBorderPaint.setStrokeWidth((float) (2 * padding));
			// createScaledBitmap can return its source when the size already matches, so the
			// source is recycled only if a new bitmap came back; otherwise the result itself would
			// be destroyed.
			tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.panel_background, bitmapOptions);
			panelBackground = Bitmap.createScaledBitmap(tempBitmap, panelWidth, panelHeight, true);
			if (panelBackground != tempBitmap) 
				tempBitmap.recycle();
			plusPercent();
			tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.panel_textfield, bitmapOptions);
			panelTextfield = Bitmap.createScaledBitmap(tempBitmap, statusTextWidth, statusTextHeight, true);
			if (panelTextfield != tempBitmap) 
				tempBitmap.recycle();
			plusPercent();	
			background = BitmapFactory.decodeResource(context.getResources(), R.drawable.background4, bitmapOptions);
			plusPercent(0.5f);
			tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo3, bitmapOptions);
			// Fits the logo into 90% of the field while keeping its aspect ratio. A relatively
			// wider image is bounded by width: a field of 1000x720 and a 2:1 image give 900x450.
			float imageAspectRatio = (float) tempBitmap.getWidth() / (float) tempBitmap.getHeight();
			float fieldAspectRatio = (float) (0.90f * fieldWidth) / (float) (0.90f * fieldHeight);
			if (imageAspectRatio > fieldAspectRatio) {
				logo = Bitmap.createScaledBitmap(tempBitmap, Math.round(0.90f * fieldWidth), Math.round((0.90f * fieldWidth) / ((float) tempBitmap.getWidth() / (float) tempBitmap.getHeight())), true);
			} else {
				logo = Bitmap.createScaledBitmap(tempBitmap, Math.round((0.90f * fieldHeight) / ((float) tempBitmap.getHeight() / (float) tempBitmap.getWidth())), Math.round(0.90f * fieldHeight), true);
			}				
			if (logo != tempBitmap) 
				tempBitmap.recycle();
			plusPercent();	
			if (portrait_mode) {				
				GenerateStars(Math.round(0.80f * fieldWidth), context);
			} else {
				GenerateStars(Math.round(0.80f * fieldHeight), context);
			}

			bigStar = new BigStar(this);
			bigStar.init(gameWidth, gameHeight);
			if (portrait_mode) {				
				GeneratePanels(Math.round(0.10f * fieldWidth), context);
			} else {
				GeneratePanels(Math.round(0.10f * fieldHeight), context);
			}
			
			// Each gradient runs diagonally over 20 * padding. Its start moves 2 * padding per
			// frame, so over all 40 frames it moves four spans, two full mirror periods, and the
			// last frame lines up with the first. With padding 5, frame 10 runs from (100, 0) to
			// (200, 100).
			textShader = new Shader[TEXT_SHADER_COUNT];
			for (int i = 0; i < TEXT_SHADER_COUNT; i++) {
				textShader[i] = new LinearGradient(
						(float) (padding * (i * 4.0f / TEXT_SHADER_COUNT) * 20.0f), 0.0f, 
						(float) ((i * 4.0f / TEXT_SHADER_COUNT) * padding * 20.0f + padding * 20),
						padding * 20,
						Color.BLUE,
						Color.argb(150, 0, 0, 255),
						Shader.TileMode.MIRROR);
			}
			textShaderPaint.setShader(textShader[0]);

			textShaderWhite = new Shader[TEXT_SHADER_COUNT];
			for (int i = 0; i < TEXT_SHADER_COUNT; i++) {
				textShaderWhite[i] = new LinearGradient(
						(float) (padding * (i * 4.0f / TEXT_SHADER_COUNT) * 20.0f), 0.0f, 
						(float) ((i * 4.0f / TEXT_SHADER_COUNT) * padding * 20.0f + padding * 20),
						padding * 20,
						Color.WHITE,
						Color.LTGRAY,
						Shader.TileMode.MIRROR);
			}

			textShaderYellow = new Shader[TEXT_SHADER_COUNT];
			for (int i = 0; i < TEXT_SHADER_COUNT; i++) {
				textShaderYellow[i] = new LinearGradient(
						(float) (padding * (i * 4.0f / TEXT_SHADER_COUNT) * 20.0f), 0.0f, 
						(float) ((i * 4.0f / TEXT_SHADER_COUNT) * padding * 20.0f + padding * 20),
						padding * 20,
						Color.YELLOW,
						Color.rgb(255, 230, 180),
						Shader.TileMode.MIRROR);
			}

			rainbowTextShader = new Shader[RAINBOW_SHADER_COUNT];
			for (int i = 0; i < RAINBOW_SHADER_COUNT; i++) {
				// Same stepping over 160 frames, but each span is 200 * padding wide and only 20 *
				// padding tall. A null positions array spaces the seven colours evenly.
				rainbowTextShader[i] = new LinearGradient(
						(float) (padding * (i * 4.0f / RAINBOW_SHADER_COUNT) * 200.0f), 0.0f, 
						(float) ((i * 4.0f / RAINBOW_SHADER_COUNT) * padding * 200.0f + padding * 200),
						padding * 20,
						new int[] {Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.RED, Color.YELLOW, Color.GREEN},
						null,
						Shader.TileMode.MIRROR);
			}
						
			// Centres the logo in the field; logoYOffset also sets the sway amplitude in
			// updateLightingShader.
			logoXOffset = fieldXOffset + (fieldWidth - logo.getWidth()) / 2;
			logoYOffset = fieldYOffset + (fieldHeight - logo.getHeight()) / 2;			
			logoRect = new Rect();
			logoRect.set(0, 0, logo.getWidth(), logo.getHeight());
			logoTarget = new Rect();
			bigMessageBoard.generateScaledImages(width, height, context, this);
			noticeMessageBoard.generateScaledImages(width, height, context, this);
			infoMessageBoard.generateScaledImages(width, height, context, this);
			// Must come before the lock bitmap, which is sized from the layout's rectangles.
			levelSelectLayout.resize(this);
			tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.lock, bitmapOptions);
			// Fits the lock into 80% of a level rectangle, keeping its aspect ratio; the 0.8
			// factors cancel in the ratio comparison, so only the shapes decide which side binds.
			if ((float) tempBitmap.getWidth() / (float) tempBitmap.getHeight() > 0.8f * levelSelectLayout.rectWidth() / (0.8f * levelSelectLayout.rectHeight())) {
				lock = Bitmap.createScaledBitmap(tempBitmap, Math.round(0.8f * levelSelectLayout.rectWidth()), Math.round((0.8f * levelSelectLayout.rectWidth()) / ((float) tempBitmap.getWidth() / (float) tempBitmap.getHeight())), true);
			} else {
				lock = Bitmap.createScaledBitmap(tempBitmap, Math.round((0.8f * levelSelectLayout.rectHeight()) / ((float) tempBitmap.getHeight() / (float) tempBitmap.getWidth())), Math.round(0.8f * levelSelectLayout.rectHeight()), true);
			}		
			if (lock != tempBitmap)
				tempBitmap.recycle();
			plusPercent();
			imagesCreated = true;
		}
	}
}
