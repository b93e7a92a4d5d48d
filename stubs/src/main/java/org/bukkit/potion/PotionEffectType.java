// Stand-in for Bukkit's PotionEffectType: the effect types the plug-in uses.
package org.bukkit.potion;

public enum PotionEffectType {
	NIGHT_VISION
}
