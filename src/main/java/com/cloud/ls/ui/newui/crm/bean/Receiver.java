/*
 * Pairs an EE_ID with a name; unlike the sibling beans it is not Serializable, so Java
 * serialization of it fails.
 */
package com.cloud.ls.ui.newui.crm.bean;

public class Receiver {
    private String EE_ID;
    private String NAME;

    public String getEE_ID() {
        return EE_ID;
    }

    public void setEE_ID(String EE_ID) {
        this.EE_ID = EE_ID;
    }

    public String getNAME() {
        return NAME;
    }

    public void setNAME(String NAME) {
        this.NAME = NAME;
    }
}
