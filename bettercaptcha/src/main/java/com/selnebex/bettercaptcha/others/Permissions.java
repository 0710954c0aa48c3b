/*
 * Loads the admin, bypass, main and cache permission node names from the plugin config into public
 * fields, with built-in defaults. The constructor runs reloadMessages once, and calling it again
 * re-reads the config and refreshes all four fields.
 */
package com.selnebex.bettercaptcha.others;

import com.selnebex.bettercaptcha.utils.AlonsoUtils;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;

public class Permissions {

    private AlonsoUtils.AlonsoPlugin plugin;

    public String adminPermission;
    public String bypassPermission;
    public String mainPermission;
    public String cachePermission;

    public Permissions(AlonsoUtils.AlonsoPlugin plugin){
        this.plugin = plugin;
        reloadMessages();
    }

    public void reloadMessages(){
        FileConfiguration cfg = plugin.getFiles().getConfig().get();
        adminPermission = cfg.getString("Permissions.Admin", "bettercaptcha.admin");
        bypassPermission = cfg.getString("Permissions.Bypass", "bettercaptcha.bypass");
        // PermissionDefault.FALSE means players lack the bypass node unless it is granted
        // explicitly.
        addPermission(bypassPermission, PermissionDefault.FALSE);
        mainPermission = cfg.getString("Permissions.Main", "none");
        // The value none switches an optional node off, leaving the field null for callers to
        // check.
        if(mainPermission.equals("none")) mainPermission = null;
        cachePermission = cfg.getString("Permissions.Cache", "none");
        if(cachePermission.equals("none")) cachePermission = null;
    }

    public void addPermission(String permission, PermissionDefault def){
        // Bukkit throws IllegalArgumentException when a node of that name is already registered,
        // as on a repeated reload, and that case is ignored here.
        try{
            Bukkit.getServer().getPluginManager().addPermission(new Permission(permission, def));
        }catch (IllegalArgumentException ignored){}
    }

}
