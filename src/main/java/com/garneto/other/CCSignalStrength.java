package com.garneto.other;

import android.telephony.SignalStrength;

/**
 * Wraps a mobile signal strength for the game, which shows it as 0 to 4 bars.
 */
public class CCSignalStrength {
    private final SignalStrength signalStrength;

    public CCSignalStrength(SignalStrength signalStrength) {
        this.signalStrength = signalStrength;
    }

    public int getLevel() {
        return signalStrength.getLevel();
    }
}
