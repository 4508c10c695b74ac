// Stand-in for GriefPrevention's plugin instance and its data store.
package me.ryanhamshire.GriefPrevention;

public class GriefPrevention {
    public static GriefPrevention instance = new GriefPrevention();

    public DataStore dataStore = new DataStore();
}
