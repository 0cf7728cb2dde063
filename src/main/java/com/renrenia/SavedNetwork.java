/*
 * Saved Wi-Fi entry with a display name, SSID and database id. The id stays 0 until setId, and
 * toString returns the name, which ArrayAdapter shows in each row.
 */
package com.renrenia;

public class SavedNetwork {
    private String name;
    private String ssid;
    private int id;

    public SavedNetwork() {
    }

    public SavedNetwork(String name, String ssid) {
        this.name = name;
        this.ssid = ssid;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSsid() {
        return ssid;
    }

    public String toString() {
        return name;
    }


}
