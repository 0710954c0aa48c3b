package com.selnebex.bettercaptcha.others;

import com.selnebex.bettercaptcha.utils.AlonsoUtils;
import com.selnebex.bettercaptcha.utils.LocalUtils;

import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;

public class Messages {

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

    public Messages(AlonsoUtils.AlonsoPlugin plugin){
        this.plugin = plugin;
        reloadMessages();
    }

    /**
     * Rereads every message from the current config, so a reload replaces all fields in one pass.
     */
    public void reloadMessages(){
        FileConfiguration cfg = plugin.getFiles().getConfig().get();
        // A missing key gives null from getString, and that is what colorize receives.
        noPermission = LocalUtils.colorize(cfg.getString("Messages.No-permission"));
        invalidTarget = LocalUtils.colorize(cfg.getString("Messages.Invalid-player"));
        reloaded = LocalUtils.colorize(cfg.getString("Messages.Reloaded"));

        List<String> lines = cfg.getStringList("Messages.Completed.Message");
        // An empty or missing list gives null, so callers can skip sending the message; lines are
        // joined with newlines before colouring.
        completedMessage = lines.isEmpty() ? null : LocalUtils.colorize(String.join("\n",lines));

        lines = cfg.getStringList("Messages.Failed.Message");
        failedMessage = lines.isEmpty() ? null : LocalUtils.colorize(String.join("\n",lines));

        // Unlike the other lists, an empty reason is not turned into null and is still passed to
        // colorize.
        kickReason = LocalUtils.colorize(String.join("\n",cfg.getStringList("Options.Fail.Kick.Reason")));

        lines = cfg.getStringList("Messages.Cache.Message");
        cacheMessage = lines.isEmpty() ? null : LocalUtils.colorize(String.join("\n",lines));

        startCancelled = LocalUtils.colorize(cfg.getString("Messages.Start.Cancelled"));
        startPending = LocalUtils.colorize(cfg.getString("Messages.Start.Pending"));
        startStarted = LocalUtils.colorize(cfg.getString("Messages.Start.Started"));
        startStartedOther = LocalUtils.colorize(cfg.getString("Messages.Start.Started-other"));
        stopCancelled = LocalUtils.colorize(cfg.getString("Messages.Stop.Cancelled"));
        stopNoPending = LocalUtils.colorize(cfg.getString("Messages.Stop.Not-pending"));
        stopStopped = LocalUtils.colorize(cfg.getString("Messages.Stop.Stopped"));
        stopStoppedOther = LocalUtils.colorize(cfg.getString("Messages.Stop.Stopped-other"));
    }

}
