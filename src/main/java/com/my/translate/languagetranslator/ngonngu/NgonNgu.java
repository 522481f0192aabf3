package com.my.translate.languagetranslator.ngonngu;

/**
 * Holds one language name, which setmLanguageName can replace later.
 */
public class NgonNgu {
    private String mLanguageName;

    public NgonNgu(String languageName) {
        this.mLanguageName = languageName;
    }

    public String getmLanguageName() {
        return mLanguageName;
    }

    public void setmLanguageName(String mLanguageName) {
        this.mLanguageName = mLanguageName;
    }
}
