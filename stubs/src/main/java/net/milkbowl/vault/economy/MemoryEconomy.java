// Stand-in for an economy plug-in behind Vault: a balance per player, in memory.
package net.milkbowl.vault.economy;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;

public class MemoryEconomy implements Economy {
	private final Map<String, Double> balances = new HashMap<>();

	public double getBalance(Player player) { return balances.getOrDefault(player.getName(), 0.0); }
	public void depositPlayer(Player player, double amount) { balances.put(player.getName(), getBalance(player) + amount); }

	@Override
	public boolean has(Player player, double amount) { return getBalance(player) >= amount; }
	/**
	 * Returns nothing, unlike Vault's EconomyResponse, and lets balances go negative.
	 */
	@Override
	public void withdrawPlayer(Player player, double amount) { depositPlayer(player, -amount); }
}
