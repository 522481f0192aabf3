package com.my.translate.languagetranslator.ngonngu;

import android.content.Context;

/**
 * The language translated to, with its list position and code.
 */
public class NgonNguOut extends NgonNgu {
    private Context mContext;

    public NgonNguOut(Context context, String languageName) {
        super(languageName);
        mContext = context;
        updateNgonNguOut(languageName);
    }

    public void updateNgonNguOut(String languageName) {
        updateNgonNgu(mContext, languageName);
    }
}
