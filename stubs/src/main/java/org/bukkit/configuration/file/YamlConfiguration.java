// Stand-in for org.bukkit.configuration.file.YamlConfiguration of the Bukkit 1.19 API, over
// SnakeYAML. Comments in a loaded file are not kept; the header is written on save.
package org.bukkit.configuration.file;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.representer.Representer;

/**
 * With copyDefaults on, saveToString writes leaf defaults into this configuration itself, so isSet
 * reports them afterwards; Bukkit's save only adds defaults to the output.
 */
public class YamlConfiguration extends FileConfiguration {
    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    @Override
    public YamlConfigurationOptions options() {
        return options;
    }

    @Override
    public String saveToString() {
        DumperOptions dumperOptions = new DumperOptions();
        dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dumperOptions.setWidth(4096);
        Map<String, Object> values = toMap();
        if (options.copyDefaults() && defaults != null) {
            for (String path : defaults.getKeys(true)) {
                if (defaults.getConfigurationSection(path) == null && !isSet(path)) {
                    set(path, defaults.get(path));
                }
            }
            values = toMap();
        }
        StringBuilder text = new StringBuilder();
        if (options.header() != null) {
            for (String line : options.header().split("\n", -1)) {
                text.append("# ").append(line).append('\n');
            }
            text.append('\n');
        }
        if (!values.isEmpty()) {
            text.append(new Yaml(new SafeConstructor(new LoaderOptions()), new Representer(dumperOptions), dumperOptions).dump(values));
        }
        return text.toString();
    }

    @Override
    public void loadFromString(String contents) {
        // Bad YAML throws SnakeYAML's unchecked exception and a non-map document is ignored, where
        // Bukkit throws InvalidConfigurationException.
        Object loaded = new Yaml(new SafeConstructor(new LoaderOptions())).load(contents);
        if (loaded instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) loaded).entrySet()) {
                set(String.valueOf(entry.getKey()), entry.getValue());
            }
        }
    }

    /**
     * An empty configuration when the file is missing or cannot be read, as in Bukkit.
     */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration configuration = new YamlConfiguration();
        try {
            if (file.exists()) {
                configuration.loadFromString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            System.err.println("Cannot load " + file + ": " + e);
        }
        return configuration;
    }
}
