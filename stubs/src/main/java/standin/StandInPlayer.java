// A player of the stand-in server, in place of a Minecraft client: keeps and prints what it is
// sent, hears, opens and closes, and its kick.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.permissions.Permission;

public class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final UUID uniqueId;
    private final boolean op;
    private final StandInInventory crafting = new StandInInventory(this, 5, "Crafting");
    private final StandInInventory inventory = new StandInInventory(this, 36, "Inventory");
    private Inventory top = crafting;
    private boolean online = true;
    public final List<String> messages = new ArrayList<>();
    public final List<Sound> sounds = new ArrayList<>();
    public final List<Inventory> opened = new ArrayList<>();
    public int closed;
    public String kickReason;

    StandInPlayer(StandInServer server, String name, boolean op) {
        this.server = server;
        this.name = name;
        this.op = op;
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private void print(String line) {
        server.print("[" + name + "] " + line);
    }

    /** Leaving closes what the player had open, without a word. */
    void setOnline(boolean online) {
        this.online = online;
        top = crafting;
    }

    private void printLines(String first, String text) {
        for (String line : String.valueOf(text).split("\n", -1)) {
            print(first + line);
            first = "";
        }
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        printLines("", message);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    /** Granted nodes, else a registered permission's default, else ops only. */
    @Override
    public boolean hasPermission(String node) {
        if (server.isGranted(name, node)) {
            return true;
        }
        Permission permission = server.getPluginManager().getPermission(node);
        return permission != null ? permission.getDefault().getValue(op) : op;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public Location getLocation() {
        // This is always a new Location from its no-argument constructor, not the player's
        // position as on a real server.
        return new Location();
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        sounds.add(sound);
        print("hears " + sound);
    }

    @Override
    public void kickPlayer(String message) {
        // Unlike CraftBukkit, no PlayerKickEvent is called first, so a plugin cannot cancel this
        // kick.
        kickReason = message;
        printLines("kicked: ", message);
        server.quit(this);
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    /** With nothing open, the top inventory is the player's crafting grid, held by the player. */
    @Override
    public InventoryView getOpenInventory() {
        Inventory shown = top;
        return new InventoryView() {
            @Override
            public Inventory getTopInventory() {
                return shown;
            }

            @Override
            public Inventory getBottomInventory() {
                return inventory;
            }

            @Override
            public HumanEntity getPlayer() {
                return StandInPlayer.this;
            }

            @Override
            public String getTitle() {
                return ((StandInInventory) shown).getTitle();
            }
        };
    }

    @Override
    public InventoryView openInventory(Inventory opening) {
        if (!online) {
            return null;
        }
        top = opening;
        opened.add(opening);
        print("opens \"" + ((StandInInventory) opening).getTitle() + "\" (" + opening.getSize() + " slots)");
        for (int slot = 0; slot < opening.getSize(); slot++) {
            ItemStack item = opening.getItem(slot);
            if (item != null) {
                ItemMeta meta = item.getItemMeta();
                print("  slot " + slot + ": " + item.getType() + (meta.hasDisplayName() ? " \"" + meta.getDisplayName() + "\"" : ""));
            }
        }
        return getOpenInventory();
    }

    @Override
    public void closeInventory() {
        // Unlike CraftBukkit, closing calls no InventoryCloseEvent.
        if (top != crafting) {
            top = crafting;
            closed++;
            print("closes the inventory");
        }
    }
}
