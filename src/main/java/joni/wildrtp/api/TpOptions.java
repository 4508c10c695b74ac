package joni.wildrtp.api;

/**
 * Immutable per-teleport switches and charges, created only through Builder.
 */
public class TpOptions {

    public final boolean useFeedback;
    public final boolean useCooldown;
    public final boolean useMovetimer;
    public final boolean setSpawnpoint;
    public final double chargeDistance;
    public final double chargeTeleport;
    public final double chargeWorldChange;

    private TpOptions(Builder b) {
        this.useFeedback         = b.useFeedback;
        this.useCooldown = b.useCooldown;
        this.useMovetimer        = b.useMovetimer;
        this.setSpawnpoint       = b.setSpawnpoint;
        this.chargeDistance      = b.chargeDistance;
        this.chargeTeleport      = b.chargeTeleport;
        this.chargeWorldChange   = b.chargeWorldChange;
    }

    public static class Builder {
        /**
         * Defaults turn feedback, cooldown and movetimer on, spawnpoint off and all charges to
         * zero. They do not come from the plugin config; use WildRTPApi.configOptions for that.
         */
        private boolean useFeedback         = true;
        private boolean useCooldown = true;
        private boolean useMovetimer        = true;
        private boolean setSpawnpoint       = false;
        private double chargeDistance       = 0;
        private double chargeTeleport       = 0;
        private double chargeWorldChange    = 0;

        /** Whether the player gets feedback messages for this teleport. */
        public Builder useFeedback(boolean v)         { this.useFeedback = v;         return this; }

        /** Whether the cooldown applies to this teleport. */
        public Builder useCooldown(boolean v) { this.useCooldown = v; return this; }

        /** Whether the teleport waits for the movetimer. */
        public Builder useMovetimer(boolean v)        { this.useMovetimer = v;        return this; }

        /** Whether the teleport destination becomes the player's spawnpoint. */
        public Builder setSpawnpoint(boolean v)       { this.setSpawnpoint = v;       return this; }

        /** Distance-based charge amount for this teleport. Defaults to 0. */
        public Builder chargeDistance(double v)       { this.chargeDistance = v;      return this; }

        /** Fixed charge amount for this teleport. Defaults to 0. */
        public Builder chargeTeleport(double v)       { this.chargeTeleport = v;      return this; }

        /** World-change charge amount for this teleport. Defaults to 0. */
        public Builder chargeWorldChange(double v)    { this.chargeWorldChange = v;   return this; }

        /**
         * Each call copies the builder's current primitive values, so the builder can be changed
         * and reused without affecting options already built.
         */
        public TpOptions build() { return new TpOptions(this); }
    }
}
