package com.melnebex.hseq.editor.model;

import java.util.ArrayList;

/** One choice of a dropdown field; in the check editor a site whose children are its builders. */
public class HSEQOption
{
    private String id;
    private ArrayList<HSEQLabel> labels;
    private ArrayList<HSEQOption> children;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public ArrayList<HSEQLabel> getLabels() { return labels; }
    public void setLabels(ArrayList<HSEQLabel> labels) { this.labels = labels; }
    public ArrayList<HSEQOption> getChildren() { return children; }
    public void setChildren(ArrayList<HSEQOption> children) { this.children = children; }
}
