/*
 * Sends a map of fields as a url-encoded POST body and returns the reply body decoded as UTF-8,
 * with 15-second connect and read timeouts.
 */
package cn.evberel.comm.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 表单方式提交数据
 */
public class HttpUtil {
	private static final String CHARSET = "UTF-8";

	/**
	 * Posts the params url-encoded (a null value is left out) and returns the reply's body.
	 */
	public static String postFormData(String url, Map<String, String> params) throws Exception {
		StringBuilder form = new StringBuilder();
		// Pairs are sent in the map's iteration order, which a HashMap does not fix.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (entry.getValue() == null) {
				continue;
			}
			// The '&' goes before every written pair except the first, so skipped null values
			// leave no stray separators.
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=')
					.append(URLEncoder.encode(entry.getValue(), CHARSET));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes(CHARSET));
			out.close();
			// HttpURLConnection throws here for a status of 400 or above, so the caller gets an
			// exception, not the error body.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString(CHARSET);
		} finally {
			conn.disconnect();
		}
	}
}
