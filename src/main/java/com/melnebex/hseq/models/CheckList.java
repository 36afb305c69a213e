package com.melnebex.hseq.models;

import java.io.Serializable;
import java.util.ArrayList;

/** A saved check with its rows, newest first, as the server lists it. */
public class CheckList implements Serializable
{
    private Check check;
    private ArrayList<CheckItem> inouts;

    public Check getCheck() { return check; }
    public ArrayList<CheckItem> getInouts() { return inouts; }
}
