// Stand-in for GriefPrevention's Claim.
package me.ryanhamshire.GriefPrevention;

public class Claim {
}
