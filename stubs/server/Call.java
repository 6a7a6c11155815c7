package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.HashMap;
import java.util.Map;

/**
 * One request to the backend stand-in: its parameters (query, form or multipart text parts), its
 * uploaded files and the user of its key. Query values are percent-decoded the way the client
 * encoded them: the app encodes its own values in GBK; clients that leave URL encoding on send
 * UTF-8.
 */
public class Call {

	/** A file part of a multipart POST. */
	public static class Upload {
		public final String fileName;
		public final String contentType;
		public final byte[] bytes;

		Upload(String fileName, String contentType, byte[] bytes) {
			this.fileName = fileName;
			this.contentType = contentType;
			this.bytes = bytes;
		}
	}

	public final Map<String, String> params = new HashMap<String, String>();
	public final Map<String, Upload> uploads = new HashMap<String, Upload>();
	/** The logged-in user of the call's key, or null. */
	public final JSONObject user;
	public final String key;
	public final String httpMethod;
	private final com.sun.net.httpserver.Headers headers;

	Call(HttpExchange ex, Store store) throws IOException {
		httpMethod = ex.getRequestMethod();
		headers = ex.getRequestHeaders();
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			parseForm(query, null);
		}
		if ("POST".equalsIgnoreCase(httpMethod)) {
			byte[] body = OAServer.readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.toLowerCase().startsWith("multipart/")) {
				parseMultipart(body, type);
			} else {
				parseForm(new String(body, "ISO-8859-1"), charsetOf(type));
			}
		}
		key = params.get("key");
		user = store.session(key);
	}

	/** A parameter the client always sends; a missing one is a refusal. */
	public String p(String name) throws Refusal {
		String v = params.get(name);
		if (v == null) {
			throw new Refusal("缺少参数" + name);
		}
		return v;
	}

	/** A request header, e.g. Range. */
	public String header(String name) {
		return headers.getFirst(name);
	}

	public String opt(String name) {
		return params.get(name);
	}

	public String opt(String name, String dflt) {
		String v = params.get(name);
		return v == null ? dflt : v;
	}

	public int num(String name, int dflt) {
		try {
			return Integer.parseInt(params.get(name).trim());
		} catch (Exception e) {
			return dflt;
		}
	}

	/** The user's field, e.g. userid. */
	public String u(String field) {
		return user == null ? null : user.optString(field, null);
	}

	private void parseForm(String text, String charset) {
		for (String pair : text.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = decode(eq < 0 ? pair : pair.substring(0, eq), charset);
			String value = eq < 0 ? "" : decode(pair.substring(eq + 1), charset);
			params.put(name, value);
		}
	}

	static String decode(String s, String charset) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '+') {
				out.write(' ');
			} else if (c == '%' && i + 2 < s.length()) {
				try {
					out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
					i += 2;
				} catch (NumberFormatException e) {
					out.write('%');
				}
			} else if (c < 0x100) {
				out.write(c);
			} else {
				byte[] b = String.valueOf(c).getBytes(Charset.forName("UTF-8"));
				out.write(b, 0, b.length);
			}
		}
		return text(out.toByteArray(), charset);
	}

	/**
	 * Bytes as text: the given charset; else UTF-8 when they are valid UTF-8 of Chinese text (every
	 * character ASCII or of three bytes, as the CJK characters are: a short GBK text may happen to
	 * be valid UTF-8 of two-byte characters); else GBK, the app's charset.
	 */
	static String text(byte[] bytes, String charset) {
		if (charset != null) {
			return new String(bytes, Charset.forName(charset));
		}
		try {
			String utf8 = Charset.forName("UTF-8").newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes)).toString();
			for (int i = 0; i < utf8.length(); i++) {
				if (utf8.charAt(i) >= 0x80 && utf8.charAt(i) < 0x800) {
					return new String(bytes, Charset.forName("GBK"));
				}
			}
			return utf8;
		} catch (CharacterCodingException e) {
			return new String(bytes, Charset.forName("GBK"));
		}
	}

	private static String charsetOf(String contentType) {
		if (contentType == null) {
			return null;
		}
		for (String part : contentType.split(";")) {
			part = part.trim();
			if (part.toLowerCase().startsWith("charset=")) {
				return part.substring(8).replace("\"", "").trim();
			}
		}
		return null;
	}

	private void parseMultipart(byte[] body, String type) throws IOException {
		String boundary = null;
		for (String part : type.split(";")) {
			part = part.trim();
			if (part.startsWith("boundary=")) {
				boundary = part.substring(9).replace("\"", "");
			}
		}
		if (boundary == null) {
			return;
		}
		byte[] delim = ("--" + boundary).getBytes("ISO-8859-1");
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2; // CRLF after the boundary
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
			int next = indexOf(body, delim, start);
			if (headerEnd < 0 || next < 0) {
				break;
			}
			String headers = new String(body, start, headerEnd - start, "UTF-8");
			int dataStart = headerEnd + 4;
			int dataEnd = next - 2; // CRLF before the boundary
			byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
			System.arraycopy(body, dataStart, data, 0, data.length);
			String name = headerValue(headers, "name");
			String fileName = headerValue(headers, "filename");
			String partType = null;
			for (String line : headers.split("\r\n")) {
				if (line.toLowerCase().startsWith("content-type:")) {
					partType = line.substring(13).trim();
				}
			}
			if (name != null) {
				if (fileName != null) {
					uploads.put(name, new Upload(fileName, partType, data));
				} else {
					params.put(name, text(data, charsetOf(partType)));
				}
			}
			pos = next;
		}
	}

	private static String headerValue(String headers, String attr) {
		int i = headers.indexOf(" " + attr + "=\"");
		if (i < 0) {
			i = headers.indexOf(";" + attr + "=\"");
		}
		if (i < 0) {
			return null;
		}
		int start = i + attr.length() + 3;
		int end = headers.indexOf('"', start);
		return end < 0 ? null : headers.substring(start, end);
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** Thrown by a method to answer {status:0, info}. */
	public static class Refusal extends Exception {
		private static final long serialVersionUID = 1L;

		public Refusal(String info) {
			super(info);
		}
	}
}
