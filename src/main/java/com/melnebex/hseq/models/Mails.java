/*
 * One report receiver: email, setting id and full name.
 */
package com.melnebex.hseq.models;

/** A report receiver from the stored EMAILS_JSON. */
public class Mails
{
    private String email;
    private String setting_id;
    private String full_name;

    /**
     * email can be set but has no getter here.
     */
    public void setEmail(String email) { this.email = email; }
    public String getSetting_id() { return setting_id; }
    public void setSetting_id(String setting_id) { this.setting_id = setting_id; }
    public String getFull_name() { return full_name; }
    public void setFull_name(String full_name) { this.full_name = full_name; }
}
