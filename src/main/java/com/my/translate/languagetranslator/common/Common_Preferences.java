/*
 * The two names are kept in the private "Common_Preferences" file, apart from the default
 * preferences. Both getters give "English" when nothing is saved.
 */
package com.my.translate.languagetranslator.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The names of the last picked input and output languages; both default to "English".
 */
public class Common_Preferences {
    private String CONTRY_NAME_IN = "Contry_Name_In";
    private String CONTRY_NAME_OUT = "Contry_Name_Out";

    private SharedPreferences mPreference;

    public Common_Preferences(Context context) {
        mPreference = context.getSharedPreferences("Common_Preferences", Context.MODE_PRIVATE);
    }

    public String getmContryNameIn() {
        return mPreference.getString(CONTRY_NAME_IN, "English");
    }

    /**
     * apply writes to disk in the background, but a getter called right after already returns the
     * new name from memory.
     */
    public void setmContryNameIn(String name) {
        mPreference.edit().putString(CONTRY_NAME_IN, name).apply();
    }

    public String getmContryNameOut() {
        return mPreference.getString(CONTRY_NAME_OUT, "English");
    }

    public void setmContryNameOut(String name) {
        mPreference.edit().putString(CONTRY_NAME_OUT, name).apply();
    }
}
