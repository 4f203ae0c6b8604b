/*
 * A symptom entry for a user, tagged in its constructor as group type 5 of SSSDataGroupBean. Its
 * getters never return null: a null field is replaced by an empty string and stored back on read.
 */
package com.beltenex.allergylib.webservices.beans;

public class UserSymptomsBean extends SSSDataGroupBean {

    private String sym_name = "";
    private String sym_id = "";
    private String source = "";

    public UserSymptomsBean() {
        super.setSSSDataGroupType(5);
    }

    public String getSym_name() {
        return sym_name != null ? sym_name : (sym_name = "");
    }

    public void setSym_name(String sym_name) {
        this.sym_name = sym_name;
    }

    public String getSym_id() {
        return sym_id != null ? sym_id : (sym_id = "");
    }

    public void setSym_id(String sym_id) {
        this.sym_id = sym_id;
    }

    public String getSource() {
        return source != null ? source : (source = "");
    }

    public void setSource(String source) {
        this.source = source;
    }

}
