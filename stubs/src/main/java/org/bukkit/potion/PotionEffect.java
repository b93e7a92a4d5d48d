// Stand-in for Bukkit's PotionEffect: an effect type with its duration in ticks and amplifier.
package org.bukkit.potion;

import org.bukkit.entity.Player;

public class PotionEffect {
	private final PotionEffectType type;
	private final int duration;
	private final int amplifier;

	public PotionEffect(PotionEffectType type, int duration, int amplifier) {
		this.type = type;
		this.duration = duration;
		this.amplifier = amplifier;
	}

	public boolean apply(Player player) {
		return player.addPotionEffect(type, duration, amplifier);
	}
}
