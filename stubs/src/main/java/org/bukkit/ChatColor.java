// Stand-in for Bukkit's ChatColor: the colours the plug-in uses, printed as colour codes.
package org.bukkit;

public enum ChatColor {
	RED;

	@Override
	public String toString() {
		return "\u00a7c";
	}
}
