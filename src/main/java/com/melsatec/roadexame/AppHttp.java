/*
 * Sends HTTP requests through HttpURLConnection and returns the response body stream, which the
 * caller must close. Every request is built by open, which sets the method and timeouts and
 * attaches the stored cookies as one Cookie header. The POST methods then write a URL-encoded or
 * multipart body, and every request ends in response, which folds any Set-Cookie headers into the
 * shared cookie map. If writing the body fails, the connection is disconnected and the exception
 * rethrown.
 */
package com.melsatec.roadexame;

import android.content.Context;

import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * HTTP客户端单例：表单/多文件POST与GET，返回响应流；会话Cookie在各次调用间保留
 */
public class AppHttp {
	/**
	 * Created by the first init call; get returns null until then.
	 */
	private static AppHttp appHttp;
	/**
	 * Name-to-value cookie store guarded by its own lock, so requests on different threads do not
	 * corrupt it; insertion order sets the order of the Cookie header.
	 */
	private final Map<String, String> cookies = new LinkedHashMap<String, String>();

	public static AppHttp init(Context context) {
		if (appHttp == null)
			appHttp = new AppHttp();
		return appHttp;
	}

	public static AppHttp get() {
		return appHttp;
	}

	public InputStream post(String url, HashMap<String, String> params) throws IOException {
		HttpURLConnection conn = open(url, "POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		try {
			out.write(encode(params).getBytes("UTF-8"));
			out.close();
		} catch (IOException ex) {
			closeQuietly(out);
			conn.disconnect();
			throw ex;
		}
		return response(conn);
	}

	public InputStream post(String url, HashMap<String, String> params, Map<String, File> files) throws IOException {
		// The UUID's 36 characters lose their 4 dashes, so the boundary is "----" plus 32 hex
		// digits, which is unlikely to occur inside field values or file bytes.
		String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
		HttpURLConnection conn = open(url, "POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		try {
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					// Each text field is a delimiter line, a Content-Disposition naming the field,
					// a blank line, then the value with null sent as empty.
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
							+ "\"\r\n\r\n" + (e.getValue() == null ? "" : e.getValue()) + "\r\n").getBytes("UTF-8"));
				}
			}
			if (files != null) {
				for (Map.Entry<String, File> e : files.entrySet()) {
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
							+ "\"; filename=\"" + e.getValue().getName()
							+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
					// The file is copied in 8 KB chunks, so it is never held whole in memory, and
					// it is closed even if a read fails.
					FileInputStream in = new FileInputStream(e.getValue());
					try {
						byte[] buf = new byte[8192];
						int n;
						while ((n = in.read(buf)) != -1)
							out.write(buf, 0, n);
					} finally {
						in.close();
					}
					// The CRLF ends this part's data before the next delimiter.
					out.write("\r\n".getBytes("UTF-8"));
				}
			}
			// The closing delimiter is written even when both maps are null, giving a body that
			// holds only this line.
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
		} catch (IOException ex) {
			closeQuietly(out);
			conn.disconnect();
			throw ex;
		}
		return response(conn);
	}

	public InputStream http_get(String url, HashMap<String, String> params) throws IOException {
		String query = encode(params);
		if (query.length() > 0)
			url += (url.contains("?") ? "&" : "?") + query;
		return response(open(url, "GET"));
	}

	private HttpURLConnection open(String url, String method) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method);
		// Output is enabled only for POST, the only method here that writes a body.
		conn.setDoOutput("POST".equals(method));
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		// Example: a map holding a=1 then b=2 gives "a=1; b=2"; with no cookies no header is set.
		synchronized (cookies) {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> c : cookies.entrySet())
				sb.append(sb.length() > 0 ? "; " : "").append(c.getKey()).append('=').append(c.getValue());
			if (sb.length() > 0)
				conn.setRequestProperty("Cookie", sb.toString());
		}
		return conn;
	}

	private InputStream response(HttpURLConnection conn) throws IOException {
		// getInputStream throws for error statuses, so cookies are stored only from successful
		// responses.
		InputStream in = conn.getInputStream();
		synchronized (cookies) {
			for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
				// The status line comes back under a null key, which this case-insensitive check
				// skips.
				if (!"Set-Cookie".equalsIgnoreCase(h.getKey()))
					continue;
				for (String header : h.getValue()) {
					for (HttpCookie c : HttpCookie.parse(header)) {
						// An expired cookie (for example Max-Age=0) deletes the stored name; any
						// other replaces it by name alone, ignoring domain and path.
						if (c.hasExpired())
							cookies.remove(c.getName());
						else
							cookies.put(c.getName(), c.getValue());
					}
				}
			}
		}
		return in;
	}

	/**
	 * Used only on the failure path, so a close error cannot hide the exception being rethrown.
	 */
	private static void closeQuietly(Closeable c) {
		try {
			c.close();
		} catch (IOException ignored) {
		}
	}

	/**
	 * Example: {q="a b"} gives "q=a+b"; pairs are joined by '&' in HashMap iteration order, which
	 * is unspecified.
	 */
	private static String encode(HashMap<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0)
					sb.append('&');
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
		}
		return sb.toString();
	}
}
