/*
 * Tags an inventory through the InventoryHolder interface and carries the correct value given at
 * construction; getInventory returns null.
 */
package com.selnebex.bettercaptcha.others;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class CaptchaHolder implements InventoryHolder{

    /**
     * No setter exists, so getType always returns 0.
     */
    private int type = 0;
    private int correct;

    public CaptchaHolder(int correct){
        this.correct = correct;
    }

    public int getType() {
        return type;
    }

    public int getCorrect() {
        return correct;
    }

    @Override
    public Inventory getInventory() {
        return null;
    }
}
