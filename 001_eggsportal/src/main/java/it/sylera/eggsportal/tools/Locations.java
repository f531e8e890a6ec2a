/*
 * Persists block locations in the plugin's database YAML, grouped by a lower-cased type section
 * such as portals or teleports. Each entry is stored under its own key as a world name and an "x y
 * z" coordinate string. Adds and removals save the database immediately, and reads rebuild
 * Location objects from those strings in key order. It also finds the block a player looks at
 * within 10 blocks, which the listener uses to identify portals.
 */
package it.sylera.eggsportal.tools;

import it.sylera.eggsportal.EggsPortal;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.util.BlockIterator;

public class Locations {
	
	private EggsPortal instance;
	
	public Locations(EggsPortal instance) {
		this.instance = instance;
	}
	
	public boolean addLocation(Location location, String type) {
		
		type = type.toLowerCase();
		
		YamlConfiguration file = instance.getdatabase();
		
		// Dropping fractions, yaw and pitch lets Location.equals match stored entries, which are
		// rebuilt the same way.
		location = new Location(location.getWorld(), location.getBlockX(), location.getBlockY(), location.getBlockZ());
		
		int count = 0;
		
		// Requires the type section to exist; each entry is parsed and compared, and a duplicate
		// block is rejected with false.
		for(String s : file.getConfigurationSection(type).getKeys(false)) {
			
			World world = Bukkit.getWorld(file.getString(type + "." + s +".world")); 
			
			String[] splitLocation = file.getString(type +"." + s + ".coordinates").split(" ");
			
			int x = Integer.valueOf(splitLocation[0]),y = Integer.valueOf(splitLocation[1]),z = Integer.valueOf(splitLocation[2]); 
			
			Location storedLocation = new Location(world, x,y,z);
			
			if(storedLocation.equals(location)) {
				return false;
			}
			count++;
		}
		
		// The new key starts at the entry count plus one and skips taken keys: with keys 1 and 3
		// left, count is 3, which is taken, so 4 is used.
		count++;
		
		// skip keys still in use after earlier removals
		while(file.contains(type + "." + count)) {
			count++;
		}
		
		instance.getdatabase().set(type + "." + count + ".world", location.getWorld().getName());
		
		instance.getdatabase().set(type +"." + count + ".coordinates", 
		location.getBlockX()+ " " + location.getBlockY()
		+ " " + location.getBlockZ());	
		
		instance.saveDatabase();
		
		return true;
	}
	
	public void removeLocation(Location location, String type) {
		
		type = type.toLowerCase();
		
		YamlConfiguration file = instance.getdatabase();
		
		location = new Location(location.getWorld(), location.getBlockX(), location.getBlockY(), location.getBlockZ());
		
		for(String s : file.getConfigurationSection(type).getKeys(false)) {
			
			World world = Bukkit.getWorld(file.getString(type + "." + s +".world")); 
			
			String[] splitLocation = file.getString(type +"." + s + ".coordinates").split(" ");
			
			int x = Integer.valueOf(splitLocation[0]),y = Integer.valueOf(splitLocation[1]),z = Integer.valueOf(splitLocation[2]); 
			
			Location storedLocation = new Location(world, x,y,z);
			
			if(storedLocation.equals(location)) {
				// Setting the key to null deletes the whole entry; only the first match is
				// removed.
				instance.getdatabase().set(type + "." + s, null);
				instance.saveDatabase();
				return;
			}
		}
	}
	
	/**
	 * id is a 1-based position in key iteration order, not a key name: with keys 1 and 3, id 2
	 * removes key 3.
	 */
	public boolean removeLocation(String type, int id) {
		
		type = type.toLowerCase();
		
		int count = 1;
		for(String s : instance.getdatabase().getConfigurationSection(type).getKeys(false)) {
			
			if (id == count) {
				
				instance.getdatabase().set(type + "." + s, null);
				instance.saveDatabase();
				
				return true;
			}
			count++;
		}
		return false;
	}
	
	public ArrayList<Location> getLocations(String type) {
		
		type = type.toLowerCase();
		
		YamlConfiguration file = instance.getdatabase();	
		ArrayList<Location> locs = new ArrayList<Location>();
		
		for(String s : file.getConfigurationSection(type).getKeys(false)) {
			
			// A world that is not loaded gives a location with a null world.
			World world = Bukkit.getWorld(file.getString(type + "." + s +".world")); 
			
			String[] splitLocation = file.getString(type +"." + s + ".coordinates").split(" ");
			
			double x = Integer.valueOf(splitLocation[0]),y = Integer.valueOf(splitLocation[1]),z = Integer.valueOf(splitLocation[2]); 
			
			Location location = new Location(world, x,y,z);
			
			locs.add(location);
		}
		
		return locs;
	}
	
	public Location getTargetBlock(Player player, Material material) {
	    // Walks at most 10 blocks along the player's line of sight, stopping at the first non-air
	    // block; if all are air, the last one examined is kept.
	    BlockIterator iter = new BlockIterator(player, 10);
	    Block lastBlock = iter.next();
	    while (iter.hasNext()) {
	        lastBlock = iter.next();
	        if (lastBlock.getType() != Material.AIR) {
	            break;
	        }
	    }
	    // Returns null unless the block it stopped on is the requested material.
	    if(lastBlock.getType().equals(material)) {
	    	return lastBlock.getLocation();
	    }
	    return null;
	}
	
	
	/**
	 * Same walk as above, but returns whatever block it stopped on.
	 */
	public Location getTargetBlock(Player player) {
	    BlockIterator iter = new BlockIterator(player, 10);
	    Block lastBlock = iter.next();
	    while (iter.hasNext()) {
	        lastBlock = iter.next();
	        if (lastBlock.getType() != Material.AIR) {
	            break;
	        }
	    }
	    return lastBlock.getLocation();
	}
}
