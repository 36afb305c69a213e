/*
 * A plain holder for one editor field. Each property is read and written only through its getter
 * and setter, with no checks.
 */
package com.melnebex.hseq.editor.model;

import java.util.ArrayList;

/** One field of a stored editor: its database columns, its type and its options. */
public class HSEQField
{
    private String column;
    /**
     * column2 and column3 name further database columns alongside column; any of them may be null.
     */
    private String column2;
    private String column3;
    private String type;
    /**
     * Stays null until it is set; nothing here creates an empty list.
     */
    private ArrayList<HSEQOption> options;

    public String getColumn() { return column; }
    public void setColumn(String column) { this.column = column; }
    public String getColumn2() { return column2; }
    public void setColumn2(String column2) { this.column2 = column2; }
    public String getColumn3() { return column3; }
    public void setColumn3(String column3) { this.column3 = column3; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public ArrayList<HSEQOption> getOptions() { return options; }
    public void setOptions(ArrayList<HSEQOption> options) { this.options = options; }
}
