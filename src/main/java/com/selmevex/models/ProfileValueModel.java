package com.selmevex.models;

import java.io.Serializable;

/**
 * One choice of a profile or filter field: txt is shown to the user, value is what the server
 * stores (for example txt "Single", value "1").
 */
public class ProfileValueModel implements Serializable {

    private String txt;
    private String value;

    public String getTxt() {
        return txt;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
