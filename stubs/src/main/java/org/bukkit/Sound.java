// Stand-in for org.bukkit.Sound of the Bukkit 1.19 API: a few of its 1.19 names.
package org.bukkit;

public enum Sound {
    BLOCK_ANVIL_LAND,
    BLOCK_CHEST_OPEN,
    BLOCK_NOTE_BLOCK_PLING,
    BLOCK_WOODEN_BUTTON_CLICK_ON,
    ENTITY_EXPERIENCE_ORB_PICKUP,
    ENTITY_ITEM_BREAK,
    ENTITY_ITEM_PICKUP,
    ENTITY_PLAYER_LEVELUP,
    ENTITY_VILLAGER_NO,
    UI_BUTTON_CLICK
}
