package it.sauronsoftware.ftp4j;

/**
 * Part of the small ftp4j replacement over commons-net (see FTPClient).
 */
public class FTPIllegalReplyException extends Exception
{
	public FTPIllegalReplyException(String strMessage)
	{
		super(strMessage);
	}
}
