/*
 * Holds a name, an integer level and a state; the name and state getters return an empty string
 * instead of null, and level is a public field.
 */
package com.beltenex.allergy.wa.model;

public class WACountyAllergyLevel {
    private String name;
    public int level;
    private String state;

    public WACountyAllergyLevel(String name, int level) {
        this.name = name;
        this.level = level;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public String getState() { return this.state == null ? "" : state; }

    public void setState(String state) { this.state = state; }
}
