package com.ralbetro.ezibluetoothpen.tablet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one logo bitmap in the middle of the view with its own alpha. SetBitmap and SetAlpha may
 * be called from the logo thread; each change asks for one redraw on the UI thread.
 */
public class ImageViewLogo extends View
{
	private Bitmap m_Bitmap = null;
	private float m_fAlpha = 1.0f;
	private Paint m_Paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	
	public ImageViewLogo(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public void SetBitmap(int nResID)
	{
		// A single field write; onDraw reads the field once, so a draw sees either the old bitmap
		// or the new one.
		m_Bitmap = BitmapFactory.decodeResource(getResources(), nResID);
		postInvalidate();
	}
	
	public void SetAlpha(float fAlpha)
	{
		// Setting the same alpha again asks for no redraw.
		if(m_fAlpha == fAlpha)
			return;
		m_fAlpha = fAlpha;
		postInvalidate();
	}
	
	public float GetAlpha()
	{
		return m_fAlpha;
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		// Read once into a local, so a SetBitmap from the logo thread cannot swap the bitmap
		// between the null check and the draw.
		Bitmap bitmap = m_Bitmap;
		if(bitmap == null)
			return;
		// Centred with integer division: a 60 px bitmap in a 101 px view starts at 20. A bitmap
		// larger than the view gets negative offsets and is cut on both sides.
		int nLeft = (getWidth() - bitmap.getWidth()) / 2;
		int nTop = (getHeight() - bitmap.getHeight()) / 2;
		// Alpha 0..1 maps to 0..255, and the cast truncates: 0.5 gives 127.
		m_Paint.setAlpha((int)(m_fAlpha * 255));
		canvas.drawBitmap(bitmap, nLeft, nTop, m_Paint);
	}
}
