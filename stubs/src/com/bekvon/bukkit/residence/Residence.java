// Stand-in for Residence: residences are the areas the host part claims for "Residence".
package com.bekvon.bukkit.residence;

import com.bekvon.bukkit.residence.protection.ResidenceManager;

public final class Residence {
    private static final Residence INSTANCE = new Residence();

    public static Residence getInstance() {
        return INSTANCE;
    }

    public ResidenceManager getResidenceManager() {
        return new ResidenceManager();
    }
}
