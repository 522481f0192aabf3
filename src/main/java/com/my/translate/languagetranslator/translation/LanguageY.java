package com.my.translate.languagetranslator.translation;

/**
 * The languages the translator sends; toString() gives the code that the endpoint takes.
 */
public enum LanguageY {
    ARABIC("ar"), BENGALI("bn"), CHINESE("zh-CN"), ENGLISH("en"), FRENCH("fr"), GERMAN("de"),
    GUJARATI("gu"), HAUSA("ha"), HINDI("hi"), JAPANESE("ja"), JAVANESE("jw"), KANNADA("kn"),
    MALAY("ms"), MALAYALAM("ml"), MARATHI("mr"), PERSIAN("fa"), PORTUGUESE("pt"), PUNJABI("pa"),
    RUSSIAN("ru"), SPANISH("es"), SWAHILI("sw"), TAMIL("ta"), TELUGU("te"), THAI("th"), URDU("ur");

    private final String language;

    LanguageY(String language) {
        this.language = language;
    }

    /**
     * The language with this code, ignoring case, or null for a code not listed.
     */
    public static LanguageY fromString(String code) {
        for (LanguageY languageY : values()) {
            if (languageY.language.equalsIgnoreCase(code)) {
                return languageY;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return language;
    }
}
