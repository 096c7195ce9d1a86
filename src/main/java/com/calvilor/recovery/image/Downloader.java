/*
 * Static file and network helpers: fetch returns an HTTP response body as text, readJson parses a
 * file into a JSONObject, writeText replaces a file with UTF-8 text, and downloadFile streams a
 * URL into a named file. Each reports failure by returning null or false after printing the stack
 * trace, never by throwing.
 */
package com.calvilor.recovery.image;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public final class Downloader {
	/**
	 * Reads the body one byte at a time into memory and decodes it with the platform default
	 * charset. Any exception, including an error response raised by getInputStream, returns null.
	 */
	public static String fetch(String strurl) {
		String content = null;
		HttpURLConnection conn = null;
		try {
			URL url = new URL(strurl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);

			InputStream is = conn.getInputStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int ch = 0;
			while ((ch = is.read()) != -1) {
				baos.write(ch);
			}
			is.close();
			content = baos.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return content;
	}

	/**
	 * Returns null for a null, absent or zero-length file, and for content that can't be read or
	 * parsed.
	 */
	public static JSONObject readJson(File f) {
		JSONObject json = null;
		if (f == null || !f.exists() || f.length() <= 0) {
			return null;
		}

		InputStream is = null;
		try {
			is = new FileInputStream(f);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int ch = 0;
			while ((ch = is.read()) != -1) {
				baos.write(ch);
			}
			String content = baos.toString();
			// strip a leading byte order mark
			if (content != null) {
                if (content.startsWith("\uFEFF")) {
                	content = content.substring(1);
                }
			}

			json = new JSONObject(content);
		} catch (JSONException e) {
			e.printStackTrace();
			json = null;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			json = null;
		} catch (IOException e) {
			e.printStackTrace();
			json = null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return json;
	}

	/**
	 * Deletes any existing file before writing, and reports true only once the writer has closed
	 * without error; a null file returns false at once.
	 */
	public static boolean writeText(String content, File file) {
		boolean result = false;
		if (file == null) {
			return false;
		}

		if (file.exists()) {
			file.delete();
		}
		try {
			Writer writer = new OutputStreamWriter(new FileOutputStream(file),
					"utf-8");
			try {
				writer.write(content.toString());
			} finally {
				writer.close();
			}

			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}

		return result;
	}

	/**
	 * Creates only the last directory level and copies in 1 KB chunks. It returns true unless an
	 * exception occurs, in which case the partial file is closed and deleted.
	 */
	public static boolean downloadFile(String strurl, String parentdir,
			String filename) {
		boolean result = true;
		HttpURLConnection conn = null;
		File f = null;
		FileOutputStream fos = null;
		try {
			URL url = new URL(strurl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);

			InputStream is = conn.getInputStream();
			File dir = new File(parentdir);
			if (!dir.exists()) {
				dir.mkdir();
			}

			f = new File(dir, filename);
			f.createNewFile();
			fos = new FileOutputStream(f);
			byte[] buf = new byte[1024];
			int ch = 0;
			while ((ch = is.read(buf)) > 0) {
				fos.write(buf, 0, ch);
			}
			fos.flush();
			fos.close();

			is.close();
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
			// a partial file would later be taken for the whole image, so it is removed
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ce) {
					// the file is removed anyway
				}
			}
			if (f != null) {
				f.delete();
			}
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}
}
