package com.selnebex.bettercaptcha.metrics;

import java.util.concurrent.Callable;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * bStats metrics, handed on to bStats itself (shaded into the plugin jar).
 */
public class Metrics extends org.bstats.bukkit.Metrics {
    /**
     * serviceId identifies this plugin on bStats.
     */
    public Metrics(JavaPlugin plugin, int serviceId) {
        super(plugin,serviceId);
    }

    /**
     * Lets callers build charts through this class instead of the bStats chart package.
     */
    public static class SimplePie extends org.bstats.charts.SimplePie {
        public SimplePie(String chartId, Callable<String> callable) {
            super(chartId,callable);
        }
    }
}
