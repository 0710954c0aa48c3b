/*
 * Runs the captcha plugin. On enable it adds missing config keys, reads the options and builds
 * captcha definitions from the captcha file, then creates the command and the listeners. When a
 * player joins, processLoginEvent chooses between bypass, the quit cache or a new captcha.
 * startCaptcha builds a 54-slot inventory through createCaptchaInventory, opens it two ticks later
 * and records a PlayerData with a half-second timer; that timer reopens the inventory if it is
 * closed and fails the player on timeout. Shared state lives in three maps: players in a captcha,
 * loaded captcha definitions and quit-cache expiry tasks.
 */
package com.selnebex.bettercaptcha;

import com.selnebex.bettercaptcha.api.events.FailCaptchaEvent;
import com.selnebex.bettercaptcha.api.events.StartCaptchaEvent;
import com.selnebex.bettercaptcha.commands.MainCommand;
import com.selnebex.bettercaptcha.enums.CaptchaType;
import com.selnebex.bettercaptcha.listeners.AuthMeListener;
import com.selnebex.bettercaptcha.listeners.BlockListener;
import com.selnebex.bettercaptcha.listeners.ChatListener;
import com.selnebex.bettercaptcha.listeners.ClickListener;
import com.selnebex.bettercaptcha.listeners.ConnectionListener;
import com.selnebex.bettercaptcha.listeners.ConsumeListener;
import com.selnebex.bettercaptcha.listeners.DamageListener;
import com.selnebex.bettercaptcha.listeners.FlightListener;
import com.selnebex.bettercaptcha.listeners.ProcessCommandListener;
import com.selnebex.bettercaptcha.listeners.QuitListener;
import com.selnebex.bettercaptcha.listeners.TeleportListener;
import com.selnebex.bettercaptcha.metrics.Metrics;
import com.selnebex.bettercaptcha.others.CaptchaData;
import com.selnebex.bettercaptcha.others.CaptchaHolder;
import com.selnebex.bettercaptcha.others.FileManager;
import com.selnebex.bettercaptcha.others.ItemData;
import com.selnebex.bettercaptcha.others.Messages;
import com.selnebex.bettercaptcha.others.Permissions;
import com.selnebex.bettercaptcha.others.PlayerData;
import com.selnebex.bettercaptcha.utils.AlonsoUtils;
import com.selnebex.bettercaptcha.utils.ItemUtils;
import com.selnebex.bettercaptcha.utils.LocalUtils;
import com.selnebex.betterheads.BetterHeads;
import com.selnebex.betterheads.others.Head;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/**
 * Plugin main class and owner of all captcha state. Listeners receive this instance and read its
 * public fields and maps directly.
 */
public class BetterCaptcha extends JavaPlugin implements AlonsoUtils.AlonsoPlugin {
    /**
     * Set in onEnable, so getInstance returns null until the plugin has been enabled.
     */
    private static BetterCaptcha instance;
    private AlonsoUtils.PluginUtils pluginUtils;
    private FileManager fileManager;
    private AlonsoUtils.Updater updater = null;
    /**
     * Players currently in a captcha, keyed by UUID; each entry holds the timer task and the
     * inventory to reopen. reloadMessages replaces this map with a new empty one, so callers
     * should fetch it through getDataMap instead of keeping a reference.
     */
    private HashMap<UUID, PlayerData> dataMap = new HashMap<>();
    /**
     * Loaded captcha definitions, keyed by their section name under Captchas; one is picked at
     * random when a captcha starts. reloadMessages replaces this map and refills it.
     */
    private HashMap<String, CaptchaData> captchaMap = new HashMap<>();
    /**
     * Quit cache. It maps the UUID of a player who left while not in a captcha to the delayed task
     * that removes the entry once the cooldown ends. A rejoin while the entry exists can skip the
     * captcha.
     */
    private HashMap<UUID, BukkitTask> cacheMap = new HashMap<>();
    public MainCommand mainCommand;
    public Messages messages;
    public Permissions permissions;
    public BlockListener blockListener;
    public ChatListener chatListener;
    public ClickListener clickListener;
    public ConnectionListener connectionListener;
    public ConsumeListener consumeListener;
    public DamageListener damageListener;
    public FlightListener flightListener;
    public ProcessCommandListener processCommandListener;
    public TeleportListener teleportListener;
    public AuthMeListener authMeListener;
    public QuitListener quitListener;
    /**
     * Both values are read in reloadMessages. captchaTime is in seconds and createRunnable turns
     * it into timer runs; totalSteps is passed to the start and fail events.
     */
    public int totalSteps, captchaTime;
    public boolean strictClick;
    /**
     * Metrics are registered only when this value is not zero.
     */
    private int bStatsID = 8647;
    private String resourceID = "83138";
    public boolean authMeSupport = false;
    public boolean debugMode = false;
    /**
     * Runtime switch checked in processLoginEvent and startCache. When it is false, joining
     * players get no captcha and no quit cache entry is made.
     */
    public boolean captchaEnabled = true;
    /**
     * startCaptcha plays startedSound only when it is not null.
     */
    public Sound startedSound = null, stoppedSound = null;
    /**
     * Order matters here: the file manager must exist before updateConfiguration and
     * reloadMessages read from it. Config keys are added before reloadMessages so that newly added
     * defaults are already present when the options are read.
     */
    public void onEnable() {
        AlonsoUtils.sendEnableText(this);
        AlonsoUtils.isSupported();
        instance = this;
        dataMap = new HashMap<>();
        cacheMap = new HashMap<>();
        pluginUtils = new AlonsoUtils.PluginUtils(this);
        fileManager = new FileManager(this);
        updateConfiguration();
        reloadMessages();
        // loadCaptchas disables the plugin when no captcha loads. This return then stops before
        // the command and the listeners are built, so those fields stay null.
        if(!isEnabled()) return;
        mainCommand = new MainCommand(this);
        messages = new Messages(this);
        permissions = new Permissions(this);
        // Each listener gets this instance. reloadEvents later calls reloadMessages on each one.
        blockListener = new BlockListener(this);
        chatListener = new ChatListener(this);
        clickListener = new ClickListener(this);
        connectionListener = new ConnectionListener(this);
        quitListener = new QuitListener(this);
        consumeListener = new ConsumeListener(this);
        damageListener = new DamageListener(this);
        flightListener = new FlightListener(this);
        processCommandListener = new ProcessCommandListener(this);
        teleportListener = new TeleportListener(this);
        authMeListener = new AuthMeListener(this);
        if(bStatsID != 0) {
            Metrics metrics = new Metrics(this,bStatsID);
            // Two pie charts: the server type name passed through LocalUtils.firstCase, and Yes or
            // No for whether ProtocolLib support is detected.
            metrics.addCustomChart(new Metrics.SimplePie("serverType", () -> LocalUtils.firstCase(AlonsoUtils.serverType.name())));
            metrics.addCustomChart(new Metrics.SimplePie("protocolLibHooked",() -> pluginUtils.isProtocolLibSupported() ? "Yes" : "No"));
        }
        // The update checker is created only when Updates.Check-updates is true or absent. The
        // notify flag, permission and message come from the same section, and the last two are
        // null when unset.
        if(getFiles().getConfig().get().getBoolean("Updates.Check-updates",true))
            updater = new AlonsoUtils.Updater(this,resourceID,
                    getFiles().getConfig().get().getBoolean("Updates.Notify-updates",true),
                    getFiles().getConfig().get().getString("Updates.Permission",null),
                    getFiles().getConfig().get().getString("Updates.Message",null));
    }

    /**
     * Timers are cancelled first so that, once closeInventories has shut a captcha inventory, no
     * later timer run can reopen the stored one.
     */
    public void onDisable() {
        cancelCaptchas();
        closeInventories();
        AlonsoUtils.sendDisableText();
    }

    /**
     * Stops the timer of every tracked player. The entries themselves stay in dataMap.
     */
    public void cancelCaptchas() {
        this.dataMap.values().forEach(PlayerData::cancelTask);
    }

    @Override
    public BetterCaptcha getMain() {
        return this;
    }

    public HashMap<String, CaptchaData> getCaptchaMap() { return this.captchaMap; }

    public HashMap<UUID, PlayerData> getDataMap() { return this.dataMap; }

    public HashMap<UUID, BukkitTask> getCacheMap() { return this.cacheMap; }

    /**
     * Re-reads every option from the config, resets both the player map and the captcha map, sets
     * the AuthMe flag and reloads the captchas. Players tracked before the call are no longer in
     * dataMap afterwards.
     */
    public void reloadMessages() {
        debugMode = getFiles().getConfig().get().getBoolean("Options.Debug-mode",false);
        dataMap = new HashMap<>();
        captchaMap = new HashMap<>();
        // Sound names are resolved by LocalUtils.getSound, and the defaults are used when the keys
        // are missing.
        startedSound = LocalUtils.getSound(getFiles().getConfig().get().getString("Messages.Started.Sound","CHEST_OPEN"));
        stoppedSound = LocalUtils.getSound(getFiles().getConfig().get().getString("Messages.Stopped.Sound","ITEM_BREAK"));
        // Defaults when the keys are missing: 2 steps, 10 seconds per captcha, and strict click
        // on.
        totalSteps = getFiles().getConfig().get().getInt("Options.Total-steps",2);
        captchaTime = getFiles().getConfig().get().getInt("Options.Time-per-captcha",10);
        strictClick = getFiles().getConfig().get().getBoolean("Options.Strict-click",true);
        // The hook is on only when the option is true (its default) and a plugin named AuthMe is
        // enabled at this moment; in every other case authMeSupport is false.
        if(getFiles().getConfig().get().getBoolean("Options.Hooks.AuthMe-reloaded.Enabled",true)) {
            if(Bukkit.getPluginManager().isPluginEnabled("AuthMe")) {
                authMeSupport = true;
                LocalUtils.logp("AuthMeReloaded is installed and hook is enabled! Hooking..");
            } else {
                authMeSupport = false;
                LocalUtils.logp("AuthMeReloaded hook is enabled, but plugin is not installed! Skipping..");
            }
        } else {
            authMeSupport = false;
            LocalUtils.logp("AuthMeReloaded hook is disabled. Skipping..");
        }
        // Captchas load last, after all options are read, because this call can disable the
        // plugin.
        loadCaptchas();
    }

    /**
     * Builds one CaptchaData for each enabled section under Captchas. A section is skipped, with a
     * log line, when its Type is missing or unknown, when a required plugin is absent or when too
     * few usable items remain. If nothing loads, the plugin disables itself.
     */
    private void loadCaptchas() {
        ConfigurationSection captchasSection = getFiles().getCaptcha().get().getConfigurationSection("Captchas");
        for(String captchaIdentifier : captchasSection.getKeys(false)) {
            ConfigurationSection captchaSection = captchasSection.getConfigurationSection(captchaIdentifier);
            if(captchaSection.getBoolean("Enabled",false)) {
                CaptchaType captchaType;
                try {
                    // valueOf throws IllegalArgumentException for an unknown name and
                    // NullPointerException when Type is missing; both cases skip this section.
                    captchaType = CaptchaType.valueOf(captchaSection.getString("Type"));
                } catch(IllegalArgumentException | NullPointerException ex) {
                    LocalUtils.logp("&cCaptcha type for '"+captchaIdentifier+"' is not valid. Available types: "+
                            Arrays.toString(CaptchaType.values()));
                    continue;
                }
                // The title keeps its {NAME} and {MATERIAL} placeholders here, and
                // createCaptchaInventory fills them in for each inventory.
                String title = LocalUtils.colorize(captchaSection.getString("Title",
                        "&8Click the {NAME}"));
                ItemData selectedItemData = null;
                List<ItemData> items = new ArrayList<>();
                // Amount is the number of decoy items shown next to the correct one.
                int amount = captchaSection.getInt("Amount",2);
                switch(captchaType) {
                    case BETTER_HEADS: {
                        if(AlonsoUtils.PluginUtils.hasBetterHeadsSupport()) {
                            // Heads come from BetterHeads, so no item list is read. Amount is
                            // clamped to 0..53 so that the decoys plus the correct head fit 54
                            // slots: 60 becomes 53, giving 54 filled slots, and -3 becomes 0.
                            amount = Math.max(0,Math.min(53,amount));
                            LocalUtils.logp("Loaded '"+captchaIdentifier+" captcha with type "+captchaType+"!'. Enabling..");
                        } else {
                            LocalUtils.logp("&cBetterHeads is required for '"+captchaIdentifier+"' captcha. Disabling..");
                            continue;
                        }
                        break;
                    }
                    case RANDOM: {
                        // Tracks the materials seen so far. A non-head item whose material is
                        // already listed is dropped, while heads are kept even when their material
                        // repeats. For example, two entries that both load as STONE keep only the
                        // first, but two custom heads are both kept.
                        List<Material> materialList = new ArrayList<>();
                        for(String itemString : captchaSection.getStringList("Items")) {
                            ItemData itemData = loadItemData(itemString);
                            if(itemData != null) {
                                if(!itemData.isHead() && materialList.contains(itemData.getItemStack().getType())) {
                                    continue;
                                } else {
                                    materialList.add(itemData.getItemStack().getType());
                                    items.add(itemData);
                                }
                            }
                        }
                        // At least amount+1 items are needed because one of the drawn items
                        // becomes the correct one. Amount 2 needs 3 distinct items, so a list of 2
                        // disables the section.
                        amount = Math.max(0,Math.min(53,amount));
                        if(items.size() < 1) {
                            LocalUtils.logp("&cItems amount for '"+captchaIdentifier+"' captcha is less than 1. Disabling..");
                            continue;
                        } else if(items.size() < amount+1) {
                            LocalUtils.logp("&cItems amount for '"+captchaIdentifier+"' captcha is less than amount specified. Disabling.. "+
                                    "(Remember one additional item is required)");
                            continue;
                        } else {
                            LocalUtils.logp("Loaded '"+captchaIdentifier+" captcha with type "+captchaType+"!'. Enabling..");
                        }
                        break;
                    }
                    case STATIC: {
                        // The Selected entry is the fixed correct item; a missing or unparsable
                        // entry disables the section.
                        String selectedString = captchaSection.getString("Selected",null);
                        if(selectedString == null) {
                            LocalUtils.logp("&cSelected item for '"+captchaIdentifier+"' captcha is not valid. Disabling..");
                            continue;
                        } else {
                            selectedItemData = loadItemData(selectedString);
                            if(selectedItemData == null) {
                                LocalUtils.logp("&cSelected item for '"+captchaIdentifier+"' captcha is not valid. Disabling..");
                                continue;
                            }
                        }
                        // Items are de-duplicated by material the same way as for RANDOM, with
                        // heads exempt.
                        List<Material> materialList = new ArrayList<>();
                        for(String itemString : captchaSection.getStringList("Items")) {
                            ItemData itemData = loadItemData(itemString);
                            if(itemData != null) {
                                if(!itemData.isHead() && materialList.contains(itemData.getItemStack().getType())) {
                                    continue;
                                } else {
                                    materialList.add(itemData.getItemStack().getType());
                                    items.add(itemData);
                                }
                            }
                        }
                        amount = Math.max(0,Math.min(53,amount));
                        // Items here serve only as decoys, yet there must still be more than
                        // amount of them. Amount 2 needs at least 3, matching the amount+1 draw in
                        // createCaptchaInventory.
                        if(items.size() <= amount) {
                            LocalUtils.logp("&cItems amount for '"+captchaIdentifier+"' captcha is less than amount specified. Disabling..");
                            continue;
                        } else {
                            LocalUtils.logp("Loaded '"+captchaIdentifier+" captcha with type "+captchaType+"!'. Enabling..");
                        }
                        break;
                    }
                    case UNIQUE: {
                        List<Material> materialList = new ArrayList<>();
                        for(String itemString : captchaSection.getStringList("Items")) {
                            ItemData itemData = loadItemData(itemString);
                            if(itemData != null) {
                                if(!itemData.isHead() && materialList.contains(itemData.getItemStack().getType())) {
                                    continue;
                                } else {
                                    materialList.add(itemData.getItemStack().getType());
                                    items.add(itemData);
                                }
                            }
                        }
                        // UNIQUE shows a single item, so amount is forced to 0 whatever the config
                        // says.
                        amount = 0;
                        if(items.size() < 1) {
                            LocalUtils.logp("&cItems amount for '"+captchaIdentifier+"' captcha is less than 1. Disabling..");
                            continue;
                        } else {
                            LocalUtils.logp("Loaded '"+captchaIdentifier+" captcha with type "+captchaType+"!'. Enabling..");
                        }
                        break;
                    }
                    // Reached only by a CaptchaType constant that the cases above do not handle.
                    default: {
                        LocalUtils.logp("&cUnknown captcha type for '"+captchaIdentifier+"'. Skipping captcha..");
                        continue;
                    }
                }
                // selectedItemData is null for every type except STATIC, and items stays empty for
                // BETTER_HEADS.
                CaptchaData captchaData = new CaptchaData(captchaType,selectedItemData,items,title,amount);
                captchaMap.put(captchaIdentifier,captchaData);
            } else {
                LocalUtils.logp("&cCaptcha '"+captchaIdentifier+"' is not enabled. Skipping..");
            }
        }
        // Disabling here is what makes onEnable stop at its isEnabled check.
        if(captchaMap.isEmpty()) {
            LocalUtils.logp("&cPlugin was enabled successfully but all captchas are disabled in captcha.yml");
            LocalUtils.logp("&cFor performance reasons (which includes saving resources) plugin will disable.");
            LocalUtils.logp("&cDisabling plugin..");
            getServer().getPluginManager().disablePlugin(this);
        }
    }

    /**
     * Parses one item entry split on '|'. 'better_heads|<id>' looks the id up in BetterHeads, and
     * 'custom_head|<texture>|<name>' builds a textured head named after the third part or a
     * default. Anything else goes whole to LocalUtils.createItemData. Null comes back for a null
     * entry, a missing plugin or head support, a missing second part, or an id that is not a
     * number or not a known head.
     */
    private ItemData loadItemData(String string) {
        if(string == null) return null;
        // The pipe is escaped because split takes a regex. An entry made only of pipes splits to
        // an empty array, and the length check below turns that into null.
        String[] parts = string.split("\\|");
        if(parts.length >= 1) {
            String materialString = parts[0];
            // The match ignores case, so BETTER_HEADS is accepted too.
            if(materialString.equalsIgnoreCase("better_heads")) {
                if(!AlonsoUtils.PluginUtils.hasBetterHeadsSupport()) return null;
                if(parts.length>=2) {
                    try {
                        int headID = Integer.parseInt(parts[1]);
                        if(!BetterHeads.getInstance().getHeadManager().getHeads().containsKey(headID)) return null;
                        Head head = BetterHeads.getInstance().getHeadManager().getHeads().get(headID);
                        return new ItemData(true,ChatColor.stripColor(head.getName()),head.getHead());
                    } catch(Exception e) {
                        return null;
                    }
                }
            } else if(materialString.equalsIgnoreCase("custom_head")) {
                if(!ItemUtils.isCustomHeadSupported()) return null;
                if(parts.length >= 2) {
                    String texture = parts[1];
                    // The name is colourized for the item's display and stripped of colour for the
                    // ItemData name that the titles use.
                    String name = LocalUtils.colorize(parts.length >= 3 ? parts[2] : "&cUnnamed Head");
                    ItemStack itemStack = ItemUtils.buildHead(name,null,texture);
                    return new ItemData(true,ChatColor.stripColor(name),itemStack);
                }
            } else {
                return LocalUtils.createItemData(string);
            }
        }
        return null;
    }

    /**
     * Makes every listener re-read its own settings; meant to follow reloadMessages so the
     * listeners see the new options.
     */
    public void reloadEvents() {
        blockListener.reloadMessages();
        chatListener.reloadMessages();
        clickListener.reloadMessages();
        connectionListener.reloadMessages();
        quitListener.reloadMessages();
        consumeListener.reloadMessages();
        damageListener.reloadMessages();
        flightListener.reloadMessages();
        processCommandListener.reloadMessages();
        teleportListener.reloadMessages();
        authMeListener.reloadMessages();
    }

    public static BetterCaptcha getInstance() {
        return instance;
    }

    /**
     * Written as the config file header whenever updateConfiguration adds a key.
     */
    public final String HEADER = "           ___      _   _            ___           _      _                      Our plugins: https://captchadev.example/plugins\n"
            + "          | _ ) ___| |_| |_ ___ _ _ / __|__ _ _ __| |_ __| |_  __ _              Support server: https://captchadev.example/discord\n"
            + "          | _ \\/ -_)  _|  _/ -_) '_| (__/ _` | '_ \\  _/ _| ' \\/ _` |             Youtube: https://captchadev.example/play\n"
            + "          |___/\\___|\\__|\\__\\___|_|  \\___\\__,_| .__/\\__\\__|_||_\\__,_|             Test server: play.captchadev.example\n"
            + "                            by CaptchaDev    |_|                                 Twitch: https://captchadev.example/twitch\n"
            + "             Considering donating? https://captchadev.example/donate               Thanks for using my plugin! <3";

    /**
     * Adds a default for each listed key the config lacks, without touching values that are
     * already set, and saves only when at least one key was added. If Auto-update-configuration is
     * false, nothing is added.
     */
    private void updateConfiguration() {
        if(this.getFiles().getConfig().get().getBoolean("Updates.Auto-update-configuration",true)) {
            boolean updated = false;
            // addConfig sits to the left of || so it runs for every key. With updated on the left,
            // the first true would short-circuit and skip all the remaining keys.
            updated = addConfig(this.getFiles().getConfig().get(),"Updates.Auto-update-configuration",true) || updated;
            updated = addConfig(this.getFiles().getConfig().get(),"Options.Debug-mode",false) || updated;
            updated = addConfig(this.getFiles().getConfig().get(),"Options.Hooks.AuthMe-reloaded.Enabled",true) || updated;
            updated = addConfig(this.getFiles().getConfig().get(),"Messages.Start.Bulk","&aStarted captcha process for {SUCCESS} players, {SKIPPED} skipped " +
                    "with permission, {LOGGING} players are not logged (AuthMe) and {PENDING} players are already in a captcha process!") || updated;
            updated = addConfig(this.getFiles().getConfig().get(),"Messages.Start.Bulk-empty","&cCouldn't find players to start verification process! " +
                    "(All of them are logging in, bypassing or in captcha process already)") || updated;
            updated = addConfig(this.getFiles().getConfig().get(),"Messages.Stop.Bulk",
                    "&aStopped captcha process for {STOPPED} players!") || updated;
            updated = addConfig(this.getFiles().getConfig().get(),"Messages.Stop.Bulk-empty",
                    "&cCouldn't find players with an active captcha process!") || updated;
            updated = addConfig(this.getFiles().getConfig().get(),"Messages.Started.Sound",
                    "CHEST_OPEN") || updated;
            updated = addConfig(this.getFiles().getConfig().get(),"Messages.Stopped.Sound",
                    "ITEM_BREAK") || updated;
            updated = addConfig(this.getFiles().getConfig().get(),"Messages.Help.Admin",
                    Arrays.asList("&9 /bettercaptcha start <player/*> &f- &bStart captcha process for player",
                            "&9 /bettercaptcha stop <player/*> &f- &bStop captcha process for player",
                            "&9 /bettercaptcha reload &f- &bReload configuration")) || updated;
            updated = addConfig(this.getFiles().getConfig().get(),"Messages.Help.User",
                    new ArrayList<String>()) || updated;
            updated = addConfig(this.getFiles().getConfig().get(),"Messages.Status.Enabled",
                    "&aCaptcha is enabled! New players will require to complete captcha.") || updated;
            updated = addConfig(this.getFiles().getConfig().get(),"Messages.Status.Disabled",
                    "&cCaptcha is disabled! New players won't be required to complete captcha.") || updated;
            updated = addConfig(this.getFiles().getConfig().get(),"Messages.Toggle.Enabled",
                    "&aCaptcha has been enabled! New players will require to complete captcha.") || updated;
            updated = addConfig(this.getFiles().getConfig().get(),"Messages.Toggle.Disabled",
                    "&cCaptcha has been disabled! New players won't be required to complete captcha.") || updated;
            updated = addConfig(this.getFiles().getConfig().get(),"Messages.Start.Not-logged",
                    "&cPlayer {PLAYER} is not authenticated in AuthMe. Skipping..") || updated;
            // The header is set only on save, so an unchanged file is never rewritten.
            if(updated) {
                this.getFiles().getConfig().get().options().header(HEADER);
                this.getFiles().getConfig().save();
            }
            LocalUtils.log(AlonsoUtils.second+"[Auto-update] \u00a77Configuration is up-to-date!");
        } else {
            LocalUtils.logp("Configuration auto-update is not enabled!");
        }
    }

    /**
     * Sets the value only when the path is absent, and returns true in that case so the caller
     * knows it must save.
     */
    private boolean addConfig(FileConfiguration configuration, String path, Object object) {
        if(!configuration.contains(path)) {
            configuration.set(path,object);
            LocalUtils.log(AlonsoUtils.second+"[Auto-update] Adding default configuration in path: "+AlonsoUtils.first+path);
            return true;
        }
        return false;
    }

    @Override
    public AlonsoUtils.PluginUtils getPluginUtils() {
        return this.pluginUtils;
    }

    @Override
    public FileManager getFiles() {
        return this.fileManager;
    }

    @Override
    public JavaPlugin getPlugin() {
        return this;
    }
    /**
     * Builds a fresh 54-slot captcha inventory for one captcha definition. The correct item's name
     * and material go into the title, and its slot is kept in the CaptchaHolder.
     */
    public Inventory createCaptchaInventory(String captchaIdentifier, boolean force) {
        CaptchaData captchaData;
        if(captchaIdentifier == null) {
            // With no identifier, a captcha is chosen uniformly from the loaded ones. nextInt
            // needs a positive bound, so this relies on captchaMap not being empty, which
            // loadCaptchas ensures by disabling the plugin otherwise.
            captchaData = getCaptchaMap().values().toArray(new CaptchaData[0])[ThreadLocalRandom.current()
                    .nextInt(getCaptchaMap().size())];
        } else if(getCaptchaMap().containsKey(captchaIdentifier)){
            captchaData = getCaptchaMap().get(captchaIdentifier);
        } else {
            // An unknown identifier falls back to a random captcha only when force is true;
            // otherwise the caller gets null.
            if(force) {
                captchaData = getCaptchaMap().values().toArray(new CaptchaData[0])[ThreadLocalRandom.current()
                        .nextInt(getCaptchaMap().size())];
            } else {
                return null;
            }
        }
        switch(captchaData.getCaptchaType()) {
            case BETTER_HEADS: {
                // Amount 0 means one random head in one random slot from 0 to 53, with no decoys.
                if(captchaData.getAmount() == 0) {
                    Head randomHead = BetterHeads.getInstance().getRandomHeadData();
                    int correctSlot = ThreadLocalRandom.current().nextInt(54);
                    // CaptchaHolder carries the correct slot. Its presence as holder is also how
                    // createRunnable and closeInventories recognise a captcha inventory.
                    Inventory captchaInventory = Bukkit.createInventory(new CaptchaHolder(correctSlot),54,
                            LocalUtils.fixInventoryTitle(captchaData.getTitle().replace("{MATERIAL}",randomHead.getHead().getType().name())
                                    .replace("{NAME}",randomHead.getName())));
                    captchaInventory.setItem(correctSlot,randomHead.getHead());
                    return captchaInventory;
                } else {
                    // Draws amount+1 heads and as many distinct slots, and the first of each is
                    // the correct pair. With amount 2 this gives 3 heads and slots such as [17, 4,
                    // 40]: slot 17 gets the correct head, and slots 4 and 40 get the two decoys.
                    List<Head> itemList = BetterHeads.getInstance().getRandomHeads(captchaData.getAmount()+1);
                    List<Integer> integerList = LocalUtils.getRandomInRangeNoDuplication(54, captchaData.getAmount()+1);
                    Head head = itemList.remove(0);
                    int correctSlot = integerList.remove(0);
                    Inventory captchaInventory = Bukkit.createInventory(new CaptchaHolder(correctSlot),54,
                            LocalUtils.fixInventoryTitle(captchaData.getTitle().replace("{MATERIAL}",head.getHead().getType().name())
                                    .replace("{NAME}",head.getName())));
                    captchaInventory.setItem(correctSlot,head.getHead());
                    for(int i = 0; i < integerList.size(); i++) {
                        captchaInventory.setItem(integerList.get(i),itemList.get(i).getHead());
                    }
                    return captchaInventory;
                }
            }
            case RANDOM: {
                if(captchaData.getAmount() == 0) {
                    // Amount 0 again means a single random item on a random slot.
                    ItemData itemData = captchaData.getItems().get(ThreadLocalRandom.current().nextInt(captchaData.getItems().size()));
                    int correctSlot = ThreadLocalRandom.current().nextInt(54);
                    Inventory captchaInventory = Bukkit.createInventory(new CaptchaHolder(correctSlot),54,
                            LocalUtils.fixInventoryTitle(captchaData.getTitle().replace("{MATERIAL}",itemData.getItemStack().getType().name())
                                    .replace("{NAME}",itemData.getName())));
                    captchaInventory.setItem(correctSlot,itemData.getItemStack());
                    return captchaInventory;
                }
                //Random count + 1
                List<ItemData> itemList = LocalUtils.getRandomItemData(captchaData.getItems(),captchaData.getAmount()+1);
                //Random slots without duplication
                List<Integer> integerList = LocalUtils.getRandomInRangeNoDuplication(54,itemList.size());
                // Index 0 of both lists is the correct pair. The loop then matches the remaining
                // slots with the remaining items by position.
                int correctSlot = integerList.remove(0);
                ItemData itemData = itemList.remove(0);
                Inventory captchaInventory = Bukkit.createInventory(new CaptchaHolder(correctSlot),54,
                        LocalUtils.fixInventoryTitle(captchaData.getTitle().replace("{MATERIAL}",itemData.getItemStack().getType().name())
                                .replace("{NAME}",itemData.getName())));
                captchaInventory.setItem(correctSlot,itemData.getItemStack());
                for(int i = 0; i < integerList.size(); i++) {
                    captchaInventory.setItem(integerList.get(i),itemList.get(i).getItemStack());
                }
                return captchaInventory;
            }
            case STATIC: {
                // STATIC uses the configured selected item as the correct one; the drawn items
                // serve only as decoys.
                ItemData itemData = captchaData.getSelectedItem();
                if(captchaData.getAmount() == 0) {
                    int correctSlot = ThreadLocalRandom.current().nextInt(54);
                    Inventory captchaInventory = Bukkit.createInventory(new CaptchaHolder(correctSlot),54,
                            LocalUtils.fixInventoryTitle(captchaData.getTitle().replace("{MATERIAL}",itemData.getItemStack().getType().name())
                                    .replace("{NAME}",itemData.getName())));
                    captchaInventory.setItem(correctSlot,itemData.getItemStack());
                    return captchaInventory;
                }
                //Random count + 1
                List<ItemData> itemList = LocalUtils.getRandomItemData(captchaData.getItems(),captchaData.getAmount()+1);
                //Random slots without duplication (one for the selected item plus one per decoy)
                List<Integer> integerList = LocalUtils.getRandomInRangeNoDuplication(54,captchaData.getAmount()+1);
                // Once the correct slot is removed, integerList holds amount slots, and the loop
                // fills each slot with the decoy at the same index.
                int correctSlot = integerList.remove(0);
                Inventory captchaInventory = Bukkit.createInventory(new CaptchaHolder(correctSlot),54,
                        LocalUtils.fixInventoryTitle(captchaData.getTitle().replace("{MATERIAL}",itemData.getItemStack().getType().name())
                                .replace("{NAME}",itemData.getName())));
                captchaInventory.setItem(correctSlot,itemData.getItemStack());
                for(int i = 0; i < integerList.size(); i++) {
                    captchaInventory.setItem(integerList.get(i),itemList.get(i).getItemStack());
                }
                return captchaInventory;
            }
            case UNIQUE: {
                // A single random item on a random slot; amount plays no part because loadCaptchas
                // set it to 0.
                int correctSlot = ThreadLocalRandom.current().nextInt(54);
                ItemData itemData = captchaData.getItems().get(ThreadLocalRandom.current().nextInt(captchaData.getItems().size()));
                Inventory captchaInventory = Bukkit.createInventory(new CaptchaHolder(correctSlot),54,
                        LocalUtils.fixInventoryTitle(captchaData.getTitle().replace("{MATERIAL}",itemData.getItemStack().getType().name())
                                .replace("{NAME}",itemData.getName())));
                captchaInventory.setItem(correctSlot,itemData.getItemStack());
                return captchaInventory;
            }
            default: {
                return null;
            }
        }
    }

    /**
     * Does nothing for a null or offline player. Plays the start sound, picks a random captcha
     * with force on, and schedules the inventory to open 2 ticks after this call.
     */
    public void startCaptcha(PlayerData playerData, Player player) {
        if(player != null && player.isOnline()) {
            if(startedSound != null) {
                player.playSound(player.getLocation(),startedSound,1f,1f);
            }
            if(playerData == null) {
                // A new player gets a timer and an inventory, and both are stored in a new
                // PlayerData under the player's UUID.
                BukkitTask bukkitTask = createRunnable(player);
                Inventory captchaInventory = createCaptchaInventory(null,true);
                new BukkitRunnable() {
                    @Override
                    public void run() {
                        player.openInventory(captchaInventory);
                    }
                }.runTaskLater(this,2L);
                getDataMap().put(player.getUniqueId(),new PlayerData(player,bukkitTask,captchaInventory));
            } else {
                // Cancelling the old timer first leaves one timer per player. The new inventory is
                // stored so that the timer reopens the fresh one.
                playerData.cancelTask();
                BukkitTask bukkitTask = createRunnable(player);
                playerData.setBukkitTask(bukkitTask);
                Inventory captchaInventory = createCaptchaInventory(null,true);
                new BukkitRunnable() {
                    @Override
                    public void run() {
                        player.openInventory(captchaInventory);
                    }
                }.runTaskLater(this,2L);
                playerData.setInventory(captchaInventory);
            }
        }
    }

    /**
     * Starts a timer with a 1-tick delay that repeats every 10 ticks; it enforces the time limit
     * and keeps the captcha inventory open.
     */
    private BukkitTask createRunnable(Player player) {
        return new BukkitRunnable() {
            int time = 0;
            public void run() {
                // The timer fires every 10 ticks, so each run is half a second and captchaTime*2
                // runs equal captchaTime seconds. For example, 10 seconds gives 20 runs of 10
                // ticks, which is 200 ticks. On timeout the fail event is called first, then the
                // inventory is closed and the timer cancelled, all before the fail handling in the
                // click listener runs. The entry is removed last, as after a wrong click.
                if(time >= captchaTime*2) {
                    PlayerData playerData = getDataMap().get(player.getUniqueId());
                    FailCaptchaEvent failCaptchaEvent = new FailCaptchaEvent(player,playerData.getStep(),totalSteps,
                            strictClick, FailCaptchaEvent.FailReason.TIME_OUT);
                    getServer().getPluginManager().callEvent(failCaptchaEvent);
                    player.closeInventory();
                    cancel();
                    playerData.setInventory(null);
                    clickListener.runFailStuff(player);
                    getDataMap().remove(player.getUniqueId());
                    return;
                } else {
                    // If the player's top inventory is not a captcha inventory, the stored one is
                    // reopened. When there is no entry or no stored inventory, the timer stops
                    // itself. The count goes on after a reopen, so closing the inventory does not
                    // extend the limit.
                    if(!(player.getOpenInventory().getTopInventory().getHolder() instanceof CaptchaHolder)) {
                        if(getDataMap().containsKey(player.getUniqueId())) {
                            PlayerData playerData = getDataMap().get(player.getUniqueId());
                            if(playerData.getInventory() != null) {
                                player.openInventory(playerData.getInventory());
                            } else {
                                cancel();
                            }
                        } else {
                            cancel();
                        }
                    }
                    time++;
                }
            }
        }.runTaskTimer(this,1l,10l);
    }

    /**
     * Start path for commands: it fires StartCaptchaEvent with the COMMAND reason and a true flag,
     * then starts a fresh captcha unless a listener cancels the event. Unlike processLoginEvent,
     * it checks neither the bypass permission, the quit cache nor captchaEnabled.
     */
    public void directProcessLoginEvent(Player player) {
        StartCaptchaEvent startCaptchaEvent = new StartCaptchaEvent(player,totalSteps,
                StartCaptchaEvent.StartReason.COMMAND, true);
        getServer().getPluginManager().callEvent(startCaptchaEvent);
        if(!startCaptchaEvent.isCancelled()) {
            startCaptcha(null,player);
        }
    }

    /**
     * Decides what a joining player gets: nothing with the bypass permission, a skipped captcha
     * with a valid quit cache entry, or otherwise a captcha when captcha is enabled and no
     * listener cancels the JOIN_SERVER start event.
     */
    public void processLoginEvent(Player player) {
        if(!player.hasPermission(this.permissions.bypassPermission)) {
            // A cache entry means the player quit within the cooldown. It is consumed here and its
            // expiry task cancelled, whether or not the player then skips the captcha.
            if(this.connectionListener.cacheEnabled && this.getCacheMap().containsKey(player.getUniqueId())) {
                this.getCacheMap().remove(player.getUniqueId()).cancel();
                // A null cache permission lets everyone use the cache. A player who lacks a set
                // permission still loses the entry and goes on to the normal captcha below.
                if(this.permissions.cachePermission == null || player.hasPermission(this.permissions.cachePermission)) {
                    if(this.clickListener.cacheMessage) {
                        if(this.clickListener.cacheSound != null) {
                            player.playSound(player.getLocation(),this.clickListener.cacheSound,1.0f,1.0f);
                        }
                        if(this.messages.cacheMessage != null) {
                            // PlaceholderAPI placeholders are applied only when that plugin is
                            // supported; {PLAYER} and {UUID} are replaced in both branches.
                            if(AlonsoUtils.PluginUtils.hasPlaceholderApiSupport()) {
                                player.sendMessage(PlaceholderAPI.setPlaceholders(player,this.messages.cacheMessage
                                        .replace("{PLAYER}",player.getName())
                                        .replace("{UUID}",player.getUniqueId().toString())));
                            } else {
                                player.sendMessage(this.messages.cacheMessage
                                        .replace("{PLAYER}",player.getName())
                                        .replace("{UUID}",player.getUniqueId().toString()));
                            }
                        }
                    }
                    // Cached players skip the captcha here even when the cache message is turned
                    // off.
                    return;
                }
            }
            if(!this.captchaEnabled) return;
            StartCaptchaEvent startCaptchaEvent = new StartCaptchaEvent(player,this.totalSteps,
                    StartCaptchaEvent.StartReason.JOIN_SERVER);
            getServer().getPluginManager().callEvent(startCaptchaEvent);
            if(!startCaptchaEvent.isCancelled()) {
                startCaptcha(null,player);
            }
        } else { //If has bypass permission
            // Bypass players never get a captcha, but their cache entry is still cleared and its
            // timer cancelled.
            if(this.connectionListener.cacheEnabled && this.getCacheMap().containsKey(player.getUniqueId())) {
                this.getCacheMap().remove(player.getUniqueId()).cancel(); //Remove quit cache
            }
        }
    }

    /**
     * Closes the open captcha inventory of each online player. If reading the open inventory or
     * its holder throws, the inventory is closed anyway.
     */
    public void closeInventories() {
        for(Player onlinePlayer : getServer().getOnlinePlayers()) {
            try {
                if(onlinePlayer.getOpenInventory().getTopInventory().getHolder() instanceof CaptchaHolder) {
                    onlinePlayer.closeInventory();
                }
            } catch(Throwable e) {
                onlinePlayer.closeInventory();
            }
        }
    }

    /**
     * Ends an active captcha with a LEFT_SERVER fail event. For a player not in a captcha, it may
     * instead record a quit cache entry.
     */
    public void startCache(Player player) {
        if(getDataMap().containsKey(player.getUniqueId())) {
            PlayerData playerData = getDataMap().get(player.getUniqueId());
            // The timer is cancelled and the entry removed before the event fires, so listeners of
            // the event no longer find the player in dataMap.
            playerData.cancelTask();
            getDataMap().remove(player.getUniqueId());
            FailCaptchaEvent failCaptchaEvent = new FailCaptchaEvent(player,playerData.getStep(),totalSteps,
                    strictClick, FailCaptchaEvent.FailReason.LEFT_SERVER);
            getServer().getPluginManager().callEvent(failCaptchaEvent);
        } else {
            // No cache entry is made while captcha is disabled, when caching is off, or when a
            // cache permission is set and the player lacks it.
            if(!this.captchaEnabled) return;
            if(this.connectionListener.cacheEnabled && (this.permissions.cachePermission == null ||
                    player.hasPermission(this.permissions.cachePermission))) {
                // The entry removes itself after cooldownTime seconds; 30 seconds becomes 600
                // ticks at 20 ticks per second. The task is stored so that processLoginEvent can
                // cancel it on a rejoin.
                BukkitTask bukkitTask = new BukkitRunnable() {
                    @Override
                    public void run() {
                        getCacheMap().remove(player.getUniqueId());
                    }
                }.runTaskLater(this,this.connectionListener.cooldownTime*20L);
                getCacheMap().put(player.getUniqueId(),bukkitTask);
            }
        }
    }
}
