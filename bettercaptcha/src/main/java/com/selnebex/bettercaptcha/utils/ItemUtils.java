/*
 * Builds textured player heads from base64 skin data and tells whether the server can do so. The
 * texture string is decoded to JSON, a regex pulls the skin URL out of it, and that URL is set on
 * a fresh PlayerProfile attached to the head.
 */
package com.selnebex.bettercaptcha.utils;

import com.selnebex.bettercaptcha.others.Materials;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.profile.PlayerTextures;

public class ItemUtils {
	/**
	 * Captures the quoted value of the first url key in the decoded JSON, allowing spaces around
	 * the colon.
	 */
	private static final Pattern SKIN_URL = Pattern.compile("\"url\"\\s*:\\s*\"([^\"]+)\"");

	/**
	 * A head gets its texture through a PlayerProfile, which servers before 1.18.1 lack.
	 */
	public static boolean isCustomHeadSupported() {
		try {
			// Both the profile class and the setter must exist; any Throwable from the lookup,
			// such as a missing class or method, yields false.
			SkullMeta.class.getMethod("setOwnerProfile",Class.forName("org.bukkit.profile.PlayerProfile"));
			return Materials.PLAYER_HEAD.getMaterial() != null;
		} catch(Throwable e) {
			return false;
		}
	}

	/**
	 * A player head with that display name, lore (none when null) and base64 texture, whose JSON
	 * holds the skin's URL.
	 */
	public static ItemStack buildHead(String name, List<String> lore, String texture) {
		ItemStack itemStack = new ItemStack(Materials.PLAYER_HEAD.getMaterial());
		SkullMeta skullMeta = (SkullMeta) itemStack.getItemMeta();
		skullMeta.setDisplayName(name);
		skullMeta.setLore(lore);
		try {
			Matcher matcher = SKIN_URL.matcher(new String(Base64.getDecoder().decode(texture),StandardCharsets.UTF_8));
			if(matcher.find()) {
				// The profile id is derived from the texture string, so equal textures give equal
				// ids.
				PlayerProfile playerProfile = Bukkit.createPlayerProfile(UUID.nameUUIDFromBytes(texture.getBytes(StandardCharsets.UTF_8)),"CustomHead");
				PlayerTextures playerTextures = playerProfile.getTextures();
				// The captured text must parse as a URL; a malformed one throws and is caught
				// below.
				playerTextures.setSkin(new URL(matcher.group(1)));
				playerProfile.setTextures(playerTextures);
				skullMeta.setOwnerProfile(playerProfile);
			}
		} catch(Exception e) {
			// Bad base64 or a malformed URL ends up here, and the head is still returned, just
			// without a skin.
			LocalUtils.logp("&cHead texture is not valid: "+e.getMessage());
		}
		itemStack.setItemMeta(skullMeta);
		return itemStack;
	}
}
