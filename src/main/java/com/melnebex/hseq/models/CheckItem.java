/*
 * One in/out row of a check; its non-transient fields are sent as "inout".
 */
package com.melnebex.hseq.models;

import java.io.Serializable;

/** One check-in with its check-out; edit and index belong to the screen, not the server. */
public class CheckItem implements Serializable
{
    private String id;
    private String check_in;
    private String check_out;
    /**
     * Being transient keeps edit and index out of both Java serialization and Gson's JSON, so they
     * come back as false and 0 after either round trip.
     */
    private transient boolean edit;
    private transient int index;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getCheck_in() { return check_in; }
    public void setCheck_in(String check_in) { this.check_in = check_in; }
    public String getCheck_out() { return check_out; }
    public void setCheck_out(String check_out) { this.check_out = check_out; }
    public boolean isEdit() { return edit; }
    public void setEdit(boolean edit) { this.edit = edit; }
    public int getIndex() { return index; }
    public void setIndex(int index) { this.index = index; }
}
