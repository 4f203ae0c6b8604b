package com.beltenex.allergy.wa.model;

/**
 * A medication or treatment the user can track: id and name.
 */
public class WATreatment {
    private String  identifier,
                    name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return identifier;
    }

    public void setId(String Id) {
        this.identifier = Id;
    }
}
