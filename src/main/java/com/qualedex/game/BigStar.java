/*
 * A yellow five-pointed star that grows and turns at the centre of an area. init places it and
 * resets its growth, handleUpdates advances it by the elapsed milliseconds, and draw rebuilds its
 * path each time. For a 200 x 100 area, fullRadius is 40. After 750 ms the radius is 20 and the
 * angle is 67.5 degrees.
 */
package com.qualedex.game;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * A five-pointed star in the middle of an area that grows to its full size and turns.
 */
public class BigStar {

	/**
	 * Milliseconds until the star has its full size.
	 */
	private static final float GROW_MILLIS = 1500.0f;

	/**
	 * Degrees turned per millisecond.
	 */
	private static final float DEGREES_PER_MILLI = 0.09f;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private float centerX;
	private float centerY;
	private float fullRadius;
	private float radius;
	private float angle;
	private long age;

	public BigStar(BaseGraphicsConstants constants) {
		paint.setColor(Color.YELLOW);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setStrokeWidth(constants.small_padding);
	}

	public void init(int width, int height) {
		centerX = width / 2.0f;
		centerY = height / 2.0f;
		// The factor 0.4 of the shorter side keeps the outer points inside the area.
		fullRadius = Math.min(width, height) * 0.4f;
		age = 0;
		radius = 0;
		angle = 0;
	}

	public void handleUpdates(long elapsedMillis) {
		age += elapsedMillis;
		// The growth is linear and capped at 1, so after 1500 ms the radius stays at fullRadius.
		radius = fullRadius * Math.min(1.0f, age / GROW_MILLIS);
		// Modulo keeps the angle in 0 to 360.
		angle = (angle + elapsedMillis * DEGREES_PER_MILLI) % 360.0f;
	}

	public void draw(Canvas canvas) {
		path.reset();
		for (int i = 0; i < 10; i++) {
			// There are ten vertices 36 degrees apart, starting straight up. Even vertices are the
			// outer points, and odd ones are inner corners at 0.4 of the radius.
			double a = Math.PI * i / 5.0 - Math.PI / 2.0;
			float r = (i % 2 == 0) ? radius : radius * 0.4f;
			float x = centerX + (float) (r * Math.cos(a));
			float y = centerY + (float) (r * Math.sin(a));
			if (i == 0) {
				path.moveTo(x, y);
			} else {
				path.lineTo(x, y);
			}
		}
		path.close();
		canvas.save();
		// The canvas turns instead of the path, and restore undoes the turn for later drawing.
		canvas.rotate(angle, centerX, centerY);
		canvas.drawPath(path, paint);
		canvas.restore();
	}
}
