package me.welretor.ibeacon;

public class SeenBeacon {

    /**
     * Values for beaconType. SeenBeaconManager.getBeaconType returns -1 when a beacon is not
     * tracked.
     */
    public static final int HEADCOUNT_BEACON = 0;
    public static final int MESSAGE_BEACON = 1;

    private Integer secondsToTrigger; // This is really milliseconds
    private int beaconType;

    /**
     * Leaves secondsToTrigger null. checkForNotificationsToShow unboxes it, so it must be set
     * before the entry is stored.
     */
    public SeenBeacon(){};

    public SeenBeacon(Integer secondsToTrigger, int beaconType) {
        this.secondsToTrigger = secondsToTrigger;
        this.beaconType = beaconType;
    }

    public Integer getSecondsToTrigger() {
        return secondsToTrigger;
    }

    public void setSecondsToTrigger(Integer secondsToTrigger) {
        this.secondsToTrigger = secondsToTrigger;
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
                "secondsToTrigger=" + secondsToTrigger +
                ", beaconType=" + beaconType +
                '}';
    }
}
