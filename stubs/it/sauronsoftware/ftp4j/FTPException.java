package it.sauronsoftware.ftp4j;

/**
 * Part of the small ftp4j replacement over commons-net (see FTPClient).
 */
public class FTPException extends Exception
{
	/**
	 * No reply code is kept, unlike ftp4j's getCode().
	 */
	public FTPException(String strMessage)
	{
		super(strMessage);
	}
}
