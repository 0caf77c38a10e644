/*
 * Models one cell of a hexagonal map laid out in columns of 20, numbered from 1 column by column,
 * holding a terrain type plus a laid-cable flag. The constructor works out up to six neighbour
 * numbers from the number alone, and resize or setCoordinates must run before paint because the
 * hexagon path drawn there is built only by setCoordinates. Clicks, drags and the map string codec
 * change content and cable, and every change sets needsRepaint so paint redraws only when
 * something changed or a redraw is forced.
 */
package com.qualedex.stylus;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public class Field {
	private int[] xCoordinates;
	private int[] yCoordinates;
	private Path polygon;
	private boolean editMode;
	public int fieldNumber;
	public int numberOfNeighbours;
	public int[] neighbour;

	private Paint fieldPaint;
	private int content;
	private boolean cableLaid;

	private long highlightCounter;

	private boolean needsRepaint;

	public boolean isPhone() {
		if (content == FIELD_PHONE) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Only the first character counts; an empty string throws. An unknown letter leaves the field
	 * plain.
	 */
	public void fromString(String map) {
		String first = map.substring(0, 1).toUpperCase();

		content = FIELD_PLAIN;
		cableLaid = false;

		if (first.startsWith("E")) {
			content = FIELD_PLAIN;
		}
		if (first.startsWith("M")) {
			content = FIELD_MOUNTAIN;
		}
		if (first.startsWith("W")) {
			content = FIELD_WATER;
		}
		if (first.startsWith("R")) {
			content = FIELD_ROAD;
		}
		if (first.startsWith("P")) {
			content = FIELD_PHONE;
		}
		if (first.startsWith("C")) {
			content = FIELD_PRELAID_CABLE;
		}

		// an upper case character marks a laid cable
		if (first.startsWith(map.substring(0, 1))) {
			cableLaid = true;
		}

		needsRepaint = true;
	}

	
	/**
	 * Inverse of fromString: a lowercase letter for the content, uppercased when cable is laid;
	 * for example water with cable becomes 'W'.
	 */
	public Character toChar() {
				Character map = 'u';
				switch (content) {
				case FIELD_PLAIN:
					map = 'e';
					break;
				case FIELD_MOUNTAIN:
					map = 'm';
					break;
				case FIELD_WATER:
					map = 'w';
					break;
				case FIELD_ROAD:
					map = 'r';
					break;
				case FIELD_PHONE:
					map = 'p';
					break;
				case FIELD_PRELAID_CABLE:
					map = 'c';
					break;
				}

				if (cableLaid) {
					map = Character.toUpperCase(map);
				}
				return map;
	}
	
	public static final int FIELD_TYPES = 6;

	public static final int FIELD_PLAIN = 0;
	public static final int FIELD_MOUNTAIN = 1;
	public static final int FIELD_WATER = 2;
	public static final int FIELD_ROAD = 3;
	public static final int FIELD_PHONE = 4;
	public static final int FIELD_PRELAID_CABLE = 5;

	public static final int HIGHLIGHT_TIME = 1000;

	/**
	 * Fills neighbour in north, NE, SE, south, SW, NW order. Columns where (fieldNumber - 1) % 40
	 * < 20 sit half a cell lower, so eastern and western offsets differ by one between column
	 * parities. Example: field 1 gets 21 (NE), 22 (SE) and 2 (S); top, bottom, first-column and
	 * numbers above 1220 drop the missing sides.
	 */
	public void setNeighbours() {
		numberOfNeighbours = 0;
		neighbour = new int[6];
		if ((fieldNumber - 1) % 20 != 0) { // nordlich; in Tabelle oder in
											// zweiter
											// Spalte
			neighbour[numberOfNeighbours++] = fieldNumber - 1;
		}
		if (((fieldNumber - 1) % 20 != 0 || (fieldNumber - 1) % 40 == 0)
				&& fieldNumber <= 1220) { // nord oestlich; in Tabelle oder in
											// dritten Spalte
			if (fieldNumber % 40 <= 20 && fieldNumber % 40 != 0) {
				neighbour[numberOfNeighbours++] = fieldNumber + 20;
			} else {
				neighbour[numberOfNeighbours++] = fieldNumber + 19;
			}
		}
		if ((fieldNumber % 20 != 0 || fieldNumber % 40 == 0)
				&& fieldNumber <= 1220) { // sued oestlich; in Tabelle oder in
											// zweiter Spalte
			if (fieldNumber % 40 <= 20 && fieldNumber % 40 != 0) {
				neighbour[numberOfNeighbours++] = fieldNumber + 21;
			} else {

				neighbour[numberOfNeighbours++] = fieldNumber + 20;
			}
		}
		if (fieldNumber % 20 != 0) { // sued; in Tabelle oder in erster Spalte
			neighbour[numberOfNeighbours++] = fieldNumber + 1;
		}
		if ((fieldNumber % 20 != 0 || fieldNumber % 40 == 0) && fieldNumber > 20) { // sued
																					// westlich;
																					// in
																					// Tabelle
																					// oder
																					// in
																					// vierter
																					// Spalte
			if (fieldNumber % 40 <= 20 && fieldNumber % 40 != 0) {
				neighbour[numberOfNeighbours++] = fieldNumber - 19;
			} else {
				neighbour[numberOfNeighbours++] = fieldNumber - 20;
			}
		}
		if (((fieldNumber - 1) % 20 != 0 || (fieldNumber - 1) % 40 == 0) && fieldNumber > 20) { // nord
																								// westlich;
																								// in
																								// Tabelle
																								// oder
																								// in
																								// dritter
																								// Spalte
			if (fieldNumber % 40 <= 20 && fieldNumber % 40 != 0) {
				neighbour[numberOfNeighbours++] = fieldNumber - 20;
			} else {
				neighbour[numberOfNeighbours++] = fieldNumber - 21;
			}
		}
	}

	public void setCoordinates(GraphicsConstants graphics) {
		xCoordinates = new int[6];
		yCoordinates = new int[6];
		// The column ((fieldNumber - 1) / 20) sets x and the row ((fieldNumber - 1) % 20) sets y;
		// e.g. field 22 is column 1, row 1.
		int xPasser = graphics.fieldXOffset
				+ ((fieldNumber - 1) / 20 * graphics.hexFieldWidth)
				+ graphics.innerFieldXOffset;
		int yPasser = graphics.fieldYOffset
				+ ((fieldNumber - 1) % 20 * (graphics.hexFieldHeight + graphics.hexFieldMargin))
				+ graphics.innerFieldYOffset;
		// Lowers every other column by half a cell height to interlock the hexagons.
		if ((fieldNumber - 1) % 40 < 20) {
			yPasser += graphics.hexFieldHeight / 2;
		}
		// Vertices run clockwise from the top-left corner: a flat top and bottom, with points at
		// the left and right middle.
		xCoordinates[0] = xPasser + graphics.hexFieldMargin;
		yCoordinates[0] = yPasser + 0;
		xCoordinates[1] = xPasser + graphics.hexFieldMargin * 4;
		yCoordinates[1] = yPasser + 0;
		xCoordinates[2] = xPasser + graphics.hexFieldWidth;
		yCoordinates[2] = yPasser + graphics.hexFieldHeight / 2;
		xCoordinates[3] = xPasser + graphics.hexFieldMargin * 4;
		yCoordinates[3] = yPasser + graphics.hexFieldHeight;
		xCoordinates[4] = xPasser + graphics.hexFieldMargin;
		yCoordinates[4] = yPasser + graphics.hexFieldHeight;
		xCoordinates[5] = xPasser + 0;
		yCoordinates[5] = yPasser + graphics.hexFieldHeight / 2;
		polygon = new Path();
		polygon.reset();
		polygon.moveTo(xCoordinates[0], yCoordinates[0]);
		for (int i = 1; i < 6; i++) {
			polygon.lineTo(xCoordinates[i], yCoordinates[i]);
		}
		polygon.close();
	}

	Field(int number, boolean edit) {
		editMode = edit;
		fieldNumber = number;
		content = FIELD_PLAIN;
		cableLaid = false;
		setNeighbours();
		needsRepaint = true;
	}

	public int getContent() {
		return content;
	}

	public boolean cableLaid() {
		return cableLaid;
	}

	public void resize(GraphicsConstants graphics) {
		setCoordinates(graphics);
		needsRepaint = true;
	}

	public void highlight() {
		highlightCounter = Field.HIGHLIGHT_TIME;
		needsRepaint = true;
	}

	/**
	 * delta is subtracted from the remaining highlight time, clamped at zero, and a repaint is
	 * requested while the fade lasts.
	 */
	public void update(long delta) {
		if (highlightCounter > 0) {
			highlightCounter -= delta;
			if (highlightCounter < 0) {
				highlightCounter = 0;
			}
			needsRepaint = true;
		}
	}

	public void paint(Canvas canvas, GraphicsConstants graphics, boolean forceDraw) {
		if (needsRepaint || forceDraw) {
			// A laid cable on any field but a phone is drawn with the pre-laid cable paint instead
			// of the terrain paint.
			if (cableLaid && content != FIELD_PHONE)
				fieldPaint = graphics.fieldPaint[FIELD_PRELAID_CABLE];
			else
				fieldPaint = graphics.fieldPaint[content];

			canvas.drawPath(polygon, fieldPaint);

			// draw a fading highlight on top...
			if (highlightCounter > 0) {
				// Alpha fades linearly with the remaining time: 500 of 1000 left gives 0.5 * 255 =
				// 127.5, rounded to 128.
				int alpha = Math.round((highlightCounter / (float) Field.HIGHLIGHT_TIME)
						* 255);
				graphics.fieldHighlightPaint.setAlpha(alpha);
				canvas.drawPath(polygon, graphics.fieldHighlightPaint);
			}
			needsRepaint = false;
		}
	}

	/**
	 * In edit mode, cycles the content forward from plain to pre-laid cable and back to plain,
	 * with cable forced on for phone and pre-laid cable. In play mode it only lays cable.
	 */
	public int leftclick() {
		if (editMode) {
			if (content == FIELD_PRELAID_CABLE)
				content = FIELD_PLAIN;
			else
				content++;

			if (content == FIELD_PRELAID_CABLE || content == FIELD_PHONE)
				cableLaid = true;
			else
				cableLaid = false;

		} else {
			cableLaid = true;
		}
		needsRepaint = true;
		return content;
	}

	public void reset(boolean edit) {
		content = FIELD_PLAIN;
		cableLaid = false;
		editMode = edit;
		highlightCounter = 0;
		needsRepaint = true;
	}

	/**
	 * Reverse of leftclick: edit mode cycles backward, wrapping from plain to pre-laid cable. Play
	 * mode removes cable except on pre-laid cable fields.
	 */
	public int rightclick() {
		if (editMode) {
			if (content == FIELD_PLAIN) {
				content = FIELD_PRELAID_CABLE;
			} else {
				content--;
			}

			if (content == FIELD_PRELAID_CABLE || content == FIELD_PHONE)
				cableLaid = true;
			else
				cableLaid = false;

		} else {
			if (content != FIELD_PRELAID_CABLE) {
				cableLaid = false;
			}
		}
		needsRepaint = true;
		return content;
	}

	/**
	 * dragTo is taken as a content constant in edit mode; in play mode only cableState is applied.
	 */
	public void dragged(int dragTo, boolean cableState) {
		if (editMode) {
			content = dragTo;
			if (content == FIELD_PRELAID_CABLE || content == FIELD_PHONE)
				cableLaid = true;
			else
				cableLaid = false;

		} else {
			cableLaid = cableState;
		}
		needsRepaint = true;
	}

}
