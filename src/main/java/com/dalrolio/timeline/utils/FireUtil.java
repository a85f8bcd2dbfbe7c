/*
 * Sets up the current timeline user for a game account. It picks an app id for HttpController,
 * then reuses a timeline uid cached in shared preferences under "timeline_" plus the game uid, or
 * registers the account over HTTP and caches the uid that comes back. Either way the uid is loaded
 * through FirebaseManager, and on success it becomes UserManager's user before UserManager.init
 * runs. Failures are only logged or ignored, so the user stays unset.
 */
package com.dalrolio.timeline.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dalrolio.optc.log.SharePrefrenceUtil;
import com.dalrolio.timeline.manager.FirebaseManager;
import com.dalrolio.timeline.manager.HttpController;
import com.dalrolio.timeline.manager.TimelineCallback;
import com.dalrolio.timeline.manager.UserManager;
import com.dalrolio.timeline.model.User;
import com.dalrolio.timeline.view.IDataChange;

import org.json.JSONException;
import org.json.JSONObject;

public class FireUtil {

	/**
	 * Membership check against the liked topic ids UserManager holds, so it reflects only what
	 * that list contains right now.
	 */
	public static boolean isLiked(String topicid) {
		return UserManager.getInstance().topiclikelist.contains(topicid);
	}

	public static void createUser(Context context, String gameUid, String serverId,
			final String nickName) {
		// Package names containing "dev" get the first app id and all others get the second; this
		// runs before any request, so registration uses the chosen id.
		if (context.getPackageName().contains("dev")) {
			HttpController.getInstance().setAppId("DEV_APP_ID_PLACEHOLDER");
		} else {
			HttpController.getInstance().setAppId("APP_ID_PLACEHOLDER");
		}
		String savedUid = SharePrefrenceUtil.getString(context,
				"timeline_" + gameUid, "");
		if (savedUid == null || savedUid.length() == 0) {
			// With no cached uid, registration needs both the game uid and the server id; if
			// either is empty nothing is sent and no user is set.
			if (!TextUtils.isEmpty(gameUid) && !TextUtils.isEmpty(serverId)) {
				HttpController.getInstance().registerUser(gameUid, serverId,nickName,
						new TimelineCallback() {

							@Override
							public void onSuccess(String bodyJson) {
								Log.e("@@msg", "onSuccess");
								try {
									JSONObject object = new JSONObject(bodyJson);
									// optString returns an empty string when "uid" is absent; that
									// empty value is cached, so the next call registers again.
									String returnuid = object.optString("uid");
									SharePrefrenceUtil.putString(context,
											"timeline_" + gameUid, returnuid);
									FirebaseManager.getInstance(context)
											.getUser(returnuid,
													new IDataChange<User>() {

														@Override
														public void OnSuccess(
																User obj) {
															UserManager
																	.getInstance().user = obj;
															UserManager
																	.getInstance()
																	.init(context);
														}

														@Override
														public void OnFailed() {

														}
													});

								} catch (JSONException e) {
									e.printStackTrace();
								}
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

		} else {
			FirebaseManager.getInstance(context).getUser(savedUid,
					new IDataChange<User>() {

						@Override
						public void OnSuccess(User mUser) {
							UserManager.getInstance().user = mUser;
							UserManager.getInstance().init(context);
						}

						@Override
						public void OnFailed() {

						}
					});
		}
	}
}
