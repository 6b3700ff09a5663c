/*
 * Builds the rows of a book list from a BookData list it shares with its creator. Each getView
 * call inflates a new row; for a non-null book it hands the row and the handler to the book and
 * fills a state-dependent panel of buttons or progress. It also shows the size, the title and a
 * cover found by name among the drawable resources. Buttons carry their book in the view tag:
 * delete is confirmed and then sent to the handler, while download and cancel call the book
 * directly. Cover views are tracked by weak reference, so an OutOfMemoryError can free the older
 * half and retry.
 */
package com.ralbetro.ezibluetoothpen.tablet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class DownloadedBookListAdapter extends BaseAdapter {
	final String TAG = "DownloadedBookListAdapter";
	//---------------------------------------------------------------------------------------------
	// VARIABLE
	//---------------------------------------------------------------------------------------------
	private Context m_Context;
	private int m_nLayout;	
	private LayoutInflater m_Inflater;
	private ArrayList<BookData> m_ArrayData;

	private Handler m_Handler;
	
	/**
	 * With E_TYPE_DOWNLOAD, void books show no buttons at all.
	 */
	static final int E_TYPE_DOWNLOAD = 1;
	/**
	 * With E_TYPE_ALL, void books get a single download button.
	 */
	static final int E_TYPE_ALL = 2;
	
	private int m_nType;
	//---------------------------------------------------------------------------------------------
	// CONSTRUCTOR
	//---------------------------------------------------------------------------------------------
	public DownloadedBookListAdapter(Handler handler, Context context, int layout, ArrayList<BookData> ArrayData, int nType) {
		m_Handler = handler;
		m_Context = context;
		m_nLayout = layout;
		m_ArrayData = ArrayData;
		m_nType = nType;
		// This inflater serves the state panels; the row itself is inflated from the parent's
		// context in getView.
		m_Inflater = (LayoutInflater)m_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	//---------------------------------------------------------------------------------------------
	// METHOD
	//---------------------------------------------------------------------------------------------
	public void RecycleView(View view) {
	}
	/**
	 * Frees the oldest half, rounding down: with five tracked views the first two are recycled and
	 * dropped, leaving three.
	 */
	public void RecycleHalf() {		
		int nCount = m_listRecycle.size()/2;
		List<WeakReference<View>> listRecycleHalf = m_listRecycle.subList(0, nCount);
		RecycleUtils.recursiveRecycle(listRecycleHalf);
		
		// The sublist is a view backed by m_listRecycle, so it is used before these removals; each
		// removal at index 0 shifts the rest down.
		for (int n = 0; n < nCount; n++) {
			m_listRecycle.remove(0);
		}
	}
	/**
	 * Passes every tracked view to RecycleUtils; the list keeps its entries.
	 */
	public void recycle() {
		RecycleUtils.recursiveRecycle(m_listRecycle);
	}
	@Override
	public int getCount() {
		return m_ArrayData.size();
	}
	@Override
	public Object getItem(int i) {
		// Items and ids are not exposed; callers reach books through the list they passed in.
		return null;
	}
	@Override
	public long getItemId(int i) {
		return 0;
	}
	/**
	 * Weak references to cover image views, oldest first.
	 */
	private List<WeakReference<View>> m_listRecycle = new ArrayList<WeakReference<View>>();	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		// convertView is never reused, so each call builds a new row and a new panel.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.book_data, null, false);
		
		TextView textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
		TextView textViewSize = (TextView) view.findViewById(R.id.textViewSize);
		ImageView imageViewCover = (ImageView) view.findViewById(R.id.imageViewCover);

		BookData bookData = m_ArrayData.get(position);
		if (bookData != null) {
			bookData.SetViewInAdapter(view);
			bookData.SetHandler(m_Handler);
			
			View viewSub = null;
			FrameLayout FL = (FrameLayout) view.findViewById(R.id.frameLayoutState);

			switch(bookData.GetState()) {
				case BookData.E_STATE_VOID:
					if (m_nType == E_TYPE_ALL) {
						// 다운로드 버튼만 존재
						viewSub = m_Inflater.inflate(R.layout.book_data_download_only, null);
						FL.addView(viewSub);
						
						Button buttonDownload = (Button)viewSub.findViewById(R.id.buttonDownload);
						
						buttonDownload.setTag(bookData);

						buttonDownload.setOnClickListener(ClickListenerDownload);						
					}
					break;
				case BookData.E_STATE_DOWNLOADED:
					// 삭제 버튼만 존재
					viewSub = m_Inflater.inflate(R.layout.book_data_complete, null);
					FL.addView(viewSub);
					
					Button buttonDelete = (Button)viewSub.findViewById(R.id.buttonDelete);					
					
					buttonDelete.setTag(bookData);
					buttonDelete.setOnClickListener(ClickListenerDelete);
					break;
				case BookData.E_STATE_DOWNLOAD_READY:
					// 다운로드, 취소 버튼
					viewSub = m_Inflater.inflate(R.layout.book_data_download_ready, null);
					FL.addView(viewSub);
					
					Button buttonDownload = (Button)viewSub.findViewById(R.id.buttonDownload);
					buttonDownload.setTag(bookData);
					buttonDownload.setOnClickListener(ClickListenerDownload);
					
					Button buttonCancel = (Button)viewSub.findViewById(R.id.ButtonCancel);
					buttonCancel.setTag(bookData);
					buttonCancel.setOnClickListener(ClickListenerCancel);					
					break;
				case BookData.E_STATE_DOWNLOADING:
					// 취소 버튼
					viewSub = m_Inflater.inflate(R.layout.book_data_downloading, null);
					FL.addView(viewSub);	
	
					TextView textViewState = (TextView)viewSub.findViewById(R.id.textViewDownloadingState);					
					// The same progress value drives the text and the bar, e.g. 42 shows as 42%
					// and sets the bar to 42.
					textViewState.setText("다운로드 : " + bookData.GetProgressValue() + "%");
					
					ProgressBar progressBarPercent = (ProgressBar)viewSub.findViewById(R.id.progressBarDownloading);
					progressBarPercent.setProgress(bookData.GetProgressValue());
						
					Button buttonDownloadCancel = (Button)viewSub.findViewById(R.id.buttonDownloadCancel);					
					buttonDownloadCancel.setTag(bookData);
					buttonDownloadCancel.setOnClickListener(ClickListenerDownloadCancel);
					break;
				case BookData.E_STATE_DECOMPRESS:
					// 취소 버튼
					viewSub = m_Inflater.inflate(R.layout.book_data_downloading, null);
					FL.addView(viewSub);
					
					TextView textViewState2 = (TextView)viewSub.findViewById(R.id.textViewDownloadingState);
					textViewState2.setText("압축해제 : " + bookData.GetProgressValue() + "%");
					
					ProgressBar progressBarPercent2 = (ProgressBar)viewSub.findViewById(R.id.progressBarDownloading);
					progressBarPercent2.setProgress(bookData.GetProgressValue());
	
					Button buttonDownloadCancel2 = (Button)viewSub.findViewById(R.id.buttonDownloadCancel);					
					buttonDownloadCancel2.setTag(bookData);
					buttonDownloadCancel2.setOnClickListener(ClickListenerDownloadCancel);
					break;
				// Any other state leaves the state panel empty.
				default:
					break;
			}
			
			// Converts bytes to whole megabytes by integer division: 5,767,168 bytes gives 5 MB,
			// and anything under 1,048,576 bytes gives 0, which leaves the text empty.
			long nSizeExtract = bookData.GetSizeExtract() / 1024 / 1024;
			if (nSizeExtract > 0) {
				textViewSize.setText(nSizeExtract + "MB");
			}
			else {
				textViewSize.setText("");
			}
			
			textViewTitle.setText(bookData.GetTitle());
			
			try {
				int nCoverResourceID = GetCoverResourceID(bookData.GetFilename());
				if (nCoverResourceID != -1) {
					imageViewCover.setImageResource(nCoverResourceID);
				}
				// A book without a matching cover returns here, so its image view is never
				// tracked.
				if (nCoverResourceID == -1) return view;
			}
			catch (OutOfMemoryError e) {
				e.printStackTrace();
				// On OutOfMemoryError, half the tracked images are freed and the row is built
				// again. With fewer than two tracked there is nothing to free, and the row is
				// returned without its cover.
				if (m_listRecycle.size() < 2) return view;
				RecycleHalf();
				System.gc();
				// The retry can hit OutOfMemoryError again and recurse, halving the tracked list
				// each time until fewer than two remain.
				view = getView(position, convertView, parent);
				return view;
			}
			
			// Reached only when a cover was set, so only views holding a cover image are tracked.
			m_listRecycle.add(new WeakReference<View>(imageViewCover));
		}

		return view;
	}
	private View.OnClickListener ClickListenerDelete = new View.OnClickListener() {
		public void onClick(View v) {
			final BookData bookData = (BookData) v.getTag();
			// The confirmation dialog is built on ActivityManager's instance rather than on the
			// adapter's context.
			new AlertDialog.Builder(ActivityManager.getInstance()).setTitle("알림").setMessage("해당 콘텐츠를 삭제합니다.\n콘텐츠는 언제든지 다시 다운로드 가능합니다.").setNegativeButton("아니오", null).setPositiveButton("예", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The handler's owner deletes the book; nothing is deleted here directly.
					Message msg = m_Handler.obtainMessage(ActivityManager.E_HANDLER_DELETE, bookData);
					m_Handler.sendMessage(msg);
				}
			}).show();
		}		
	};
	/**
	 * Shared by void and ready rows.
	 */
	private View.OnClickListener ClickListenerDownload = new View.OnClickListener() {
		public void onClick(View v) {
			BookData bookData = (BookData) v.getTag();
			bookData.SetDownload();
		}
	};
	private View.OnClickListener ClickListenerCancel = new View.OnClickListener() {
		public void onClick(View v) {
			BookData bookData = (BookData) v.getTag();
			// Cancelling a ready download only resets the book to void.
			bookData.SetState(BookData.E_STATE_VOID);
		}
	};
	/**
	 * Shared by downloading and decompressing rows; the book is cancelled only after the user
	 * confirms.
	 */
	private View.OnClickListener ClickListenerDownloadCancel = new View.OnClickListener() {
		public void onClick(View v) {
			final BookData bookData = (BookData) v.getTag();
			new AlertDialog.Builder(ActivityManager.getInstance()).setTitle("알림").setMessage("다운로드를 취소하시겠습니까?").setNegativeButton("아니오", null).setPositiveButton("예", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					bookData.DownloadCancel();		
				}
			}).show();
		}
	};	
	private int GetCoverResourceID(String strFilename) {
		int nResID = -1;
		
		// Reflects over the public static fields of R.drawable and matches the name exactly, e.g.
		// a filename book01 yields the value of R.drawable.book01. Field names cannot contain a
		// dot, so a name with an extension never matches.
		Field[] FieldDrawable = R.drawable.class.getFields();
		for (int n = 0; n < FieldDrawable.length; n++) {
			String strFieldName = FieldDrawable[n].getName();
			if (strFieldName.equals(strFilename)) {
				try {
					nResID = FieldDrawable[n].getInt(null);
					break;
				}
				catch (IllegalAccessException e) {
					// A failed read skips the break, so the scan continues and the result stays
					// -1.
					e.printStackTrace();
				} 
				catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		}
		// -1 is the not-found value that getView checks.
		if (nResID == -1) {
			Log.e(TAG, "Res Not Found" + strFilename);
		}
		return nResID;
	}
}
