package com.dalrolio.timeline.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dalrolio.timeline.model.User;

/**
 * Small helpers shared by the views: head picture names and the soft keyboard.
 */
public class CommonUtils {

	/**
	 * The head picture's name in the picture store, "uid_headPicVer.jpg" (backgrounds are named
	 * the same way with backgroundPicVer); null for a null user.
	 */
	public static String getHeadPic(User user) {
		if (user == null) {
			return null;
		}
		return user.getUid() + "_" + user.getHeadPicVer() + ".jpg";
	}

	public static void showSoftInput(Context context, EditText editText) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void hideSoftInput(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
