/*
 * Wi-Fi channel widths in MHz, each with its half-width precomputed.
 */
package com.zalrovex.wifiscan;

public enum WiFiWidth {

    MHZ_20(20),
    MHZ_40(40),
    MHZ_80(80),
    MHZ_160(160),
    /**
     * MHZ_80_PLUS reuses 80, so its half-width is 40, the same as MHZ_80.
     */
    MHZ_80_PLUS(80);

    public final int frequencyWidth;

    public final int frequencyWidthHalf;

    WiFiWidth(int frequencyWidth) {
        this.frequencyWidth = frequencyWidth;
        this.frequencyWidthHalf = frequencyWidth / 2;
    }

    public final int getFrequencyWidth() {
        return frequencyWidth;
    }

    public final int getFrequencyWidthHalf() {
        return frequencyWidthHalf;
    }


}
