package it.sauronsoftware.ftp4j;

/**
 * Part of the small ftp4j replacement over commons-net (see FTPClient).
 */
public class FTPAbortedException extends Exception
{
	public FTPAbortedException(String strMessage)
	{
		super(strMessage);
	}
}
