/*
 * Plain holder of one certificate's issuer, serial number and validity window, filled through
 * setters; checkLegit sends these four values to the server as issuer, serial, start and expire.
 */
package com.zalrovex.data;

/**
 * One signing certificate of an app; dates are in epoch seconds.
 */
public class AppCertificate {

    public String pemIssuer;
    /**
     * Start and expiry go out exactly as stored, so both must use the same epoch-second unit.
     */
    public long pemStartDate;
    public long pemExpiredDate;
    public String pemSerialNumber;

    public String getPemIssuer() {
        return pemIssuer;
    }

    public long getPemStartDate() {
        return pemStartDate;
    }

    public long getPemExpiredDate() {
        return pemExpiredDate;
    }

    public String getPemSerialNumber() {
        return pemSerialNumber;
    }

    public void setPemIssuer(String pemIssuer) {
        this.pemIssuer = pemIssuer;
    }

    public void setPemStartDate(long pemStartDate) {
        this.pemStartDate = pemStartDate;
    }

    public void setPemExpiredDate(long pemExpiredDate) {
        this.pemExpiredDate = pemExpiredDate;
    }

    public void setPemSerialNumber(String pemSerialNumber) {
        this.pemSerialNumber = pemSerialNumber;
    }
}
