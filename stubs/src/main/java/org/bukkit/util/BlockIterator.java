// Stand-in for the Bukkit API: the blocks along a player's sight from the eye, nearest first.
package org.bukkit.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class BlockIterator implements Iterator<Block> {
	private final List<Block> blocks = new ArrayList<>();
	private int next;

	public BlockIterator(Player player, int maxDistance) {
		Location eye = player.getLocation().add(new Vector(0, 1.62, 0));
		Vector direction = eye.getDirection();
		String last = null;
		// Sampling every 0.01 can miss a block the ray crosses more briefly; Bukkit's iterator
		// steps block by block.
		for (double distance = 0; distance <= maxDistance; distance += 0.01) {
			int x = (int) Math.floor(eye.getX() + direction.getX() * distance);
			int y = (int) Math.floor(eye.getY() + direction.getY() * distance);
			int z = (int) Math.floor(eye.getZ() + direction.getZ() * distance);
			if (!(x + " " + y + " " + z).equals(last))
				blocks.add(eye.getWorld().getBlockAt(x, y, z));
			last = x + " " + y + " " + z;
		}
	}

	@Override
	public boolean hasNext() { return next < blocks.size(); }

	@Override
	public Block next() { return blocks.get(next++); }
}
