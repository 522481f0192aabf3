package com.my.translate.languagetranslator;

public class utils {
    /**
     * The last translation read from the endpoint.
     */
    public static String str;

    /**
     * Base address of the translation endpoint (translate_a/single); a run or test may point it at
     * another server.
     */
    public static String translateBaseUrl = "https://translate.googleapis.com/";
}
