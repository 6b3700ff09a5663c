package com.ralbetro.ezibluetoothpen.tablet;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * Display figures shared by the views and players.
 */
public class Utility
{
	/**
	 * The display size in pixels.
	 */
	public static Point GetDisplaySize(Context context)
	{
		// Read fresh on each call, so width and height follow the current orientation.
		DisplayMetrics DM = context.getResources().getDisplayMetrics();
		return new Point(DM.widthPixels, DM.heightPixels);
	}
	
	public static int GetDisplayDensityDPI(Context context)
	{
		// For example, 160 on a medium-density screen.
		return context.getResources().getDisplayMetrics().densityDpi;
	}
}
