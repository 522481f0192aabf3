package com.my.translate.languagetranslator.translation;

/**
 * The IBM translation engine. This build has no IBM service or credentials, so execute() gives no
 * translation (null), which the translation callbacks drop.
 */
public class IBMTranslationAPI {
    private String mText;
    private String mFrom;
    private String mTo;

    public IBMTranslationAPI(String text, String from, String to) {
        mText = text;
        mFrom = from;
        mTo = to;
    }

    public String execute() {
        return null;
    }
}
