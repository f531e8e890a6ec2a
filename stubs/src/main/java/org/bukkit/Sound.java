// Stand-in for the Bukkit API: the sounds the plug-in's config names.
package org.bukkit;

public enum Sound {
	BLOCK_BEACON_DEACTIVATE, ENTITY_ENDERMAN_TELEPORT, ENTITY_PLAYER_LEVELUP, ENTITY_VILLAGER_NO
}
