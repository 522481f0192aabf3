package com.my.translate.languagetranslator.ngonngu;

import android.content.Context;

/**
 * The language translated from, with its list position and code.
 */
public class NgonNguIn extends NgonNgu {
    private Context mContext;

    public NgonNguIn(Context context, String languageName) {
        super(languageName);
        mContext = context;
        updateNgonNguIn(languageName);
    }

    public void updateNgonNguIn(String languageName) {
        updateNgonNgu(mContext, languageName);
    }
}
