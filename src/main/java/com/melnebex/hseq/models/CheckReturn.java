package com.melnebex.hseq.models;

/** The server's answer to a check sent or deleted. */
public class CheckReturn
{
    private String id;
    private String inout_id;
    private String check_in;
    private String check_out;

    public String getId() { return id; }
    public String getInout_id() { return inout_id; }
    public String getCheck_in() { return check_in; }
    public String getCheck_out() { return check_out; }
}
