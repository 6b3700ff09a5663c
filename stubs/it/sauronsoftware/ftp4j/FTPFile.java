package it.sauronsoftware.ftp4j;

/**
 * Part of the small ftp4j replacement over commons-net (see FTPClient): one entry of a listing.
 */
public class FTPFile
{
	private final String m_strName;
	private final long m_nSize;
	
	FTPFile(String strName, long nSize)
	{
		m_strName = strName;
		m_nSize = nSize;
	}
	
	public String getName()
	{
		return m_strName;
	}
	
	public long getSize()
	{
		return m_nSize;
	}
}
