/*
 * Loads the book catalogue once from the raw resource codedata and keeps it for lookups. The
 * constructor reads the whole resource as EUC-KR text, turns each line of the form key = value
 * into a BookData, and caches the entry titled common. It also publishes itself as the static
 * instance, so getInstance returns null until a manager has been constructed. Later lookups scan
 * the list in file order by code, by title or by download state, and return the first match.
 */
package com.ralbetro.ezibluetoothpen.tablet;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class BookDataManager {
	final private String TAG = "BookDataManager";
	//---------------------------------------------------------------------------------------------
	// VARIABLE
	//---------------------------------------------------------------------------------------------
	private ArrayList<String> m_ArrayLines;
	private ArrayList<BookData> m_ArrayData;
	private BookData m_BookDataCommon;
		
	private Context m_Context;
	
	/**
	 * Set by the constructor; the last manager built replaces any earlier one.
	 */
	private static BookDataManager m_Instance;
	
	//---------------------------------------------------------------------------------------------
	// CONSTRUCTOR
	//---------------------------------------------------------------------------------------------
	public static BookDataManager getInstance(){
		return m_Instance;
	}
	
	public BookDataManager(Context context) {
		m_Instance = this;
		m_Context = context;
		
		// 1. Raw파일 열기
		InputStream IS;
		BufferedReader BR;
		IS = m_Context.getResources().openRawResource(R.raw.codedata);

		// 2. 라인단위로 잘라서 읽기
		m_ArrayLines = new ArrayList<String>();
		m_ArrayData = new ArrayList<BookData>();
		
		try {
			BR = new BufferedReader(new InputStreamReader(IS, "EUC-KR"));
			String strLine = "";

			while ((strLine = BR.readLine()) != null)  {
				m_ArrayLines.add(strLine);
			}
			
			BR.close();
			IS.close();
		}
		catch (IOException e) {
			// On an IOException the lines read so far are kept and still parsed below, so a
			// partial read yields a partial catalogue.
			e.printStackTrace();
		}
		
		// 3. 아이템 단위로 나눠서 아이템 데이터 클래스 생성
		for (int n = 0; n < m_ArrayLines.size(); n++) {
			String[] strSplit = m_ArrayLines.get(n).split(" = ");
			// Only lines that split into exactly two parts are used: a line without the separator
			// gives one part, and a line with it twice, such as a = b = c, gives three; both are
			// skipped.
			if (strSplit != null && strSplit.length == 2) {
				BookData bookData = new BookData(m_Context, strSplit[0], strSplit[1]);
				m_ArrayData.add(bookData);
			}
		}
		// 4. Title이 common 인것을 따로 저장.
		m_BookDataCommon = GetData("common");
	}
	//---------------------------------------------------------------------------------------------
	// METHOD
	//---------------------------------------------------------------------------------------------
	/**
	 * Returns the book whose code list holds the code, or null.
	 */
	public BookData InCode(String strCode) {
		for (int n = 0; n < m_ArrayData.size(); n++) {
			BookData bookData = m_ArrayData.get(n);
			if (bookData.InCode(strCode)) {
				return bookData;
			}
		}
		return null;
	}
	/**
	 * Every book read from codedata.
	 */
	public ArrayList<BookData> GetDataAll() {
		return m_ArrayData;
	}
	/**
	 * Returns the common data.
	 */
	public BookData GetBookDataCommon() {
		return m_BookDataCommon;
	}
	/**
	 * Returns the book with the given title, or null.
	 * @param strTitle
	 */
	public BookData GetData(String strTitle) {
		for (int n = 0; n < m_ArrayData.size(); n++) {
			BookData bookData = m_ArrayData.get(n);
			String strTemp = bookData.GetTitle();
			// Titles are compared exactly and case-sensitively; if two books share a title, the
			// first line in the file wins.
			if (strTemp.equals(strTitle)) { 
				return bookData;
			}
		}
		return null;
	}
	/**
	 * Returns the first book that is downloading or unpacking, or null.
	 */
	public BookData GetDataDownloading() {
		for (int n = 0; n < m_ArrayData.size(); n++) {
			BookData bookData = m_ArrayData.get(n);
			int nState = bookData.GetState();
			// Both in-progress states count; the first such book in list order is returned, even
			// if others are also busy.
			switch(nState) {
				case BookData.E_STATE_DOWNLOADING:
				case BookData.E_STATE_DECOMPRESS:
					return bookData;
			}
		}
		return null;
	}
	//---------------------------------------------------------------------------------------------
	// FIELD
	//---------------------------------------------------------------------------------------------
}
