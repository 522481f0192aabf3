package com.my.translate.languagetranslator.Adapter;

/**
 * One row of a language picker: the language name and its flag drawable (0 when it has none).
 */
public class ItemSpinner {
    private String text;
    private int icon;

    public ItemSpinner(String text, int icon) {
        this.text = text;
        this.icon = icon;
    }

    public String getText() {
        return text;
    }

    public int getIcon() {
        return icon;
    }
}
