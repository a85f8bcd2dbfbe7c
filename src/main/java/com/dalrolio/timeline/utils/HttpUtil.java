/*
 * Sends timeline HTTP requests through the HttpController singleton. One registers a User built
 * from fixed field values, and the others post a parameter map to the user update, like creation,
 * and follow or unfollow endpoints. Every callback only logs "onSuccess", "onFailed" or "onFinish"
 * under the tag "@@msg" and ignores the response body, so callers get no result back.
 */
package com.dalrolio.timeline.utils;

import android.util.Log;

import com.dalrolio.timeline.manager.HttpController;
import com.dalrolio.timeline.manager.TimelineCallback;
import com.dalrolio.timeline.model.User;

import java.util.HashMap;

public class HttpUtil {
	/**
	 * Uses the registerUser overload that takes a whole User object, unlike FireUtil, which passes
	 * the game uid, server id and nickname separately; every field set here is a fixed value.
	 */
	public void createuser() {
		User user = new User();
		user.setNickName("www");
		user.setBirthday(647625600L);
		user.setAppId("111111");
		user.setServerId("222222");
		user.setGameUid("11100022");
		user.setHeadPicVer(3L);
		user.setBackgroundPicVer(6L);
		user.setGender(0);
		user.setNation("china");
		user.setRegion("beijing");
		HttpController.getInstance().registerUser(user, new TimelineCallback() {

			@Override
			public void onSuccess(String bodyJson) {
				Log.e("@@msg", "onSuccess");

			}

			@Override
			public void onFailed(int code, String msgJson) {
				Log.e("@@msg", "onFailed");

			}

			@Override
			public void onFinish() {
				Log.e("@@msg", "onFinish");

			}
		});

	}

	/**
	 * Only the uid goes into the posted map, so the request carries no other profile field.
	 */
	private void updateuser(String uid) {
		HashMap<String, Object> maps = new HashMap<String, Object>();
		maps.put("uid", uid);
		HttpController.getInstance().post(
				"http://microblog.service.example/microblog/user/update",
				maps, new TimelineCallback() {

					@Override
					public void onSuccess(String bodyJson) {
						Log.e("@@msg", "onSuccess");

					}

					@Override
					public void onFailed(int code, String msgJson) {
						Log.e("@@msg", "onFailed");

					}

					@Override
					public void onFinish() {
						Log.e("@@msg", "onFinish");

					}
				});

	}

	/**
	 * The creator uid and the topic id are both fixed strings; the method takes no arguments.
	 */
	private void createlike() {
		HashMap<String, Object> maps = new HashMap<String, Object>();
		maps.put("createUid", "11111111111");
		maps.put("topicId", "1233445");
		HttpController
				.getInstance()
				.post("http://microblog.service.example/microblog/like/create",
						maps, new TimelineCallback() {

							@Override
							public void onSuccess(String bodyJson) {
								Log.e("@@msg", "onSuccess");

							}

							@Override
							public void onFailed(int code, String msgJson) {
								Log.e("@@msg", "onFailed");

							}

							@Override
							public void onFinish() {
								Log.e("@@msg", "onFinish");

							}
						});

	}

	/**
	 * The two uids are posted as fromUid and targetUid in the order given, so swapping the
	 * arguments swaps the fields.
	 */
	private void concernFans(String from, String target) {
		HashMap<String, Object> maps = new HashMap<String, Object>();
		maps.put("fromUid", from);
		maps.put("targetUid", target);
		HttpController
				.getInstance()
				.post("http://microblog.service.example/microblog/fans/concern",
						maps, new TimelineCallback() {

							@Override
							public void onSuccess(String bodyJson) {
								Log.e("@@msg", "onSuccess");

							}

							@Override
							public void onFailed(int code, String msgJson) {
								Log.e("@@msg", "onFailed");

							}

							@Override
							public void onFinish() {
								Log.e("@@msg", "onFinish");

							}
						});

	}

	/**
	 * Uses the same fromUid/targetUid fields as concernFans but sends them to the unconcern
	 * endpoint.
	 */
	private void unconcernFans(String from, String target) {
		HashMap<String, Object> maps = new HashMap<String, Object>();
		maps.put("fromUid", from);
		maps.put("targetUid", target);
		HttpController
				.getInstance()
				.post("http://microblog.service.example/microblog/fans/unconcern",
						maps, new TimelineCallback() {

							@Override
							public void onSuccess(String bodyJson) {
								Log.e("@@msg", "onSuccess");

							}

							@Override
							public void onFailed(int code, String msgJson) {
								Log.e("@@msg", "onFailed");

							}

							@Override
							public void onFinish() {
								Log.e("@@msg", "onFinish");

							}
						});

	}
}
