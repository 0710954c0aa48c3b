package com.selnebex.bettercaptcha.others;

import org.bukkit.Sound;

/**
 * Maps a sound name to whichever equivalent exists on the running server, in the manner of
 * Materials: each constant lists its newer and older names, and the first that resolves wins.
 */
public enum Sounds {
    PICKUP("ENTITY_ITEM_PICKUP","ITEM_PICKUP"),
    /**
     * Three candidates are given: two spellings of the button click and then the legacy CLICK.
     */
    CLICK_ON("BLOCK_WOODEN_BUTTON_CLICK_ON","BLOCK_WOOD_BUTTON_CLICK_ON","CLICK"),
    EXP_ORB("ENTITY_EXPERIENCE_ORB_PICKUP","ORB_PICKUP"),
    ITEM_BREAK("ENTITY_ITEM_BREAK","ITEM_BREAK"),
    ANVIL_LAND("BLOCK_ANVIL_LAND","ANVIL_LAND"),
    CHEST_OPEN("BLOCK_CHEST_OPEN","CHEST_OPEN"),
    LEVEL_UP("ENTITY_PLAYER_LEVELUP","LEVEL_UP"),
    VILLAGER_NO("ENTITY_VILLAGER_NO","VILLAGER_NO");

    private Sound sound = null;

    /**
     * Sound.valueOf throws for names the running server lacks, so each failure moves on. If none
     * resolves, sound stays null.
     */
    Sounds(String... sounds) {
        for(String name : sounds) {
            try {
                sound = Sound.valueOf(name);
            } catch (Exception e) {continue;}
            break;
        }
    }

    /**
     * This can return null when no candidate name exists on the running server.
     */
    public Sound getSound() {
        return sound;
    }

    /**
     * Unlike valueOf, an unknown name returns null instead of throwing.
     */
    public static Sounds valueFrom(String target) {
        // The match is case-sensitive against the constant name, not against the resolved Sound
        // name.
        for(Sounds value : values()) {
            if(value.name().equals(target)) {
                return value;
            }
        }
        return null;
    }
}
