/*
 * Public fields of one inspection report, each exposed again through a getter; nothing here
 * validates or converts them.
 */
package com.melnebex.hseq.models;

import java.util.Date;

/** An inspection; dbId names the inspection form, its checkpoints are Checkpoint rows. */
public class IA
{
    public String dbId;
    /**
     * The receiver appears twice, as an address and as a setting id; the two fields are
     * independent, and either may be null.
     */
    public String emailAddressReceiver;
    public String settingIdReceiver;
    public String company;
    public String site;
    public String building;
    public String location;
    public String name;
    public String parti;
    public String conclusion;
    /**
     * getDate returns this same mutable Date object, so changes made through it change the report.
     */
    public Date date;

    public String getDbId() { return dbId; }
    public String getEmailAddressReceiver() { return emailAddressReceiver; }
    public String getSettingIdReceiver() { return settingIdReceiver; }
    public String getCompany() { return company; }
    public String getSite() { return site; }
    public String getBuilding() { return building; }
    public String getLocation() { return location; }
    public String getName() { return name; }
    public String getParti() { return parti; }
    public String getConclusion() { return conclusion; }
    public Date getDate() { return date; }
}
