/*
 * Builds the whole multipart body in memory first (text fields, then the one file part, then the
 * closing boundary), so its exact byte count can go into Content-Length. It then writes a
 * hand-made HTTP/1.1 POST on a socket, either straight to the URL's host or to the proxy named by
 * the http.proxyHost and http.proxyPort system properties. Only the status line of the reply is
 * read.
 */
package com.veldetro.andriod.daily.net;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.util.Map;

/**
 * Posts text fields and one file as multipart/form-data over a plain socket, through the JVM's
 * http.proxyHost when one is set.
 */
public class SocketHttpRequester {

	private static final String BOUNDARY = "---------------------------7da2137580612";

	/**
	 * True when the server answers 200.
	 */
	public static boolean post(String path, Map<String, String> params, FormFile file) throws Exception {
		// Buffering everything is what makes Content-Length exact; the file is held in memory
		// whole until the request is written.
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
					+ "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
		}
		// The file part follows every text field, and its header ends with a blank line. The raw
		// file bytes follow unencoded.
		body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + file.getParameterName()
				+ "\"; filename=\"" + file.getFilname() + "\"\r\nContent-Type: " + file.getContentType()
				+ "\r\n\r\n").getBytes("UTF-8"));
		InputStream in = new FileInputStream(file.getFile());
		byte[] buffer = new byte[1024];
		int len;
		while ((len = in.read(buffer)) != -1)
			body.write(buffer, 0, len);
		in.close();
		// The leading CRLF ends the file bytes, and the boundary followed by two dashes closes the
		// body.
		body.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));

		URL url = new URL(path);
		int port = url.getPort() == -1 ? 80 : url.getPort();
		String proxyHost = System.getProperty("http.proxyHost");
		String target = url.getFile();
		Socket socket;
		if (proxyHost != null && proxyHost.length() > 0) {
			socket = new Socket(proxyHost, Integer.parseInt(System.getProperty("http.proxyPort", "80")));
			// Through a proxy, the request line names the whole URL rather than only its path and
			// query, so the proxy can learn the destination from it.
			target = path;
		} else {
			socket = new Socket(url.getHost(), port);
		}
		try {
			OutputStream out = socket.getOutputStream();
			out.write(("POST " + target + " HTTP/1.1\r\nHost: " + url.getHost() + ":" + port
					+ "\r\nContent-Type: multipart/form-data; boundary=" + BOUNDARY + "\r\nContent-Length: "
					+ body.size() + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
			body.writeTo(out);
			out.flush();
			BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			String statusLine = reader.readLine();
			// Only the second token of the status line counts: "HTTP/1.1 200 OK" gives true, while
			// a 302 or a connection closed with no reply (null) gives false. The response body is
			// never read.
			return statusLine != null && statusLine.split(" ").length > 1 && statusLine.split(" ")[1].equals("200");
		} finally {
			// Closing in finally releases the socket also when writing or reading throws.
			socket.close();
		}
	}
}
