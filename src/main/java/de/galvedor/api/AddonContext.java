/*
 * What an addon may use of the plug-in that hosts it: its tables, config, data folder and logger,
 * and the registration of permissions, commands, listeners and scheduled tasks. Every call hands on
 * to the Paper API.
 */
package de.galvedor.api;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.plugin.java.JavaPlugin;

public final class AddonContext {
    private final JavaPlugin plugin;
    private final AwdAddon addon;

    public AddonContext(JavaPlugin plugin, AwdAddon addon) {
        this.plugin = plugin;
        this.addon = addon;
    }

    public Table table(String name) {
        return new Table(new File(dataFolder(), name + ".yml"));
    }

    public void registerPermission(String name, boolean everyone) {
        Bukkit.getPluginManager().addPermission(new Permission(name, everyone ? PermissionDefault.TRUE : PermissionDefault.OP));
    }

    /** Der Befehl muss in der plugin.yml stehen; ein Addon, das TabCompleter ist, ergaenzt ihn. */
    public void registerCommand(String name, String permission, CommandExecutor executor) {
        PluginCommand command = plugin.getCommand(name);
        command.setPermission(permission);
        command.setExecutor(executor);
        if (addon instanceof TabCompleter completer) command.setTabCompleter(completer);
    }

    public void registerListener(Listener listener) {
        Bukkit.getPluginManager().registerEvents(listener, plugin);
    }

    public void runTimer(long delay, long period, Runnable task) {
        Bukkit.getScheduler().runTaskTimer(plugin, task, delay, period);
    }

    public void runLater(long delay, Runnable task) {
        Bukkit.getScheduler().runTaskLater(plugin, task, delay);
    }

    public FileConfiguration config() {
        return plugin.getConfig();
    }

    /** Legt den Datenordner an, falls er fehlt. */
    public File dataFolder() {
        File folder = plugin.getDataFolder();
        folder.mkdirs();
        return folder;
    }

    public Logger logger() {
        return plugin.getLogger();
    }

    public boolean pluginPresent(String name) {
        return Bukkit.getPluginManager().getPlugin(name) != null;
    }
}
