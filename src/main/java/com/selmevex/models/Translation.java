package com.selmevex.models;

/**
 * A translation service's answer: code "200" when it worked, the translated text, and the
 * language it was translated from.
 */
public class Translation {

    private String code;
    private String text;
    private String from;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }
}
