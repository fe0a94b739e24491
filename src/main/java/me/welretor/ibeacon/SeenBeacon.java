/*
 * A countdown record for one seen beacon: the milliseconds left before its notification fires, and
 * whether it is a headcount or a message beacon. SeenBeaconManager creates these, decrements them
 * and reads them.
 */
package me.welretor.ibeacon;

public class SeenBeacon {

    public static final int HEADCOUNT_BEACON = 0;
    public static final int MESSAGE_BEACON = 1;

    /**
     * Drops by one PAUSE_TIME for each ranging result, and the notification fires at zero or
     * below. A message with zero trigger seconds starts at 0 and fires on the first check.
     */
    private Integer millisecondsToTrigger;
    /**
     * Holds one of the two constants above. SeenBeaconManager.getBeaconType returns -1 instead
     * when no entry exists.
     */
    private int beaconType;

    /**
     * Leaves millisecondsToTrigger null. checkForNotificationsToShow unboxes it, so it must be set
     * before the entry is stored.
     */
    public SeenBeacon(){};

    public SeenBeacon(Integer millisecondsToTrigger, int beaconType) {
        this.millisecondsToTrigger = millisecondsToTrigger;
        this.beaconType = beaconType;
    }

    public Integer getMillisecondsToTrigger() {
        return millisecondsToTrigger;
    }

    public void setMillisecondsToTrigger(Integer millisecondsToTrigger) {
        this.millisecondsToTrigger = millisecondsToTrigger;
    }

    public int getBeaconType() {
        return beaconType;
    }

    public void setBeaconType(int beaconType) {
        this.beaconType = beaconType;
    }

    @Override
    public String toString() {
        return "SeenBeacon{" +
                "millisecondsToTrigger=" + millisecondsToTrigger +
                ", beaconType=" + beaconType +
                '}';
    }
}
