/*
 * The plug-in's start class: creates the HUD addon, hands it its context and forwards enable and
 * disable to it.
 */
package de.galvedor.hud;

import de.galvedor.api.AddonContext;

import org.bukkit.plugin.java.JavaPlugin;

public final class HudPlugin extends JavaPlugin {
    private final HudAddon addon = new HudAddon();

    @Override
    public void onEnable() {
        addon.init(new AddonContext(this, addon));
        addon.onEnable();
    }

    @Override
    public void onDisable() {
        addon.onDisable();
    }
}
