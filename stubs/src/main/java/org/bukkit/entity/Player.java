// Stand-in for the Bukkit API: an online player (the stand-in server's is Server.StandInPlayer).
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;

public interface Player extends CommandSender {
	String getName();
	Player getPlayer();
	UUID getUniqueId();
	Location getLocation();
	World getWorld();
	boolean isSneaking();
	boolean teleport(Location location);
	void playSound(Location location, Sound sound, float volume, float pitch);
	/**
	 * Bukkit's openInventory returns an InventoryView; this returns nothing.
	 */
	void openInventory(Inventory inventory);
	<T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra, T data);
}
