/*
 * One horizontal LinearLayout, the scroll view's only child, holds the rows. FillRows clears it
 * and asks the adapter for one new view per position; it runs from setAdapter and from both
 * observer callbacks. setAdapter moves the observer from the old adapter to the new one and
 * scrolls back to the start before filling.
 */
package com.ralbetro.ezibluetoothpen.tablet;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Shows every row of its adapter side by side and scrolls sideways; the rows are built again
 * whenever the adapter reports a change.
 */
public class HorizontalListView extends HorizontalScrollView
{
	private LinearLayout m_LayoutRows;
	private ListAdapter m_Adapter = null;
	
	private DataSetObserver m_Observer = new DataSetObserver()
	{
		@Override
		public void onChanged()
		{
			FillRows();
		}
		
		@Override
		public void onInvalidated()
		{
			FillRows();
		}
	};
	
	public HorizontalListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		m_LayoutRows = new LinearLayout(context);
		m_LayoutRows.setOrientation(LinearLayout.HORIZONTAL);
		addView(m_LayoutRows, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}
	
	public void setAdapter(ListAdapter adapter)
	{
		// The observer comes off the old adapter first, so a replaced adapter can no longer
		// rebuild these rows.
		if(m_Adapter != null)
			m_Adapter.unregisterDataSetObserver(m_Observer);
		m_Adapter = adapter;
		if(m_Adapter != null)
			m_Adapter.registerDataSetObserver(m_Observer);
		scrollTo(0, 0);
		FillRows();
	}
	
	private void FillRows()
	{
		m_LayoutRows.removeAllViews();
		if(m_Adapter == null)
			return;
		// getView always gets null as the view to reuse, so every row is built new; a count of
		// zero leaves the layout empty.
		for(int n = 0; n < m_Adapter.getCount(); n++)
			m_LayoutRows.addView(m_Adapter.getView(n, null, m_LayoutRows));
	}
}
