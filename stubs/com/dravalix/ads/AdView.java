/*
 * Stand-in for the ad banner, an outside service that is not rebuilt: a banner-sized view with a
 * solid placeholder look. It fetches and shows no ads. See README.
 */
package com.dravalix.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {

	private static final int WIDTH_DP = 320;
	private static final int HEIGHT_DP = 50;

	public AdView(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(0x33, 0x66, 0xcc));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension((int) (WIDTH_DP * density), (int) (HEIGHT_DP * density));
	}
}
