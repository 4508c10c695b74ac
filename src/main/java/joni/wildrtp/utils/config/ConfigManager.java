package joni.wildrtp.utils.config;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import dev.dejvokep.boostedyaml.YamlDocument;
import dev.dejvokep.boostedyaml.settings.general.GeneralSettings;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * config.yml and lang.yml from the data folder, written from the jar's copies the first time.
 * Reloads happen in place, so everything holding the documents or the Lang sees the new values.
 */
public class ConfigManager {
    private final YamlDocument config;
    private final YamlDocument langDocument;
    private final Lang lang;

    public ConfigManager(JavaPlugin plugin) {
        this.config = load(plugin, "config.yml");
        this.langDocument = load(plugin, "lang.yml");
        this.lang = new Lang(langDocument);
    }

    /**
     * The jar's copy is not used for missing keys: "contains" would otherwise find a world or a
     * destination section that the admin removed from the file.
     */
    private static YamlDocument load(JavaPlugin plugin, String name) {
        try {
            return YamlDocument.create(new File(plugin.getDataFolder(), name), plugin.getResource(name),
                    GeneralSettings.builder().setUseDefaults(false).build());
        } catch (IOException e) {
            throw new UncheckedIOException("Could not load " + name, e);
        }
    }

    public void reload() {
        try {
            config.reload();
            langDocument.reload();
        } catch (IOException e) {
            throw new UncheckedIOException("Could not reload the config", e);
        }
    }

    public YamlDocument getConfigDocument() {
        return config;
    }

    public Lang getLang() {
        return lang;
    }

    public boolean isPreventSpam() {
        return config.getBoolean("prevent-spam");
    }

    public boolean isForceCloseInventories() {
        return config.getBoolean("force-close-inventories");
    }
}
