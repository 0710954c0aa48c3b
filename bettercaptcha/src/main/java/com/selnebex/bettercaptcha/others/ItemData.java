/*
 * Read-only holder that pairs an ItemStack with a display name and a head flag.
 */
package com.selnebex.bettercaptcha.others;

import org.bukkit.inventory.ItemStack;

public class ItemData {
    private boolean head;
    private String name;
    private ItemStack itemStack;
    public ItemData(boolean head, String name, ItemStack itemStack) {
        this.head = head;
        // A null name becomes "Unnamed Head" for heads, and otherwise the material's enum name,
        // such as DIAMOND.
        this.name = name == null ? head ? "Unnamed Head" : itemStack.getType().name() : name;
        this.itemStack = itemStack;
    }

    public boolean isHead() {
        return head;
    }

    public String getName() {
        return name;
    }

    public ItemStack getItemStack() {
        return itemStack;
    }
}
