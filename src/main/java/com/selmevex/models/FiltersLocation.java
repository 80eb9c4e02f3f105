/*
 * Plain holder for location filter settings: a location type, a city id, display names and a
 * distance limit.
 */
package com.selmevex.models;

public class FiltersLocation {
    /**
     * Defaults are type 0 and distance limit 50; the city id starts at 0 and both names at null.
     */
    private int locationType = 0;
    private int locationCity;
    private String locationCountryCityName;
    private String locationSubTitle;
    private int distanceLimit = 50;

    /* --- Getters and Setters --- */

    public int getLocationType() {
        return locationType;
    }

    public void setLocationType(int locationType) {
        this.locationType = locationType;
    }

    public int getLocationCity() {
        return locationCity;
    }

    public void setLocationCity(int locationCity) {
        this.locationCity = locationCity;
    }

    public int getDistanceLimit() {
        return distanceLimit;
    }

    public void setDistanceLimit(int distanceLimit) {
        // Stored as given with no range check, so zero or negative values are kept.
        this.distanceLimit = distanceLimit;
    }

    public String getLocationCountryCityName() {
        return locationCountryCityName;
    }

    public void setLocationCountryCityName(String locationCountryCityName) {
        this.locationCountryCityName = locationCountryCityName;
    }

    public String getLocationSubTitle() {
        return locationSubTitle;
    }

    public void setLocationSubTitle(String locationSubTitle) {
        this.locationSubTitle = locationSubTitle;
    }
}
