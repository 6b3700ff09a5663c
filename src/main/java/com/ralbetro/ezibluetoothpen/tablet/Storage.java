package com.ralbetro.ezibluetoothpen.tablet;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * External storage where the books' contents are kept. Each constructor call replaces the shared
 * instance; getInstance returns null until one is built.
 */
public class Storage
{
	private final String TAG = "Storage";
	
	/**
	 * AppRun.NewProcess clears this field by reflection, using its name, so renaming it breaks the
	 * tests.
	 */
	private static Storage m_Instance = null;
	private Context m_Context = null;
	
	private long m_nExternalMemoryFree = 0;
	private long m_nExternalMemoryTotal = 0;
	
	public Storage(Context context)
	{
		m_Instance = this;
		m_Context = context;
		CheckExternalMemory();
	}
	
	public static Storage getInstance()
	{
		return m_Instance;
	}
	
	/**
	 * False when the external storage is not mounted for reading and writing.
	 */
	public boolean IsInitialize()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	
	/**
	 * Reads the free and total bytes of the external storage again.
	 */
	public void CheckExternalMemory()
	{
		// Storage that is not mounted reads as 0 free and 0 total.
		if(IsInitialize() == false)
		{
			m_nExternalMemoryFree = 0;
			m_nExternalMemoryTotal = 0;
			return;
		}
		StatFs SF = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Both factors are long, so large cards don't overflow. For example, 262144 available
		// blocks of 4096 bytes give 1073741824 bytes (1024 MB).
		m_nExternalMemoryFree = SF.getAvailableBlocksLong() * SF.getBlockSizeLong();
		m_nExternalMemoryTotal = SF.getBlockCountLong() * SF.getBlockSizeLong();
	}
	
	public long GetExternalMemoryFree()
	{
		return m_nExternalMemoryFree;
	}
	
	public long GetExternalMemoryTotal()
	{
		return m_nExternalMemoryTotal;
	}
	
	/**
	 * The content folder for a null name, otherwise that book's folder inside it; a missing
	 * folder is created.
	 */
	public String GetResourceDirectory(String strFilename)
	{
		// The content folder is named after the package and sits at the root of the external
		// storage. mkdirs also creates any missing parents.
		File fileDirectory = new File(Environment.getExternalStorageDirectory(), m_Context.getPackageName());
		if(strFilename != null)
			fileDirectory = new File(fileDirectory, strFilename);
		// Runs on every call, so even a lookup creates the folder.
		if(fileDirectory.isDirectory() == false)
			fileDirectory.mkdirs();
		return fileDirectory.getPath();
	}
}
