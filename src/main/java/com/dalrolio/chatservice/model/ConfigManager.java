package com.dalrolio.chatservice.model;

/**
 * Settings the game hands to the forum.
 */
public class ConfigManager {
    private static final ConfigManager instance = new ConfigManager();

    /**
     * The game's language code (a language table name, e.g. "en", "zh_CN"); also the target of
     * translations.
     */
    public String gameLang = "en";

    public static ConfigManager getInstance() {
        return instance;
    }
}
