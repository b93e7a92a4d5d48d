/*
 * A Bukkit plugin that lets each player toggle a night-vision potion effect with the nv command,
 * storing the choice under the player's name in users.yml. A repeating scheduler task calls
 * refreshNVG, which reapplies the effect to every online player whose flag is true, subject to the
 * ops-only setting in config.yml. Both YAML files load lazily on first access through their
 * getters, taking defaults from the bundled resource of the same name, and the command handler
 * saves users.yml after handling an on, off or toggle request.
 */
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
	
	
	// User Config
	Logger log = Logger.getLogger("NightVisionGoggles");

	private FileConfiguration userConfig = null;
	private File userConfigFile = null;

	public void reloadUserConfig() {
		if (this.userConfigFile == null) {
			this.userConfigFile = new File(this.getDataFolder(), "users.yml");
		}

		userConfig = YamlConfiguration.loadConfiguration(this.userConfigFile);

		InputStream defConfigStream = this.getResource("users.yml");
		if (defConfigStream != null) {
			YamlConfiguration defConfig = YamlConfiguration
					.loadConfiguration(defConfigStream);
			// Defaults only fill in keys missing from the file on disk; values already in the file
			// win.
			userConfig.setDefaults(defConfig);
		}
	}

	public FileConfiguration getUserConfig() {
		if (userConfig == null) {
			this.reloadUserConfig();
		}

		return userConfig;
	}

	public void saveUserConfig() {
		// Both fields stay null until the getter or reload has run once, so saving before any load
		// does nothing.
		if ((userConfig == null) || (userConfigFile == null)) {
			return;
		}

		try {
			this.getUserConfig().save(userConfigFile);
		} catch (IOException ex) {
			this.getLogger().log(
					Level.SEVERE,
					"Could not save config to " + userConfigFile, ex);
		}
	}

	// Plugin Config
	private FileConfiguration pluginConfig = null;
	private File pluginConfigFile = null;

	public void reloadPluginConfig() {
		if (this.pluginConfigFile == null) {
			this.pluginConfigFile = new File(this.getDataFolder(), "config.yml");
		}

		pluginConfig = YamlConfiguration.loadConfiguration(this.pluginConfigFile);

		InputStream defConfigStream = this.getResource("config.yml");
		if (defConfigStream != null) {
			YamlConfiguration defConfig = YamlConfiguration
					.loadConfiguration(defConfigStream);
			pluginConfig.setDefaults(defConfig);
		}
	}

	public FileConfiguration getPluginConfig() {
		if (pluginConfig  == null) {
			this.reloadPluginConfig();
		}

		return pluginConfig;
	}

	public void savePluginConfig() {
		if ((pluginConfig == null) || (pluginConfigFile == null)) {
			return;
		}

		try {
			this.getPluginConfig().save(pluginConfigFile);
		} catch (IOException ex) {
			this.getLogger().log(Level.SEVERE, "Could not save config to " + pluginConfigFile, ex);
		}
	}	

	// Plugin Events
	public void onEnable() {
		
		PluginManager pm = this.getServer().getPluginManager();
		pm.registerEvents(this, this);

		// Load default config
		this.saveDefaultConfig();
		
		// Start Background Night Vision Refresher
		this.getServer().getScheduler().runTaskTimer(this,
				new Runnable() {
					// Runs on the main server thread, first after 20 ticks, then every
					// refresh-interval ticks; the interval is read once at enable, so later edits
					// to it take effect only on the next enable.
					public void run() {
						refreshNVG();
					}
				}, 20L, this.getPluginConfig().getLong("refresh-interval"));
	}

	public void onDisable() {		
	}
	
	public void refreshNVG() {
		
		for (Player player : this.getServer().getOnlinePlayers()) {
			
			// A missing name, or one cleared by disableNVG, reads as false.
			if (this
					.getUserConfig()
					.getBoolean(player.getName())) {
				
				// This reduces to: ops-only is off, or the player is an op.
				if ((!this.getPluginConfig().getBoolean("ops-only") || (this
						.getPluginConfig().getBoolean("ops-only") && player.isOp()))) {
					// Removes the running effect first so the new one, with its full duration,
					// takes its place.
					player.removePotionEffect(PotionEffectType.NIGHT_VISION);
					
					// Duration is in ticks and the amplifier is 1; with effect-duration 600 and
					// refresh-interval 400, each refresh lands before the previous effect runs
					// out.
					PotionEffect nv = new PotionEffect(
							PotionEffectType.NIGHT_VISION,
							this.getPluginConfig().getInt("effect-duration"), 1);
					nv.apply(player);
				}
			}
		}
	}
	
	public void enableNVG(Player player) {
		this.getUserConfig().set(player.getName(), true);

		player.sendMessage("Nightvision enabled");

		PotionEffect nv = new PotionEffect(
			PotionEffectType.NIGHT_VISION, this
				.getPluginConfig().getInt("effect-duration"), 1);
		
		nv.apply(player);
	}
	
	public void disableNVG(Player player) {
		// Setting null deletes the key rather than storing false.
		this.getUserConfig().set(player.getName(), null);

		player.sendMessage("Nightvision disabled");

		player.removePotionEffect(PotionEffectType.NIGHT_VISION);
	}
	
	// Commands
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label,
			String[] args) {

		if (cmd.getName().equalsIgnoreCase("nv") && sender instanceof Player) {
			Player player = (Player) sender;

			// This reduces to: ops-only is on and the player is not an op.
			if ((this.getPluginConfig().getBoolean("ops-only") && (!this
					.getPluginConfig().getBoolean("ops-only") || !player.isOp()))) {
				sender.sendMessage(ChatColor.RED
						+ "That command is only available to ops");
			} else {
				if (args.length > 0) {
					if (args[0].equalsIgnoreCase("on")
							|| args[0].equalsIgnoreCase("enable")
							|| args[0].equalsIgnoreCase("1")) {
						
						this.enableNVG(player);
						
					} else if (args[0].equalsIgnoreCase("off")
							|| args[0].equalsIgnoreCase("disable")
							|| args[0].equalsIgnoreCase("0")) {
						
						this.disableNVG(player);
						
					} else {
						// Returning false makes Bukkit show the command's usage text for an
						// unknown argument.
						return false;
					}
				} else {

					// With no argument the stored flag is flipped.
					if (this.getUserConfig()
							.getBoolean(sender.getName())) {
						
						this.disableNVG(player);
						
					} else if (!this.getUserConfig()
							.getBoolean(sender.getName())) {
						
						this.enableNVG(player);
					
					}
				}

				this.saveUserConfig();
			}

		} else {
			// Reached when the sender is not a Player or the command name is not nv.
			sender.sendMessage(ChatColor.RED
					+ "That command cannot be run by the console");
		}

		// Returning true tells Bukkit the command was handled, so no usage text is shown.
		return true;
	}
}
