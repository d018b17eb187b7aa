package com.dravalix.hoops;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Draws text from the bitmap font strip (HoopsView.fontImage): one row of equal cells, one
 * glyph each, in the order of CHARS.
 */
public class FontRenderer {

	/** The glyphs of the strip, in order. */
	static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.:-!? ";

	private final HoopsView view;
	private final int charWidth;
	/** The line height: one cell of the strip. */
	public int height;

	private final Rect src = new Rect();
	private final Rect dst = new Rect();

	public FontRenderer(HoopsView view, int width, int height) {
		this.view = view;
		this.charWidth = width / CHARS.length();
		this.height = height;
	}

	public int getStringWidth(String s) {
		return s.length() * charWidth;
	}

	/** x, y is the top-left of the text; a character with no glyph advances a cell. */
	public void drawString(Canvas canvas, String s, int x, int y) {
		for (int i = 0; i < s.length(); i++) {
			int index = CHARS.indexOf(s.charAt(i));
			if (index >= 0) {
				src.set(index * charWidth, 0, (index + 1) * charWidth, height);
				dst.set(x + i * charWidth, y, x + (i + 1) * charWidth, y + height);
				canvas.drawBitmap(view.fontImage, src, dst, null);
			}
		}
	}
}
