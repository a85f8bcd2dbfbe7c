package com.dalrolio.chatservice.controller;

/**
 * Feature switches set by the game; all off by default.
 */
public class SwitchUtils {
    /** Forum entry and stay time are logged to the game. */
    public static boolean forumLog = false;
    /** New topics go to the open database for review instead of the microblog service. */
    public static boolean forumNeedReview = false;
    /** The forum rules must be confirmed first. */
    public static boolean forumRegulation = false;
    /** No copy action on texts. */
    public static boolean sTimeLineCropDisable = false;
    /** No translate action on texts. */
    public static boolean sTimeLineTranslateDisable = false;
}
