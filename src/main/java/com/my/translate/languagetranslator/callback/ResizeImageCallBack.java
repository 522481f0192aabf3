/*
 * Callback interface that passes a File together with a Bitmap back to its listener.
 */
package com.my.translate.languagetranslator.callback;

import android.graphics.Bitmap;

import java.io.File;

public interface ResizeImageCallBack {
    void getResizeImageCallBack(File file, Bitmap bitmap);
}
