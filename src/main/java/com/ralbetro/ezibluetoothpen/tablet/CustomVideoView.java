/*
 * Video view that ignores the measure specs its parent passes and always measures itself at the
 * full display size from Utility.GetDisplaySize.
 */
package com.ralbetro.ezibluetoothpen.tablet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.VideoView;

public class CustomVideoView extends VideoView {
	public CustomVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@SuppressLint({ "NewApi", "DrawAllocation" })
	@Override
    protected void onMeasure(int widthmeasureSpec, int heightMeasureSpec) {
		Point pointDisplaySize = Utility.GetDisplaySize(getContext());
        setMeasuredDimension(pointDisplaySize.x, pointDisplaySize.y);
	}
}
