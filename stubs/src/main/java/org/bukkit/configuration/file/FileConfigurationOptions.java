// Stand-in for org.bukkit.configuration.file.FileConfigurationOptions of the Bukkit 1.19 API.
package org.bukkit.configuration.file;

/**
 * Lacks Bukkit's pathSeparator option; paths always split on dots.
 */
public class FileConfigurationOptions {
    private String header;
    private boolean copyDefaults;

    public String header() {
        return header;
    }

    public FileConfigurationOptions header(String value) {
        this.header = value;
        return this;
    }

    public boolean copyDefaults() {
        return copyDefaults;
    }

    public FileConfigurationOptions copyDefaults(boolean value) {
        this.copyDefaults = value;
        return this;
    }
}
