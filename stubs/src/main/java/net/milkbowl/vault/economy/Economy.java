// Stand-in for Vault's economy API: the two methods the plug-in calls.
package net.milkbowl.vault.economy;

import org.bukkit.entity.Player;

public interface Economy {
	boolean has(Player player, double amount);
	void withdrawPlayer(Player player, double amount);
}
