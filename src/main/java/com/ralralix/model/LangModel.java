/*
 * Pairs a language code with its display name, both fixed at construction and read only through
 * getters.
 */
package com.ralralix.model;

public class LangModel {
    String langcode, langNm;

    public LangModel(String langcode, String langNm) {
        this.langcode = langcode;
        this.langNm = langNm;
    }

    public String getLangcode() {
        return langcode;
    }

    public String getLangNm() {
        return langNm;
    }
}
