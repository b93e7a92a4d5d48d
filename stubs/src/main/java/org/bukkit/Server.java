/*
 * Stand-in for the Minecraft server that hosts a Bukkit plug-in (not a game server): it loads one
 * plug-in, dispatches its commands, counts ticks for effects and timer tasks, and reads console commands (README.md).
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server implements PluginManager {
	private final File folder;
	private final PrintStream out;
	private JavaPlugin plugin;
	private final Map<String, String> usages = new HashMap<>();
	private final Map<String, Player> players = new LinkedHashMap<>();
	private final Map<Runnable, long[]> timers = new LinkedHashMap<>(); // each task's next tick and period
	private long ticks;
	private final CommandSender console = new CommandSender() {
		public void sendMessage(String message) {
			out.println("Console is told: " + message);
		}

		public String getName() {
			return "CONSOLE";
		}
	};

	public Server(File folder, PrintStream out) {
		this.folder = folder;
		this.out = out;
	}

	// Reads the plug-in's plugin.yml, creates its main class and enables it.
	@SuppressWarnings("unchecked")
	public void load(File jar) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader());
		Map<String, Object> description;
		try (InputStream in = loader.findResource("plugin.yml").openStream()) {
			description = new Yaml().load(in);
		}
		String name = (String) description.get("name");
		plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor()
				.newInstance();
		((Map<String, Map<String, String>>) description.getOrDefault("commands", Map.of()))
				.forEach((command, properties) -> usages.put(command, properties.get("usage")));
		plugin.init(this, new File(folder, "plugins/" + name));
		plugin.onEnable();
		out.println("Enabled " + name);
	}

	public PluginManager getPluginManager() {
		return this;
	}

	// This stand-in fires no events, so a listener has nothing to hear.
	public void registerEvents(Listener listener, JavaPlugin plugin) {
	}

	// The server is its own scheduler: timer tasks run on its ticks.
	public Server getScheduler() {
		return this;
	}

	public void runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
		timers.put(task, new long[] { ticks + delay, period });
	}

	public Collection<Player> getOnlinePlayers() {
		return players.values();
	}

	public void tick() {
		ticks++;
		players.values().forEach(Player::tick);
		timers.forEach((task, timer) -> {
			if (ticks >= timer[0]) {
				timer[0] += timer[1];
				task.run();
			}
		});
	}

	// words[0] is the label typed; a plug-in's onCommand returning false shows the command's usage.
	public void dispatch(CommandSender sender, String[] words) {
		String command = words[0].toLowerCase();
		if (!usages.containsKey(command)) {
			sender.sendMessage("Unknown command");
		} else if (!plugin.onCommand(sender, new Command(command), words[0], Arrays.copyOfRange(words, 1, words.length))) {
			sender.sendMessage(usages.get(command).replace("<command>", words[0]));
		}
	}

	public void stop() {
		plugin.onDisable();
		out.println("Stopped");
	}

	// One console line; false once the server has stopped.
	public boolean handle(String line) {
		String[] words = line.trim().split("\\s+");
		switch (words[0]) {
			case "" -> { }
			case "join" -> players.put(words[1], new Player(words[1], out));
			case "op" -> players.get(words[1]).setOp(true);
			case "perm" -> players.get(words[1]).setPermission(words[2], Boolean.parseBoolean(words[3]));
			case "as" -> dispatch(players.get(words[1]), Arrays.copyOfRange(words, 2, words.length));
			case "tick" -> {
				for (int i = Integer.parseInt(words[1]); i > 0; i--) {
					tick();
				}
			}
			case "stop" -> {
				stop();
				return false;
			}
			default -> dispatch(console, words);
		}
		return true;
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."), System.out);
		server.load(new File(args[0]));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			try {
				if (!server.handle(line)) {
					return;
				}
			} catch (RuntimeException ex) {
				System.out.println(ex);
			}
		}
		server.stop();
	}
}
