package com.selnebex.bettercaptcha.others;

import org.bukkit.inventory.ItemStack;

public class ItemData {

    private boolean head;
    private String name;
    private ItemStack itemStack;

    /**
     * The ItemStack is stored as given and may be null.
     */
    public ItemData(boolean head, String name, ItemStack itemStack) {
        this.head = head;
        // A null name becomes "Unnamed Head", so getName() never returns null.
        this.name = (name == null) ? "Unnamed Head" : name;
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
