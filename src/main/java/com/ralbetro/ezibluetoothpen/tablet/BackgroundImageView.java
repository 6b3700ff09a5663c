/*
 * Draws a bitmap scaled to cover the whole display while keeping its aspect ratio. The constructor
 * reads only the dimensions of a drawable looked up by file name, picks the larger of the width
 * and height scale factors, and decodes the bitmap from the given resource id. It then builds
 * source and target rectangles, which onDraw uses to stretch the bitmap. Destructor releases the
 * bitmap, after which onDraw draws nothing.
 */
package com.ralbetro.ezibluetoothpen.tablet;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

public class BackgroundImageView extends View
{
	private Bitmap		m_Bitmap		= null;
	private float		m_fScale		= 1.0f;
	private Rect		m_rectSource	= null;
	private Rect		m_rectTarget	= null;
	private Point		m_pointDisplaySize = new Point();
	
	public BackgroundImageView(Context context, int nResID, String strFilename)
	{
		super(context);
		
		m_pointDisplaySize = Utility.GetDisplaySize(context);
		Resources res = context.getResources();
		int nResBG = res.getIdentifier(strFilename, "drawable", context.getPackageName());
		
		// 배경 사이즈 구하기
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inPreferredConfig = Bitmap.Config.RGB_565;
		option.inJustDecodeBounds = true;
		option.inScaled = false;
		option.inDensity = Utility.GetDisplayDensityDPI(context);
		// 실제 비트맵을 디코드하지 않으므로 Null을 리턴함
		m_Bitmap = BitmapFactory.decodeResource(res, nResBG, option);
		// 만약을 위해 리사이클해줌
		if(m_Bitmap != null)
		{
			m_Bitmap.recycle();
			m_Bitmap = null;
			System.gc();
		}
		
		// Switched back so the second decode with the same options allocates pixels; outWidth and
		// outHeight still hold the first pass's bounds until that decode overwrites them.
		option.inJustDecodeBounds = false;
		// 기본배경 사이즈
		int nBitmapWidth = option.outWidth;
		int nBitmapHeight = option.outHeight;
		// 화면에 풀스크린이 되도록 맵이미지의 크기를 확장, 축소시킬 비율
		float fScaleWidth = (float)m_pointDisplaySize.x / nBitmapWidth;
		float fScaleHeight = (float)m_pointDisplaySize.y / nBitmapHeight;
		
		int nTargetWidth=0, nTargetHeight=0;
		// 가로 세로비율이 정확할 경우
		if(fScaleWidth == fScaleHeight)
		{
			nTargetWidth = m_pointDisplaySize.x;
			nTargetHeight = m_pointDisplaySize.y;
		}
		// 가로 세로비율이 부정확할 경우
		else
		{
			// 어느것이 비율이 크냐에 따라서 결정
			if(fScaleWidth > fScaleHeight)
			{
				m_fScale = fScaleWidth;
				
				nTargetWidth = m_pointDisplaySize.x;
				nTargetHeight = (int)(nBitmapHeight * m_fScale);
			}
			else
			{
				m_fScale = fScaleHeight;
				
				nTargetWidth  = (int)(nBitmapWidth * m_fScale);
				nTargetHeight = m_pointDisplaySize.y;
			}
		}

		// 실제 배경 가져오기
		m_Bitmap = BitmapFactory.decodeResource(res, nResID, option);
		// The source covers the whole decoded bitmap, using the sizes written by the second
		// decode.
		m_rectSource = new Rect(0, 0, option.outWidth, option.outHeight);
		m_rectTarget = new Rect(0, 0, nTargetWidth, nTargetHeight);
		
		// 높이쪽으로 더 클경우 세로중앙으로 맞춤
		if(m_rectTarget.bottom > m_pointDisplaySize.y)
		{
			// With the 1280x1280 target on an 800-high display, the overflow is 480, so the
			// rectangle moves up by 240 and spans -240 to 1040.
			int nHeightInterval = m_rectTarget.bottom - m_pointDisplaySize.y;
			m_rectTarget.offset(0, -nHeightInterval / 2);
		}
	}
	
	/**
	 * Releases the bitmap's pixels; the owner must call this, and the view draws nothing
	 * afterwards.
	 */
	public void Destructor()
	{
		if(m_Bitmap != null)
		{
			m_Bitmap.recycle();
			m_Bitmap = null;
		}	
	}
	
	@Override
	public void onDraw(Canvas canvas)
	{
		if(m_Bitmap != null) 
			canvas.drawBitmap(m_Bitmap, m_rectSource, m_rectTarget, null);
	}
}
