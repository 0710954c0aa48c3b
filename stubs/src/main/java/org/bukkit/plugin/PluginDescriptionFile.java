// Stand-in for org.bukkit.plugin.PluginDescriptionFile of the Bukkit 1.19 API: a plugin.yml.
package org.bukkit.plugin;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public final class PluginDescriptionFile {
    private final String name;
    private final String version;
    private final String main;
    private final List<String> depend = new ArrayList<>();
    private final List<String> softDepend = new ArrayList<>();
    private final Map<String, Map<String, Object>> commands = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(InputStream stream) {
        Map<String, Object> map = (Map<String, Object>) new Yaml(new SafeConstructor(new LoaderOptions()))
                .load(new InputStreamReader(stream, StandardCharsets.UTF_8));
        // A missing name, version or main becomes the text "null"; Bukkit throws
        // InvalidDescriptionException and also turns spaces in the name into underscores.
        name = String.valueOf(map.get("name"));
        version = String.valueOf(map.get("version"));
        main = String.valueOf(map.get("main"));
        if (map.get("depend") instanceof List) {
            for (Object dependency : (List<Object>) map.get("depend")) {
                depend.add(String.valueOf(dependency));
            }
        }
        if (map.get("softdepend") instanceof List) {
            for (Object dependency : (List<Object>) map.get("softdepend")) {
                softDepend.add(String.valueOf(dependency));
            }
        }
        if (map.get("commands") instanceof Map) {
            for (Map.Entry<String, Object> command : ((Map<String, Object>) map.get("commands")).entrySet()) {
                // A non-map, non-null command value gives an empty map here; Bukkit rejects it.
                commands.put(command.getKey(), command.getValue() instanceof Map
                        ? (Map<String, Object>) command.getValue() : new LinkedHashMap<>());
            }
        }
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    public List<String> getDepend() {
        return depend;
    }

    public List<String> getSoftDepend() {
        return softDepend;
    }

    public Map<String, Map<String, Object>> getCommands() {
        return commands;
    }
}
