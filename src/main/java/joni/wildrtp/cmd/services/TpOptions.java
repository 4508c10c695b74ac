/*
 * Holds an immutable set of teleport settings, four flags and three charge amounts, that callers
 * assemble through the nested Builder by chaining setters and then calling build.
 */
package joni.wildrtp.cmd.services;

public class TpOptions {
    public final boolean useFeedback;
    public final boolean useCooldown;
    public final boolean useMovetimer;
    public final boolean setSpawnpoint;
    public final double chargeDistance;
    public final double chargeTeleport;
    public final double chargeWorldChange;

    /**
     * Private, so instances come only from Builder.build; the primitive values are copied, so
     * later changes to the builder never alter an instance already built.
     */
    private TpOptions(Builder b) {
        this.useFeedback = b.useFeedback;
        this.useCooldown = b.useCooldown;
        this.useMovetimer = b.useMovetimer;
        this.setSpawnpoint = b.setSpawnpoint;
        this.chargeDistance = b.chargeDistance;
        this.chargeTeleport = b.chargeTeleport;
        this.chargeWorldChange = b.chargeWorldChange;
    }

    public static class Builder {
        /**
         * Defaults apply to anything left unset: feedback, cooldown and move timer on, spawnpoint
         * off, every charge zero.
         */
        private boolean useFeedback = true;
        private boolean useCooldown = true;
        private boolean useMovetimer = true;
        private boolean setSpawnpoint = false;
        private double chargeDistance = 0.0;
        private double chargeTeleport = 0.0;
        private double chargeWorldChange = 0.0;

        public Builder useFeedback(boolean v) { this.useFeedback = v; return this; }
        public Builder useCooldown(boolean v) { this.useCooldown = v; return this; }
        public Builder useMovetimer(boolean v) { this.useMovetimer = v; return this; }
        public Builder setSpawnpoint(boolean v) { this.setSpawnpoint = v; return this; }
        /**
         * No range check here or in build, so negative or NaN charges are stored as given.
         */
        public Builder chargeDistance(double v) { this.chargeDistance = v; return this; }
        public Builder chargeTeleport(double v) { this.chargeTeleport = v; return this; }
        public Builder chargeWorldChange(double v) { this.chargeWorldChange = v; return this; }

        /**
         * Each call returns a new independent instance, so one builder can be reused.
         */
        public TpOptions build() { return new TpOptions(this); }
    }
}
