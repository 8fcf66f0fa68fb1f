/*
 * Mutable record of one scanned network, filled through setters by SafeWifiClient.performWiFiScan.
 * Its natural order, used by Collections.sort, puts higher signalStrength first; equal strengths
 * compare as 0, so a stable sort keeps their earlier SSID and BSSID order.
 */
package com.zalrovex.wifiscan;

import java.io.Serializable;

/**
 * Comparable is raw, so compareTo casts its argument to WifiData and throws ClassCastException for
 * any other type.
 */
public class WifiData implements Serializable,Comparable {

    public String ssid;
    public String bssid;
    /**
     * Bucket 0 to 4 from WifiManager.calculateSignalLevel; the only field compareTo reads.
     */
    public int signalStrength;
    public int speed;
    public String encryption;
    public String ip;
    /**
     * True only when the network is saved on the device with a non-empty pre-shared key.
     */
    public boolean savedSecured;

    public int frequency;

    public String capabilities;
    /**
     * Raw ScanResult.level in dBm, kept alongside the bucketed signalStrength.
     */
    public int level;
    /**
     * Set through setState. False when the capabilities string was exactly "[ESS]" or, in
     * ServiceWifiChange, empty because no scan result matched.
     */
    public boolean safe;

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel(){
        return level;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public String getSSID() {
        return ssid;
    }

    public void setSSID(String SSID) {
        ssid = SSID;
    }

    public String getBSSID() {
        return bssid;
    }

    public void setBSSID(String BSSID) {
        bssid = BSSID;
    }

    public int getSignalStrength() {
        return signalStrength;
    }

    public void setSignalStrength(int signalStrength) {
        this.signalStrength = signalStrength;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public String getEncryption() {
        return encryption;
    }

    public void setEncryption(String encryption) {
        this.encryption = encryption;
    }

    public String getIP() {
        return ip;
    }

    public void setIP(String iP) {
        ip = iP;
    }

    public String getCapabilities() {
        return capabilities;
    }

    public void setCapabilities(String capabilities) {
        this.capabilities = capabilities;
    }

    public void setState(boolean state) {
        this.safe = state;
    }

    public boolean isSafe() {
        return safe;
    }

    public boolean isSavedSecured() {
        return savedSecured;
    }

    public void setSavedSecured(boolean middleSaved) {
        savedSecured = middleSaved;
    }

    @Override
    public int compareTo(Object o) {
        WifiData sec = (WifiData)o;
        // Descending order: e.g. strengths 4 and 2 give -1 here, so the network with 4 sorts
        // first.
        if(this.signalStrength > sec.getSignalStrength())
            return -1;
        else if(this.signalStrength < sec.getSignalStrength())
            return 1;
        else
            return 0;
    }
}
