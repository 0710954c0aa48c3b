// Stand-in for BetterHeads' head manager: reads heads.yml, Heads.<id>.Name and Heads.<id>.Texture
// (a base64 texture), into player heads with that skin.
package com.selnebex.betterheads.others;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.profile.PlayerTextures;

public class HeadManager {
    private final Map<Integer, Head> heads = new LinkedHashMap<>();

    public HeadManager(File file) {
        ConfigurationSection section = YamlConfiguration.loadConfiguration(file).getConfigurationSection("Heads");
        if (section == null) {
            return;
        }
        for (String id : section.getKeys(false)) {
            String name = ChatColor.translateAlternateColorCodes('&', section.getString(id + ".Name", id));
            String json = new String(Base64.getDecoder().decode(section.getString(id + ".Texture", "")), StandardCharsets.UTF_8);
            Matcher url = Pattern.compile("\"url\"\\s*:\\s*\"([^\"]+)\"").matcher(json);
            ItemStack item = new ItemStack(Material.PLAYER_HEAD);
            SkullMeta meta = (SkullMeta) item.getItemMeta();
            meta.setDisplayName(name);
            try {
                PlayerProfile profile = Bukkit.createPlayerProfile(UUID.randomUUID(), "head" + id);
                PlayerTextures textures = profile.getTextures();
                textures.setSkin(url.find() ? new URL(url.group(1)) : null);
                profile.setTextures(textures);
                meta.setOwnerProfile(profile);
            } catch (java.net.MalformedURLException e) {
                continue;
            }
            item.setItemMeta(meta);
            heads.put(Integer.parseInt(id), new Head(name, item));
        }
    }

    public Map<Integer, Head> getHeads() {
        return heads;
    }
}
