package com.melnebex.hseq.editor.model;

/** One text of an editor field or option, in one language. */
public class HSEQLabel
{
    private String language;
    private String value;

    public String getLanguage() { return language; }
    public void setLanguage(String language) { this.language = language; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
}
