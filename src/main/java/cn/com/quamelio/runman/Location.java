/*
 * Holds one row of the location table: a Long id, lat and lng as text, a text state and a Long
 * timestamp. LocationDao fills it through the five-argument constructor or the setters, and writes
 * a database-assigned row id back through setId.
 */
package cn.com.quamelio.runman;

/**
 * Entity mapped to table "location".
 */
public class Location {

    private Long id;
    private String lat;
    private String lng;
    private String state;
    private Long timestamp;

    public Location() {
    }

    /**
     * Sets only the key, leaving every other field null.
     */
    public Location(Long id) {
        this.id = id;
    }

    public Location(Long id, String lat, String lng, String state, Long timestamp) {
        this.id = id;
        this.lat = lat;
        this.lng = lng;
        this.state = state;
        this.timestamp = timestamp;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

}
