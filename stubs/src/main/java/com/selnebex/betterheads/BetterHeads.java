// Stand-in for the BetterHeads plugin's main class: the heads that the server admin writes in
// plugins/BetterHeads/heads.yml, handed out whole or at random.
package com.selnebex.betterheads;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.plugin.java.JavaPlugin;

import com.selnebex.betterheads.others.Head;
import com.selnebex.betterheads.others.HeadManager;

public class BetterHeads extends JavaPlugin {
    private static BetterHeads instance;
    private HeadManager headManager;

    @Override
    public void onEnable() {
        instance = this;
        headManager = new HeadManager(new File(getDataFolder(), "heads.yml"));
        getServer().getConsoleSender().sendMessage("[BetterHeads] Loaded " + headManager.getHeads().size() + " heads");
    }

    public static BetterHeads getInstance() {
        return instance;
    }

    public HeadManager getHeadManager() {
        return headManager;
    }

    public Head getRandomHeadData() {
        List<Head> heads = new ArrayList<>(headManager.getHeads().values());
        return heads.get(ThreadLocalRandom.current().nextInt(heads.size()));
    }

    /** Up to count different heads in random order, in a list the caller may change. */
    public List<Head> getRandomHeads(int count) {
        List<Head> heads = new ArrayList<>(headManager.getHeads().values());
        Collections.shuffle(heads);
        return new ArrayList<>(heads.subList(0, Math.min(count, heads.size())));
    }
}
