// Stand-in for Factions: the faction member of each player.
package com.massivecraft.factions;

import java.util.Map;
import java.util.WeakHashMap;

import org.bukkit.entity.Player;

public class FPlayers {
	private static final FPlayers instance = new FPlayers();
	private final Map<Player, FPlayer> players = new WeakHashMap<>();

	public static FPlayers getInstance() { return instance; }

	/**
	 * Keyed by the Player object, so a rejoined player starts without a faction. Factions itself
	 * keeps members by player id.
	 */
	public FPlayer getByPlayer(Player player) { return players.computeIfAbsent(player, key -> new FPlayer()); }
}
