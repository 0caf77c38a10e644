package com.qualedex.framework;

import android.graphics.Rect;

/**
 * Lays out equal panels in a grid.
 */
public class Layouter {

	/**
	 * Lays count equal panels out in a grid inside the area, with padding between them. The
	 * grid has as many rows as the largest divisor of count up to its square root (15 panels:
	 * 5 x 3), turned for an area higher than wide. The panels go row by row.
	 */
	public Rect[] doLayout(int width, int height, int x, int y, int count, int padding) {
		int rows = 1;
		for (int r = 1; r * r <= count; r++) {
			if (count % r == 0) {
				rows = r;
			}
		}
		int columns = count / rows;
		if (height > width) {
			int swap = rows;
			rows = columns;
			columns = swap;
		}
		int panelWidth = (width - (columns - 1) * padding) / columns;
		int panelHeight = (height - (rows - 1) * padding) / rows;
		Rect[] panels = new Rect[count];
		for (int i = 0; i < count; i++) {
			int left = x + (i % columns) * (panelWidth + padding);
			int top = y + (i / columns) * (panelHeight + padding);
			panels[i] = new Rect(left, top, left + panelWidth, top + panelHeight);
		}
		return panels;
	}
}
