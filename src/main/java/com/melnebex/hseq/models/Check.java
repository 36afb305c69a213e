/*
 * Carries one check's header fields and is sent as the "check" object of a request. Because it is
 * Serializable, it can also travel in intent extras inside a CheckList. Name, birthdate and
 * cardnumber have setters only, and status has a getter only.
 */
package com.melnebex.hseq.models;

import java.io.Serializable;

/** The header of one check at a site; status is "in" or "out" as the server last stamped it. */
public class Check implements Serializable
{
    private String id;
    private String name;
    private String birthdate;
    private String cardnumber;
    private String employer;
    private String organization_number;
    /**
     * construction_site and builder hold the typed names, or the option ids (for example s2 and
     * b3) when they are picked from the stored editor.
     */
    private String construction_site;
    private String builder;
    /**
     * Has no setter here; its value comes from the server's data.
     */
    private String status;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public void setName(String name) { this.name = name; }
    public void setBirthdate(String birthdate) { this.birthdate = birthdate; }
    public void setCardnumber(String cardnumber) { this.cardnumber = cardnumber; }
    public String getEmployer() { return employer; }
    public void setEmployer(String employer) { this.employer = employer; }
    public String getOrganization_number() { return organization_number; }
    public void setOrganization_number(String organization_number) { this.organization_number = organization_number; }
    public String getConstruction_site() { return construction_site; }
    public void setConstruction_site(String construction_site) { this.construction_site = construction_site; }
    public String getBuilder() { return builder; }
    public void setBuilder(String builder) { this.builder = builder; }
    public String getStatus() { return status; }
}
