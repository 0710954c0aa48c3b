// Stand-in for org.bukkit.inventory.ItemStack of the Bukkit 1.19 API.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

import standin.StandInItemMeta;

public class ItemStack {
    private final Material type;
    private StandInItemMeta meta;

    public ItemStack(Material type) {
        this.type = type;
    }

    public Material getType() {
        return type;
    }

    /**
     * A copy, as in Bukkit: changes show on the item only once given back with setItemMeta.
     */
    public ItemMeta getItemMeta() {
        // Never null, unlike Bukkit's for air.
        return new StandInItemMeta(meta);
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        this.meta = itemMeta == null ? null : new StandInItemMeta((StandInItemMeta) itemMeta);
        return true;
    }
}
