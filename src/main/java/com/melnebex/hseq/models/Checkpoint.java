package com.melnebex.hseq.models;

/** One answered checkpoint of an inspection; checkpoint 2 means it needs follow-up. */
public class Checkpoint
{
    public String dbId;
    public Integer checkpoint;
    public String checkpointDBValue;
    public int cpIndex;
    public String comment;

    public String getDbId() { return dbId; }
    public Integer getCheckpoint() { return checkpoint; }
    public String getCheckpointDBValue() { return checkpointDBValue; }
    public int getCpIndex() { return cpIndex; }
    public String getComment() { return comment; }
}
