/*
 * Downloads one book's zipped video content, extracts it into the book's resource directory and
 * tracks the result on the device. BookData holds the book's state, progress and extracted size,
 * persists the size in the "EZI" preferences under the book's filename, and reports each change to
 * a UI Handler as messages. ThreadDownloading runs the work as a loop of steps: connect, fetch the
 * zip, extract one entry per pass, delete the zip, then write a "complete" marker file. The marker
 * file and the preference value together let a new BookData rebuild its state on the next start.
 */
package com.ralbetro.ezibluetoothpen.tablet;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import it.sauronsoftware.ftp4j.FTPAbortedException;
import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferException;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPFile;
import it.sauronsoftware.ftp4j.FTPIllegalReplyException;
import it.sauronsoftware.ftp4j.FTPListParseException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class BookData {

	/**
	 * Book-level states shown to the UI. They are separate from the thread's own step constants,
	 * and the two are kept in step by calls to SetState on both.
	 */
	public static final int E_STATE_VOID			= 0;
	public static final int E_STATE_DOWNLOADED		= 1;
	public static final int E_STATE_DOWNLOADING		= 2;
	public static final int E_STATE_DECOMPRESS		= 3;
	public static final int E_STATE_DOWNLOAD_READY	= 4;
	
	/**
	 * At most one worker per book; each path that replaces or cancels it first interrupts it and
	 * deactivates it.
	 */
	private ThreadDownloading	m_ThreadDownloading	= null;
	private Context				m_Context			= null;
	private String				m_strTitle			= "";
	private String				m_strFilename		= "";
	private Handler				m_Handler			= null;
	/**
	 * Sent back as the object of invalidate messages so the receiver knows which list row to
	 * redraw.
	 */
	private View				m_viewInAdapter		= null;
	
	private int					m_nProgressValue	= 0;
	/**
	 * Bytes extracted so far, mirrored to preferences by IncreaseSizeExtract after each change.
	 */
	private long				m_nSizeExtract	= 0;
	
	private int					m_nState			= 0;
	
	/**
	 * When true, the worker skips the Wi-Fi-only setting check before it starts.
	 */
	private boolean				m_bIgnoreInternetType	= false;
	/**
	 * When false, the worker waits until a Handler is attached before checking the network.
	 */
	private boolean				m_bIgnoreHandler		= false;
	
	/**
	 * Set by the worker's Error; GetLastError hands it out once and then clears it.
	 */
	private int					m_nLastError		= 0;
	
	private final boolean	Debug	= true;
	private final String	TAG		= "BookData";
	
	/**
	 * Content codes read from the book's raw resource; Delete uses them to build the names of the
	 * files to remove.
	 */
	private ArrayList<String>	m_ArrayCode	= null;
	
	/**
	 * Rebuilds the state in a fixed order: preferences first, then the "complete" marker, which
	 * wins over whatever the preference said.
	 */
	public BookData(Context context, String strTitle, String strFilename) {
		m_Context		= context;
		m_strTitle		= strTitle.trim();
		m_strFilename	= strFilename.trim();
		m_viewInAdapter	= null;
		m_Handler		= null;			// null로 초기화 - 어댑터에 들어가기 전에는 핸들러가 필요없으므로..
		m_nState		= E_STATE_VOID;	// 대기상태 초기화
		m_nProgressValue = 0;
		
		m_nSizeExtract	= 0;
		
		m_bIgnoreInternetType	= false;
		m_bIgnoreHandler		= false;
		
		m_nLastError	= 0;
		
		m_ArrayCode	= new ArrayList<String>();
		// Must run before any Delete call, since an empty list would leave the extracted files on
		// disk.
		ParseCode();
		
		// 상태 설정
		SharedPreferences SP	= m_Context.getSharedPreferences("EZI", Context.MODE_PRIVATE);
		// Value format: a plain number means extraction finished, while a trailing underscore
		// means it is partial. For example "52000" gives DOWNLOADED with size 52000, and "52000_"
		// gives DOWNLOAD_READY. An empty value leaves VOID.
		String strSize			= SP.getString(m_strFilename, "");
		if(strSize.length() > 0) {
			if(strSize.indexOf("_") == -1) {
				m_nSizeExtract	= Integer.parseInt(strSize);
				m_nState		= E_STATE_DOWNLOADED;
			}
			else
				m_nState		= E_STATE_DOWNLOAD_READY;
		}
		// The marker file holds the final size as text. It is read back and written to the
		// preferences again without the underscore, so the two stores agree.
		if(IsDownloadComplete() == true) {
			String strComplete	= Storage.getInstance().GetResourceDirectory(m_strFilename) + "/complete";
			File fileComplete	= new File(strComplete);
			try {
				FileInputStream	FIS		= new FileInputStream(fileComplete);
				BufferedReader	BR		= new BufferedReader(new InputStreamReader(FIS));
				String			strData	= "";
				while(true) {
					String strBuffer	= BR.readLine();
					if(strBuffer == null) {
						FIS.close();
						// All lines are joined before parsing; a non-numeric or empty file makes
						// valueOf throw NumberFormatException, which neither catch block handles.
						m_nSizeExtract	= Integer.valueOf(strData);
						IncreaseSizeExtract(0, true);
						break;
					}
					strData	+= strBuffer;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			m_nState	= E_STATE_DOWNLOADED; 
		}
	}
	
	@Override
	public void finalize() {
		if(m_ThreadDownloading != null) {
			m_ThreadDownloading.interrupt();
			m_ThreadDownloading.SetActive(false);
			m_ThreadDownloading = null;
		}
		try {
			Thread.sleep(10);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		try {
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	public void SetIgnoreInternetType(boolean bIgnore) {
		m_bIgnoreInternetType	= bIgnore;
	}
	
	public void SetIgnoreHandler(boolean bIgnore) {
		m_bIgnoreHandler	= bIgnore;
	}
	
	/**
	 * Read-and-clear: a second call with no new error returns 0.
	 */
	public int GetLastError() {
		int nTemp	= m_nLastError;
		m_nLastError	= 0;
		return nTemp;
	}
	
	/**
	 * Finds the raw resource whose generated field name equals the book filename by reflection
	 * over the R.raw fields. It reads that resource as EUC-KR text, drops the first two lines and
	 * keeps each remaining line as one content code. If no field matches, the list stays empty and
	 * an error is logged.
	 */
	private void ParseCode() {
		int nResID	= -1;
		
		Field[] FieldRaw	= R.raw.class.getFields();
		for(int n=0; n<FieldRaw.length; ++n) {
			String strRawName	= FieldRaw[n].getName();
			if(strRawName.equals(m_strFilename) == true) {
				try {
					nResID	= FieldRaw[n].getInt(null);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		}
		if(nResID == -1) {
			Log.e("BookData", "Res Not Found : " + m_strFilename);
		}
		else {
			InputStream IS	= m_Context.getResources().openRawResource(nResID);
			try {
				BufferedReader BR = new BufferedReader(new InputStreamReader(IS, "EUC-KR"));
				BR.readLine();	// 사용하지 않음
				BR.readLine();	// 사용하지 않음
				for(;;) {
					String strLine	= BR.readLine();
					if(strLine == null)
						break;
					m_ArrayCode.add(strLine);
				}
				BR.close();
				IS.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Exact string match against the lines read by ParseCode, with no trimming.
	 */
	public boolean InCode(String strCode) {
		return m_ArrayCode.contains(strCode);
	}
	
	/**
	 * Stores "0_", so the book reads as partially extracted (DOWNLOAD_READY) on the next start,
	 * not as finished.
	 */
	public void ResetSizeExtract() {
		m_nSizeExtract	= 0;
		IncreaseSizeExtract(0, false);
	}
	
	/**
	 * Adds nSize and writes the total with or without the underscore suffix. Example: total 1000,
	 * nSize 500, bComplete false stores "1500_". A call with 0 and true only rewrites the current
	 * total as final.
	 */
	public void IncreaseSizeExtract(long nSize, boolean bComplete) {
		m_nSizeExtract	 += nSize;
		SharedPreferences SP	= m_Context.getSharedPreferences("EZI", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor	= SP.edit();
		if(bComplete == true) {
			editor.putString(m_strFilename, String.format("%d", m_nSizeExtract));
		}
		else {
			editor.putString(m_strFilename, String.format("%d_", m_nSizeExtract));
		}
		editor.commit();
	}
	
	public long GetSizeExtract() {
		return m_nSizeExtract;
	}
	
	public String GetTitle() {
		return m_strTitle;	
	}
	
	public String GetFilename() {
		return m_strFilename;
	}
	
	/**
	 * Non-blocking. If another book is already downloading, this book is only queued as
	 * DOWNLOAD_READY and the Handler is told. Otherwise any old worker is stopped and a new one is
	 * started.
	 */
	public void SetDownload() { // 비동기
		// 다른 도서 다운로드 진행중인지 판단
		if(BookDataManager.getInstance() == null) {
			new BookDataManager(m_Context);
		}
		// The manager is created on first use so the check for another active book can always run.
		BookData	bookData	= BookDataManager.getInstance().GetDataDownloading();
		if(bookData != null) {
			// 다른 도서 다운로드 중이므로 다운로드리스트에 더해준다
			if(m_Handler != null) {
				Message msg	= m_Handler.obtainMessage(ActivityManager.E_HANDLER_ALREADY_DOWNLOAD);
				m_Handler.sendMessage(msg);
			}
			SetState(E_STATE_DOWNLOAD_READY);
		}
		else {
			// The extracted size restarts from zero because Unzip counts each entry again as it
			// goes.
			ResetSizeExtract();
			
			// 현재 다운로드중인 스레드가 있을 경우 취소 시킨다.
			if(m_ThreadDownloading != null) {
				m_ThreadDownloading.interrupt();
				m_ThreadDownloading.SetActive(false);
				m_ThreadDownloading = null;
			}
			try {
				// Short pause so the interrupted worker can see that it has been deactivated
				// before a new one is created.
				Thread.sleep(10);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			
			// 새로 시작해준다
			SetState(E_STATE_DOWNLOADING);
			m_ThreadDownloading = new ThreadDownloading(this);
			m_ThreadDownloading.start();
		}
	}
	
	/**
	 * Stops the worker at its current step, then removes the partial zip and this book's extracted
	 * files, and leaves the book ready to download again.
	 */
	public void DownloadCancel() { // 비동기
		if(m_ThreadDownloading != null) {
			m_ThreadDownloading.DownloadCancel();
			m_ThreadDownloading.interrupt();
			m_ThreadDownloading.SetActive(false);
			m_ThreadDownloading = null;
		}
		try {
			Thread.sleep(10);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		// Zip 파일 삭제
		String strZipFile	= Storage.getInstance().GetResourceDirectory(null);
		strZipFile	+= "/";
		strZipFile	+= m_strFilename;
		strZipFile	+= ".zip";
		File fileZip	= new File(strZipFile);
		if(fileZip != null) {
			if(fileZip.delete() == false) {
				Log.e("BookData", "delete failed : " + fileZip.toString());
			}
		}
		// 도서별 추출 폴더 삭제
		Delete();
		
		// 설정값
		SetState(E_STATE_DOWNLOAD_READY);
		SetProgressValue(0);
	}
	
	/**
	 * Used from both the UI thread and the worker, and it always asks the Handler for a redraw.
	 */
	public void SetState(int nState) { // 비동기&동기
		m_nState	= nState;
		
		Invalidate();
	}
	
	public int GetState() {
		return m_nState;
	}
	
	/**
	 * Detaches the book from a list row so messages stop going to a view that may be reused.
	 */
	public void Reset() {
		m_Handler		= null; 	// 핸들러 초기화
		m_viewInAdapter	= null;				// 어댑터 뷰 초기화
	}
	
	/*
	 * Parameter
	 * view
	 * 	어댑터 getView()의 첫번째 결과 view
	 */
	public void SetViewInAdapter(View view) {
		m_viewInAdapter	= view;
	}
	
	public void SetHandler(Handler handler) {
		m_Handler	= handler;
	}
	
	/**
	 * Redraws only when the value changes. Values above 100 are stored as 100, so passing 120
	 * stores 100, and a repeated 120 still triggers a redraw because it is compared with the
	 * stored 100.
	 */
	public void SetProgressValue(int nProgressValue) { // 동기
		boolean	bInvalidate = false;
		if(m_nProgressValue != nProgressValue)
			bInvalidate	= true;
		m_nProgressValue	= nProgressValue;
		
		if(m_nProgressValue > 100)
			m_nProgressValue	= 100;
		
		if(bInvalidate) {
			Invalidate();
			Log.e("BookData", "Progress Value : " + nProgressValue);
		}
	}
	
	/**
	 * Does nothing until SetHandler has been called, so progress is tracked silently before the
	 * book is in the adapter.
	 */
	public void Invalidate() {
		if(m_Handler != null) {
			Message msg	= m_Handler.obtainMessage(ActivityManager.E_HANDLER_BOOK_INVALIDATE, m_viewInAdapter);
			m_Handler.sendMessage(msg);
		}
	}
	
	public int GetProgressValue() {
		return m_nProgressValue;
	}
	
	/**
	 * Removes this book's extracted content and clears its saved size. The zip itself is not
	 * removed here; DownloadCancel does that separately.
	 */
	public void Delete() {
		Log.e("BookData", "Delete : " + m_strTitle);
		if(m_Handler != null) {
			Message msg	= m_Handler.obtainMessage(ActivityManager.E_HANDLER_BOOK_INVALIDATE, this);
			m_Handler.sendMessage(msg);
		}
		
		String strResource	= Storage.getInstance().GetResourceDirectory(m_strFilename);
		
		// 최종 삭제를 알리는 파일 삭제
		String strComplete	= strResource + "/complete";
		File fileComplete	 = new File(strComplete);
		if(fileComplete.isFile() == true) {
			fileComplete.delete();
		}
		
		// Each code has an English file and a "-k" file, each in plain and "-" suffixed form, so
		// up to four files are removed per code.
		for(int n=0; n<m_ArrayCode.size(); ++n) {
			String strCode	= m_ArrayCode.get(n);
			
			ArrayList<String> arrayDeleteList	= new ArrayList<String>();
			arrayDeleteList.add(strResource + "/" + strCode + ".mp4");
			arrayDeleteList.add(strResource + "/" + strCode + ".mp4-");
			arrayDeleteList.add(strResource + "/" + strCode + "-k.mp4");
			arrayDeleteList.add(strResource + "/" + strCode + "-k.mp4-");
			
			for(String strTarget : arrayDeleteList) {
				File fileTarget	= new File(strTarget);
				if(fileTarget.isFile() == true)
					fileTarget.delete();
			}
		}
		
		m_nSizeExtract	= 0;
		SetState(E_STATE_VOID);
		
		SharedPreferences SP	= m_Context.getSharedPreferences("EZI", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor	= SP.edit();
		// An empty value makes the constructor leave the book in VOID on the next start.
		editor.putString(m_strFilename, "");
		editor.commit();
	}
	
	/**
	 * Builds either a remote stream address or a local path for one content code; ".mp4" is used
	 * for English and "-k.mp4" for the other track. For example, code "A01" with bEnglish false
	 * gives the resource directory plus "/A01-k.mp4".
	 */
	public String GetURL(boolean bStream, String strCode, boolean bEnglish) {
		String	strResult;
		if(bStream) {
			strResult	 = "http://data.books.example/MP4/zip/" + GetFilename() + "/" + strCode;
			if(bEnglish)
				strResult	+= ".mp4";
			else
				strResult	+= "-k.mp4";
		}
		else {
			strResult	 = Storage.getInstance().GetResourceDirectory(m_strFilename) + "/" + strCode;
			if(bEnglish)
				strResult	+= ".mp4";
			else
				strResult	+= "-k.mp4";
		}
		return strResult;
	}
	
	/**
	 * Renames the file by adding a "-" suffix; returns false if the rename fails.
	 */
	public boolean EncodeFilename(File fileTarget) {
		boolean bResult	= false;
		String	strEncode	= fileTarget.toString() + "-";
		File	fileEncode	= new File(strEncode);
		bResult	= fileTarget.renameTo(fileEncode);
		return bResult;
	}
	
	/**
	 * Renames the "-" copy back to the plain name. It also returns true when the plain file
	 * already exists, so calling it twice on the same file still succeeds.
	 */
	public boolean DecodeFilename(File fileTarget) {
		boolean	bResult	= false;
		
		File fileEncode	= new File(fileTarget.toString() + "-");
		bResult			= fileEncode.renameTo(fileTarget);
		if(bResult == true)
			return true;
		
		if(fileTarget.isFile() == true)
			return true;
		
		return false;
	}
	
	/**
	 * Only the marker file written at the end of the worker counts as complete; a full preference
	 * value alone does not.
	 */
	public boolean IsDownloadComplete() {
		String strComplete	= Storage.getInstance().GetResourceDirectory(m_strFilename);
		strComplete	+= "/complete";
		File fileComplete	= new File(strComplete);
		return fileComplete.isFile();
	}
	
	/**
	 * Worker that runs one step per loop pass, chosen by m_nState. Each step sets the next state,
	 * or a negative error state that the loop turns into an Error call.
	 */
	class ThreadDownloading extends Thread {
		private FTPClient	m_FTPClient	= null;
		
		/**
		 * Positive steps run in rising order; the negative values are error states, each with its
		 * own user message in Error.
		 */
		private final	int	E_DOWNLOADING_STATE_INITIALIZE			= 0;
		private final	int E_DOWNLOADING_STATE_CONNECT				= 20;
		private final	int	E_DOWNLOADING_STATE_DOWNLOADING			= 30;
		private final	int	E_DOWNLOADING_STATE_DOWNLOAD_COMPLETE	= 40;
		private final	int E_DOWNLOADING_STATE_DECOMPRESS			= 50;
		private final	int E_DOWNLOADING_STATE_DELETE_ZIP			= 60;
		private final	int E_DOWNLOADING_STATE_COMPLETE			= 70;
		
		static final	int	E_DOWNLOADING_STATE_ERROR_CONNECT				= -1;
		static final	int E_DOWNLOADING_STATE_ERROR_TARGET_NOT_FOUND_1	= -2;
		static final	int E_DOWNLOADING_STATE_ERROR_TARGET_NOT_FOUND_2	= -3;
		static final	int E_DOWNLOADING_STATE_ERROR_TARGET_NOT_FOUND_3	= -4;
		static final	int E_DOWNLOADING_STATE_ERROR_DECOMPRESS			= -5;
		static final	int E_DOWNLOADING_STATE_ERROR_DOWNLOAD				= -6;
		static final	int E_DOWNLOADING_STATE_ERROR_NOT_ENOUGH_STORAGE	= -7;
		
		private final boolean	Debug	= true;
		private final String	TAG		= "ThreadDownloading";
		
		//--------------
		// Decompress
		//--------------
		private ZipFile		m_zipFile					= null;
		/**
		 * Kept between calls so each Unzip call extracts exactly one entry and the loop can stop
		 * between entries.
		 */
		private Enumeration<? extends ZipEntry> m_zipEnum					= null;
		private ArrayList<File> m_arrayDecompress		= null;
		
		/**
		 * Entry count, taken on the first Unzip call and used as the divisor for extraction
		 * progress.
		 */
		private int			m_nDecompressTotalFile		= 0;
		private int			m_nDecompressCount			= 0;

		//--------------
		// Common
		//--------------
		private BookData	m_BookData	= null;
		/**
		 * Volatile because SetActive is called from other threads to end the loop.
		 */
		private volatile boolean	m_bActive	= false;
		private int			m_nState	= E_DOWNLOADING_STATE_INITIALIZE;
		private int			m_nErrorValue		= 0;
		private String		m_strErrorString	= "";
		
		/**
		 * Nothing in this file sets this to true, so every download takes the HTTP branch, and
		 * INITIALIZE and CONNECT move straight to DOWNLOADING.
		 */
		private boolean		m_bDownloadFromFTP	= false;
		
		/**
		 * Cleared by DownloadCancel to stop the HTTP read loop after its current block.
		 */
		private volatile boolean	m_bDownloadingFromWeb	= true;
		private File		m_fileLocalZip			= null;
		private long		m_nFileSizeFromHTTP		= 0;
		
		public ThreadDownloading(BookData bookData) {
			m_BookData	= bookData;
			m_nDecompressTotalFile	= 0;
			m_nDecompressCount		= 0;
			m_FTPClient	= null;
			m_nFileSizeFromHTTP	= 0;
			// Resets the owning book's progress bar to zero before the thread runs.
			SetProgressValue(0);	// 다운로드 시작하는 시점에서 프로그레스 초기화
		}
		
		/**
		 * Also clears m_nErrorValue. When deactivating, it closes any FTP connection without
		 * sending a quit command.
		 */
		public void SetActive(boolean bActive) {
			m_bActive		= bActive;
			m_nErrorValue	= 0;
			if(m_bActive == false) {
				if(m_FTPClient != null) {
					try {
						if(m_FTPClient != null) {
							m_FTPClient.disconnect(false);
							m_FTPClient	= null;
						}
					} catch (IOException e1) {
						e1.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (FTPIllegalReplyException e) {
						e.printStackTrace();
					} catch (FTPException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		/**
		 * Logs the step and stores it. NOT_ENOUGH_STORAGE has no case here, so it logs an empty
		 * name but is still stored.
		 */
		public void SetState(int nState) {
			String strLog		= "";
			switch(nState) {
			case	E_DOWNLOADING_STATE_INITIALIZE:
				strLog	= "Downloading State Initialize";
				break;
			case	E_DOWNLOADING_STATE_CONNECT:
				strLog	= "Downloading State Connect";
				break;
			case	E_DOWNLOADING_STATE_DOWNLOADING:
				strLog	= "Downloading State Downloading";
				break;
			case	E_DOWNLOADING_STATE_DOWNLOAD_COMPLETE:
				strLog	= "Downloading State Download Complete";
				break;
			case	E_DOWNLOADING_STATE_DECOMPRESS:
				strLog	= "Downloading State Decompress";
				break;
			case	E_DOWNLOADING_STATE_DELETE_ZIP:
				strLog	= "Downloading State Delete Zip";
				break;
			case	E_DOWNLOADING_STATE_COMPLETE:
				strLog	= "Downloading State Complete";
				break;
				
			case	E_DOWNLOADING_STATE_ERROR_CONNECT:
				strLog	= "Downloading State Error Connect";
				break;
			case	E_DOWNLOADING_STATE_ERROR_TARGET_NOT_FOUND_1:
				strLog	= "Downloading State Error Target Not Found 1";
				break;
			case	E_DOWNLOADING_STATE_ERROR_TARGET_NOT_FOUND_2:
				strLog	= "Downloading State Error Target Not Found 2";
				break;
			case	E_DOWNLOADING_STATE_ERROR_TARGET_NOT_FOUND_3:
				strLog	= "Downloading State Error Target Not Found 3";
				break;
			case	E_DOWNLOADING_STATE_ERROR_DECOMPRESS:
				strLog	= "Downloading State Error Decompress";
				break;
			case	E_DOWNLOADING_STATE_ERROR_DOWNLOAD:
				strLog	= "Downloading State Error Download";
				break;
			}
			Log.e(TAG, "State : " + strLog);
			m_nState	= nState;
		}
		
		@Override
		public void run() {
			super.run();
			
			m_bActive	= true;
			SetState(E_DOWNLOADING_STATE_INITIALIZE);

			// 선예외,후실행
			{
				// Polls every 10 ms until a Handler is attached, unless m_bIgnoreHandler is set.
				for(;m_bIgnoreHandler == false;) {
					if(m_Handler != null)
						break;
					else {
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				
				if(Network.getInstance() == null)
					new Network(m_Context);
				
				// Both checks run even if the first one fails; a second failure only sends its own
				// message.
				if(Network.getInstance().IsInternetAble() == false) {
					if(m_Handler != null) {
						Message msg	= m_Handler.obtainMessage(ActivityManager.E_HANDLER_INTERNET_NOT_ABLE);
						m_Handler.sendMessage(msg);
					}
					m_BookData.SetState(E_STATE_DOWNLOAD_READY);
					m_bActive	= false;
				}
				
				if(m_bIgnoreInternetType == false) {
					if(Setting.getInstance().IsWIFIDownload() == true) {
						if(Network.getInstance().IsWIFI() == false) {
							if(m_Handler != null) {
								Message msg	= m_Handler.obtainMessage(ActivityManager.E_HANDLER_WIFI_NOT_ABLE);
								m_Handler.sendMessage(msg);
							}
							m_BookData.SetState(E_STATE_DOWNLOAD_READY);
							m_bActive	= false;
						}
					}
				}
			}
			
			// Runs while m_bActive is true. Error, SetActive(false) in COMPLETE and the outer
			// cancel paths are what end it.
			while(m_bActive == true) {
				switch(m_nState) {
				case	E_DOWNLOADING_STATE_ERROR_CONNECT:
				case	E_DOWNLOADING_STATE_ERROR_TARGET_NOT_FOUND_1:
				case	E_DOWNLOADING_STATE_ERROR_TARGET_NOT_FOUND_2:
				case	E_DOWNLOADING_STATE_ERROR_TARGET_NOT_FOUND_3:
				case	E_DOWNLOADING_STATE_ERROR_DECOMPRESS:
				case	E_DOWNLOADING_STATE_ERROR_DOWNLOAD:
				case	E_DOWNLOADING_STATE_ERROR_NOT_ENOUGH_STORAGE:
					// Error clears m_bActive, so this pass is the last one.
					Error(m_nState);
					m_BookData.SetState(E_STATE_DOWNLOAD_READY);
					break;
				
				case	E_DOWNLOADING_STATE_INITIALIZE:
					if(m_bDownloadFromFTP) {
						m_FTPClient	= new FTPClient();
						// Sets the ftp4j automatic NOOP timeout to 600000 ms, which keeps the
						// control connection alive during long transfers.
						m_FTPClient.setAutoNoopTimeout(600000);
					}
					SetState(E_DOWNLOADING_STATE_CONNECT);
					break;
					
				case	E_DOWNLOADING_STATE_CONNECT:
					if(m_bDownloadFromFTP)
						SetStateConnect();
					else
						SetState(E_DOWNLOADING_STATE_DOWNLOADING);
					break;
					
				case	E_DOWNLOADING_STATE_DOWNLOADING:
					SetStateDownloading();
					break;
					
				case	E_DOWNLOADING_STATE_DOWNLOAD_COMPLETE:
					// The book state changes to DECOMPRESS at the same time as the thread step, so
					// the UI can show extraction.
					m_BookData.SetState(E_STATE_DECOMPRESS);
					SetState(E_DOWNLOADING_STATE_DECOMPRESS);
					break;
					
				case	E_DOWNLOADING_STATE_DECOMPRESS:
					SetStateDecompress();
					break;
				
				case	E_DOWNLOADING_STATE_DELETE_ZIP:
					if(m_fileLocalZip.delete() == false)
						Log.e(TAG, "delete failed : " + m_fileLocalZip.toString());
					SetState(E_DOWNLOADING_STATE_COMPLETE);
					break;
				
				// Marks the size as final, clears m_bActive so the loop ends after this pass, and
				// then writes the marker file that IsDownloadComplete and the constructor rely on.
				case	E_DOWNLOADING_STATE_COMPLETE:
					IncreaseSizeExtract(0, true);
					m_BookData.SetState(E_STATE_DOWNLOADED);
					SetActive(false);
					{
						// The size is cast to int before it is written, and the constructor parses
						// it back as an int.
						String	strText	= Integer.toString((int)m_nSizeExtract);
						String	strComplete	= Storage.getInstance().GetResourceDirectory(m_strFilename);
						strComplete	+= "/complete";
						File fileComplete	= new File(strComplete);
						try {
							FileOutputStream FOS	= new FileOutputStream(fileComplete);
							FOS.write(strText.getBytes());
							FOS.close();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					break;
				}
			}
		}
		
		/**
		 * Error values 1 to 4 mark connect failures and 5 to 8 mark login failures, so Error can
		 * report which call failed.
		 */
		private void SetStateConnect() {
			String strAddress	= JNIFunction.GetAddress();
			String strID		= JNIFunction.GetID();
			String strPW		= JNIFunction.GetPW();
			
			try {
				m_FTPClient.connect(strAddress, 21);
			} catch (IllegalStateException e) {
				SetState(E_DOWNLOADING_STATE_ERROR_CONNECT);
				m_nErrorValue	= 1;
				e.printStackTrace();
			} catch (IOException e) {
				SetState(E_DOWNLOADING_STATE_ERROR_CONNECT);
				m_nErrorValue	= 2;
				e.printStackTrace();
			} catch (FTPIllegalReplyException e) {
				SetState(E_DOWNLOADING_STATE_ERROR_CONNECT);
				m_nErrorValue	= 3;
				e.printStackTrace();
			} catch (FTPException e) {
				SetState(E_DOWNLOADING_STATE_ERROR_CONNECT);
				m_nErrorValue	= 4;
				e.printStackTrace();
			}
			
			try {
				m_FTPClient.login(strID, strPW);
			} catch (IllegalStateException e) {
				SetState(E_DOWNLOADING_STATE_ERROR_CONNECT);
				m_nErrorValue	= 5;
				e.printStackTrace();
			} catch (IOException e) {
				SetState(E_DOWNLOADING_STATE_ERROR_CONNECT);
				m_nErrorValue	= 6;
				e.printStackTrace();
			} catch (FTPIllegalReplyException e) {
				SetState(E_DOWNLOADING_STATE_ERROR_CONNECT);
				m_nErrorValue	= 7;
				e.printStackTrace();
			} catch (FTPException e) {
				SetState(E_DOWNLOADING_STATE_ERROR_CONNECT);
				m_nErrorValue	= 8;
				e.printStackTrace();
			}
			
			SetState(E_DOWNLOADING_STATE_DOWNLOADING);
		}
		
		private void SetStateDownloading() {
			String strLocalDirectory	= Storage.getInstance().GetResourceDirectory(null);
			// The same path is later used by extraction and by the DELETE_ZIP step.
			m_fileLocalZip	= new File(strLocalDirectory + "/" + m_strFilename + ".zip");
			
			if(m_bDownloadFromFTP) {
				String strFTPDirectory	= "MP4/zip/";
				try {
					m_FTPClient.changeDirectory(strFTPDirectory);
				} catch (IllegalStateException e1) {
					SetState(E_DOWNLOADING_STATE_ERROR_TARGET_NOT_FOUND_1);
					m_nErrorValue	= 1;
					e1.printStackTrace();
					return;
				} catch (IOException e1) {
					SetState(E_DOWNLOADING_STATE_ERROR_TARGET_NOT_FOUND_1);
					m_nErrorValue	= 2;
					e1.printStackTrace();
					return;
				} catch (FTPIllegalReplyException e1) {
					SetState(E_DOWNLOADING_STATE_ERROR_TARGET_NOT_FOUND_1);
					m_nErrorValue	= 3;
					e1.printStackTrace();
					return;
				} catch (FTPException e1) {
					SetState(E_DOWNLOADING_STATE_ERROR_TARGET_NOT_FOUND_1);
					m_nErrorValue	= 4;
					e1.printStackTrace();
					return;
				}
				m_FTPClient.setType(FTPClient.TYPE_BINARY);
				FTPFile[] ftpFileList	= null;
				try {
					ftpFileList = m_FTPClient.list();
				} catch (IllegalStateException e1) {
					SetState(E_DOWNLOADING_STATE_ERROR_TARGET_NOT_FOUND_2);
					m_nErrorValue	= 1;
					e1.printStackTrace();
					return;
				} catch (IOException e1) {
					SetState(E_DOWNLOADING_STATE_ERROR_TARGET_NOT_FOUND_2);
					m_nErrorValue	= 2;
					e1.printStackTrace();
					return;
				} catch (FTPIllegalReplyException e1) {
					SetState(E_DOWNLOADING_STATE_ERROR_TARGET_NOT_FOUND_2);
					m_nErrorValue	= 3;
					e1.printStackTrace();
					return;
				} catch (FTPException e1) {
					SetState(E_DOWNLOADING_STATE_ERROR_TARGET_NOT_FOUND_2);
					m_nErrorValue	= 4;
					e1.printStackTrace();
					return;
				} catch (FTPDataTransferException e1) {
					SetState(E_DOWNLOADING_STATE_ERROR_TARGET_NOT_FOUND_2);
					m_nErrorValue	= 5;
					e1.printStackTrace();
					return;
				} catch (FTPAbortedException e1) {
					SetState(E_DOWNLOADING_STATE_ERROR_TARGET_NOT_FOUND_2);
					m_nErrorValue	= 6;
					e1.printStackTrace();
					return;
				} catch (FTPListParseException e1) {
					SetState(E_DOWNLOADING_STATE_ERROR_TARGET_NOT_FOUND_2);
					m_nErrorValue	= 7;
					e1.printStackTrace();
					return;
				}
				if(ftpFileList == null) {
					SetState(E_DOWNLOADING_STATE_ERROR_TARGET_NOT_FOUND_2);
					m_nErrorValue	= 8;
					return;
				}
				
				FTPFile ftpFile	= null;
				for(int n=0; n<ftpFileList.length; ++n) {
					ftpFile	= ftpFileList[n];
					if(ftpFile.getName().equals(m_strFilename + ".zip"))
						break;
				}
				if(ftpFile == null) {
					SetState(E_DOWNLOADING_STATE_ERROR_TARGET_NOT_FOUND_3);
					m_nErrorValue	= 1;
					return;
				}
				
				// If a local zip already has the server's size, the transfer is skipped and
				// progress jumps to the halfway mark.
				if(m_fileLocalZip.length() == ftpFile.getSize()) {
					SetState(E_DOWNLOADING_STATE_DOWNLOAD_COMPLETE);
					SetProgressValue(50);
					return;
				}
				
				try {
					m_FTPClient.download(m_strFilename + ".zip", m_fileLocalZip, new MyFTPDataTransferListener(m_BookData, ftpFile.getSize()));
				} catch (IllegalStateException e1) {
					SetState(E_DOWNLOADING_STATE_ERROR_DOWNLOAD);
					m_nErrorValue	= 1;
					m_strErrorString	= e1.getMessage();
					e1.printStackTrace();
					return;
				} catch (FileNotFoundException e1) {
					SetState(E_DOWNLOADING_STATE_ERROR_DOWNLOAD);
					m_nErrorValue	= 2;
					m_strErrorString	= e1.getMessage();
					e1.printStackTrace();
					return;
				} catch (IOException e1) {
					SetState(E_DOWNLOADING_STATE_ERROR_DOWNLOAD);
					m_nErrorValue	= 3;
					m_strErrorString	= e1.getMessage();
					e1.printStackTrace();
					return;
				} catch (FTPIllegalReplyException e1) {
					SetState(E_DOWNLOADING_STATE_ERROR_DOWNLOAD);
					m_nErrorValue	= 4;
					m_strErrorString	= e1.getMessage();
					e1.printStackTrace();
					return;
				} catch (FTPException e1) {
					SetState(E_DOWNLOADING_STATE_ERROR_DOWNLOAD);
					m_nErrorValue	= 5;
					m_strErrorString	= e1.getMessage();
					e1.printStackTrace();
					return;
				} catch (FTPDataTransferException e1) {
					SetState(E_DOWNLOADING_STATE_ERROR_DOWNLOAD);
					m_nErrorValue	= 6;
					m_strErrorString	= e1.getMessage();
					e1.printStackTrace();
					return;
				} catch (FTPAbortedException e1) {
					SetState(E_DOWNLOADING_STATE_ERROR_DOWNLOAD);
					m_nErrorValue	= 7;
					m_strErrorString	= e1.getMessage();
					e1.printStackTrace();
					return;
				}
				
				try {
					m_FTPClient.disconnect(false);
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (FTPIllegalReplyException e) {
					e.printStackTrace();
				} catch (FTPException e) {
					e.printStackTrace();
				}
				m_FTPClient	= null;
			}
			else {
				String 	strSourceURL	= "http://data.books.example/MP4/zip/" + m_strFilename + ".zip";
				String	strTargetFile	= m_fileLocalZip.toString();
				try {
					// The first connection is used only for the content length; getContentLength
					// returns -1 when the server does not send one.
					HttpURLConnection Conn	= (HttpURLConnection)(new URL(strSourceURL)).openConnection();
					m_nFileSizeFromHTTP	= Conn.getContentLength();
					Conn.disconnect();
					
					// A local zip of matching length counts as already downloaded. For example, a
					// leftover 30000000-byte file against a 30000000 content length skips straight
					// to extraction.
					if(m_fileLocalZip.length() == m_nFileSizeFromHTTP) {
						SetState(E_DOWNLOADING_STATE_DOWNLOAD_COMPLETE);
						SetProgressValue(50);
						return;
					}
					
					long nSizeFile		= m_nFileSizeFromHTTP;
					long nFreeSpace		= Storage.getInstance().GetExternalMemoryFree();
					// Needs room for the zip plus its extracted content. For example, a 100 MB zip
					// needs more than 250 MB free, or the download stops with the storage error.
					if(nSizeFile * 2.5 > nFreeSpace) {
						SetState(E_DOWNLOADING_STATE_ERROR_NOT_ENOUGH_STORAGE);
						return;
					}
					
					InputStream IS	= new BufferedInputStream(new URL(strSourceURL).openStream());
					OutputStream OS	= new BufferedOutputStream(new FileOutputStream(strTargetFile));
					
					int nRead	= 0;
					byte[] szBuffer	= new byte[1024];
					// Reset before the loop so an earlier cancel does not stop this download.
					m_bDownloadingFromWeb	= true;
					while(m_bDownloadingFromWeb) {
						nRead	= IS.read(szBuffer);
						if(nRead == -1)
							break;
						OS.write(szBuffer, 0, nRead);
						// Download fills the first half of the bar. For example, 15 MB of 30 MB on
						// disk gives a ratio of 0.5 and progress 25.
						long nComplete	= m_fileLocalZip.length();
						float fRatio	= (float)nComplete / (float)m_nFileSizeFromHTTP;
						if(fRatio >= 1.f)
							fRatio	= 1.f;
						m_BookData.SetProgressValue((int)(50.f * fRatio));
					}
					IS.close();
					OS.close();		
				} catch (MalformedURLException e) {
					SetState(E_DOWNLOADING_STATE_ERROR_DOWNLOAD);
					m_nErrorValue	= 100;
					m_strErrorString	= e.getMessage();
					e.printStackTrace();
					return;
				} catch (IOException e) {
					SetState(E_DOWNLOADING_STATE_ERROR_DOWNLOAD);
					m_nErrorValue	= 101;
					m_strErrorString	= e.getMessage();
					e.printStackTrace();
					return;
				}
			}
			
			// Also reached after an HTTP read that was cancelled, since the loop breaks without an
			// error.
			SetState(E_DOWNLOADING_STATE_DOWNLOAD_COMPLETE);
		}
		
		/**
		 * Called once per loop pass while the state stays DECOMPRESS; a missing zip becomes a
		 * decompress error.
		 */
		public void SetStateDecompress() {
			if(m_fileLocalZip.isFile() == true) {
				Unzip(m_fileLocalZip.toString());
			}
			else {
				SetState(E_DOWNLOADING_STATE_ERROR_DECOMPRESS);
			}
		}
		
		/**
		 * Extracts one entry per call. The first call counts the entries by opening the zip once,
		 * then opens it again for extraction, because the counting pass uses up the enumeration.
		 * Synchronized with DownloadCancel, so the zip cannot be closed partway through an entry.
		 */
		public synchronized void Unzip(String strZipFile) {
			// A cancelled extraction has closed the zip; nothing is left to extract.
			if(m_nDecompressTotalFile != 0 && m_zipFile == null)
				return;
			
			if(m_nDecompressTotalFile == 0) {
				try {
					m_zipFile		= new ZipFile(strZipFile);
					m_zipEnum		= m_zipFile.entries();
					while(m_zipEnum.hasMoreElements()) {
						m_zipEnum.nextElement();
						m_nDecompressTotalFile++;
					}
					m_zipFile.close();
					m_zipFile		= null;
					m_zipEnum		= null;
				
					m_zipFile	= new ZipFile(m_fileLocalZip);
					m_zipEnum	= m_zipFile.entries();
					
					m_arrayDecompress	= new ArrayList<File>();
				} catch (IOException e) {
					e.printStackTrace();
					SetState(E_DOWNLOADING_STATE_ERROR_DECOMPRESS);
					return;
				}
			}
			
			try {
				if(m_zipEnum.hasMoreElements()) {
					ZipEntry ZE	= m_zipEnum.nextElement();
					String strResource	= Storage.getInstance().GetResourceDirectory(m_strFilename);
					File fileTarget	= new File(strResource + "/" + ZE.getName());
					// Each entry must resolve inside the book's resource directory. A name that
					// leads outside it, such as one starting with "../", closes the zip and ends
					// with a decompress error.
					String strBasePath	= new File(strResource).getCanonicalPath();
					if(strBasePath.endsWith(File.separator) == false)
						strBasePath	+= File.separator;
					if(fileTarget.getCanonicalPath().startsWith(strBasePath) == false) {
						Log.e(TAG, "invalid entry : " + ZE.getName());
						m_zipFile.close();
						SetState(E_DOWNLOADING_STATE_ERROR_DECOMPRESS);
						return;
					}
					if(fileTarget.isDirectory()) {
						fileTarget.mkdirs();
					}
					else {
						// An existing file of the same size is left alone, so extraction after a
						// restart only rewrites entries that differ.
						long nTarget	= fileTarget.length();
						long nZip		= ZE.getSize();
						
						// 용량이 다를 경우에만 압축 해제 시켜준다
						if(nTarget != nZip) {
							InputStream IS	= m_zipFile.getInputStream(ZE);
							FileOutputStream FOX	= new FileOutputStream(fileTarget);
							try {
								CopyStream(IS, FOX);
							} finally {
								IS.close();
								FOX.close();
							}
							m_arrayDecompress.add(fileTarget);
						}
					}
					
					// The second half of the bar follows the entries. For example, 3 of 10 entries
					// gives (int)(0.3 * 50) + 50 = 65.
					m_nDecompressCount++;
					IncreaseSizeExtract(fileTarget.length(), false);
					// Each extracted file is renamed with the "-" suffix; DecodeFilename renames
					// it back when it is needed.
					EncodeFilename(fileTarget);
					m_BookData.SetProgressValue((int)((float)m_nDecompressCount / m_nDecompressTotalFile * 50.f) + 50);
				}
				else {
					// No entries left: the zip is released before the DELETE_ZIP step removes it.
					m_zipFile.close();
					m_zipFile		= null;
					m_zipEnum		= null;
					m_arrayDecompress.clear();
					m_arrayDecompress	= null;
					SetState(E_DOWNLOADING_STATE_DELETE_ZIP);
				}
			} catch (IOException e) {
				e.printStackTrace();
				try {
					m_zipFile.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
				SetState(E_DOWNLOADING_STATE_ERROR_DECOMPRESS);
			}
		}

		/**
		 * Resets the saved size to a partial zero, ends the loop, records the code for
		 * GetLastError and sends the Handler a user-facing message for that error state. The
		 * download error message includes m_nErrorValue.
		 */
		public void Error(int nErrorCode) {
			ResetSizeExtract();
			m_bActive	= false;
			m_nLastError	= nErrorCode;
			
			String strErrorMessage	= "";
			switch(nErrorCode) {
			case E_DOWNLOADING_STATE_ERROR_DOWNLOAD:
				strErrorMessage	= "다운로드에 실패하였습니다.\n다시 시도하시기 바랍니다.\nErrorCode : " + m_nErrorValue;
				break;
			case E_DOWNLOADING_STATE_ERROR_TARGET_NOT_FOUND_1:
				strErrorMessage	= "서버에서 콘텐츠 목록을 읽을 수가 없습니다. #1";
				break;
			case E_DOWNLOADING_STATE_ERROR_TARGET_NOT_FOUND_2:
				strErrorMessage	= "서버에서 콘텐츠 목록을 읽을 수가 없습니다. #2";
				break;
			case E_DOWNLOADING_STATE_ERROR_TARGET_NOT_FOUND_3:
				strErrorMessage	= "서버에서 해당 콘텐츠를 찾을 수 없습니다.";
				break;
			case E_DOWNLOADING_STATE_ERROR_DECOMPRESS:
				strErrorMessage	= "잘못된 콘텐츠 파일입니다.\n취소 후 다시 다운로드 받으시기 바랍니다.";
				break;
			case E_DOWNLOADING_STATE_ERROR_CONNECT:
				strErrorMessage	= "서버 연결에 실패하였습니다.\n연결을 확인하시기 바랍니다.";
				break;
			case E_DOWNLOADING_STATE_ERROR_NOT_ENOUGH_STORAGE:
				strErrorMessage	= "내장 메모리의 여유 공간이 부족하여 다운로드에 실패하였습니다.";
				break;
			}
		
			if(m_Handler != null) {
				Message msg	= m_Handler.obtainMessage(ActivityManager.E_HANDLER_BOOK_ERROR, strErrorMessage);
				m_Handler.sendMessage(msg);
			}
		}
		
		/**
		 * Stops only the activity matching the current step: the FTP transfer, the HTTP read flag,
		 * or the open zip. Closing the zip makes the next Unzip call return at once.
		 */
		public synchronized void DownloadCancel() {
			try {
				if(m_bDownloadFromFTP) {
					if(m_nState == E_DOWNLOADING_STATE_DOWNLOADING) {
						if(m_FTPClient != null) {
							m_FTPClient.abortCurrentDataTransfer(false);
							m_FTPClient.disconnect(false);
							m_FTPClient = null;
						}
					}
				}
				else {
					if(m_nState == E_DOWNLOADING_STATE_DOWNLOADING) {
						m_bDownloadingFromWeb	= false;
					}
				}
				
				if(m_nState == E_DOWNLOADING_STATE_DECOMPRESS) {
					if(m_zipFile != null) {
						m_zipFile.close();
						m_zipFile	= null;
					}
					if(m_zipEnum != null) {
						m_zipEnum	= null;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (FTPIllegalReplyException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (FTPException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Copies in 1024-byte blocks. Errors are rethrown so Unzip closes the zip and records a
		 * decompress error.
		 */
		private void CopyStream(InputStream IS, OutputStream OS) throws IOException {
			int nByte	= 0;
			byte[] szBuffer	= new byte[1024];			
			try {
				for(;;) {
					nByte	= IS.read(szBuffer);
					if(nByte == -1)
						break;
					OS.write(szBuffer, 0, nByte);
				}
			} catch (IOException e) {
				e.printStackTrace();
				// A part-written file is not counted as extracted.
				throw e;
			}
		}
		
		/**
		 * Progress listener for FTP transfers. Only transferred is used; it maps the bytes
		 * received to the first half of the progress bar.
		 */
		class MyFTPDataTransferListener implements FTPDataTransferListener {
			private BookData m_BookData		= null;
			private long	m_nFileSize		= 0;
			private long	m_nComplete		= 0;
			
			public MyFTPDataTransferListener(BookData bookData, long nFileSize) {
				m_BookData	= bookData;
				m_nFileSize	= nFileSize;
				m_nComplete	= 0;
			}
			
			@Override
			public void aborted() {
			}

			@Override
			public void completed() {
			}

			@Override
			public void failed() {
			}

			@Override
			public void started() {
			}

			/**
			 * Bytes are added up per callback. For example, 5 MB of a 20 MB file gives progress
			 * 12.
			 */
			@Override
			public void transferred(int nBytes) {
				m_nComplete	+= nBytes;
				float fRatio	= (float)m_nComplete / m_nFileSize;
				if(fRatio >= 1.f)
					fRatio	= 1.f;
				m_BookData.SetProgressValue((int)(50.f * fRatio));
			}
			
		}
		
	}
	
}
