package com.qualedex.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;

import com.qualedex.stylus.R;

import java.util.Random;

/**
 * The graphics of a game: paints, the control button bar and the images scaled to the surface.
 * init prepares everything that does not depend on the surface size; GenerateScaledImages builds
 * the rest for each size.
 */
public abstract class BaseGraphicsConstants {

	public static final int MAX_STARS = 10;

	/**
	 * Progress, in percent, that one plusPercent() step adds while images are made.
	 */
	private static final float PERCENT_STEP = 4.0f;

	public Context context;
	public boolean portrait_mode;
	public BitmapFactory.Options bitmapOptions;
	public Random random;
	public Paint cPaint;
	public ControlButtonBar controlButtonBar;
	public boolean imagesCreated;
	public int padding;
	public int small_padding;
	public int old_width;
	public int old_height;
	public Bitmap bufferBitmap;
	public Canvas bufferCanvas;
	public BigStar[] stars;
	public Bitmap panel;
	public float percentDone;

	public void init(App app, boolean portrait) {
		portrait_mode = portrait;
		bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		random = new Random();
		initGraphics(app);
		createPaints();
		initControlButtonBar();
	}

	public void initGraphics(Context context) {
		this.context = context;
		stars = new BigStar[MAX_STARS];
	}

	public void createPaints() {
		cPaint = new Paint();
		cPaint.setFilterBitmap(true);
	}

	public void releasePaints() {
		cPaint = null;
	}

	public abstract void initControlButtonBar();

	public abstract void releaseAll();

	/**
	 * Sizes that depend on the surface: paddings and the screen-sized buffer.
	 */
	public void GenerateScaledImages(int width, int height, Context context) {
		imagesCreated = false;
		percentDone = 0;
		old_width = width;
		old_height = height;
		padding = Math.max(1, Math.round(Math.min(width, height) / 160.0f));
		small_padding = Math.max(1, padding / 2);
		if (bufferBitmap != null) {
			bufferBitmap.recycle();
		}
		bufferBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bufferCanvas = new Canvas(bufferBitmap);
	}

	/**
	 * Stars of the given size.
	 */
	public void GenerateStars(int size, Context context) {
		for (int i = 0; i < MAX_STARS; i++) {
			stars[i] = new BigStar(this);
			stars[i].init(size, size);
		}
	}

	/**
	 * A square panel of the given size.
	 */
	public void GeneratePanels(int size, Context context) {
		Bitmap source = BitmapFactory.decodeResource(context.getResources(), R.drawable.buttononneutral, bitmapOptions);
		panel = Bitmap.createScaledBitmap(source, size, size, true);
	}

	public void plusPercent() {
		plusPercent(1.0f);
	}

	public void plusPercent(float steps) {
		percentDone = Math.min(100.0f, percentDone + steps * PERCENT_STEP);
	}

	/**
	 * Makes a rectangle transparent.
	 */
	public void clear(Canvas canvas, int width, int height, int x, int y) {
		canvas.save();
		canvas.clipRect(x, y, x + width, y + height);
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		canvas.restore();
	}

	/**
	 * Makes a rectangle black.
	 */
	public void blacken(Canvas canvas, int width, int height, int x, int y) {
		canvas.save();
		canvas.clipRect(x, y, x + width, y + height);
		canvas.drawColor(Color.BLACK);
		canvas.restore();
	}
}
