/*
 * Resolves item names across server versions. Each constant lists candidate Bukkit Material names
 * and keeps the first one that exists on the running server. Paired constants such as GUNPOWDER
 * and SULPHUR list the same names, so either spelling resolves to the same material. valueFrom
 * looks up a constant by its exact name, and getMaterial gives the Material it resolved to.
 */
package com.selnebex.bettercaptcha.others;

import org.bukkit.Material;

public enum Materials {
    GUNPOWDER("GUNPOWDER","SULPHUR"),
    SULPHUR("GUNPOWDER","SULPHUR"),
    ENDER_EYE("ENDER_EYE","EYE_OF_ENDER"),
    EYE_OF_ENDER("ENDER_EYE","EYE_OF_ENDER"),
    PORK("PORK","PORKCHOP"),
    PORKCHOP("PORK","PORKCHOP"),
    GRILLED_PORK("GRILLED_PORK","COOKED_PORKCHOP"),
    COOKED_PORKCHOP("GRILLED_PORK","COOKED_PORKCHOP"),
    CLOCK("CLOCK","WATCH"),
    WATCH("CLOCK","WATCH"),
    MELON_BLOCK("MELON_BLOCK","MELON"), // On legacy servers MELON is the slice
    MOB_SPAWNER("MOB_SPAWNER","SPAWNER"),
    SPAWNER("MOB_SPAWNER","SPAWNER"),
    BREWING_STAND_ITEM("BREWING_STAND_ITEM","BREWING_STAND"),
    CAULDRON_ITEM("CAULDRON_ITEM","CAULDRON"),
    SPECKLED_MELON("SPECKLED_MELON","GLISTERING_MELON_SLICE"),
    GLISTERING_MELON_SLICE("SPECKLED_MELON","GLISTERING_MELON_SLICE"),
    SUGAR_CANE_BLOCK("SUGAR_CANE_BLOCK","SUGAR_CANE"),
    WOOL("WOOL","WHITE_WOOL"),
    WHITE_WOOL("WOOL","WHITE_WOOL"),
    WOOD("WOOD","OAK_PLANKS"),
    OAK_PLANKS("WOOD","OAK_PLANKS"),
    WORKBENCH("WORKBENCH","CRAFTING_TABLE"),
    CRAFTING_TABLE("WORKBENCH","CRAFTING_TABLE"),
    ENCHANTING_TABLE("ENCHANTMENT_TABLE","ENCHANTING_TABLE"),
    ENCHANTMENT_TABLE("ENCHANTMENT_TABLE","ENCHANTING_TABLE"),
    /**
     * Each head tries its own name first and falls back to SKULL_ITEM, so on servers that only
     * have SKULL_ITEM all six heads resolve to the same material.
     */
    WITHER_SKELETON_SKULL("WITHER_SKELETON_SKULL","SKULL_ITEM"),
    SKELETON_SKULL("SKELETON_SKULL","SKULL_ITEM"),
    ZOMBIE_HEAD("ZOMBIE_HEAD","SKULL_ITEM"),
    CREEPER_HEAD("CREEPER_HEAD","SKULL_ITEM"),
    DRAGON_HEAD("DRAGON_HEAD","SKULL_ITEM"),
    PLAYER_HEAD("PLAYER_HEAD","SKULL_ITEM"),
    SEEDS("SEEDS","WHEAT_SEEDS"),
    WHEAT_SEEDS("SEEDS","WHEAT_SEEDS"),
    RAW_FISH("RAW_FISH","COD"),
    RAW_CHICKEN("RAW_CHICKEN","CHICKEN"),
    CHICKEN("RAW_CHICKEN","CHICKEN"),
    RAW_BEEF("RAW_BEEF","BEEF"),
    BEEF("RAW_BEEF","BEEF"),
    /**
     * RAW_FISH is tried first, so on servers where it exists SALMON and COD both resolve to
     * RAW_FISH.
     */
    SALMON("RAW_FISH","SALMON"),
    COD("RAW_FISH","COD"),
    COOKED_FISH("COOKED_FISH","COOKED_COD"),
    COOKED_COD("COOKED_FISH","COOKED_COD"),
    SMOOTH_BRICK("SMOOTH_BRICK","STONE_BRICKS"),
    STONE_BRICKS("SMOOTH_BRICK","STONE_BRICKS"),
    MUSHROOM_SOUP("MUSHROOM_SOUP","MUSHROOM_STEW"),
    /**
     * Falls back to MUSHROOM_SOUP where SUSPICIOUS_STEW is absent, and BEETROOT_SOUP below does
     * the same.
     */
    SUSPICIOUS_STEW("SUSPICIOUS_STEW","MUSHROOM_SOUP"),
    BEETROOT_SOUP("BEETROOT_SOUP","MUSHROOM_SOUP"),
    MUSHROOM_STEW("MUSHROOM_SOUP","MUSHROOM_STEW"),
    /**
     * NETHER_STAR is used only when neither totem name exists.
     */
    TOTEM("TOTEM","TOTEM_OF_UNDYING","NETHER_STAR"),
    TOTEM_OF_UNDYING("TOTEM","TOTEM_OF_UNDYING","NETHER_STAR"),
    DIAMOND_HORSE_ARMOR("DIAMOND_HORSE_ARMOR","DIAMOND_BARDING"),
    DIAMOND_BARDING("DIAMOND_HORSE_ARMOR","DIAMOND_BARDING"),
    GOLDEN_LEGGINGS("GOLDEN_LEGGINGS","GOLD_LEGGINGS"),
    GOLD_LEGGINGS("GOLDEN_LEGGINGS","GOLD_LEGGINGS"),
    CARROT_ITEM("CARROT_ITEM","CARROT");

    /**
     * Stays null when none of the listed names is a Material on this server.
     */
    private Material material = null;

    Materials(String... materials) {
        // Uses the first name that exists as a Material on the running server version
        for(String name : materials) {
            try {
                // Material.valueOf throws IllegalArgumentException for an unknown name. The catch
                // moves on to the next name, and the break stops at the first match.
                material = Material.valueOf(name);
            } catch (Exception e) {continue;}
            break;
        }
    }

    public Material getMaterial() {
        return material;
    }

    /**
     * Returns null for an unknown or differently cased name, where valueOf would throw.
     */
    public static Materials valueFrom(String target) {
        for(Materials value : values()) {
            if(value.name().equals(target)) {
                return value;
            }
        }
        return null;
    }
}
