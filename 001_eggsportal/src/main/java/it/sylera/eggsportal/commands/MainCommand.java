/*
 * Handles the eggsportal command and its tab completion. The first argument is matched
 * case-insensitively to add, remove, list, reload or help, and each action requires its own
 * permission or eggsportal.admin. Portals and teleports are stored and removed through the
 * plugin's Locations object under the "portals" and "teleports" keys. Missing or unknown
 * subcommands fall back to help. onCommand always returns true, so Bukkit never prints its own
 * usage text.
 */
package it.sylera.eggsportal.commands;

import it.sylera.eggsportal.EggsPortal;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class MainCommand implements CommandExecutor, TabCompleter {

	private EggsPortal instance;
	/**
	 * Set from the plugin description in the constructor and substituted for %version in help
	 * lines.
	 */
	static String currentVersion;

	@Override
	public List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args) {
		List<String> tab = new ArrayList<>();
		switch(args.length) {
		
		// The "rem" and "rel" prefixes are tested before a bare "r", so "re" matches neither and
		// falls through to the last branch, which offers both reload and remove.
		case 1:
			if(args[0].isEmpty()) {
				tab.add("list");
				tab.add("add");
				tab.add("remove");
				tab.add("reload");
				tab.add("help");
			} else if(args[0].toLowerCase().startsWith("l")) {
				tab.add("list");
			} else if(args[0].toLowerCase().startsWith("a")) {
				tab.add("add");
			} else if(args[0].toLowerCase().startsWith("h")) {
				tab.add("help");
			} else if(args[0].toLowerCase().startsWith("rem")) {
				tab.add("remove");
			} else if(args[0].toLowerCase().startsWith("rel")) {
				tab.add("reload");
			} else if(args[0].toLowerCase().startsWith("r")) {
				tab.add("reload");
				tab.add("remove");
			}
			break;
		// The type is suggested only after add or remove.
		case 2:
			if(args[0].equalsIgnoreCase("add") || args[0].equalsIgnoreCase("remove")) {
				if(args[1].isEmpty()) {
					tab.add("portal");
					tab.add("teleport");
				} else if(args[1].toLowerCase().startsWith("p")) {
					tab.add("portal");
				} else if(args[1].toLowerCase().startsWith("t")) {
					tab.add("teleport");
				}
			}
			break;
		// Suggests 1 up to the number of keys in the database section; for example, three stored
		// portals give 1, 2 and 3.
		case 3:
			if(args[0].equalsIgnoreCase("remove")) {
				if(args[1].equalsIgnoreCase("portal")) {
					int lastId = getLastId("PORTALS");
					for(int i=1;i<=lastId;i++)
						tab.add(String.valueOf(i));
				} else if(args[1].equalsIgnoreCase("teleport")) {
					int lastId = getLastId("TELEPORTS");
					for(int i=1;i<=lastId;i++)
						tab.add(String.valueOf(i));
				}
			}
			break;
		}
		return tab;
	}
	
	public MainCommand(EggsPortal instance) {
		this.instance = instance;
		currentVersion = instance.getDescription().getVersion();
	}

	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		if (args == null || args.length < 1) {
			help(sender);
			return true;
		}

		switch (args[0].toUpperCase()) {
		case "ADD":
			// add takes exactly two arguments; anything else shows the add usage message.
			if (args.length != 2) {
				sender.sendMessage(instance.getMessage("usage.add"));
				return true;
			}

			switch (args[1].toUpperCase()) {
			case "PORTAL":
				add(sender, "PORTAL");
				break;
			case "TELEPORT":
				add(sender, "TELEPORT");
				break;
			default:
				sender.sendMessage(instance.getMessage("usage.add"));
				return true;
			}
			return true;
		case "REMOVE":
			// remove needs three arguments; a non-numeric id, or one too large for an int, throws
			// NumberFormatException and shows the usage message.
			if (args.length != 3) {
				sender.sendMessage(instance.getMessage("usage.remove"));
				return true;
			}

			int id;
			try {
				id = Integer.valueOf(args[2]);
			} catch (NumberFormatException e) {
				sender.sendMessage(instance.getMessage("usage.remove"));
				return true;
			}

			switch (args[1].toUpperCase()) {
			case "PORTAL":
				remove(sender, "PORTAL", id);
				break;
			case "TELEPORT":
				remove(sender, "TELEPORT", id);
				break;
			default:
				sender.sendMessage(instance.getMessage("usage.remove"));
				return true;
			}
			return true;
		case "LIST":
			list(sender);
			return true;
		case "RELOAD":
			reload(sender);
			return true;
		default:
			help(sender);
			return true;
		}
	}

	/**
	 * Counts the direct child keys of the lowercased section, so "PORTALS" reads the "portals"
	 * section of the database.
	 */
	public int getLastId(String type) {
		return instance.getdatabase().getConfigurationSection(type.toLowerCase()).getKeys(false).size();
	}

	/**
	 * The console is rejected first, before any permission check. A portal is the block the player
	 * is looking at, which must be the configured portal-block material, while a teleport is the
	 * player's own position.
	 */
	private void add(CommandSender player, String type) {
		if (!(player instanceof Player)) {
			player.sendMessage(instance.getMessage("only-player"));
			return;
		}

		switch (type.toUpperCase()) {
		case "PORTAL":
			if (!player.hasPermission("eggsportal.add.portal") && !player.hasPermission("eggsportal.admin")) {
				player.sendMessage(instance.getMessage("no-permission"));
				return;
			}

			String portalBlock = instance.getConfig().getString("portal-block");
			Location portalLocation = instance.locations.getTargetBlock(((Player) player).getPlayer(),
					Material.valueOf(portalBlock));

			// A null location means the player is not looking at a block of that material, and the
			// message names the expected block via %block.
			if (portalLocation == null) {
				player.sendMessage(instance.getMessage("portal.must-whatch").replaceAll("%block", portalBlock));
				break;
			}

			// A false result is reported as the location already existing.
			boolean result = instance.locations.addLocation(portalLocation, "portals");
			if (result)
				player.sendMessage(instance.getMessage("portal.added"));
			else
				player.sendMessage(instance.getMessage("portal.already-exists"));
			break;
		case "TELEPORT":
			if (!player.hasPermission("eggsportal.add.teleport") && !player.hasPermission("eggsportal.admin")) {
				player.sendMessage(instance.getMessage("no-permission"));
				return;
			}

			result = instance.locations.addLocation(((Player) player).getPlayer().getLocation(), "teleports");
			if (result)
				player.sendMessage(instance.getMessage("teleport.added"));
			else
				player.sendMessage(instance.getMessage("teleport.already-exists"));
			break;
		}
	}

	/**
	 * The remove permissions are the plural eggsportal.remove.portals and
	 * eggsportal.remove.teleports, unlike the singular add permissions.
	 */
	private void remove(CommandSender player, String type, Integer id) {
		switch (type.toUpperCase()) {
		case "PORTAL":
			if (!player.hasPermission("eggsportal.remove.portals") && !player.hasPermission("eggsportal.admin")) {
				player.sendMessage(instance.getMessage("no-permission"));
				return;
			}

			if (instance.locations.removeLocation("portals", id))
				player.sendMessage(instance.getMessage("portal.removed"));
			else
				player.sendMessage(instance.getMessage("portal.remove-failed"));
			break;
		case "TELEPORT":
			if (!player.hasPermission("eggsportal.remove.teleports") && !player.hasPermission("eggsportal.admin")) {
				player.sendMessage(instance.getMessage("no-permission"));
				return;
			}

			if (instance.locations.removeLocation("teleports", id))
				player.sendMessage(instance.getMessage("teleport.removed"));
			else
				player.sendMessage(instance.getMessage("teleport.remove-failed"));
			break;
		}
	}

	/**
	 * Without permission the sender gets no-permission even when they typed no arguments, since
	 * onCommand routes that case here.
	 */
	private void help(CommandSender player) {
		if (!player.hasPermission("eggsportal.help") && !player.hasPermission("eggsportal.admin")) {
			player.sendMessage(instance.getMessage("no-permission"));
			return;
		}

		List<String> lines = instance.getListMessage("help");
		for (String line : lines) {
			player.sendMessage(line.replaceAll("%version", currentVersion));
		}
	}

	/**
	 * Prints a header, then each non-empty group with numbering restarting at 1, then a footer;
	 * when both groups are empty, only the empty-list message is sent.
	 */
	private void list(CommandSender player) {
		if (!player.hasPermission("eggsportal.list") && !player.hasPermission("eggsportal.admin")) {
			player.sendMessage(instance.getMessage("no-permission"));
			return;
		}

		ArrayList<Location> portals = instance.locations.getLocations("portals");
		ArrayList<Location> teleports = instance.locations.getLocations("teleports");

		if (portals.isEmpty() && teleports.isEmpty()) {
			player.sendMessage(instance.getMessage("empty-list"));
			return;
		}

		instance.getListMessage("list.header").forEach(player::sendMessage);
		
		if(!portals.isEmpty()) {
			// Newlines are stripped so the section title is sent as one chat line.
			player.sendMessage(instance.getMessage("list.body.portals").replaceAll("\n", ""));
			
			int count = 0;
			
			for(Location loc : portals) {
				count++;
				player.sendMessage(count + ". " + loc.getWorld().getName() + " x: " + loc.getBlockX() + " y: " + loc.getBlockY() + " z: " + loc.getBlockZ());
			}
		}
		
		if(!teleports.isEmpty()) {
			player.sendMessage(instance.getMessage("list.body.teleports").replaceAll("\n", ""));
			
			int count = 0;
			
			for(Location loc : teleports) {
				count++;
				player.sendMessage(count + ". " + loc.getWorld().getName() + " x: " + loc.getBlockX() + " y: " + loc.getBlockY() + " z: " + loc.getBlockZ());
			}
		}
		
		instance.getListMessage("list.footer").forEach(player::sendMessage);
	}

	/**
	 * Re-reads both YAML files and rebuilds the menu through loadInstances. The dependency check,
	 * listeners, countdown task and Locations object are left as they are.
	 */
	private void reload(CommandSender player) {
		if (!player.hasPermission("eggsportal.reload") && !player.hasPermission("eggsportal.admin")) {
			player.sendMessage(instance.getMessage("no-permission"));
			return;
		}

		instance.loadInstances();
		player.sendMessage(instance.getMessage("plugin-reloaded"));
	}

}
