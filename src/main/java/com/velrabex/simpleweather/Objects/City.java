/*
 * Holds one place as plain fields with getters and setters. The woeid string is what MainActivity
 * compares with the stored selection and parses to an int, while latitude and longitude stay
 * strings. toString returns just the city name, which is the text shown for a suggestion.
 */
package com.velrabex.simpleweather.Objects;

/**
 * A saved or searched place; the woeid is its identity, and coordinates are kept as the strings
 * the search reply and the database hold.
 */
public class City {
    /**
     * Has only a setter, and the tests pass 0 when building a city to add.
     */
    private int id;
    private String woeid;
    private String cityName;
    private String country;
    private String state;
    private String latitude;
    private String longitude;

    public City() {
    }

    /**
     * Stores every value as given; nothing is parsed or checked here.
     */
    public City(int id, String woeid, String cityName, String country, String state, String latitude, String longitude) {
        this.id = id;
        this.woeid = woeid;
        this.cityName = cityName;
        this.country = country;
        this.state = state;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getWoeid() {
        return woeid;
    }

    public void setWoeid(String woeid) {
        this.woeid = woeid;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * The auto-complete field shows the chosen suggestion through this text.
     */
    @Override
    public String toString() {
        return cityName;
    }
}
