/*
 * Keeps two YAML files from the plugin's data folder in memory. Each PluginFile loads its file
 * when it is built. reload first copies the bundled default of the same name into place when the
 * file is absent, then reads it, and save writes the in-memory configuration back.
 */
package com.selnebex.bettercaptcha.others;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * config.yml and captcha.yml in the plugin's data folder, each written from the jar's default
 * when missing.
 */
public class FileManager {
    private PluginFile config;
    private PluginFile captcha;

    public FileManager(JavaPlugin plugin) {
        this.config = new PluginFile(plugin,"config.yml");
        this.captcha = new PluginFile(plugin,"captcha.yml");
    }

    public PluginFile getConfig() {
        return config;
    }

    public PluginFile getCaptcha() {
        return captcha;
    }

    public static class PluginFile {
        private JavaPlugin plugin;
        private File file;
        private FileConfiguration configuration;

        public PluginFile(JavaPlugin plugin, String name) {
            this.plugin = plugin;
            this.file = new File(plugin.getDataFolder(),name);
            reload();
        }

        public FileConfiguration get() {
            return configuration;
        }

        /**
         * Reads the file again, writing the default first when it is missing.
         */
        public void reload() {
            // saveResource looks up the jar entry by the bare file name, so the default must sit
            // at the jar's root; false leaves an existing file untouched.
            if(!file.exists()) plugin.saveResource(file.getName(),false);
            configuration = YamlConfiguration.loadConfiguration(file);
        }

        public void save() {
            try {
                configuration.save(file);
            } catch(IOException e) {
                // A failed save is only logged, and the caller is not told.
                plugin.getLogger().severe("Could not save "+file+": "+e.getMessage());
            }
        }
    }
}
