/*
 * Loads the player-facing texts from the config, passes each through LocalUtils.colorize, and
 * keeps them in public fields for other code to read. The constructor calls reloadMessages once,
 * and each later call replaces every field from the current config. Single strings come from
 * getString, while multi-line messages are string lists joined with newlines.
 */
package com.selnebex.bettercaptcha.others;

import com.selnebex.bettercaptcha.utils.AlonsoUtils;
import com.selnebex.bettercaptcha.utils.LocalUtils;

import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;

public class Messages {
    /**
     * Gives access to the config through getFiles, and the constructor keeps it for every reload.
     */
    private AlonsoUtils.AlonsoPlugin plugin;

    public String noPermission;
    public String invalidTarget;
    public String reloaded;
    public String completedMessage;
    public String failedMessage;
    public String kickReason;
    public String cacheMessage;
    public String startCancelled;
    public String startPending;
    public String startStarted;
    public String startStartedOther;
    public String stopCancelled;
    public String stopNoPending;
    public String stopStopped;
    public String stopStoppedOther;
    public String startBulk;
    public String startBulkEmpty;
    public String startNotLogged;
    public String stopBulk;
    public String stopBulkEmpty;
    public String statusEnabled;
    public String statusDisabled;
    public String toggleEnabled;
    public String toggleDisabled;
    public List<String> helpAdmin;
    public List<String> helpUser;
    
    public Messages(AlonsoUtils.AlonsoPlugin plugin) {
        this.plugin= plugin;
        reloadMessages();
    }

    public void reloadMessages() {
        // The config is fetched once per reload, so every field below reads the same loaded file.
        FileConfiguration config = plugin.getFiles().getConfig().get();
        // A key absent from both the config and its defaults makes getString return null, and that
        // null is passed on to colorize.
        noPermission = LocalUtils.colorize(config.getString("Messages.No-permission"));
        invalidTarget = LocalUtils.colorize(config.getString("Messages.Invalid-player"));
        reloaded = LocalUtils.colorize(config.getString("Messages.Reloaded"));
        List<String> completedList = config.getStringList("Messages.Completed.Message");
        // Lines are joined before colorizing, so ["&aDone", "&7Welcome"] becomes
        // "&aDone\n&7Welcome". An empty or missing list yields null rather than an empty string.
        completedMessage = completedList.isEmpty() ? null : LocalUtils.colorize(String.join("\n",completedList));
        List<String> failedList = config.getStringList("Messages.Failed.Message");
        failedMessage = failedList.isEmpty() ? null : LocalUtils.colorize(String.join("\n",failedList));
        // Read from the Options section. Unlike the three nullable lists around it, an empty list
        // here gives an empty string, not null.
        kickReason = LocalUtils.colorize(String.join("\n",config.getStringList("Options.Fail.Kick.Reason")));
        List<String> cacheList = config.getStringList("Messages.Cache.Message");
        // Follows the same null-on-empty rule as the completed and failed messages.
        cacheMessage = cacheList.isEmpty() ? null : LocalUtils.colorize(String.join("\n",cacheList));
        startCancelled = LocalUtils.colorize(config.getString("Messages.Start.Cancelled"));
        startPending = LocalUtils.colorize(config.getString("Messages.Start.Pending"));
        startStarted = LocalUtils.colorize(config.getString("Messages.Start.Started"));
        startStartedOther = LocalUtils.colorize(config.getString("Messages.Start.Started-other"));
        stopCancelled = LocalUtils.colorize(config.getString("Messages.Stop.Cancelled"));
        stopNoPending = LocalUtils.colorize(config.getString("Messages.Stop.Not-pending"));
        stopStopped = LocalUtils.colorize(config.getString("Messages.Stop.Stopped"));
        stopStoppedOther = LocalUtils.colorize(config.getString("Messages.Stop.Stopped-other"));
        startBulk = LocalUtils.colorize(config.getString("Messages.Start.Bulk"));
        startBulkEmpty = LocalUtils.colorize(config.getString("Messages.Start.Bulk-empty"));
        startNotLogged = LocalUtils.colorize(config.getString("Messages.Start.Not-logged"));
        stopBulk = LocalUtils.colorize(config.getString("Messages.Stop.Bulk"));
        stopBulkEmpty = LocalUtils.colorize(config.getString("Messages.Stop.Bulk-empty"));
        statusEnabled = LocalUtils.colorize(config.getString("Messages.Status.Enabled"));
        statusDisabled = LocalUtils.colorize(config.getString("Messages.Status.Disabled"));
        toggleEnabled = LocalUtils.colorize(config.getString("Messages.Toggle.Enabled"));
        toggleDisabled = LocalUtils.colorize(config.getString("Messages.Toggle.Disabled"));
        // The help texts stay as lists rather than being joined into one string.
        helpAdmin = LocalUtils.colorize(config.getStringList("Messages.Help.Admin"));
        helpUser = LocalUtils.colorize(config.getStringList("Messages.Help.User"));
    }
}
