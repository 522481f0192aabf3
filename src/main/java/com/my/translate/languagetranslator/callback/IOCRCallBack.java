/*
 * Receives OCR text along with a success flag, through two separate callback methods.
 */
package com.my.translate.languagetranslator.callback;

public interface IOCRCallBack {
    void getOCRCallBackVisionOCR(String text, boolean status);

    void getOCRCallBackResult(String text, boolean isOk);
}
