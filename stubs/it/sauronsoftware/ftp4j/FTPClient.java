/*
 * Hands each ftp4j-style call on to one commons-net FTPClient, turning negative replies into
 * FTPException.
 */
package it.sauronsoftware.ftp4j;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * Small replacement for ftp4j's FTPClient, which no registry serves: only the members BookData
 * calls, handed on to commons-net.
 */
public class FTPClient
{
	public static final int TYPE_BINARY = 2;
	
	private final org.apache.commons.net.ftp.FTPClient m_Client = new org.apache.commons.net.ftp.FTPClient();
	private volatile boolean m_bAborted = false;
	
	public void setAutoNoopTimeout(long nMillis)
	{
		m_Client.setControlKeepAliveTimeout(Duration.ofMillis(nMillis));
	}
	
	public void setType(int nType)
	{
		try {
			// Any other type, TYPE_AUTO included, becomes ASCII here, while ftp4j's TYPE_AUTO
			// picks the type by file extension.
			m_Client.setFileType(nType == TYPE_BINARY ? FTP.BINARY_FILE_TYPE : FTP.ASCII_FILE_TYPE);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
	
	public void connect(String strHost, int nPort) throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException
	{
		m_Client.connect(strHost, nPort);
		Check(FTPReply.isPositiveCompletion(m_Client.getReplyCode()));
	}
	
	public void login(String strUser, String strPassword) throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException
	{
		Check(m_Client.login(strUser, strPassword));
		m_Client.enterLocalPassiveMode();
	}
	
	public void changeDirectory(String strPath) throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException
	{
		Check(m_Client.changeWorkingDirectory(strPath));
	}
	
	public FTPFile[] list() throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException, FTPDataTransferException, FTPAbortedException, FTPListParseException
	{
		org.apache.commons.net.ftp.FTPFile[] files = m_Client.listFiles();
		FTPFile[] result = new FTPFile[files.length];
		for(int n = 0; n < files.length; n++)
			result[n] = new FTPFile(files[n].getName(), files[n].getSize());
		return result;
	}
	
	public void download(String strRemote, File fileLocal, FTPDataTransferListener listener) throws IllegalStateException, FileNotFoundException, IOException, FTPIllegalReplyException, FTPException, FTPDataTransferException, FTPAbortedException
	{
		m_bAborted = false;
		InputStream IS = m_Client.retrieveFileStream(strRemote);
		if(IS == null)
			throw new FTPException(m_Client.getReplyString());
		listener.started();
		try (OutputStream OS = new FileOutputStream(fileLocal)) {
			byte[] szBuffer = new byte[4096];
			int nRead;
			while((nRead = IS.read(szBuffer)) != -1) {
				OS.write(szBuffer, 0, nRead);
				listener.transferred(nRead);
			}
		} catch (IOException e) {
			if(m_bAborted) {
				listener.aborted();
				throw new FTPAbortedException(e.getMessage());
			}
			listener.failed();
			throw new FTPDataTransferException(e.getMessage());
		} finally {
			IS.close();
		}
		Check(m_Client.completePendingCommand());
		listener.completed();
	}
	
	public void abortCurrentDataTransfer(boolean bSendAbort) throws IOException, FTPIllegalReplyException
	{
		m_bAborted = true;
		// With false, ftp4j still closes the data connection; here only the flag is set and the
		// download loop keeps reading.
		if(bSendAbort)
			m_Client.abort();
	}
	
	public void disconnect(boolean bSendQuit) throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException
	{
		if(bSendQuit)
			m_Client.logout();
		m_Client.disconnect();
	}
	
	private void Check(boolean bPositive) throws FTPException
	{
		if(bPositive == false)
			throw new FTPException(m_Client.getReplyString());
	}
}
