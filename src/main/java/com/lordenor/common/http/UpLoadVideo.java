/*
 * Builds a multipart body in two passes. The first pass turns every text parameter and file into a
 * header plus a body (bytes or a File) and adds up their sizes. The second pass writes them in the
 * same order through Progress. The exact total is needed because fixed-length streaming mode
 * requires the body to match the announced length. The answer is read by HttpHelper.readAnswer,
 * which throws on any status other than 200.
 */
package com.lordenor.common.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Sends a multipart/form-data upload (mode 3): the entity's text parameters as text parts, then,
 * for a MultipartFormEntity, each file of getFields() (part name -> local path) as a file part.
 * Entries with a null or empty path are left out. Progress goes to entity.mOnHttpListener as a
 * whole percent of the bytes sent. Returns the response body.
 */
public final class UpLoadVideo {

	private static final String CRLF = "\r\n";

	private UpLoadVideo() {
	}

	public static String execute(RequestEntity entity) throws Exception {
		String url = HttpHelper.getFullUrl(entity.getUrl());
		// The boundary is built from the current time and random bits in hex, so it is unlikely to
		// appear inside any part.
		String boundary = "----chinahairshow" + Long.toHexString(System.currentTimeMillis())
				+ Long.toHexString(Double.doubleToLongBits(Math.random()));

		// Headers of every part are built first so the total length is known.
		List<byte[]> heads = new ArrayList<byte[]>();
		// Holds a byte[] for each text part and a File for each file part, matched index for index
		// with heads.
		List<Object> bodies = new ArrayList<Object>();
		Map<String, Object> textFields = entity.getTextFields();
		if (textFields != null) {
			for (Map.Entry<String, Object> e : textFields.entrySet()) {
				// A null key cannot name a part and is skipped, as in HttpHelper.encodeForm.
				if (e.getKey() == null) {
					continue;
				}
				heads.add(("--" + boundary + CRLF
						+ "Content-Disposition: form-data; name=\"" + e.getKey() + "\"" + CRLF
						+ "Content-Type: text/plain; charset=UTF-8" + CRLF + CRLF).getBytes("UTF-8"));
				// A null value becomes an empty part through textOf.
				bodies.add(HttpHelper.textOf(e.getValue()).getBytes("UTF-8"));
			}
		}
		if (entity instanceof MultipartFormEntity) {
			Map<String, String> files = ((MultipartFormEntity) entity).getFields();
			if (files != null) {
				for (Map.Entry<String, String> e : files.entrySet()) {
					String path = e.getValue();
					if (e.getKey() == null || path == null || path.length() == 0) {
						continue;
					}
					File file = new File(path);
					// A named file that is missing or is a directory fails the whole upload before
					// any connection is opened.
					if (!file.isFile()) {
						throw new FileNotFoundException(path);
					}
					// The type is guessed from the file name's extension, with a generic binary
					// type when nothing is known.
					String type = URLConnection.guessContentTypeFromName(file.getName());
					if (type == null) {
						type = "application/octet-stream";
					}
					heads.add(("--" + boundary + CRLF
							+ "Content-Disposition: form-data; name=\"" + e.getKey()
							+ "\"; filename=\"" + file.getName() + "\"" + CRLF
							+ "Content-Type: " + type + CRLF + CRLF).getBytes("UTF-8"));
					// The File itself is kept, not its bytes, so a large video is streamed later
					// instead of held in memory.
					bodies.add(file);
				}
			}
		}
		byte[] crlf = CRLF.getBytes("UTF-8");
		byte[] end = ("--" + boundary + "--" + CRLF).getBytes("UTF-8");
		// total is the closing boundary plus, for each part, its head, its body and the CRLF after
		// it; e.g. a 120-byte head with a 5-byte value adds 127.
		long total = end.length;
		for (int i = 0; i < heads.size(); i++) {
			Object body = bodies.get(i);
			total += heads.get(i).length + crlf.length
					+ (body instanceof File ? ((File) body).length() : ((byte[]) body).length);
		}

		HttpURLConnection conn = HttpHelper.openConnection(url);
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			// Must equal the bytes written below exactly; the write loop mirrors the sums above
			// part for part.
			conn.setFixedLengthStreamingMode(total);
			OutputStream os = conn.getOutputStream();
			Progress progress = new Progress(entity, total);
			for (int i = 0; i < heads.size(); i++) {
				progress.write(os, heads.get(i));
				Object body = bodies.get(i);
				if (body instanceof File) {
					// Read in 8 KB chunks, so progress advances during a large file.
					InputStream in = new FileInputStream((File) body);
					try {
						byte[] buffer = new byte[8192];
						int len;
						while ((len = in.read(buffer)) != -1) {
							progress.write(os, buffer, len);
						}
					} finally {
						in.close();
					}
				} else {
					progress.write(os, (byte[]) body);
				}
				// Every body is followed by CRLF before the next boundary, matching the
				// crlf.length counted in total.
				progress.write(os, crlf);
			}
			progress.write(os, end);
			os.flush();
			os.close();
			return HttpHelper.readAnswer(conn, url);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Counts the bytes written and reports each new whole percent.
	 */
	private static class Progress {
		private final RequestEntity entity;
		private final long total;
		private long sent;
		/**
		 * Starts at -1 so the first write always reports, even at 0%.
		 */
		private int lastPercent = -1;

		Progress(RequestEntity entity, long total) {
			this.entity = entity;
			this.total = total;
		}

		void write(OutputStream os, byte[] data) throws IOException {
			write(os, data, data.length);
		}

		void write(OutputStream os, byte[] data, int len) throws IOException {
			os.write(data, 0, len);
			sent += len;
			// A whole percent by integer division; e.g. 1,010 of 2,000 bytes gives 50. A zero
			// total counts as 100.
			int percent = total > 0 ? (int) (sent * 100 / total) : 100;
			if (percent != lastPercent) {
				lastPercent = percent;
				// Called on the thread that runs execute, once for each new percent.
				if (entity.mOnHttpListener != null) {
					entity.mOnHttpListener.onProgressUpdate(percent);
				}
			}
		}
	}
}
