// An item's meta on the stand-in server, in place of a Minecraft server's: name, lore and, for a
// head, the owner's profile.
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.profile.PlayerProfile;

public class StandInItemMeta implements SkullMeta {
    private String displayName;
    private List<String> lore;
    private PlayerProfile ownerProfile;

    public StandInItemMeta(StandInItemMeta copied) {
        if (copied != null) {
            displayName = copied.displayName;
            lore = copied.lore;
            ownerProfile = copied.ownerProfile;
        }
    }

    @Override
    public boolean hasDisplayName() {
        return displayName != null;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public void setDisplayName(String name) {
        displayName = name;
    }

    @Override
    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void setLore(List<String> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public PlayerProfile getOwnerProfile() {
        return ownerProfile;
    }

    @Override
    public void setOwnerProfile(PlayerProfile profile) {
        ownerProfile = profile;
    }
}
