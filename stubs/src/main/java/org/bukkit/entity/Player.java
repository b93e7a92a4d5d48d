// Stand-in for Bukkit's Player: a player on the stand-in Server, who prints what he is told
// and each effect he gets, loses or runs out of.
package org.bukkit.entity;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.potion.PotionEffectType;

public class Player implements CommandSender {
	private final String name;
	private final PrintStream out;
	private final Map<String, Boolean> permissions = new HashMap<>();
	private final Map<PotionEffectType, Integer> effectTicksLeft = new EnumMap<>(PotionEffectType.class);
	private boolean op;

	public Player(String name, PrintStream out) {
		this.name = name;
		this.out = out;
	}

	// The UUID an offline-mode server gives a name, so a name keeps its UUID across restarts.
	public UUID getUniqueId() {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}

	public String getName() {
		return name;
	}

	public void sendMessage(String message) {
		out.println(name + " is told: " + message);
	}

	public boolean isOp() {
		return op;
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	public boolean isPermissionSet(String node) {
		return permissions.containsKey(node);
	}

	public boolean hasPermission(String node) {
		return permissions.getOrDefault(node, false);
	}

	public void setPermission(String node, boolean value) {
		permissions.put(node, value);
	}

	public boolean addPotionEffect(PotionEffectType type, int duration, int amplifier) {
		effectTicksLeft.put(type, duration);
		out.println(name + " gets " + type + " (amplifier " + amplifier + ") for " + duration + " ticks");
		return true;
	}

	public void removePotionEffect(PotionEffectType type) {
		if (effectTicksLeft.remove(type) != null) {
			out.println(name + " loses " + type);
		}
	}

	// One tick passes: each effect counts down and ends at 0.
	public void tick() {
		effectTicksLeft.entrySet().removeIf(effect -> {
			effect.setValue(effect.getValue() - 1);
			if (effect.getValue() > 0) {
				return false;
			}
			out.println(name + "'s " + effect.getKey() + " runs out");
			return true;
		});
	}
}
