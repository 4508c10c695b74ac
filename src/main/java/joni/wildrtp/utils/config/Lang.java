package joni.wildrtp.utils.config;

import dev.dejvokep.boostedyaml.YamlDocument;

import org.bukkit.ChatColor;

/**
 * Texts from lang.yml with their '&' colour codes. A missing key shows the key itself, so a gap in
 * an old lang file is visible rather than blank.
 */
public class Lang {
    private final YamlDocument document;

    public Lang(YamlDocument document) {
        this.document = document;
    }

    /** A chat message: the prefix, then the text. */
    public String get(String key) {
        return raw("prefix") + raw(key);
    }

    /** The text alone, for titles. */
    public String raw(String key) {
        return ChatColor.translateAlternateColorCodes('&', document.getString(key, key));
    }
}
