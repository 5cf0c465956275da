// Stand-in for Firebase's DataCollectionDefaultChange (not served here): the event that data collection was turned on or off.
package app.datacollection;

public final class DataCollectionChange {
    public final boolean enabled;

    public DataCollectionChange(boolean enabled) {
        this.enabled = enabled;
    }
}
