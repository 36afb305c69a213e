/*
 * Public fields of one analysis, each exposed again through a getter; the qra flag marks a quality
 * risk analysis instead of a safe job analysis.
 */
package com.melnebex.hseq.models;

import java.util.Date;

/** A safe job analysis, or with qra set a quality risk analysis; its risks are Risk rows. */
public class SJA
{
    public int id;
    public boolean qra;
    public String projectName;
    public String mainTask;
    public String site;
    public String building;
    public String location;
    public String name;
    public String parti;
    public String conclusion;
    /**
     * An int rather than a boolean; nothing here limits its range.
     */
    public int isTotal;
    /**
     * getDate returns this same mutable Date object, so changes made through it change the
     * analysis.
     */
    public Date date;

    public int getId() { return id; }
    public boolean isQRA() { return qra; }
    public String getProjectName() { return projectName; }
    public String getMainTask() { return mainTask; }
    public String getSite() { return site; }
    public String getBuilding() { return building; }
    public String getLocation() { return location; }
    public String getName() { return name; }
    public String getParti() { return parti; }
    public String getConclusion() { return conclusion; }
    public int getIsTotal() { return isTotal; }
    public Date getDate() { return date; }
}
