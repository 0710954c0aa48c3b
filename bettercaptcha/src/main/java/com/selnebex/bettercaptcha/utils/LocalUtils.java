package com.selnebex.bettercaptcha.utils;

import com.selnebex.bettercaptcha.others.ItemData;
import com.selnebex.bettercaptcha.others.Materials;
import com.selnebex.bettercaptcha.others.Sounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class LocalUtils {

	/**
	 * Turns '&' colour codes into the server's. A null text stays null.
	 */
	public static String colorize(String text) {
		return text == null ? null : ChatColor.translateAlternateColorCodes('&', text);
	}

	/**
	 * Each line keeps its place, and a null line stays null.
	 */
	public static List<String> colorize(List<String> lines) {
		List<String> colorized = new ArrayList<>();
		for(String line : lines) {
			colorized.add(colorize(line));
		}
		return colorized;
	}

	public static void send(CommandSender sender, String text) {
		sender.sendMessage(colorize(text));
	}

	public static void log(String text) {
		Bukkit.getConsoleSender().sendMessage(colorize(text));
	}

	public static void logp(String text) {
		log(AlonsoUtils.PREFIX+text);
	}

	/**
	 * An older or newer sound name resolves through Sounds, any other through Sound itself. A
	 * missing, empty or unknown name gives null.
	 */
	public static Sound getSound(String name) {
		if(name == null || name.isEmpty()) return null;
		Sounds sounds = Sounds.valueFrom(name);
		if(sounds != null) return sounds.getSound();
		try {
			return Sound.valueOf(name);
		} catch(IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * "SPIGOT" gives "Spigot".
	 */
	public static String firstCase(String text) {
		// An empty text is returned as it is, since substring(0,1) would throw on it.
		return text.isEmpty() ? text : text.substring(0,1).toUpperCase()+text.substring(1).toLowerCase();
	}

	/**
	 * Servers older than 1.9 refuse inventory titles over 32 characters.
	 */
	public static String fixInventoryTitle(String title) {
		// On those servers a 40-character title becomes its first 32 characters. Newer servers
		// keep it whole.
		if(AlonsoUtils.serverVersion.isOlderThan(AlonsoUtils.ServerVersion.v1_9) && title.length() > 32) {
			return title.substring(0,32);
		}
		return title;
	}

	/**
	 * count different items of the list in random order, in a new list.
	 */
	public static List<ItemData> getRandomItemData(List<ItemData> items, int count) {
		// Shuffles a copy, so the caller's list keeps its order. Distinct by position only: an
		// item listed twice can be picked twice.
		List<ItemData> shuffled = new ArrayList<>(items);
		Collections.shuffle(shuffled);
		// A count above the size gives every item, and a negative count throws. The copy detaches
		// the result from the shuffled list.
		return new ArrayList<>(shuffled.subList(0,Math.min(count,shuffled.size())));
	}

	/**
	 * count different numbers from 0 to range-1 in random order, in a new list.
	 */
	public static List<Integer> getRandomInRangeNoDuplication(int range, int count) {
		List<Integer> numbers = new ArrayList<>();
		for(int i = 0; i < range; i++) {
			numbers.add(i);
		}
		Collections.shuffle(numbers);
		// Range 5 and count 3 give something like [3, 0, 4]. Range 0 gives an empty list.
		return new ArrayList<>(numbers.subList(0,Math.min(count,range)));
	}

	/**
	 * Reads "MATERIAL" or "MATERIAL|Name". Null when no such material exists on this server.
	 */
	public static ItemData createItemData(String string) {
		// "STONE|" splits to one part because trailing empty strings are dropped, so it gets no
		// name. Parts after the name are ignored.
		String[] parts = string.split("\\|");
		Materials materials = Materials.valueFrom(parts[0]);
		// Materials is tried first for names that differ between versions, then Bukkit's own
		// Material name.
		Material material = materials != null ? materials.getMaterial() : null;
		if(material == null) {
			try {
				material = Material.valueOf(parts[0]);
			} catch(IllegalArgumentException e) {
				return null;
			}
		}
		ItemStack itemStack = new ItemStack(material);
		if(parts.length < 2) return new ItemData(false,null,itemStack);
		String name = colorize(parts[1]);
		ItemMeta itemMeta = itemStack.getItemMeta();
		itemMeta.setDisplayName(name);
		itemStack.setItemMeta(itemMeta);
		// The stored name has its colours removed, so "STONE|&aRock" gives the name "Rock".
		return new ItemData(false,ChatColor.stripColor(name),itemStack);
	}

	/**
	 * Returns when one of the named classes can be loaded, and throws when none can.
	 */
	public static void findClasses(String... names) throws ClassNotFoundException {
		// The first loadable name wins and later ones are not tried. With no names at all, it
		// throws with an empty message.
		for(String name : names) {
			try {
				Class.forName(name);
				return;
			} catch(ClassNotFoundException e) {
				continue;
			}
		}
		throw new ClassNotFoundException(String.join(", ",names));
	}
}
