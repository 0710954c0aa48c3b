// Stand-in for org.bukkit.configuration.file.YamlConfigurationOptions of the Bukkit 1.19 API.
package org.bukkit.configuration.file;

/**
 * Has no indent setting, unlike Bukkit's.
 */
public class YamlConfigurationOptions extends FileConfigurationOptions {
    @Override
    public YamlConfigurationOptions header(String value) {
        super.header(value);
        return this;
    }

    @Override
    public YamlConfigurationOptions copyDefaults(boolean value) {
        super.copyDefaults(value);
        return this;
    }
}
