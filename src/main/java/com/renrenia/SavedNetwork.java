package com.renrenia;

public class SavedNetwork {
    private String name;
    private String ssid;
    private int strength;

    public SavedNetwork() {
    }

    public SavedNetwork(String name, String ssid) {
        this.name = name;
        this.ssid = ssid;
    }

    public int getStrength() {
        return strength;
    }

    public void setStrength(int strength) {
        this.strength = strength;
    }

    public String getSsid() {
        return ssid;
    }

    public String toString() {
        return name;
    }


}
