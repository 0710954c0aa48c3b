// Stand-in for org.bukkit.permissions.Permission of the Bukkit 1.19 API.
package org.bukkit.permissions;

public class Permission {
    private final String name;
    private final PermissionDefault defaultValue;

    /**
     * A null default stays null; Bukkit substitutes OP.
     */
    public Permission(String name, PermissionDefault defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public String getName() {
        return name;
    }

    public PermissionDefault getDefault() {
        return defaultValue;
    }
}
