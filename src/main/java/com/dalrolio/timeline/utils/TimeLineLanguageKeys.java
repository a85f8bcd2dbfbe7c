/*
 * Collects the string keys that timeline code passes to LanguageManager.getLangByKey to get
 * localized text, as TimeUtil and TranslateUtils do. Each constant holds only a key made of
 * digits, not the text itself, and most carry a short Chinese note about their text. Keys are not
 * all six digits long (KEYS_RULE and KEYS_CANCEL have seven). Two constants can share a note yet
 * hold different keys, as KEYS_CHAT_SINGLE and KEYS_CHAT do.
 */
package com.dalrolio.timeline.utils;

/**
 * TimeLine多语言转换字段
 */
public class TimeLineLanguageKeys {
	/** 帐号 */
	public static final String KEYS_ACCOUNT = "105253";

	/** 年龄 */
	public static final String KEYS_AGE = "112125";

	/** 你暂时没有权限浏览相册 */
	public static final String KEYS_PERMISSION_REJECT = "112102";

	/** 需要访问手机存储 */
	public static final String KEYS_PERMISSION_REQUEST = "112101";

	/** 我的照片 */
	public static final String KEYS_BACKGROUND = "112131";

	/** 选择照片失败,请重新选择 */
	public static final String KEYS_CAMERA_ERROR = "112164";

	/** 聊天 */
	public static final String KEYS_CHAT_SINGLE = "112158";

	/** 聊天 */
	public static final String KEYS_CHAT = "164322";

	/** 城市 */
	public static final String KEYS_CITY = "140353";

	/** 评论 */
	public static final String KEYS_COMMENT = "105007";

	/**
	 * TranslateUtils puts the text for this key ahead of the reply-to user name when it builds
	 * comment text in reply mode; this key is separate from KEYS_COMMENT_REPLY and
	 * KEYS_REPLY_RECENT.
	 */
	public static final String KEYS_REPLY = "150692";

	/** 回复 */
	public static final String KEYS_COMMENT_REPLY = "160252";

	/** 暂无评论,抢沙发 */
	public static final String KEYS_COMMENT_EMPTY_TIPS = "112100";
	/** 最后一页 */
	public static final String KEYS_COMMENT_LAST = "112121";
	/** 共有条评论 */
	public static final String KEYS_COMMENT_NUM = "112119";
	/** 前 页 */
	public static final String KEYS_COMMENT_PRE = "112120";

	/** 确定 */
	public static final String KEYS_CONFIRM = "101274";

	/** 删除 */
	public static final String KEYS_DELETE = "108523";

	/** 删除说说 */
	public static final String KEYS_DELETE_TIMELINE = "154107";

	/** 情绪状态 */
	public static final String KEYS_EMOTION_STATE = "112128";

	/** 当前暂无符合条件的用户,请更换条件试试 */
	public static final String KEYS_EMPTY_TIPS = "112103";

	/** 粉丝 */
	public static final String KEYS_FANS = "112106";

	/** 关注 */
	public static final String KEYS_FOLLOW = "112104";

	/** 互关 */
	public static final String KEYS_FOLLOW_EACHOTHER = "112157";

	/** 已关注 */
	public static final String KEYS_FOLLOWED = "112105";

	/** 收藏 */
	public static final String KEYS_FAVOURITE = "112159";

	/**
	 * Paired with KEYS_SEX_MALE, which follows; each holds its own key.
	 */
	public static final String KEYS_SEX_FEMALE = "112110";

	/** 男 */
	public static final String KEYS_SEX_MALE = "112109";

	/** 爱好 */
	public static final String KEYS_HOBBY = "112129";

	/** 更换头像 */
	public static final String KEYS_HEADPHOTO = "112130";

	/** 人物点赞 */
	public static final String KEYS_PERSON_LIKE = "112116";

	/** 保存 */
	public static final String KEYS_SAVE = "115035";

	/** 完善资料 */
	public static final String KEYS_PROFILE_EDIT = "112108";

	/**
	 * A different key from KEYS_PERSON_LIKE, so the two texts are looked up independently.
	 */
	public static final String KEYS_LIKE = "112107";

	/** 他的说说 */
	public static final String KEYS_MYTIMELINE = "112111";

	/** 他的评论 */
	public static final String KEYS_MYCOMMENT = "112112";

	/** 他的访客 */
	public static final String KEYS_MYVISIT = "112113";

	/** 他的关注 */
	public static final String KEYS_MYFOLLOW = "112114";

	/** 他的粉丝 */
	public static final String KEYS_MYFANS = "112115";

	public static final String KEYS_NATION = "112126";

	/** 昵称 */
	public static final String KEYS_NICKNAME = "112132";

	/** 刚刚 */
	public static final String KEYS_JUST = "112136";

	/** 已读 */
	public static final String KEYS_READ = "112135";

	/**
	 * A separate key from KEYS_PROFILE_EDIT; changing one leaves the other's text as it is.
	 */
	public static final String KEYS_PROFILE = "112147";

	/** 大区 */
	public static final String KEYS_SERVER = "112127";

	/** 性别 */
	public static final String KEYS_SEX = "112133";

	/** 个性签名 */
	public static final String KEYS_SIGN = "112134";

	/** 点击查看Ta的动态 */
	public static final String KEYS_SIGN_DEFAULT = "112156";

	/** 七夕情书公开至热点页以备份 */
	public static final String KEYS_PUBLIC_DEFAULT = "112144";

	/** 回复 */
	public static final String KEYS_REPLY_RECENT = "112118";

	/** 举报 */
	public static final String KEYS_REPORT = "112145";

	/** Timeline详细界面 */
	public static final String KEYS_TIMELINE_DETAIL = "112117";

	/** 最热 */
	public static final String KEYS_TOPIC_HOT = "112160";

	/**
	 * Distinct from KEYS_TOPIC_HOT despite the similar name, so each lookup returns its own text.
	 */
	public static final String KEYS_TOPIC_HOTTEST = "112123";

	/** 最新 */
	public static final String KEYS_TOPIC_LATEST = "112124";

	/** Timeline主界面 */
	public static final String KEYS_TOPIC_MAINPAGE = "112122";

	public static final String KEYS_TOPIC_COPY = "112141";

	/** 原美照抓取错误 */
	public static final String KEYS_PHOTO_ORIGIN = "112161";

	/** 如果想要选择原美照，请先选择source为原照片题目 */
	public static final String KEYS_PHOTO_PICKTIPS = "112162";

	/** 发表 */
	public static final String KEYS_PUBLISH = "112143";

	/** 今天 */
	public static final String KEYS_TOPIC_TODAY = "112138";

	/** 有内容发表 */
	public static final String KEYS_TOPIC_PUBLISH = "112142";

	/** 昨天 */
	public static final String KEYS_TOPIC_YESTERDAY = "112139";

	/** 分钟前 */
	public static final String KEYS_MIN_AGO = "112137";

	/** 小时前 */
	public static final String KEYS_HOUR_AGO = "112176";

	/** 上传 */
	public static final String KEYS_UPLOAD = "132143";

	/** 上传死亡契约中 */
	public static final String KEYS_UPLOAD_TIPS = "112175";

	/** 上传成功 */
	public static final String KEYS_UPLOAD_SUCCESS = "112174";

	/** 死亡契约的名字 */
	public static final String KEYS_RULE = "4100035";

	/** 死亡契约上传的规则 */
	public static final String KEYS_RULE_TITLE = "112171";

	/** 确认这是我的死亡契约 */
	public static final String KEYS_RULE_CONFIRM = "112172";

	public static final String KEYS_RULE_CHECK = "154109";

	public static final String KEYS_USER = "138026";

	public static final String KEYS_CANCEL = "9400633";

	public static final String KEYS_BAN_ACCOUNT = "154108"; // 禁言
}
