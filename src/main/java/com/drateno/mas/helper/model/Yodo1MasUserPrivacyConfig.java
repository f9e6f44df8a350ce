/*
 * Six ARGB colours for the age dialog: a background and a text colour for each of the title,
 * content and button. A call chain looks like new
 * Yodo1MasUserPrivacyConfig().setTitleTextColor(0xFFFFFFFF).setButtonBackgroundColor(0xFF000000).
 * Because 0 stands for unset, fully transparent black can never be chosen as a colour.
 */
package com.drateno.mas.helper.model;

/**
 * Colours the app chooses for the age dialog, as ARGB ints. A colour left unset stays 0, and the
 * dialog then keeps its layout's own colour. Setters return the config so calls can be chained.
 */
public class Yodo1MasUserPrivacyConfig {
    /**
     * All six start at 0, the int default, and no setter checks its input.
     */
    private int titleBackgroundColor;
    private int titleTextColor;
    private int contentBackgroundColor;
    private int contentTextColor;
    private int buttonBackgroundColor;
    private int buttonTextColor;

    /**
     * Getters return the stored int as is, 0 when never set, so callers must treat 0 as no colour.
     */
    public int getTitleBackgroundColor() {
        return titleBackgroundColor;
    }

    public Yodo1MasUserPrivacyConfig setTitleBackgroundColor(int titleBackgroundColor) {
        this.titleBackgroundColor = titleBackgroundColor;
        return this;
    }

    public int getTitleTextColor() {
        return titleTextColor;
    }

    public Yodo1MasUserPrivacyConfig setTitleTextColor(int titleTextColor) {
        this.titleTextColor = titleTextColor;
        return this;
    }

    public int getContentBackgroundColor() {
        return contentBackgroundColor;
    }

    public Yodo1MasUserPrivacyConfig setContentBackgroundColor(int contentBackgroundColor) {
        this.contentBackgroundColor = contentBackgroundColor;
        return this;
    }

    public int getContentTextColor() {
        return contentTextColor;
    }

    public Yodo1MasUserPrivacyConfig setContentTextColor(int contentTextColor) {
        this.contentTextColor = contentTextColor;
        return this;
    }

    public int getButtonBackgroundColor() {
        return buttonBackgroundColor;
    }

    public Yodo1MasUserPrivacyConfig setButtonBackgroundColor(int buttonBackgroundColor) {
        this.buttonBackgroundColor = buttonBackgroundColor;
        return this;
    }

    public int getButtonTextColor() {
        return buttonTextColor;
    }

    public Yodo1MasUserPrivacyConfig setButtonTextColor(int buttonTextColor) {
        this.buttonTextColor = buttonTextColor;
        return this;
    }
}
