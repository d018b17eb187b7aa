package com.dravalix.hoops;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

/**
 * Draws text from the bitmap font strip (HoopsView.fontImage): one row of equal cells, one
 * glyph each, in the order of CHARS. Each glyph is drawn at its own width.
 */
public class FontRenderer {

	/** The glyphs of the strip, in order. */
	static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.:-!? ";

	private final HoopsView view;
	private final int charWidth;
	/** The line height: one cell of the strip. */
	public int height;

	/** Each glyph's first visible column in the strip, and its width in columns (0: none). */
	private final int[] glyphLeft = new int[CHARS.length()];
	private final int[] glyphWidth = new int[CHARS.length()];
	/** The space after a glyph, and the advance of a space or a character with no glyph. */
	private final int gap;
	private final int blank;

	private final Rect src = new Rect();
	private final Rect dst = new Rect();

	public FontRenderer(HoopsView view, int width, int height) {
		this.view = view;
		this.charWidth = width / CHARS.length();
		this.height = height;
		this.gap = Math.max(1, charWidth / 16);
		this.blank = charWidth * 2 / 5;
		int[] pixels = new int[width * height];
		view.fontImage.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int i = 0; i < CHARS.length(); i++) {
			int left = -1, right = -1;
			for (int x = i * charWidth; x < (i + 1) * charWidth; x++) {
				for (int y = 0; y < height; y++) {
					if (Color.alpha(pixels[y * width + x]) != 0) {
						if (left < 0)
							left = x;
						right = x;
						break;
					}
				}
			}
			glyphLeft[i] = left;
			glyphWidth[i] = left < 0 ? 0 : right - left + 1;
		}
	}

	/** How far the character at index of CHARS (-1: not there) moves the text on. */
	private int advance(int index) {
		return index >= 0 && glyphWidth[index] > 0 ? glyphWidth[index] + gap : blank;
	}

	public int getStringWidth(String s) {
		int width = 0;
		for (int i = 0; i < s.length(); i++)
			width += advance(CHARS.indexOf(s.charAt(i)));
		return width;
	}

	/** x, y is the top-left of the text. */
	public void drawString(Canvas canvas, String s, int x, int y) {
		for (int i = 0; i < s.length(); i++) {
			int index = CHARS.indexOf(s.charAt(i));
			if (index >= 0 && glyphWidth[index] > 0) {
				src.set(glyphLeft[index], 0, glyphLeft[index] + glyphWidth[index], height);
				dst.set(x, y, x + glyphWidth[index], y + height);
				canvas.drawBitmap(view.fontImage, src, dst, null);
			}
			x += advance(index);
		}
	}
}
