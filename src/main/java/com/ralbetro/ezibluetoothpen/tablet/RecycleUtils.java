package com.ralbetro.ezibluetoothpen.tablet;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Lets go of the images a view tree holds. The shared resource bitmaps themselves are not
 * recycled, so a screen opened again still shows them.
 */
public class RecycleUtils
{
	/**
	 * Children first, then the view's own image and background. A null root is ignored, so cleared
	 * weak references are harmless.
	 */
	public static void recursiveRecycle(View root)
	{
		if(root == null)
			return;
		
		if(root instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup)root;
			for(int n = 0; n < group.getChildCount(); n++)
				recursiveRecycle(group.getChildAt(n));
		}
		
		if(root instanceof ImageView)
			((ImageView)root).setImageDrawable(null);
		
		Drawable drawable = root.getBackground();
		if(drawable != null)
		{
			// The callback is dropped before the background goes, so the drawable keeps no link
			// back to this view.
			drawable.setCallback(null);
			root.setBackground(null);
		}
	}
	
	/**
	 * References already collected give null and are skipped.
	 */
	public static void recursiveRecycle(List<WeakReference<View>> listRecycle)
	{
		for(WeakReference<View> ref : listRecycle)
			recursiveRecycle(ref.get());
	}
}
