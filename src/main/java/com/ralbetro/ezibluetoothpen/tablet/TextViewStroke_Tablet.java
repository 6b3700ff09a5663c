/*
 * Text view that can draw its text with an outline. When the textStroke attribute is on, onDraw
 * first draws the text as strokes, in the stroke color and width. It then restores the paint style
 * and text colors and draws the text again normally over that outline. The attributes are read
 * once, when the view is inflated with attributes; a view built from a context alone keeps the
 * stroke turned off.
 */
package com.ralbetro.ezibluetoothpen.tablet;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewStroke_Tablet extends TextView 
{
	
	private boolean m_bStroke = false;
	private float m_fStrokeWidth = 0.0f;
	private int m_nStrokeColor;
	
	public TextViewStroke_Tablet(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		Initialize(context, attrs);
	}

	public TextViewStroke_Tablet(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		Initialize(context, attrs);
	}

	public TextViewStroke_Tablet(Context context) 
	{
		super(context);
	}

	private void Initialize(Context context, AttributeSet attrs)
	{
		TypedArray TA = context.obtainStyledAttributes(attrs, R.styleable.TextViewStroke_Tablet);
		m_bStroke = TA.getBoolean(R.styleable.TextViewStroke_Tablet_textStroke, false);
		m_fStrokeWidth = TA.getFloat(R.styleable.TextViewStroke_Tablet_textStrokeWidth, 0.0f);
		// Missing attributes give no stroke, a width of 0 and opaque white.
		m_nStrokeColor = TA.getColor(R.styleable.TextViewStroke_Tablet_textStrokeColor, 0xFFFFFFFF);
		TA.recycle();
	}
	
    @Override 
    protected void onDraw(Canvas canvas) 
    {
    	if(m_bStroke)
    	{
	        // The old style and color list are saved first, so the normal pass can put them back
	        // after the outline has been drawn.
	        Paint.Style styleOld = getPaint().getStyle();
	        ColorStateList colorOld = getTextColors();
	        
	        getPaint().setStyle(Paint.Style.STROKE);
	        getPaint().setStrokeWidth(m_fStrokeWidth);
	        setTextColor(m_nStrokeColor);
	
	        super.onDraw(canvas);
	        
	        getPaint().setStyle(styleOld);
	        setTextColor(colorOld);
    	}

        // This pass always runs, so without the stroke attribute the view draws exactly like a
        // plain TextView.
        super.onDraw(canvas);
    } 
}
