/*
 * Draws an image view's bitmap with a soft drop shadow behind it. onDraw works out where the
 * bitmap lands on screen from the image matrix and the view padding. It then paints eight
 * translucent black rectangles at that spot, each shifted one more pixel right and down. Last, it
 * lets the base view draw the image over them. Where the layers overlap the shadow is darkest, and
 * it fades along the lower right edges.
 */
package com.ralbetro.ezibluetoothpen.tablet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewShadow extends ImageView {

	private Paint m_PaintShadow = null;
	
	public ImageViewShadow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ImageViewShadow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageViewShadow(Context context) {
		super(context);
	}

	private void CreateShadow()
	{
		m_PaintShadow = new Paint();
		float fRadius = 10.0f;
		float fOffsetX = 0.0f;
		float fOffsetY = 2.0f;
		int nColor = Color.BLACK;
		
		m_PaintShadow.setShadowLayer(fRadius, fOffsetX, fOffsetY, nColor);
	}
	
	@SuppressLint({ "DrawAllocation", "NewApi" })
	@Override
	protected void onDraw(Canvas canvas) {

		final int nPaddingLeft = getPaddingLeft();
        final int nPaddingTop = getPaddingTop();
       
        Drawable drawable = getDrawable();
        // Only a bitmap gets a shadow; an empty view or another drawable is drawn as it is.
        if (!(drawable instanceof BitmapDrawable)) {
        	super.onDraw(canvas);
        	return;
        }
        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
        
        Bitmap bitmap = bitmapDrawable.getBitmap();
               
        Matrix matrix = getImageMatrix();
        float[] values = new float[9];
        matrix.getValues(values);
        
        // Index 0 is the x scale, index 2 the x translation and index 5 the y translation, so the
        // shadow starts where the image does.
        float fScale = values[0];
        float fDx = values[2];
        float fDy = values[5];
        
        RectF rectSourceF = new RectF();
        rectSourceF.left = fDx;
        rectSourceF.top = fDy;
        // The x scale sizes both width and height. Example: a 100x50 bitmap, scale 2 and
        // translation (10, 5) gives the rectangle 10,5 to 210,105, and padding 4 on the left and
        // top moves it to 14,9 to 214,109.
        rectSourceF.right = rectSourceF.left + bitmap.getWidth() * fScale;
        rectSourceF.bottom = rectSourceF.top + bitmap.getHeight() * fScale;

        rectSourceF.left += nPaddingLeft;
        rectSourceF.top += nPaddingTop;
        rectSourceF.right += nPaddingLeft;
        rectSourceF.bottom += nPaddingTop;

        // A single black pixel is stretched over each target rectangle, so a filled block can be
        // drawn through drawBitmap.
        Bitmap bitmapShadow = Bitmap.createBitmap(1, 1, Config.ARGB_8888);
        bitmapShadow.setPixel(0, 0, Color.BLACK);
        
        Paint paintShadow = new Paint();
        // Drawing a bitmap with a paint applies the paint's alpha, so each layer is black at alpha
        // 0x30, and stacked layers add up to darker shade.
        paintShadow.setColor(0x30000000);
        
        // Stack translucent copies shifted by one pixel each to build a soft drop shadow
        for(int j = 0; j < 8; ++j){
        	rectSourceF.left += 1.0f;
        	rectSourceF.top += 1.0f;
        	rectSourceF.right += 1.0f;
        	rectSourceF.bottom += 1.0f;
        
        	canvas.drawBitmap(bitmapShadow, new Rect(0, 0, 1, 1), rectSourceF, paintShadow);
        }
        
        // The image is drawn after the shadow so it covers the part of the shadow that lies under
        // it.
        super.onDraw(canvas);
	}
}
