package it.sauronsoftware.ftp4j;

/**
 * Part of the small ftp4j replacement over commons-net (see FTPClient).
 */
public class FTPDataTransferException extends Exception
{
	public FTPDataTransferException(String strMessage)
	{
		super(strMessage);
	}
}
