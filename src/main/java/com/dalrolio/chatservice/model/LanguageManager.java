package com.dalrolio.chatservice.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Properties;

/**
 * Texts of the forum by key, from the language tables lang_<code>.properties (UTF-8) beside this
 * class on the class path. A key missing in the asked language comes from the game language's
 * table, else the key itself is shown.
 */
public class LanguageManager {
    private static final HashMap<String, Properties> tables = new HashMap<>();

    /**
     * The text in the game language (ConfigManager.gameLang).
     */
    public static String getLangByKey(String key) {
        return getLangByKey(key, ConfigManager.getInstance().gameLang);
    }

    public static String getLangByKey(String key, String lang) {
        String text = table(lang).getProperty(key);
        if (text == null) {
            text = table(ConfigManager.getInstance().gameLang).getProperty(key);
        }
        return text != null ? text : key;
    }

    /**
     * The table language of a translation service's language code, e.g. "zh-CN" gives "zh_CN",
     * "fr" gives "fr".
     */
    public static String getOriginalLangByKey(String langCode) {
        return langCode == null ? null : langCode.replace('-', '_');
    }

    private static synchronized Properties table(String lang) {
        Properties table = tables.get(lang);
        if (table == null) {
            table = new Properties();
            InputStream in = lang == null ? null : LanguageManager.class.getResourceAsStream("lang_" + lang + ".properties");
            if (in != null) {
                try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    table.load(reader);
                } catch (IOException e) {
                    // an unreadable table is taken as empty
                }
            }
            tables.put(lang, table);
        }
        return table;
    }
}
