/*
 * Mutable location record: a stored city-state string, a separate display form, a zip code, a
 * numeric id and primary, current-location and active flags. WAMigration sets isPrimary on the
 * current location itself before passing it to WAUserDataSQLHelper, so the flags are set by
 * callers and this class enforces no rule among them. Equality and hashing cover all seven fields.
 */
package com.beltenex.allergy.wa.model;

public class WALocation {
    private String cityState;
    private String displayCityState;
    private String zipCode;

    private boolean isPrimary,
                    isCurrentLocation,
                    isActive;

    private int locationId;

    public String getDisplayCityState() {
        return displayCityState;
    }

    public void setDisplayCityState(String displayCityState) {
        this.displayCityState = displayCityState;
    }

    public String getCityState() {
        return cityState;
    }

    public void setCityState(String cityState) {
        this.cityState = cityState;
    }

    /**
     * Joins with a comma and space, e.g. ("Austin", "TX") gives "Austin, TX", the shape
     * WAMigration writes after abbreviating the state; a null part becomes the text "null".
     */
    public void setCityState(String city, String state) {
        this.cityState = city + ", " + state;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public boolean isPrimary() {
        return isPrimary;
    }

    public void setIsPrimary(boolean isPrimary) {
        this.isPrimary = isPrimary;
    }

    public boolean isCurrentLocation() {
        return isCurrentLocation;
    }

    public void setIsCurrentLocation(boolean isCurrentLocation) {
        this.isCurrentLocation = isCurrentLocation;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }

    public int getLocationId() {
        return locationId;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    /**
     * Built from every field that equals compares, in the usual 31-multiplier form; 1231 and 1237
     * are the values Boolean.hashCode uses for true and false.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((cityState == null) ? 0 : cityState.hashCode());
        result = prime * result
                + ((displayCityState == null) ? 0 : displayCityState.hashCode());
        result = prime * result + (isActive ? 1231 : 1237);
        result = prime * result + (isCurrentLocation ? 1231 : 1237);
        result = prime * result + (isPrimary ? 1231 : 1237);
        result = prime * result + locationId;
        result = prime * result + ((zipCode == null) ? 0 : zipCode.hashCode());
        return result;
    }

    /**
     * Two locations are equal only when all seven fields match, so the same zip with a different
     * flag or id is not equal; changing a flag or id also changes hashCode, so a location should
     * not be mutated while it is a key in a hash-based set or map.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (getClass() != obj.getClass()) {
            return false;
        }

        WALocation other = (WALocation) obj;
        if (cityState == null) {
            if (other.cityState != null) {
                return false;
            }
        } else if (!cityState.equals(other.cityState)) {
            return false;
        }

        if (displayCityState == null) {
            if (other.displayCityState != null) {
                return false;
            }
        } else if (!displayCityState.equals(other.displayCityState)) {
            return false;
        }

        if (isActive != other.isActive) {
            return false;
        }

        if (isCurrentLocation != other.isCurrentLocation) {
            return false;
        }

        if (isPrimary != other.isPrimary) {
            return false;
        }

        if (locationId != other.locationId) {
            return false;
        }

        if (zipCode == null) {
            if (other.zipCode != null) {
                return false;
            }
        } else if (!zipCode.equals(other.zipCode)) {
            return false;
        }

        return true;
    }
}
