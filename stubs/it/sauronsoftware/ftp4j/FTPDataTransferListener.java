package it.sauronsoftware.ftp4j;

/**
 * Part of the small ftp4j replacement over commons-net (see FTPClient): told of a transfer's
 * progress.
 */
public interface FTPDataTransferListener
{
	void started();
	void transferred(int nBytes);
	void completed();
	void aborted();
	void failed();
}
