// Backend replacement (stubs/server): a non-JSON answer a handler may return (an HTML page, bytes).
package stubserver;

import java.nio.charset.StandardCharsets;

public final class Raw {
	public final int status;
	public final String contentType;
	public final byte[] body;

	public Raw(int status, String contentType, byte[] body) {
		this.status = status;
		this.contentType = contentType;
		this.body = body;
	}

	public static Raw html(String html) {
		return new Raw(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	public static Raw text(int status, String text) {
		return new Raw(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}
}
