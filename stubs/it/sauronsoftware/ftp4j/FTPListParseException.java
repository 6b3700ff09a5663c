package it.sauronsoftware.ftp4j;

/**
 * Part of the small ftp4j replacement over commons-net (see FTPClient).
 */
public class FTPListParseException extends Exception
{
	public FTPListParseException(String strMessage)
	{
		super(strMessage);
	}
}
