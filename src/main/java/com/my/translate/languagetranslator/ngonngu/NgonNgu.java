package com.my.translate.languagetranslator.ngonngu;

import android.content.Context;

import com.my.translate.languagetranslator.R;

/**
 * Holds one language name, which setmLanguageName can replace later.
 */
public class NgonNgu {
    private String mLanguageName;
    private int mPosition = -1;
    private String mCodeLanguage = "en";
    private String mText;

    public NgonNgu(String languageName) {
        this.mLanguageName = languageName;
    }

    /**
     * Finds the name in str_language_out, ignoring case, and takes the list's spelling, its index
     * and its code from str_code_language_out. An unknown name is kept as given, with position -1
     * and code "en".
     */
    protected void updateNgonNgu(Context context, String languageName) {
        String[] names = context.getResources().getStringArray(R.array.str_language_out);
        String[] codes = context.getResources().getStringArray(R.array.str_code_language_out);
        mLanguageName = languageName;
        mPosition = -1;
        mCodeLanguage = "en";
        for (int i = 0; i < names.length; i++) {
            if (names[i].equalsIgnoreCase(languageName)) {
                mLanguageName = names[i];
                mPosition = i;
                mCodeLanguage = codes[i];
            }
        }
    }

    public String getmLanguageName() {
        return mLanguageName;
    }

    public void setmLanguageName(String mLanguageName) {
        this.mLanguageName = mLanguageName;
    }

    public int getmPosition() {
        return mPosition;
    }

    public String getmCodeLanguage() {
        return mCodeLanguage;
    }

    public String getmText() {
        return mText;
    }

    public void setmText(String mText) {
        this.mText = mText;
    }
}
