package com.dalrolio.timeline.utils;

import android.content.Context;

import com.dalrolio.timeline.model.PhotoInfo;

import org.json.JSONObject;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads topic pictures to the picture store.
 */
public class ImageUtil {
	/**
	 * The store's own address; the system property timeline.picture.url replaces it.
	 */
	private static final String PICTURE_URL = "http://picture.service.example/pictures";
	private static final OkHttpClient client = new OkHttpClient();

	/**
	 * Uploads the file at path and returns the url the store answered, or null on any failure.
	 * Blocks the caller until the answer: the request runs on a worker thread, so it may be called
	 * from the main thread.
	 */
	public static PhotoInfo sendImageToAws(Context context, String path) {
		final File file = new File(path);
		HttpUrl url = HttpUrl.get(System.getProperty("timeline.picture.url", PICTURE_URL) + "/upload").newBuilder()
				.addQueryParameter("dir", "topic")
				.addQueryParameter("name", file.getName())
				.build();
		final Request request = new Request.Builder().url(url)
				.post(RequestBody.create(MediaType.parse("application/octet-stream"), file)).build();
		FutureTask<PhotoInfo> task = new FutureTask<>(new Callable<PhotoInfo>() {
			@Override
			public PhotoInfo call() throws Exception {
				try (Response response = client.newCall(request).execute()) {
					if (!response.isSuccessful()) {
						return null;
					}
					PhotoInfo photoInfo = new PhotoInfo();
					photoInfo.url = new JSONObject(response.body().string()).getString("url");
					return photoInfo;
				}
			}
		});
		new Thread(task).start();
		try {
			return task.get();
		} catch (Exception e) {
			return null;
		}
	}
}
