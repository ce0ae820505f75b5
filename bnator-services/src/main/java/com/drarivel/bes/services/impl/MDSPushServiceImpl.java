/*
 * pushChannel and deleteChannel each build an ordered header map and pass it, with a body, to
 * post, which sends a single POST and throws IOException unless the status is in the 200s. No
 * fields are held, so calls share no state.
 */
package com.drarivel.bes.services.impl;

import com.drarivel.bes.materials.MDSPushData;
import com.drarivel.bes.services.MDSPushService;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * HTTP push client: each push is one POST to
 * <code>http://&lt;host&gt;:&lt;port&gt;/push?DESTINATION=&lt;pin&gt;&amp;PORT=7874&amp;REQUESTURI=/</code>
 * with the channel in the headers X-RIM-Push-Type ("Browser-Channel" or "Browser-Channel-Delete"),
 * X-RIM-Push-Channel-ID, X-RIM-Push-Title, X-RIM-Push-Read-Icon-URL, X-RIM-Push-UnRead-Icon-URL,
 * Content-Location and Expires, and the content as text/html body. Any answer other than 2xx fails
 * the push.
 */
public class MDSPushServiceImpl implements MDSPushService {

	public void pushChannel(String host, int port, String pin, MDSPushData data) throws IOException {
		Map<String, String> headers = new LinkedHashMap<String, String>();
		headers.put("X-RIM-Push-Type", "Browser-Channel");
		headers.put("X-RIM-Push-Channel-ID", data.getChannelId());
		headers.put("X-RIM-Push-Title", data.getTitle());
		// Optional headers stay out of the map when unset, rather than being sent empty.
		if (data.getReadIcon() != null) {
			headers.put("X-RIM-Push-Read-Icon-URL", data.getReadIcon().toString());
		}
		if (data.getUnreadIcon() != null) {
			headers.put("X-RIM-Push-UnRead-Icon-URL", data.getUnreadIcon().toString());
		}
		if (data.getContentLocation() != null) {
			headers.put("Content-Location", data.getContentLocation().toString());
		}
		if (data.getExpires() != null) {
			// Gives day name, two-digit day, month name, four-digit year and a 24-hour time in GMT
			// with US names; a new formatter per call, so none is shared between threads.
			SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("GMT"));
			headers.put("Expires", format.format(data.getExpires()));
		}
		// A missing content is sent as an empty body, so post never gets null.
		String content = data.getContent() == null ? "" : data.getContent();
		post(host, port, pin, headers, content);
	}

	public void deleteChannel(String host, int port, String pin, String title, String channelId) throws IOException {
		Map<String, String> headers = new LinkedHashMap<String, String>();
		headers.put("X-RIM-Push-Type", "Browser-Channel-Delete");
		headers.put("X-RIM-Push-Channel-ID", channelId);
		headers.put("X-RIM-Push-Title", title);
		// A delete carries no content, so the body is empty.
		post(host, port, pin, headers, "");
	}

	private void post(String host, int port, String pin, Map<String, String> headers, String content)
			throws IOException {
		// Only the PIN is URL-encoded; host and port go into the URL parts as given.
		URL url = new URL("http", host, port, "/push?DESTINATION=" + URLEncoder.encode(pin, "UTF-8")
				+ "&PORT=7874&REQUESTURI=/");
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			for (Map.Entry<String, String> header : headers.entrySet()) {
				// Null values, such as an unset channel id or title, are skipped, and that header
				// is not set at all.
				if (header.getValue() != null) {
					connection.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			connection.setRequestProperty("Content-Type", "text/html; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			try {
				out.write(content.getBytes(StandardCharsets.UTF_8));
			} finally {
				out.close();
			}
			int code = connection.getResponseCode();
			// Integer division keeps the status class: 204 gives 2 and passes, 302 gives 3 and
			// fails, and -1 (no valid HTTP answer) gives 0 and fails.
			if (code / 100 != 2) {
				throw new IOException("MDS " + host + ":" + port + " refused the push: " + code + " "
						+ connection.getResponseMessage());
			}
		} finally {
			connection.disconnect();
		}
	}

}
