// Stand-in for BetterHeads' com.selnebex.betterheads.others.Head: a named head item.
package com.selnebex.betterheads.others;

import org.bukkit.inventory.ItemStack;

public class Head {
    private final String name;
    private final ItemStack head;

    public Head(String name, ItemStack head) {
        this.name = name;
        this.head = head;
    }

    public String getName() {
        return name;
    }

    public ItemStack getHead() {
        return head;
    }
}
