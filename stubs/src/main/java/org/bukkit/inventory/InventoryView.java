// Stand-in for org.bukkit.inventory.InventoryView of the Bukkit 1.19 API: the top inventory a
// player has open over the player's own. Raw slots count the top one first; -999 is outside.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public abstract class InventoryView {
    public static final int OUTSIDE = -999;

    public abstract Inventory getTopInventory();

    public abstract Inventory getBottomInventory();

    public abstract HumanEntity getPlayer();

    public abstract String getTitle();

    public Inventory getInventory(int rawSlot) {
        if (rawSlot == OUTSIDE || rawSlot < 0) {
            return null;
        }
        return rawSlot < getTopInventory().getSize() ? getTopInventory() : getBottomInventory();
    }

    public ItemStack getItem(int slot) {
        Inventory inventory = getInventory(slot);
        if (inventory == null) {
            return null;
        }
        int index = inventory == getTopInventory() ? slot : slot - getTopInventory().getSize();
        return index < inventory.getSize() ? inventory.getItem(index) : null;
    }
}
