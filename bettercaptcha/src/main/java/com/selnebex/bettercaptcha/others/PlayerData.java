/*
 * Tracks one player's progress through a captcha: the player, a UUID read once in the constructor,
 * a step counter starting at 1, a scheduled BukkitTask and an Inventory, the last two replaceable
 * through setters.
 */
package com.selnebex.bettercaptcha.others;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.scheduler.BukkitTask;

public class PlayerData {

    private Player player;
    private UUID uuid;
    private int step;
    private BukkitTask bukkitTask;
    private Inventory inventory;

    public PlayerData(Player player, BukkitTask bukkitTask, Inventory inventory){
        this.player = player;
        this.uuid = player.getUniqueId();
        this.step = 1;
        this.bukkitTask = bukkitTask;
        this.inventory = inventory;
    }

    public Player getPlayer() {
        return player;
    }

    public UUID getUuid() {
        return uuid;
    }

    public int getStep() {
        return step;
    }

    /**
     * Increments first and returns the new value, so the first call moves step from 1 to 2 and
     * returns 2.
     */
    public int nextStep(){
        step++;
        return step;
    }

    public BukkitTask getBukkitTask() {
        return bukkitTask;
    }

    public void setBukkitTask(BukkitTask task){
        this.bukkitTask = task;
    }

    /**
     * A null task is skipped, and the field still points at the task after it is cancelled.
     */
    public void cancelTask(){
        if(bukkitTask!=null) bukkitTask.cancel();
    }

    public Inventory getInventory() {
        return inventory;
    }

    public void setInventory(Inventory inventory){
        this.inventory = inventory;
    }
}
