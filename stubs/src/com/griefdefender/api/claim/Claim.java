// Stand-in for GriefDefender's Claim.
package com.griefdefender.api.claim;

public interface Claim {
    boolean isWilderness();
}
