/*
 * Each getter reads the app's resources again on every call, so each caller gets a new array. The
 * input and output getters read the same arrays, str_language_out for names and id_language_out
 * for flags. Both sides therefore list the same languages in the same order.
 */
package com.my.translate.languagetranslator.common;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.my.translate.languagetranslator.R;

/**
 * The language lists of the pickers and the translator, read from the resource arrays.
 */
public class Common_Resource {
    private Resources mResources;

    public Common_Resource(Context context) {
        mResources = context.getResources();
    }

    public String[] getContriesin() {
        return mResources.getStringArray(R.array.str_language_out);
    }

    public String[] getContriesout() {
        return mResources.getStringArray(R.array.str_language_out);
    }

    /**
     * Entry i of this array is the flag for name i of getContriesin, as the picker loop pairs them
     * by index.
     */
    public TypedArray getFlagcontriesin() {
        return mResources.obtainTypedArray(R.array.id_language_out);
    }

    public TypedArray getFlagcontriesout() {
        return mResources.obtainTypedArray(R.array.id_language_out);
    }

    public String[] getNovoice() {
        return mResources.getStringArray(R.array.novoice);
    }

    public String[] getListKeyYTranslate() {
        return mResources.getStringArray(R.array.list_key_ytranslate);
    }

    public String[] getContriesIBMSupoort() {
        return mResources.getStringArray(R.array.str_code_language_out);
    }
}
