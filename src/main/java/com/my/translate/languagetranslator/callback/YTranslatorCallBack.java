package com.my.translate.languagetranslator.callback;

public interface YTranslatorCallBack {

    /**
     * The from and to language values travel with the translated text.
     */
    void getTranslateCallBack(String textTranslated, String from, String to);
}
