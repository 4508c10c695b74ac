// Stand-in for GriefDefender's entry point.
package com.griefdefender.api;

public final class GriefDefender {
    private static final Core CORE = new Core();

    public static Core getCore() {
        return CORE;
    }
}
