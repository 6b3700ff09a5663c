package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Stand-in for the books' content server, which can't be had here: a small static file server on
 * loopback that answers each request with the file at its path under one folder, with its
 * Content-Length, or 404. The app reaches it through http.proxyHost and http.proxyPort, so the
 * request path of http://data.books.example/MP4/zip/common.zip is /MP4/zip/common.zip.
 */
public class ContentServer
{
	private final HttpServer m_Server;
	private final File m_Folder;
	private volatile int m_nChunkDelay = 0;

	public ContentServer(File folder) throws IOException
	{
		m_Folder = folder.getCanonicalFile();
		m_Server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		m_Server.createContext("/", this::Serve);
		m_Server.start();
	}

	public int GetPort()
	{
		return m_Server.getAddress().getPort();
	}

	/**
	 * Paces the answers as a slow line would: a pause of this many milliseconds after each 1 KB.
	 */
	public void SetChunkDelay(int nMillis)
	{
		m_nChunkDelay = nMillis;
	}

	public void Stop()
	{
		m_Server.stop(0);
	}

	private void Serve(HttpExchange exchange) throws IOException
	{
		try (exchange)
		{
			File file = new File(m_Folder, exchange.getRequestURI().getPath()).getCanonicalFile();
			if(file.isFile() == false || file.toPath().startsWith(m_Folder.toPath()) == false)
			{
				byte[] szBody = "not found".getBytes();
				exchange.sendResponseHeaders(404, szBody.length);
				exchange.getResponseBody().write(szBody);
				return;
			}
			exchange.sendResponseHeaders(200, file.length());
			try (InputStream IS = new FileInputStream(file))
			{
				OutputStream OS = exchange.getResponseBody();
				byte[] szBuffer = new byte[1024];
				int nRead;
				while((nRead = IS.read(szBuffer)) != -1)
				{
					OS.write(szBuffer, 0, nRead);
					OS.flush();
					if(m_nChunkDelay > 0)
						Thread.sleep(m_nChunkDelay);
				}
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
		}
		catch (IOException e)
		{
			// The app closes a connection once it has read the Content-Length it asked for.
		}
	}
}
