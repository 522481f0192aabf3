/*
 * Callback interface that passes a single File back to its listener.
 */
package com.my.translate.languagetranslator.callback;

import java.io.File;

public interface DownloadImageCallBack {
    void getDownloadImageCallBack(File file);
}
