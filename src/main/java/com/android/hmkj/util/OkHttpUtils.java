/*
 * Builds multipart POST requests from a parameter map and queues them on one lazily created OkHttp
 * client. The two public entry points differ only in the base segment joined with the caller's
 * path. baseUrl reads the system property on every call, so a change applies to the next upload.
 * enqueue returns at once.
 */
package com.android.hmkj.util;

import android.content.Context;

import java.io.File;
import java.net.Proxy;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Multipart uploads to the shop server (OkHttp3). The map's values are sent as form fields;
 * a java.io.File value is sent as a file part under its key with the file's name (the callers
 * also put the name under "...FileName"). The reply reaches the caller's okhttp3.Callback on an
 * OkHttp thread.
 * The server's address is "https://api.shop.example" unless the system property "shop.server"
 * (e.g. "http://127.0.0.1:8080") is set, which then takes its place (the same rule as HttpUtil).
 */
public class OkHttpUtils {

	private static final String DEFAULT_HOST = "https://api.shop.example";
	private static final MediaType MEDIA_JPEG = MediaType.parse("image/jpeg");
	private static final MediaType MEDIA_PNG = MediaType.parse("image/png");
	private static final MediaType MEDIA_OCTET = MediaType.parse("application/octet-stream");

	private static OkHttpClient client;

	/** Uploads to the instalment (sfgFore) base joined with path. */
	public static void UpLoadSFGFiles(Context context, String path, Map<String, Object> params, Callback callback) {
		// path is appended as given after a base that ends in '/': path "a" gives host +
		// "/hmgf/sfgFore/a".
		upload(baseUrl("sfgFore") + path, params, callback);
	}

	/** Uploads to the shop (gfappfore) base joined with path. */
	public static void UpLoadMultiFiles(Context context, String path, Map<String, Object> params, Callback callback) {
		upload(baseUrl("gfappfore") + path, params, callback);
	}

	private static void upload(String url, Map<String, Object> params, Callback callback) {
		// These go through CLog, so they are written in debug builds only.
		CLog.e("url", url);
		CLog.e("rawParams", String.valueOf(params));
		MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
		if (params != null) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				Object value = entry.getValue();
				if (value instanceof File) {
					File file = (File) value;
					// The file is read from disk when the body is written, not here; its media
					// type comes from its extension.
					builder.addFormDataPart(entry.getKey(), file.getName(), RequestBody.create(mediaType(file), file));
				} else {
					// A null value is sent as an empty field rather than skipped; other objects go
					// through String.valueOf, so Integer 3 is sent as "3".
					builder.addFormDataPart(entry.getKey(), value == null ? "" : String.valueOf(value));
				}
			}
		}
		Request request = new Request.Builder().url(url).post(builder.build()).build();
		getClient().newCall(request).enqueue(callback);
	}

	private static MediaType mediaType(File file) {
		String name = file.getName().toLowerCase(Locale.ROOT);
		// Lower-casing lets ".JPG" match.
		if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
			return MEDIA_JPEG;
		}
		if (name.endsWith(".png")) {
			return MEDIA_PNG;
		}
		return MEDIA_OCTET;
	}

	/**
	 * Synchronized, so concurrent first uploads create only one client, which is then reused with
	 * its connection pool.
	 */
	private static synchronized OkHttpClient getClient() {
		if (client == null) {
			// NO_PROXY sends requests direct, ignoring any system proxy; the timeouts are 50 s to
			// connect, 30 s to read and 60 s to write large files.
			client = new OkHttpClient.Builder()
					.proxy(Proxy.NO_PROXY)
					.connectTimeout(50, TimeUnit.SECONDS)
					.readTimeout(30, TimeUnit.SECONDS)
					.writeTimeout(60, TimeUnit.SECONDS)
					.build();
		}
		return client;
	}

	/** "https://api.shop.example/hmgf/<part>/", the host replaced by the "shop.server" property when set. */
	private static String baseUrl(String part) {
		String host = DEFAULT_HOST;
		String server = System.getProperty("shop.server");
		if (server != null && server.trim().length() > 0) {
			host = server.trim();
			// Trailing slashes are stripped, so a property ending in '/' doesn't double the slash
			// before "hmgf".
			while (host.endsWith("/")) {
				host = host.substring(0, host.length() - 1);
			}
		}
		return host + "/hmgf/" + part + "/";
	}
}
