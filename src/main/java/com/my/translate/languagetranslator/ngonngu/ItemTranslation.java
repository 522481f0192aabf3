/*
 * A plain history record whose seven fields match the columns of DatabaseHandler's Translate
 * table: ID, the two language names, the two texts, and Doc_In and Doc_Out. It is built either
 * empty and filled through setters, or from a current input and output language.
 */
package com.my.translate.languagetranslator.ngonngu;

/**
 * One row of the translation history: the two languages, the two texts and their two read-aloud
 * fields.
 */
public class ItemTranslation {
    private int id;
    private String lagin;
    private String lagout;
    private String textin;
    private String textout;
    private String docmauin;
    private String docmauout;

    /**
     * Every field starts at its default: 0 for id and null for the strings.
     */
    public ItemTranslation() {
    }

    /**
     * Copies the name and text from each language; id is the caller's, and docmauin and docmauout
     * stay null.
     */
    public ItemTranslation(int id, NgonNguIn ngonNguIn, NgonNguOut ngonNguOut) {
        this.id = id;
        this.lagin = ngonNguIn.getmLanguageName();
        this.textin = ngonNguIn.getmText();
        this.lagout = ngonNguOut.getmLanguageName();
        this.textout = ngonNguOut.getmText();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLagin() {
        return lagin;
    }

    public void setLagin(String lagin) {
        this.lagin = lagin;
    }

    public String getLagout() {
        return lagout;
    }

    public void setLagout(String lagout) {
        this.lagout = lagout;
    }

    public String getTextin() {
        return textin;
    }

    public void setTextin(String textin) {
        this.textin = textin;
    }

    public String getTextout() {
        return textout;
    }

    public void setTextout(String textout) {
        this.textout = textout;
    }

    public String getDocmauin() {
        return docmauin;
    }

    public void setDocmauin(String docmauin) {
        this.docmauin = docmauin;
    }

    public String getDocmauout() {
        return docmauout;
    }

    public void setDocmauout(String docmauout) {
        this.docmauout = docmauout;
    }
}
