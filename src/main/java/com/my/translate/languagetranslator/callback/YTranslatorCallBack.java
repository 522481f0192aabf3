package com.my.translate.languagetranslator.callback;

public interface YTranslatorCallBack {

    /**
     * The type of the request ("TEXT", "CAMERA" or "SPEECH") and the source text travel with the
     * translated text.
     */
    void getTranslateCallBack(String textTranslated, String type, String sourceText);
}
