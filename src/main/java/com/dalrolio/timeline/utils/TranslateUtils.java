/*
 * Wires the copy and translate actions of an ActionTextView for a timeline post or a comment.
 * setActionQuick shows the text plus any cached translation for the game language and decides
 * whether the translate action is offered. It then registers a listener that copies the text, or
 * requests a translation and redraws the view when it arrives. The getTranslateString and
 * buildTranslateBuffer helpers build the displayed string, while isTranslateEnable and isSameLang
 * decide when a translation is offered or shown. The global SwitchUtils flags gate both actions.
 */
package com.dalrolio.timeline.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dalrolio.chatservice.controller.SwitchUtils;
import com.dalrolio.chatservice.model.ConfigManager;
import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.timeline.manager.ClipboardManager;
import com.dalrolio.timeline.manager.Translate;
import com.dalrolio.timeline.manager.TranslateManager;
import com.dalrolio.timeline.manager.UserManager;
import com.dalrolio.timeline.model.CommentItem;
import com.dalrolio.timeline.model.TimelineItem;
import com.dalrolio.timeline.model.User;
import com.dalrolio.timeline.widget.ActionTextView;

import net.londatiga.android.QuickAction;

import org.apache.commons.lang.StringUtils;

public class TranslateUtils {

	/**
	 * Returns without touching the view when the context is null or a finishing Activity, when the
	 * item or its text is missing, or when both switches are off.
	 */
	public static void setActionQuick(final Context context,
			final ActionTextView textView,
			final TimelineItem timelineItem) {
		// 不是结束状态的Activity
		if (context == null || timelineItem == null || (context instanceof Activity && ((Activity)context).isFinishing())) {
			return;
		}
		// 内容是否为空
		if (TextUtils.isEmpty(timelineItem.getText())) {
			return;
		}
		if (!isActionQuickEnable()) {
			return;
		}
		// Both flags are read once here; the listener captures cropEnable, so a later translation
		// keeps the first action's state.
		final boolean cropEnable = !SwitchUtils.sTimeLineCropDisable;
		boolean translateEnable = !SwitchUtils.sTimeLineTranslateDisable;

		// 仅仅获取获取缓存
		if (translateEnable) {
			// 根据游戏语言获取缓存
			final Translate.Result result = TranslateManager.getInstance().getTranslate(timelineItem.getText(),
					ConfigManager.getInstance().gameLang);
			// Text is set only when translation is allowed; with the translate switch off, the
			// view keeps whatever text it already had.
			textView.setText(getTranslateString(timelineItem, result));
			// Translate is offered only for items not written by the current user that have no
			// non-empty cached translation, since a cached one is already on screen.
			translateEnable = (isTranslateEnable(timelineItem) && (result == null || TextUtils.isEmpty(result.getMessage())));
		}
		textView.setEnable(cropEnable, translateEnable);

		textView.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				// Action 0 copies the original text, never the appended translation; action 1
				// starts a translation, and any other id does nothing.
				if (actionId == 0) {
					ClipboardManager.copy(context, timelineItem.getText());
				} else if (1 == actionId) {
					TranslateManager.getInstance().translate(timelineItem.getText(),
							ConfigManager.getInstance().gameLang, new Translate.Listener() {
								@Override
								public void onTranslateError(Translate.Entry entry) {
								}

								@Override
								public void onTranslateComplete(Translate.Entry entry, Translate.Result result) {
									// 获取结果后，需要修改textView,注意，可能这个时候，创建的textView已经被修改，且该messageObject和文本和创建的textView的非法
									if (timelineItem != null
											&& !TextUtils.isEmpty(timelineItem.getText())) {
										// 保证获取到的messageObject和创建的一致
										if (timelineItem.getText().equals(
												entry.getMessage())) {
											// The view is redrawn only if the item's text still
											// equals the translated entry; translate is then
											// disabled because the result is now shown. Errors
											// change nothing.
											textView.setText(getTranslateString(timelineItem, result));
											textView.setEnable(cropEnable, false);
										}
									}
								}
							});
				}
			}
		});
	}

	/**
	 * Same as the four-argument form with reply = false, so no reply prefix is shown.
	 */
	public static void setActionQuick(final Context context,
			final ActionTextView textView,
			final CommentItem commentItem) {
		setActionQuick(context, textView, commentItem, false);
	}
	/**
	 * When reply is true and the comment has a reply-to name, the text is prefixed with the reply
	 * label and that name.
	 */
	public static void setActionQuick(final Context context,
			final ActionTextView textView,
			final CommentItem commentItem, final boolean reply) {
		// 不是结束状态的Activity
		if (context == null || commentItem == null || (context instanceof Activity && ((Activity)context).isFinishing())) {
			return;
		}
		// 内容是否为空
		if (TextUtils.isEmpty(commentItem.getCommentContent())) {
			return;
		}

		if (!isActionQuickEnable()) {
			return;
		}
		// From here the flow matches the TimelineItem form, using the comment content and passing
		// reply on, so redraws keep the prefix.
		final boolean cropEnable = !SwitchUtils.sTimeLineCropDisable;
		boolean translateEnable = !SwitchUtils.sTimeLineTranslateDisable;

		// 仅仅获取获取缓存
		if (translateEnable) {
			// 根据游戏语言获取缓存
			final Translate.Result result = TranslateManager.getInstance().getTranslate(commentItem.getCommentContent(),
					ConfigManager.getInstance().gameLang);
			textView.setText(getTranslateString(commentItem, result, reply));

			// Own comments, as judged by isTranslateEnable(CommentItem), never get the translate
			// action.
			translateEnable = (isTranslateEnable(commentItem) && (result == null || TextUtils.isEmpty(result.getMessage())));

		}

		textView.setEnable(cropEnable, translateEnable);

		textView.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				if (actionId == 0) {
					ClipboardManager.copy(context, commentItem.getCommentContent());
				} else if (1 == actionId) {
					TranslateManager.getInstance().translate(commentItem.getCommentContent(),
							ConfigManager.getInstance().gameLang, new Translate.Listener() {
								@Override
								public void onTranslateError(Translate.Entry entry) {
								}

								@Override
								public void onTranslateComplete(Translate.Entry entry, Translate.Result result) {
									// 获取结果后，需要修改textView,注意，可能这个时候，创建的textView已经被修改，且该messageObject和文本和创建的textView的非法
									if (commentItem != null
											&& !TextUtils.isEmpty(commentItem.getCommentContent())) {
										// 保证获取到的messageObject和创建的一致
										if (commentItem.getCommentContent().equals(
												entry.getMessage())) {
											textView.setText(getTranslateString(commentItem, result, reply));
											textView.setEnable(cropEnable, false);
										}
									}
								}
							});
				}
			}
		});
	}

	/**
	 * True unless both the crop and translate switches are disabled; one enabled action is enough
	 * to install the menu.
	 */
	public static boolean isActionQuickEnable() {
		return !(SwitchUtils.sTimeLineCropDisable && SwitchUtils.sTimeLineTranslateDisable);
	}

	/**
	 * 创建拼接字符
	 */
	private static String getTranslateString(TimelineItem timelineItem, Translate.Result result) {
		// A null item gives an empty string; otherwise the original text comes first and the
		// translation, if any, follows it.
		StringBuffer stringBuffer = new StringBuffer();
		if (timelineItem == null) {
			return stringBuffer.toString();
		}

		if (!TextUtils.isEmpty(timelineItem.getText())) {
			stringBuffer.append(timelineItem.getText());
			buildTranslateBuffer(stringBuffer, timelineItem.getText(), result);
		}
		return stringBuffer.toString();
	}
	private static String getTranslateString(CommentItem item, Translate.Result result) {
		return getTranslateString(item, result, false);
    }
	private static String getTranslateString(CommentItem comment, Translate.Result result, boolean reply) {
		StringBuffer stringBuffer = new StringBuffer();
		if (comment == null) {
			return stringBuffer.toString();
		}

		// Example: with reply true and reply-to name N, the result starts with the KEYS_REPLY
		// text, then N and a full-width colon, then the comment content.
		if (reply && !TextUtils.isEmpty(comment.getReplyToUsername())) {
			stringBuffer.append(LanguageManager.getLangByKey(TimeLineLanguageKeys.KEYS_REPLY));
			stringBuffer.append(comment.getReplyToUsername()).append("：");
		}

		if (!TextUtils.isEmpty(comment.getCommentContent())) {
			stringBuffer.append(comment.getCommentContent());
			buildTranslateBuffer(stringBuffer, comment.getCommentContent(), result);
		}
		return stringBuffer.toString();
	}
	private static void buildTranslateBuffer(StringBuffer stringBuffer, String text, Translate.Result result) {
	    // Nothing is appended when there is no translation message, when isSameLang finds the
	    // source and target languages the same, or when the text is digits only, so "12345" shows
	    // unchanged.
	    if (stringBuffer == null || result == null || TextUtils.isEmpty(result.getMessage()) || isSameLang(result.getOriginalLang(), result.getTargetLang()) || TextUtils.isDigitsOnly(text)) {
	        return;
	    }
		// Layout is the original, a blank line, then the translation. When the source language is
		// known, another blank line follows with the text for key 105321, looked up with the value
		// getOriginalLangByKey returns as the extra argument.
		stringBuffer.append("\n\n").append(result.getMessage());
		if (!TextUtils.isEmpty(result.getOriginalLang())) {
			String originalLang = LanguageManager.getOriginalLangByKey(result.getOriginalLang());
			String messageLang = LanguageManager.getLangByKey("105321", originalLang);
			stringBuffer.append("\n\n").append(messageLang);
		}
	}

	/**
	 * False for a null comment or one whose creator uid equals the current user's uid; true when
	 * either uid is missing or the two differ.
	 */
	public static boolean isTranslateEnable(CommentItem comment) {
		boolean isEnable = false;
		if (comment == null) {
			Log.e("TranslateManager", "timelineItem is null");
		} else {
			if (TextUtils.isEmpty(comment.getCreateUid())) {
				isEnable = true;
			} else {
				User currentUser = UserManager.getInstance().user;
				if (currentUser == null || TextUtils.isEmpty(currentUser.getUid())) {
					isEnable = true;
				} else {
					if (!comment.getCreateUid().equals(currentUser.getUid())) {
						isEnable = true;
					}
				}
			}
		}
		return isEnable;
	}
	/**
	 * Same rule as the comment form, except the creator uid comes from the item's create user,
	 * which may itself be null.
	 */
	public static boolean isTranslateEnable(TimelineItem timelineItem) {
		boolean isEnable = false;
		if (timelineItem == null) {
			Log.e("TranslateManager", "timelineItem is null");
		} else {
			User createUser = timelineItem.getCreateUser();
			if (createUser == null || TextUtils.isEmpty(createUser.getUid())) {
				isEnable = true;
			} else {
				User currentUser = UserManager.getInstance().user;
				if (currentUser == null || TextUtils.isEmpty(currentUser.getUid())) {
					isEnable = true;
				} else {
					if (!createUser.getUid().equals(currentUser.getUid())) {
						isEnable = true;
					}
				}
			}
		}
		return isEnable;
	}

	/**
	 * An empty or null value on either side gives false. Otherwise a case-insensitive match
	 * counts, or both values in one Chinese script group: "en"/"EN" and "zh_CN"/"zh-Hans" match,
	 * but "zh-CN"/"zh-TW" do not.
	 */
	public static boolean isSameLang(String srcLang, String dstLang) {
		boolean isSame = false;
		if (StringUtils.isEmpty(srcLang) || StringUtils.isEmpty(dstLang)) {
			return isSame;
		}
		isSame = (srcLang.equalsIgnoreCase(dstLang) || isSameZhLang(srcLang, dstLang));
		return isSame;
	}

	private static boolean isSameZhLang(String srcLang, String destLang) {
		boolean isSame = false;
		if (StringUtils.isEmpty(srcLang) || StringUtils.isEmpty(destLang)) {
			return isSame;
		}
		isSame = ((isZhCN(srcLang) && isZhCN(destLang)) || (isZhTW(srcLang) && isZhTW(destLang)));
		return isSame;
	}

	/**
	 * Simplified Chinese spellings that isSameZhLang accepts, compared case-insensitively.
	 */
	private static boolean isZhCN(String srcLang) {
		if (StringUtils.isEmpty(srcLang)) {
			return false;
		}
		return ("zh-CN".equalsIgnoreCase(srcLang) || "zh_CN".equalsIgnoreCase(srcLang)
				|| "zh-Hans".equalsIgnoreCase(srcLang) || "zh-CHS".equalsIgnoreCase(srcLang));
	}

	/**
	 * Traditional Chinese counterpart of isZhCN.
	 */
	private static boolean isZhTW(String srcLang) {
		if (StringUtils.isEmpty(srcLang)) {
			return false;
		}
		return ("zh-TW".equalsIgnoreCase(srcLang) || "zh_TW".equalsIgnoreCase(srcLang)
				|| "zh-Hant".equalsIgnoreCase(srcLang) || "zh-CHT".equalsIgnoreCase(srcLang));
	}

}
