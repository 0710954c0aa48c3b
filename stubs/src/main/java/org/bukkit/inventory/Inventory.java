// Stand-in for org.bukkit.inventory.Inventory of the Bukkit 1.19 API.
package org.bukkit.inventory;

public interface Inventory {
    int getSize();

    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);

    InventoryHolder getHolder();
}
