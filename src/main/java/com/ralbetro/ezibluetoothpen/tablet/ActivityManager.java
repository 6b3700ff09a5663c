/*
 * Shows the book manager screen: a horizontal list of books with a tab for downloaded books and a
 * tab for all books, a storage space label, and a loading overlay shown while books are deleted.
 * Background threads never touch views; they post message codes to m_Handler, which runs on the
 * main thread and updates the list, the label, the overlay and alert dialogs. onCreate must run
 * first, because it builds the singletons, the lists, the two adapters and the list view that the
 * handler and SetListType rely on. Deletions run on one ThreadDelete at a time, and any earlier
 * one is joined before a new one starts.
 */
package com.ralbetro.ezibluetoothpen.tablet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ActivityManager extends Activity
{
	/**
	 * Set in onCreate and cleared in onDestroy; the handler passes it to the Storage constructor,
	 * so it is only valid while this screen exists.
	 */
	public static ActivityManager m_Instance = null;
	public static ActivityManager getInstance()
	{
		return m_Instance;
	}

	private final String TAG = "ActivityManager";

	private Context m_Context;

	private FrameLayout m_FLLoading;
	private ImageButton m_imageButtonBack;

	private HorizontalListView m_listView;
	private ImageButton m_imageButtonListDownloaded;
	private ImageButton m_imageButtonListAll;
	private TextView m_textViewFreeSpace;
	private TextView m_textViewNothing;

	/**
	 * List type codes, also passed to each adapter; m_nListType stays 0 until the first
	 * SetListType, so code that tests it does nothing before then.
	 */
	private final int E_LIST_TYPE_DOWNLOADED = 1;
	private final int E_LIST_TYPE_ALL = 2;
	private int m_nListType;

	/**
	 * The downloaded list is rebuilt from m_ArrayDataAll by InitializeData and is the same list
	 * object the downloaded adapter shows, so it is cleared and refilled in place.
	 */
	private ArrayList<BookData> m_ArrayDataDownloaded;
	private ArrayList<BookData> m_ArrayDataAll;
	private BookData m_BookDataCommon;

	private DownloadedBookListAdapter m_DownloadedBookListAdapterDownloaded = null;
	private DownloadedBookListAdapter m_DownloadedBookListAdapterAll = null;

	private TextView m_TVContentSaveLocate;
	private BackgroundImageView m_Background = null;

	private ThreadCheckFreeSpace m_ThreadCheckFreeSpace;
	/**
	 * Polls storage space every 500 ms by posting E_HANDLER_CHECK_FREE_SPACE; the loop runs until
	 * SetActive(false), and interrupt() cuts the current sleep short.
	 */
	class ThreadCheckFreeSpace extends Thread
	{
		private boolean m_bActive;

		public void SetActive(boolean bActive)
		{
			m_bActive = bActive;
		}

		@Override
		public void run()
		{
			super.run();

			m_bActive = true;

			while(m_bActive)
			{
				try
				{
					Thread.sleep(500);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}

				Message msg = m_Handler.obtainMessage(ActivityManager.E_HANDLER_CHECK_FREE_SPACE);
				m_Handler.sendMessage(msg);
			}

		}
	}

	/**
	 * The deletion in progress, or null; DeleteBookContent, DeleteBookContentAll and onDestroy
	 * join it before they replace or drop it.
	 */
	private ThreadDelete m_ThreadDelete;
	/**
	 * Deletes one book, or with bAll every book the manager knows plus the "common" entry, then
	 * posts E_HANDLER_LOADING_INVISIBLE to hide the overlay. The m_bActive flag is never read in
	 * run(), so SetActive does not stop a deletion in progress; callers wait for it instead.
	 */
	class ThreadDelete extends Thread
	{
		private BookData m_bookData;
		private boolean m_bActive;
		private boolean m_bAll;

		public ThreadDelete(BookData bookData, boolean bAll)
		{
			m_bookData = bookData;
			m_bActive = false;
			m_bAll = bAll;
		}

		public void SetActive(boolean bActive)
		{
			m_bActive = bActive;
		}

		@Override
		public void run()
		{
			super.run();

			if(m_bAll == false)
			{
				if(m_bookData != null)
				{
					m_bookData.Delete();
				}
			}
			else
			{
				BookDataManager BDManager = BookDataManager.getInstance();

				BookData BDCommon = BDManager.GetBookDataCommon();
				if(BDCommon != null)
				{
					BDCommon.Delete();
				}
				// The outer field from GetData("common") is deleted as well as the manager's
				// common entry, because the "all" list excludes it.
				if(m_BookDataCommon != null)
				{
					m_BookDataCommon.Delete();
				}

				ArrayList<BookData> ArrayBookData = BDManager.GetDataAll();
				for(int n = 0; n < ArrayBookData.size(); ++n)
				{
					BookData BD = ArrayBookData.get(n);
					if(BD != null)
					{
						BD.Delete();
					}
				}
			}

            // Posted after every branch, so the overlay is hidden once the delete work returns.
            Message msg = m_Handler.obtainMessage(E_HANDLER_LOADING_INVISIBLE);
            m_Handler.sendMessage(msg);
		}
	}

	public static final int E_HANDLER_CHECK_FREE_SPACE = 1;
	public static final int E_HANDLER_BOOK_INVALIDATE = 10;
	public static final int E_HANDLER_BOOK_ERROR = 30;
	public static final int E_HANDLER_INTERNET_NOT_ABLE = 50;
	public static final int E_HANDLER_WIFI_NOT_ABLE = 60;
	public static final int E_HANDLER_ALREADY_DOWNLOAD = 70;
	public static final int E_HANDLER_DELETE = 80;
	public static final int E_HANDLER_DELETE_ALL = 81;

	public static final int E_HANDLER_LOADING_VISIBLE = 90;
	public static final int E_HANDLER_LOADING_INVISIBLE = 91;

	/**
	 * Built with the no-argument constructor while the activity is being created, so it is bound
	 * to the main thread's looper and every case below runs on the UI thread. The adapters also
	 * receive this handler.
	 */
	private Handler m_Handler = new Handler()
	{
		public void handleMessage( Message msg )
		{
			switch(msg.what)
			{
				case E_HANDLER_BOOK_INVALIDATE :
				{
					// Uses the same lock as SetListType so the list cannot be rebuilt while the
					// adapter is being swapped.
					synchronized (m_listView)
					{
						InitializeData();
						m_listView.invalidate();
						GetListTypeAdapter().notifyDataSetChanged();
					}
				}break;

				case E_HANDLER_BOOK_ERROR :
				{
					String str = (String) msg.obj;
					ShowAlertDialog("알림", str);
				}break;
				case E_HANDLER_CHECK_FREE_SPACE :
				{
					// Storage is created lazily with the activity as its argument if no instance
					// exists yet.
					if(Storage.getInstance() == null)
					{
						new Storage(m_Instance);
					}

					Storage.getInstance().CheckExternalMemory();

					long nTotal = Storage.getInstance().GetExternalMemoryTotal();
					long nFree = Storage.getInstance().GetExternalMemoryFree();

					float fExternalMemoryTotal = (float)nTotal;
					float fExternalMemoryFree = (float)nFree;

					// Two divisions by 1024 turn bytes into MB. For example, 3,221,225,472 free
					// bytes become 3072 MB. That is more than 1024, so it shows as "3GB". A 512 MB
					// total stays "512MB". The "0.##" format keeps at most two decimals and drops
					// trailing zeros.
					fExternalMemoryTotal /= 1024.0f;
					fExternalMemoryFree  /= 1024.0f;

					fExternalMemoryTotal /= 1024.0f;
					fExternalMemoryFree  /= 1024.0f;

					String strFreeSpace = "여유공간 : ";

					DecimalFormat DF = new DecimalFormat("0.##");

					if(fExternalMemoryFree > 1024.0f)
					{
						String strValue = DF.format(fExternalMemoryFree / 1024.0f);
						strFreeSpace += strValue;
						strFreeSpace += "GB";
					}
					else
					{
						String strValue = DF.format(fExternalMemoryFree);
						strFreeSpace += strValue;
						strFreeSpace += "MB";
					}
					strFreeSpace += " / ";
					if(fExternalMemoryTotal > 1024.0f)
					{
						String strValue = DF.format(fExternalMemoryTotal / 1024.0f);
						strFreeSpace += strValue;
						strFreeSpace += "GB";
					}
					else
					{
						String strValue = DF.format(fExternalMemoryTotal);
						strFreeSpace += strValue;
						strFreeSpace += "MB";

					}

					m_textViewFreeSpace.setText(strFreeSpace);
				}break;

				case E_HANDLER_DELETE :
				{
					// msg.obj must carry the BookData to delete for this code.
					BookData bookData = (BookData) msg.obj;
					DeleteBookContent(bookData);
				}break;

				case E_HANDLER_DELETE_ALL :
				{
					DeleteBookContentAll();
				}break;

				case E_HANDLER_LOADING_VISIBLE :
				{
					if(m_FLLoading != null)
					{
						m_FLLoading.setVisibility(View.VISIBLE);
						m_FLLoading.bringToFront();
					}
				}break;

				case E_HANDLER_LOADING_INVISIBLE :
				{
					if(m_FLLoading != null)
					{
						m_FLLoading.setVisibility(View.INVISIBLE);
					}
				}break;

				case E_HANDLER_INTERNET_NOT_ABLE :
				{
					ShowAlertDialog("알림", "인터넷에 연결되지 않았습니다.\n디바이스 설정을 확인하시기 바랍니다.");
				}break;

				case E_HANDLER_WIFI_NOT_ABLE :
				{
					ShowAlertDialog("알림", "콘텐츠 다운로드는 WIFI를 통해서만 가능하도록 설정되어 있습니다.\n설정의 [콘텐츠 다운로드시 WIFI만 사용] 항목을 해제 하시거나 WIFI를 통하여 인터넷에 접속하시기 바랍니다.");
				}break;

				case E_HANDLER_ALREADY_DOWNLOAD :
				{
					ShowAlertDialog("알림", "한 번에 하나의 콘텐츠만 다운로드 가능합니다.");
				}break;
			}
		}
	};

    // back button : 이전 화면으로 돌아감.
    private View.OnClickListener ClickListenerBack = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            finish();
        }
    };
    
	private View.OnClickListener ClickListenerListSelect = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Both tests run, but a view matches at most one button.
			if(v == m_imageButtonListDownloaded)
			{
				SetListType(E_LIST_TYPE_DOWNLOADED);
			}
			if(v == m_imageButtonListAll)
			{
				SetListType(E_LIST_TYPE_ALL);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		m_Instance = this;

		// The application context outlives this activity, so long-lived singletons built from it
		// do not hold the screen.
		m_Context = this.getApplicationContext();

		setContentView(R.layout.layout_manager);

		m_TVContentSaveLocate = (TextView)this.findViewById(R.id.TextViewInfo);
		
		String strSaveLocate = "콘텐츠 저장 위치 : ";
		// Assumes Storage already exists here; unlike the handler, this line does not create it.
		strSaveLocate+= Storage.getInstance().GetResourceDirectory(null);
		
		m_TVContentSaveLocate.setText(strSaveLocate);

		// background
		FrameLayout FLBack = (FrameLayout)findViewById(R.id.layout_manager_back);
		m_Background = new BackgroundImageView(this, R.drawable.bg_setting, "bg_setting");
		FLBack.addView(m_Background);

		// front
		LinearLayout LLFront = (LinearLayout)findViewById(R.id.layout_manager_front);
		LLFront.bringToFront();
		LLFront.invalidate();
		
		m_FLLoading = (FrameLayout) findViewById(R.id.framelayoutLoading); 
		if(m_FLLoading != null)
        {
            m_FLLoading.setVisibility(View.INVISIBLE);
        }

		m_textViewNothing = (TextView) findViewById(R.id.textViewNothing);

		m_textViewFreeSpace = (TextView) findViewById(R.id.textViewFreeSpace);
		m_textViewFreeSpace.setText("여유공간 : 0MB / 0MB");

		// back
		m_imageButtonBack = (ImageButton) findViewById(R.id.imageButtonBack);
		m_imageButtonBack.setOnClickListener(ClickListenerBack);

		m_imageButtonListDownloaded = (ImageButton) findViewById(R.id.ImageButtonListDownloaded);
		m_imageButtonListDownloaded.setOnClickListener(ClickListenerListSelect);

		m_imageButtonListAll = (ImageButton) findViewById(R.id.ImageButtonListAll);
		m_imageButtonListAll.setOnClickListener(ClickListenerListSelect);

		if( BookDataManager.getInstance() == null )
		{
			new BookDataManager(getApplicationContext());
		}

		// The "common" entry is looked up by key so it can be kept out of the visible lists.
		m_BookDataCommon = BookDataManager.getInstance().GetData("common");

		m_ArrayDataDownloaded = new ArrayList<BookData>();
		// Copies the manager's list, so removing the common entry here leaves the manager's own
		// list unchanged.
		m_ArrayDataAll = new ArrayList<BookData>(BookDataManager.getInstance().GetDataAll());

		m_ArrayDataAll.remove(m_BookDataCommon);

		// m_nListType is still 0 here, so the "nothing" label is not touched until SetListType
		// runs InitializeData again.
		InitializeData();

		m_DownloadedBookListAdapterDownloaded = new DownloadedBookListAdapter(m_Handler, this, R.layout.book_data, m_ArrayDataDownloaded, E_LIST_TYPE_DOWNLOADED);
		m_DownloadedBookListAdapterAll = new DownloadedBookListAdapter(m_Handler, this, R.layout.book_data, m_ArrayDataAll, E_LIST_TYPE_ALL);

		m_listView = (HorizontalListView) findViewById(R.id.listViewHorizontal);

		// Started after the adapters and label exist, because its first message arrives about 500
		// ms later and writes to m_textViewFreeSpace.
		m_ThreadCheckFreeSpace = new ThreadCheckFreeSpace();
		m_ThreadCheckFreeSpace.start();

		m_ThreadDelete = null;

		// Must come after m_listView is assigned, because SetListType locks on it.
		SetListType(E_LIST_TYPE_DOWNLOADED);
	}


	@Override
	protected void onPause()
	{
		// The screen stays on only while this activity is in the foreground; onResume sets the
		// flag again.
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Log.e(TAG, "onPause");
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Log.e(TAG, "onResume");
		super.onResume();
	}

	@Override
	public void onDestroy()
	{
		m_Instance = null;

		RecycleUtils.recursiveRecycle(getWindow().getDecorView());

		if(m_Background != null)
		{
			m_Background.Destructor();
			m_Background = null;
		}
		
        m_ArrayDataDownloaded.clear();
        m_ArrayDataDownloaded = null;

		if( m_DownloadedBookListAdapterDownloaded != null )
		{
			m_DownloadedBookListAdapterDownloaded.recycle();
			m_DownloadedBookListAdapterDownloaded = null;
		}

		if( m_DownloadedBookListAdapterAll != null )
		{
			m_DownloadedBookListAdapterAll.recycle();
			m_DownloadedBookListAdapterAll = null;

		}
		
		if(m_ThreadCheckFreeSpace != null)
		{
			// The flag ends the loop and interrupt() wakes the sleeping thread.
			m_ThreadCheckFreeSpace.SetActive(false);
			m_ThreadCheckFreeSpace.interrupt();
			m_ThreadCheckFreeSpace = null;
		}

		if(m_ThreadDelete != null)
		{
			m_ThreadDelete.SetActive(false);
			m_ThreadDelete.interrupt();
			// A deletion cannot stop part way, so it ends before the books are reset.
			try
			{
				m_ThreadDelete.join();
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			m_ThreadDelete = null;
		}
		
        try
        {
            // Short pause before every book is reset.
            Thread.sleep(10);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
		if( BookDataManager.getInstance() == null )
		{
			new BookDataManager(getApplicationContext());
		}
		// Each book the manager holds is reset when the screen closes, after any deletion has
		// finished.
		for(int n = 0; n < BookDataManager.getInstance().GetDataAll().size(); ++n)
		{
			BookData bookData = BookDataManager.getInstance().GetDataAll().get(n);
			bookData.Reset();
		}

		super.onDestroy();
	}

	private void SetListType(int nListType)
	{
		// m_listView serves as the lock shared with the book-invalidate handler case.
		synchronized (m_listView)
		{
			m_nListType = nListType;

			switch(m_nListType)
			{
			case E_LIST_TYPE_DOWNLOADED:
			{
				InitializeData();
				m_listView.setAdapter(m_DownloadedBookListAdapterDownloaded);
			}break;
			case E_LIST_TYPE_ALL:
			{
				// The "all" tab always has entries to show, so the empty-list label is hidden
				// there.
				m_textViewNothing.setVisibility(View.INVISIBLE);
				m_listView.setAdapter(m_DownloadedBookListAdapterAll);
				// Legal only because the caller holds the m_listView monitor; it wakes any threads
				// that wait on that lock.
				m_listView.notifyAll();
			}break;
			default:
				break;
			}
		}
	}

	/**
	 * Rebuilds the downloaded list from every book that is not void, then shows the
	 * "nothing" message only when the downloaded tab is active and that list is empty.
	 */
	private void InitializeData()
	{
		m_ArrayDataDownloaded.clear();

		if( BookDataManager.getInstance() == null )
		{
			new BookDataManager(getApplicationContext());
		}

		for(int n = 0; n < m_ArrayDataAll.size(); ++n)
		{
			BookData bookData = m_ArrayDataAll.get(n);

			int nState = bookData.GetState();
			// A book counts as downloaded when its state is anything other than E_STATE_VOID.
			if(nState != BookData.E_STATE_VOID)
			{
				m_ArrayDataDownloaded.add(bookData);
			}
		}

		// ArrayList.remove returns false and changes nothing if the common entry is already
		// absent, so repeating this on each rebuild does no harm.
		m_ArrayDataAll.remove(m_BookDataCommon);

		if(m_nListType == E_LIST_TYPE_DOWNLOADED)
		{
			if(m_ArrayDataDownloaded.size() == 0)
			{
				m_textViewNothing.setVisibility(View.VISIBLE);
			}
			else
			{
				m_textViewNothing.setVisibility(View.INVISIBLE);
			}
		}
	}

    /**
     * Returns the adapter for the current tab, or null while m_nListType is still 0.
     */
    private DownloadedBookListAdapter GetListTypeAdapter()
    {
        GetListTypeData();

        DownloadedBookListAdapter BLA = null;
        switch( m_nListType ) 
        {
			case E_LIST_TYPE_DOWNLOADED:
			{
				BLA = m_DownloadedBookListAdapterDownloaded;
			}break;
			case E_LIST_TYPE_ALL:
			{
				BLA = m_DownloadedBookListAdapterAll;
			}break;
			default:
				break;
        }
        
        return BLA;
    }
    
    private ArrayList<BookData> GetListTypeData()
    {
        ArrayList<BookData> DataList = null;
        switch( m_nListType )
        {
			case E_LIST_TYPE_DOWNLOADED:
			{
				DataList = m_ArrayDataDownloaded;
			}break;
			case E_LIST_TYPE_ALL:
			{
				DataList = m_ArrayDataAll;
			}break;
			default:
				break;
        }
        
        return DataList;
    }

	private void ShowAlertDialog(String strTitle, String strMessage)
	{
		new AlertDialog.Builder(this)
        .setTitle(strTitle)
        .setMessage(strMessage)
        .setNegativeButton("확인", null)
        .show();
	}

	public void Download(BookData bookData)
	{
	}

		// 도서 목록에서 "삭제" 버튼 클릭시 도서 삭제.
		public void DeleteBookContent(BookData bookData)
		{
			// Queued rather than run now; when called from the handler, the overlay appears only
			// after this method returns.
			Message msg = m_Handler.obtainMessage(E_HANDLER_LOADING_VISIBLE);
			m_Handler.sendMessage(msg);

			if(m_ThreadDelete != null)
			{
				m_ThreadDelete.SetActive(false);
				m_ThreadDelete.interrupt();
				// A deletion cannot stop part way: it ends first, and its message that hides the
				// overlay is dropped.
				try
				{
					// Blocks the calling thread, which is the UI thread when called from the
					// handler, until the earlier deletion completes.
					m_ThreadDelete.join();
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				m_Handler.removeMessages(E_HANDLER_LOADING_INVISIBLE);
				m_ThreadDelete = null;
			}

			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}

			// Passing false deletes only this book; a null book then does nothing but hide the
			// overlay.
			m_ThreadDelete = new ThreadDelete(bookData, false);
			m_ThreadDelete.start();
		}

    public void DeleteBookContentAll()
    {
		Message msg = m_Handler.obtainMessage(E_HANDLER_LOADING_VISIBLE);
		m_Handler.sendMessage(msg);

		if(m_ThreadDelete != null)
		{
			m_ThreadDelete.SetActive(false);
			m_ThreadDelete.interrupt();
			// A deletion cannot stop part way: it ends first, and its message that hides the
			// overlay is dropped.
			try
			{
				m_ThreadDelete.join();
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			m_Handler.removeMessages(E_HANDLER_LOADING_INVISIBLE);
			m_ThreadDelete = null;
		}

		try
		{
			Thread.sleep(10);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}

		// The true flag deletes every book plus the common entry, so no single book is passed.
		m_ThreadDelete = new ThreadDelete(null, true);
		m_ThreadDelete.start();

    }

}
