// Stand-in for Bukkit's ChatColor: only the translation of '&' codes that the lang file uses.
package org.bukkit;

public enum ChatColor {
    ;

    public static String translateAlternateColorCodes(char altColorChar, String text) {
        return text.replaceAll(java.util.regex.Pattern.quote(String.valueOf(altColorChar)) + "([0-9a-fA-Fk-oK-OrRxX])", "\u00a7$1");
    }
}
