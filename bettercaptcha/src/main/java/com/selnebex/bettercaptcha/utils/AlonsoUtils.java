/*
 * Shared startup helpers for the plugin: console banners for enable and disable, detection of the
 * server platform and game version, a background update checker that tells joining players about a
 * newer release, and a per-plugin snapshot of optional features. The static serverVersion and
 * serverType are worked out once, when the class is loaded, and are then read by isSupported and
 * copied into each PluginUtils instance. In Updater, the repeating async check stores an
 * UpdateFound that the join listener reads later. When a player joins, the listener does nothing
 * until a check has found a version that differs from the local one.
 */
package com.selnebex.bettercaptcha.utils;

import com.selnebex.bettercaptcha.BetterCaptcha;
import com.selnebex.bettercaptcha.others.FileManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import javax.annotation.Nullable;
import javax.net.ssl.HttpsURLConnection;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class AlonsoUtils {
	public static final String PLUGIN = "BetterCaptcha";
	public static final boolean DEBUG = true;
	public static String first = "&b";
	public static String second = "&9";
	/**
	 * Built once from second when the class is initialised, after first and second are assigned
	 * above it, so changing second later does not change PREFIX. PREFIXC has no colour codes and
	 * is used where each console line adds its own colour.
	 */
	public static final String PREFIX = (second+"["+PLUGIN+"] &7"), PREFIXC = ("["+PLUGIN+"] ");
	/**
	 * Both values are computed a single time at class load, so every caller sees the same platform
	 * and version for the life of the class.
	 */
	public static ServerVersion serverVersion = getServerVersion();
	public static ServerType serverType = getServerType();
	public static final String DEVELOPER_TEXTURE = "ewogICJ0aW1lc3RhbXAiIDogMTU5NDQ0NjkyMDI5NiwKICAicHJvZmlsZUlkIiA6ICJlMWMxYTE5NDdlODY0MTRmODZiYjQyZDgyYTIxY2ZiOCIsCiAgInByb2ZpbGVOYW1lIiA6ICJBbG9uc29BbGlhZ2EiLAogICJ0ZXh0dXJlcyIgOiB7CiAgICAiU0tJTiIgOiB7CiAgICAgICJ1cmwiIDogImh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMTY4YWE3NGNjODg1NzgwNjBkMGZlM2JkOTA4YjM0ZjY5ZjEyZTA3ZjFmODljNWRkYzE1ZTZiZjYwZjA0Y2NjNiIKICAgIH0KICB9Cn0=";
	
	/**
	 * Writes an ASCII-art banner followed by the plugin name and version and the server name and
	 * version, alternating between the first and second colour codes.
	 */
	public static void sendEnableText(JavaPlugin plugin) {
		LocalUtils.log(first+"  ___      _   _            ___           _      _         ");
		LocalUtils.log(first+" | _ ) ___| |_| |_ ___ _ _ / __|__ _ _ __| |_ __| |_  __ _ ");
		LocalUtils.log(first+" | _ \\/ -_)  _|  _/ -_) '_| (__/ _` | '_ \\  _/ _| ' \\/ _` |");
		LocalUtils.log(second+" |___/\\___|\\__|\\__\\___|_|  \\___\\__,_| .__/\\__\\__|_||_\\__,_|");
		LocalUtils.log(second+"                                    |_|                    ");
		LocalUtils.log(first+"   Running plugin "+second+plugin.getDescription().getName()+" v"+plugin.getDescription().getVersion());
		LocalUtils.log(first+"   Server running "+second+Bukkit.getServer().getName()+first+" version "+second+Bukkit.getVersion());
		LocalUtils.log(first+"   (Implementing API version "+second+Bukkit.getVersion()+first+")");
		LocalUtils.log(first+"   (Developed by "+second+" ExampleDev"+first+" - Thanks for using my plugin "+second+"\u2764"+first+")");
		LocalUtils.log(first+"   (If you loved the plugin consider leaving a review and mentioning your server IP in it!");
		LocalUtils.log("");
	}

	/**
	 * Only the warning text differs by serverType: a red caution for PAPER, a short confirmation
	 * for SPIGOT, and a red caution for anything else. Each branch ends by returning true.
	 */
	public static boolean isSupported() {
		if (serverType == ServerType.PAPER) {
			LocalUtils.log("&c===================================================================================");
			LocalUtils.log("&c"+PREFIXC+"You are using a Paper fork ("+Bukkit.getName()+"). Plugin might have errors");
			LocalUtils.log("&c"+PREFIXC+"and not work properly. Consider using SPIGOT!");
			LocalUtils.log("&c"+PREFIXC+"This is not an error! This is just a warning to let you know that this");
			LocalUtils.log("&c"+PREFIXC+"plugin has not been tested on paper forks. This plugin was made for spigot");
			LocalUtils.log("&c"+PREFIXC+"and has been tested on spigot only. If you have issues report them to the");
			LocalUtils.log("&c"+PREFIXC+"developer instead of reviewing 1 star. Thanks in advanced!");
			LocalUtils.log("&c"+PREFIXC+"Join our official support server on plugin-support.example/discord");
			LocalUtils.log("&c===================================================================================");
			LocalUtils.log("");
		} else if (serverType == ServerType.SPIGOT) {
			LocalUtils.log(second+"===================================================================================");
			LocalUtils.log(first+PREFIXC+"You are using a Spigot or a Spigot fork ("+Bukkit.getName()+"), plugin");
			LocalUtils.log(first+PREFIXC+"should work fine. If you have any issue report them to the developer.");
			LocalUtils.log(first+PREFIXC+"Join our official support server on plugin-support.example/discord");
			LocalUtils.log(second+"===================================================================================");
			LocalUtils.log("");
		} else {
			LocalUtils.log("&c=====================================================================================");
			LocalUtils.log("&c"+PREFIXC+"You are using an unknown fork ("+Bukkit.getName()+"). Plugin might have");
			LocalUtils.log("&c"+PREFIXC+"errors and not work properly. Consider using SPIGOT!");
			LocalUtils.log("&c"+PREFIXC+"This is not an error! This is just a warning to let you know that this");
			LocalUtils.log("&c"+PREFIXC+"plugin has not been tested on this fork. This plugin was made for spigot");
			LocalUtils.log("&c"+PREFIXC+"and has been tested on spigot only. If you have issues report them to the");
			LocalUtils.log("&c"+PREFIXC+"developer instead of reviewing 1 star. Thanks in advanced!");
			LocalUtils.log("&c"+PREFIXC+"Only spigot, paper and forks are supported! Consider using SPIGOT!");
			LocalUtils.log("&c"+PREFIXC+"Join our official support server on plugin-support.example/discord");
			LocalUtils.log("&c=====================================================================================");
			LocalUtils.log("");
		}
		return true;
	}
	
	/**
	 * Each check matches the start of the version text, so a later release such as 1.21.7 is not
	 * taken for 1.7. Any version string that matches none of them maps to v2_0.
	 */
	public static ServerVersion getServerVersion() {
		String version=Bukkit.getBukkitVersion().trim();
		if (version.startsWith("1.7")) return ServerVersion.v1_7;
		if (version.startsWith("1.8")) return ServerVersion.v1_8;
		if (version.startsWith("1.9")) return ServerVersion.v1_9;
		if (version.startsWith("1.10")) return ServerVersion.v1_10;
		if (version.startsWith("1.11")) return ServerVersion.v1_11;
		if (version.startsWith("1.12")) return ServerVersion.v1_12;
		if (version.startsWith("1.13")) return ServerVersion.v1_13;
		if (version.startsWith("1.14")) return ServerVersion.v1_14;
		if (version.startsWith("1.15")) return ServerVersion.v1_15;
		if (version.startsWith("1.16")) return ServerVersion.v1_16;
		if (version.startsWith("1.17")) return ServerVersion.v1_17;
		if (version.startsWith("1.18")) return ServerVersion.v1_18;
		if (version.startsWith("1.19")) return ServerVersion.v1_19;
		return ServerVersion.v2_0;
	}
	
	/**
	 * A Throwable from the Paper lookup moves on to the Spigot lookup, and a Throwable from that
	 * one gives CRAFTBUKKIT. Paper is tested first because a Paper server also carries the Spigot
	 * classes, so the reverse order would report Paper as SPIGOT.
	 */
	private static ServerType getServerType() {
		try {
			LocalUtils.findClasses("com.destroystokyo.paper.event.player.PlayerJumpEvent",
					"com.destroystokyo.paper.event.block.BeaconEffectEvent",
					"com.destroystokyo.paper.PaperConfig", "org.github.paperspigot.event.block.BeaconEffectEvent",
					"org.github.paperspigot.PaperSpigotConfig",
					"org.github.paperspigot.exception.ServerException");
			return ServerType.PAPER;
		} catch (Throwable paper) {
			try {
				LocalUtils.findClasses("org.spigotmc.event.entity.EntityDismountEvent",
						"org.spigotmc.event.entity.EntityMountEvent");
				return ServerType.SPIGOT;
			} catch (Throwable spigot) {
				return ServerType.CRAFTBUKKIT;
			}
		}
	}
	
	public static void sendDisableText() {
		LocalUtils.log(" ");
		LocalUtils.log("&c"+PREFIXC+"Plugin has been disabled!");
		LocalUtils.log("&c"+PREFIXC+"Thank you for using my plugin!");
		LocalUtils.log(" ");
	}

	/**
	 * Polls the SpigotMC legacy update endpoint for one resource. It keeps the latest finding in
	 * updateFound so the join listener can report it.
	 */
	public static class Updater {
		private String resourceID;
		private JavaPlugin plugin;
		/**
		 * Counts finished checks, both successful and failed, so the up-to-date message is logged
		 * only on every third check.
		 */
		private int updateCheckCounter=0;
		private UpdateFound updateFound=null;
		private String notificationMessage=null;

		public Updater(JavaPlugin plugin, @Nullable String resourceID, boolean notify, @Nullable String notifyPermission,
			String notificationMessage) {
			this.plugin = plugin;

			this.resourceID = resourceID;
			// Checks start and the listener is registered only for an enabled plugin with a
			// non-empty resource ID. In every other case notificationMessage stays null and
			// nothing is scheduled.
			if (plugin.isEnabled() && resourceID != null && !resourceID.isEmpty()) {
				startChecking();
				if (notify)
					new UpdateJoinListener(plugin, notifyPermission);
				// A null message falls back to a default that uses only the {LINK} placeholder. A
				// custom message may also use {CURRENT} and {NEW}, which onJoinUpdate replaces.
				this.notificationMessage = LocalUtils.colorize(notificationMessage == null
						? String.format("%s&eA new update has been found! Download it here &c{LINK}", PREFIX)
						: notificationMessage);
			}
		}

		/**
		 * Reads the first line of the response as the published version. Any difference from the
		 * local version string counts as an update, so a local build newer than the published one
		 * is also reported. A null line from an empty body throws inside the try and is logged as
		 * a failed check.
		 */
		private void checkUpdate() {
			if (resourceID == null || resourceID.isEmpty())
				return;
			HttpsURLConnection connection = null;
			try {
				connection = (HttpsURLConnection) new URL(
						String.format("https://api.spigotmc.org/legacy/update.php?resource=%s", resourceID))
						.openConnection();
				// The value is in milliseconds and applies separately to connecting and to
				// reading. A slow endpoint therefore fails within about 1.25 seconds for each
				// phase instead of holding the async thread.
				int timeout = 1250;
				connection.setConnectTimeout(timeout);
				connection.setReadTimeout(timeout);
				String localPluginVersion = plugin.getDescription().getVersion();
				String spigotPluginVersion = new BufferedReader(new InputStreamReader(connection.getInputStream()))
						.readLine();
				LocalUtils.logp("&fChecking for updates...");
				if (!spigotPluginVersion.equals(localPluginVersion)) {
					updateFound = new UpdateFound(spigotPluginVersion,resourceID);
					LocalUtils.logp(String.format("&aNew version available: %s", spigotPluginVersion));
					LocalUtils.logp("&aPlease download the latest version to get support!");
					LocalUtils.logp(String.format("&eDownload: https://www.spigotmc.org/resources/%s/", resourceID));
				} else if (updateCheckCounter%3 == 0) {
					LocalUtils.logp("&ePlugin up-to-date! You have the latest version!");
				}
				connection.disconnect();
				updateCheckCounter++;
			} catch (Exception e) {
				LocalUtils.log("&c"+PREFIXC+"Failed to check for an update on SpigotMC.org!");
				updateCheckCounter++;
				if(connection != null) connection.disconnect();
			}
		}

		/**
		 * Runs off the main thread with no initial delay, so the first check happens as soon as it
		 * is scheduled. The period of 1728000 ticks is 20 ticks per second times 86400 seconds.
		 * The task cancels itself once the plugin is disabled.
		 */
		private void startChecking() {
			new BukkitRunnable() {
				public void run() {
					if (!plugin.isEnabled()) {
						cancel();
						return;
					}
					checkUpdate();
				}
			}.runTaskTimerAsynchronously(plugin, 0L, 1728000L); // One day in ticks
		}

		/**
		 * An inner class, so each instance belongs to its Updater. It holds the remote version and
		 * builds the download address to the resource's history page on SpigotMC.
		 */
		public class UpdateFound {
			private String newVersion;
			private String resourceID;

			public UpdateFound(String newVersion, String resourceID) {
				this.newVersion = newVersion;
				this.resourceID = resourceID;
			}

			public String getNewVersion() {
				return newVersion;
			}
			
			public String getDownloadLink() {
				return String.format("https://www.spigotmc.org/resources/%s/history", resourceID);
			}
		}

		/**
		 * Registers itself with the plugin manager in its constructor, so creating it is enough to
		 * start receiving join events.
		 */
		public class UpdateJoinListener implements Listener {
			private JavaPlugin plugin;
			private String notifyPermission;

			public UpdateJoinListener(JavaPlugin plugin, @Nullable String notifyPermission) {
				this.plugin = plugin;
				// A null permission, or the word none in any letter case, is stored as null. In
				// that case only operators are notified.
				this.notifyPermission = (notifyPermission != null && !notifyPermission.equalsIgnoreCase("none"))
						? notifyPermission
						: null;
				plugin.getServer().getPluginManager().registerEvents(this, plugin);
			}

			@EventHandler
			public void onJoinUpdate(PlayerJoinEvent e) {
				// This stays null until an async check has found a differing version, so joins
				// before then send nothing.
				if (updateFound == null)
					return;
				if (e.getPlayer().isOp()
						|| (notifyPermission != null && e.getPlayer().hasPermission(notifyPermission))) {
					e.getPlayer().sendMessage(notificationMessage
							.replace("{CURRENT}", plugin.getDescription().getVersion())
							.replace("{NEW}", updateFound.getNewVersion())
							.replace("{LINK}", updateFound.getDownloadLink()));
				}
			}
		}

	}

	public static enum ActionBarType {
		PROTOCOL, BUNGEE, UNSUPPORTED;
	}

	public static enum ServerType {
		CRAFTBUKKIT, SPIGOT, PAPER;
	}

	/**
	 * The weights follow declaration order from 0 to 13, and every comparison below uses only the
	 * weight. For example, v1_8.isOlderThan(v1_14) checks whether 1 < 7, which is true. v2_0 has
	 * the highest weight, so any unrecognised version counts as newer than all the listed ones.
	 */
	public static enum ServerVersion {
		v1_7(0),
		v1_8(1), v1_9(2), v1_10(3),
		v1_11(4), v1_12(5), v1_13(6),
		v1_14(7), v1_15(8), v1_16(9),
		v1_17(10), v1_18(11), v1_19(12),
		v2_0(13); // Fallback for any version not listed above

		int weight;

		private ServerVersion(int weight) {
			this.weight = weight;
		}

		public int getWeight() {
			return weight;
		}

		public boolean isOlderEqualThan(ServerVersion version) {
			return (getWeight() <= version.getWeight());
		}

		public boolean isOlderThan(ServerVersion version) {
			return (getWeight() < version.getWeight());
		}

		public boolean isNewerEqualThan(ServerVersion version) {
			return (getWeight() >= version.getWeight());
		}

		public boolean isNewerThan(ServerVersion version) {
			return (getWeight() > version.getWeight());
		}
		
		public boolean isEqualThan(ServerVersion version) {
			return (getWeight() == version.getWeight());
		}
	}

	/**
	 * Snapshot of platform, version and optional plugin hooks for one plugin instance. The static
	 * flags are read once, when this class is initialised. The instance flags are read again in
	 * load() each time a PluginUtils is constructed, so the two can differ if plugins load in
	 * between.
	 */
	public static class PluginUtils {
		private JavaPlugin plugin;
		private ActionBarType actionBarType;
		private ServerType serverType;
		private ServerVersion serverVersion;
		private boolean protocolLibSupport;
		private boolean customModelSupport;
		/**
		 * True for v1_14 and every later weight, including the v2_0 fallback.
		 */
		private static boolean customModelSupported = AlonsoUtils.serverVersion.getWeight() >= ServerVersion.v1_14.getWeight();

		private int actionBarProtocolMethod;

		private boolean betterHeadsSupported;
		private static boolean betterHeadsSupport = Bukkit.getServer().getPluginManager().getPlugin("BetterHeads") != null;
		
		private boolean nbtApiSupported;
		private static boolean nbtApiSupport = Bukkit.getServer().getPluginManager().getPlugin("NBTAPI") != null;

		private boolean placeholderApiSupported;
		private static boolean placeholderApiSupport = Bukkit.getServer().getPluginManager().getPlugin("PlaceholderAPI") != null;

		public PluginUtils(JavaPlugin plugin) {
			this.plugin = plugin;
			load();
		}

		/**
		 * Runs once from the constructor. It starts from UNSUPPORTED and -1, then upgrades the
		 * action bar type as far as the probes below allow.
		 */
		private void load() {
			actionBarType = ActionBarType.UNSUPPORTED;
			serverType = AlonsoUtils.serverType;
			serverVersion = AlonsoUtils.serverVersion;
			protocolLibSupport = false;
			betterHeadsSupported = Bukkit.getServer().getPluginManager().getPlugin("BetterHeads") != null;
			nbtApiSupported = Bukkit.getServer().getPluginManager().getPlugin("NBTAPI") != null;
			placeholderApiSupported = Bukkit.getServer().getPluginManager().getPlugin("PlaceholderAPI") != null;
			customModelSupport = serverVersion.getWeight() >= ServerVersion.v1_14.getWeight();
			
			actionBarProtocolMethod = -1;

			// The reflective lookup succeeds only if Player.Spigot declares sendMessage with
			// exactly these two parameter types. Any Throwable leaves actionBarType as
			// UNSUPPORTED.
			try { // Use the BungeeCord chat API action bar if the server provides it
				Class<?> CLASS_CHAT_MESSAGE_TYPE = Class.forName("net.md_5.bungee.api.ChatMessageType");
				Class<?> CLASS_BASE_COMPONENT = Class.forName("net.md_5.bungee.api.chat.BaseComponent");
				Player.Spigot.class.getDeclaredMethod("sendMessage", CLASS_CHAT_MESSAGE_TYPE, CLASS_BASE_COMPONENT);
				LocalUtils.logp("BungeeCord action bar available. Hooking..");
				actionBarType = ActionBarType.BUNGEE;
			} catch (Throwable e) {
				LocalUtils.logp("BungeeCord action bar not available for your server type/version! Skipping..");
			}

			// protocolLibSupport is set whenever ProtocolLib is present, even if it ends up unused
			// for action bars.
			if (plugin.getServer().getPluginManager().getPlugin("ProtocolLib") != null) {
				LocalUtils.logp("ProtocolLib found! Checking..");
				protocolLibSupport = true;
				// BUNGEE is preferred, so ProtocolLib is asked for a method only when the Bungee
				// probe failed. A returned value of -1 leaves the type UNSUPPORTED.
				if (actionBarType != ActionBarType.BUNGEE) {
					actionBarProtocolMethod = ProtocolLibUtils.getProtocolActionBarMethod();
					if (actionBarProtocolMethod != -1) {
						actionBarType = ActionBarType.PROTOCOL;
					}
				}
			} else {
				LocalUtils.logp("ProtocolLib not found! Skipping..");
			}
		}

		public ServerType getServerType() {
			return serverType;
		}

		public ServerVersion getServerVersion() {
			return serverVersion;
		}

		public ActionBarType getActionBarType() {
			return actionBarType;
		}

		public boolean isProtocolLibSupported() {
			return protocolLibSupport;
		}

		public boolean isCustomModelSupported() {
			return customModelSupport;
		}
		
		public static boolean hasCustomModelSupport() {
			return customModelSupported;
		}

		/**
		 * Compares against v1_8 exactly, so it is false for every other version, including v1_7.
		 */
		public boolean isV1_8() {
			return (serverVersion == ServerVersion.v1_8);
		}

		/**
		 * Holds -1 unless the ProtocolLib path was taken and returned a method. It stays -1 when
		 * BUNGEE was chosen.
		 */
		public int getActionBarProtocolMethod() {
			return actionBarProtocolMethod;
		}

		public boolean isBetterHeadsSupported() {
			return betterHeadsSupported;
		}
		
		public static boolean hasBetterHeadsSupport() {
			return betterHeadsSupport;
		}

		public boolean isNbtApiSupported() {
			return nbtApiSupported;
		}
		
		public static boolean hasNbtApiSupport() {
			return nbtApiSupport;
		}
		
		public boolean isPlaceholderApiSupported() {
			return placeholderApiSupported;
		}

		public static boolean hasPlaceholderApiSupport() {
			return placeholderApiSupport;
		}
	}

	/**
	 * Accessor contract for the main plugin class, giving other code access to its feature
	 * snapshot, file manager, Bukkit plugin handle and main instance.
	 */
	public static interface AlonsoPlugin {
		public abstract PluginUtils getPluginUtils();

		public abstract FileManager getFiles();

		public abstract JavaPlugin getPlugin();

		public abstract BetterCaptcha getMain();
	}
}
