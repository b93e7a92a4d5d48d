package me.tony311.nightvisiongoggles;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class NightVisionGoggles extends JavaPlugin implements Listener {
	
	Logger log = Logger.getLogger("NightVisionGoggles");
	private FileConfiguration userConfig = null;
	private File userConfigFile = null;

	
	/**
	 * The file handle is created once. Keys missing from the file fall back to the jar's bundled
	 * users.yml, if one exists.
	 */
	public void reloadUserConfig() {
	    if (userConfigFile == null) {
	    userConfigFile = new File(getDataFolder(), "users.yml");
	    }
	    userConfig = YamlConfiguration.loadConfiguration(userConfigFile);
	 
	    // Look for defaults in the jar
	    InputStream defConfigStream = this.getResource("users.yml");
	    if (defConfigStream != null) {
	        YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);
	        userConfig.setDefaults(defConfig);
	    }
	}
	
	public FileConfiguration getUserConfig() {
	    if (userConfig == null) {
	        reloadUserConfig();
	    }
	    return userConfig;
	}
	
	public void saveUserConfig() {
	    // If nothing has been loaded yet, there is nothing to save.
	    if (userConfig == null || userConfigFile == null) {
	    return;
	    }
	    try {
	        getUserConfig().save(userConfigFile);
	    } catch (IOException ex) {
	        this.getLogger().log(Level.SEVERE, "Could not save config to " + userConfigFile, ex);
	    }
	}
	
	public void onEnable() {
		// Register this plugin as an event listener
		PluginManager pm = getServer().getPluginManager();
		pm.registerEvents(this, this);

		// Add the configuration file
		saveDefaultConfig();

		// Add missing config options
		if (!getConfig().isSet("use-permissions")) {
			// The key is written back so the option shows up in config.yml.
			getConfig().set("use-permissions", false);
			saveConfig();
			log.warning("Adding missing 'use-permissions' key to NightVisionGoggles config (default: false)");
		}
		
		// Start the NV goggle refresh loop
		getServer().getScheduler().runTaskTimer(this, new Runnable() {
			@Override
			public void run() {
				// Refresh all players with NVG enabled
				refreshNVG();
			}
		}, 20L, getConfig().getLong("refresh-interval"));
	}

	public void onDisable() {
	}

	// Refresh the NVG effect on all the players who have it enabled
	public void refreshNVG() {
		for (Player player : getServer().getOnlinePlayers()) {
			// A player with no entry reads as false and is skipped.
			if (getUserConfig().getBoolean(player.getUniqueId().toString())) {
				if (hasNVGPermission(player)) {
					// The old effect is removed first so the fresh one replaces it rather than
					// competing with it.
					player.removePotionEffect(PotionEffectType.NIGHT_VISION);
					// Duration is in ticks, and the timer re-applies every refresh-interval ticks,
					// so effect-duration must exceed refresh-interval or vision lapses between
					// runs. For example, 20 ticks is one second. Amplifier 1 gives level II.
					PotionEffect nv = new PotionEffect(PotionEffectType.NIGHT_VISION, getConfig().getInt("effect-duration"), 1);
					nv.apply(player);
				}
			}
		}
	}

	// Turn on the NVG effect for a player
	public void enableNVG(Player player) {
		// Re-reading users.yml first keeps edits made to the file since the last load.
		reloadUserConfig();
		getUserConfig().set(player.getUniqueId().toString(), true);
		saveUserConfig();

		PotionEffect nv = new PotionEffect(PotionEffectType.NIGHT_VISION, getConfig().getInt("effect-duration"), 1);
		nv.apply(player);
		player.sendMessage("Nightvision enabled");
	}

	// Turn off the NVG effect for a player
	public void disableNVG(Player player) {
		reloadUserConfig();
		// Setting null deletes the key, so later getBoolean lookups read false unless the jar's
		// users.yml supplies a default.
		getUserConfig().set(player.getUniqueId().toString(), null);
		saveUserConfig();
		player.removePotionEffect(PotionEffectType.NIGHT_VISION);
		player.sendMessage("Nightvision disabled");
	}

	// Check that the player either has the nv permission or is an operator 
	// depending on the config
	public boolean hasNVGPermission(Player player) {
		// When neither use-permissions nor ops-only is set, everyone may use NVG. ops-only is
		// checked only when use-permissions is false.
		boolean returnVal = true; 
		if (getConfig().getBoolean("use-permissions")) {
			// If the player doesn't explicitly have the nv permission;
			// we don't want them using NVG 
			if(player.isPermissionSet("nv.use"))
				returnVal = player.hasPermission("nv.use");
			else
				returnVal = false;
		} else if (getConfig().getBoolean("ops-only")) {
			// If only operators can use it and the player isn't one
			// we don't want them using NVG
			if (!player.isOp())
				returnVal = false;
		}

		return returnVal;
	}

	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// This command can only be run by a player
		if (cmd.getName().equalsIgnoreCase("nv") && (sender instanceof Player)) {
			// Grab player and reload the config in case it's changed
			Player player = (Player) sender;
			// Reloading the config here makes permission-mode edits apply without a restart.
			reloadConfig();

			// Make sure the player is allowed to have NVG activated
			if (hasNVGPermission(player)) {
				// Check if there were any arguments passed
				if (args.length > 0) {
					// Turn the NVG on or off
					if (args[0].equalsIgnoreCase("on") || args[0].equalsIgnoreCase("enable") || args[0].equalsIgnoreCase("1"))
						enableNVG(player);
					else if (args[0].equalsIgnoreCase("off") || args[0].equalsIgnoreCase("disable") || args[0].equalsIgnoreCase("0"))
						disableNVG(player);
					else 
						return false;
				}
				// Toggle the player's NVG state
				else if (getUserConfig().getBoolean(player.getUniqueId().toString()))
					disableNVG(player);
				else if (!getUserConfig().getBoolean(player.getUniqueId().toString()))
					enableNVG(player);
			} else {
				sender.sendMessage(ChatColor.RED + "You don't have permission to use that command");
			}
		} else {
			sender.sendMessage(ChatColor.RED + "That command cannot be run by the console");
		}

		// Returning true keeps the usage message from being shown
		return true;
	}
}
