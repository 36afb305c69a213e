package com.melnebex.hseq.models;

import com.roscopeco.ormdroid.Entity;

/** One subtask of an SJA (parent is the SJA's id), kept in the order given by sort. */
public class Risk extends Entity
{
    public int parent;
    public int sort;
    public String subtask;
    public String desc;
    public String whichActions;
    public int actionPerformed;
    public int riskValue;
    public int newRiskValue;
    public String attr1;

    public String getSubtask() { return subtask; }
    public String getDesc() { return desc; }
    public String getWhichActions() { return whichActions; }
    public int getActionPerformed() { return actionPerformed; }
    public int getRiskValue() { return riskValue; }
    public int getNewRiskValue() { return newRiskValue; }
    public String getAttr1() { return attr1; }
}
