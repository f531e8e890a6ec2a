/*
 * Main plugin class for a Bukkit server. On enable it loads the config and database YAML wrappers
 * and builds a menu from the config. It then checks that Vault and Factions are installed, and
 * EffectLib too when particle effects are on. If they are, it registers the listeners and the
 * eggsportal command and starts a once-per-second countdown over the public cooldown maps. When a
 * numeric key's countdown reaches the configured open-cooldown value, members of the faction with
 * that id are told the portal closed. The key is also flagged in fcooldown, and both maps drop the
 * key once its count is spent.
 */
package it.sylera.eggsportal;

import com.massivecraft.factions.FPlayers;

import de.slikey.effectlib.EffectManager;

import it.sylera.eggsportal.commands.MainCommand;
import it.sylera.eggsportal.files.CustomYaml;
import it.sylera.eggsportal.listeners.MainListeners;
import it.sylera.eggsportal.tools.Gui;
import it.sylera.eggsportal.tools.Locations;
import it.sylera.eggsportal.utils.MetricsLite;
import it.sylera.eggsportal.utils.Updater;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;

import org.apache.commons.lang.StringUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class EggsPortal extends JavaPlugin {

	/**
	 * Both wrappers are replaced on every loadInstances call, so getConfig and getdatabase always
	 * read the most recently loaded files.
	 */
	private CustomYaml configuration, database;
	public static Economy econ = null;
	public Locations locations;
	public Gui gui;
	/**
	 * Remaining seconds per key, lowered by one on each run of the countdown task; fcooldown holds
	 * true for a key from the run that matches open-cooldown until the key is removed.
	 */
	public HashMap<String, Integer> cooldown = new HashMap<>();
	public HashMap<String, Boolean> fcooldown = new HashMap<>();
	public EffectManager effectManager;

	public void onEnable() {
		// Must run before setupDependency, which reads particle-effect from configuration and
		// would otherwise hit a null field.
		loadInstances();
		locations = new Locations(this);

		// On failure the plugin disables itself and returns before any listener, command or task
		// is registered.
		if (!setupDependency()) {
			getLogger().severe("Missing Dependency of Vault, Factions or EffectLib");
			Bukkit.getPluginManager().disablePlugin(this);
			return;
		}

		Bukkit.getPluginManager().registerEvents(new MainListeners(this), this);
		getCommand("eggsportal").setExecutor(new MainCommand(this));

		runCooldownTask();

		new MetricsLite(this);
		new Updater(this);

		Bukkit.getConsoleSender().sendMessage("§8§l[§9§lEggsPortal§8§l] §aDeveloped by ExampleStudio.");
	}

	/**
	 * The sound name is read from config and parsed with Sound.valueOf; an unknown name throws
	 * IllegalArgumentException, which is swallowed so nothing plays. Volume is 2.0 and pitch 1.0.
	 */
	public void sendSound(Player player, String soundPath) {
		if (getConfig().getBoolean("sounds.enabled")) {
			try {
				Sound sound = Sound.valueOf(getConfig().getString(soundPath));
				if (sound != null)
					player.playSound(player.getLocation(), sound, 2.0f, 1.0f);
			} catch (IllegalArgumentException er) {
				return;
			}
		}
	}

	/**
	 * Returns the custom YAML wrapper's content instead of Bukkit's default config, so every
	 * getConfig call in the plugin reads the CustomYaml file.
	 */
	@Override
	public YamlConfiguration getConfig() {
		return configuration.getConfiguration();
	}

	public YamlConfiguration getdatabase() {
		return database.getConfiguration();
	}

	public void saveDatabase() {
		database.save();
	}

	public void loadInstances() {
		configuration = new CustomYaml("config", this);
		database = new CustomYaml("database", this);
		gui = createmenu();
	}

	/**
	 * Runs on the main thread with no delay and a 20-tick period, about once a second. An entry
	 * set to 3 is seen as 3, 2, 1, 0 and is removed on the fourth run.
	 */
	private void runCooldownTask() {
		Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
			
			@Override
			public void run() {
				// An explicit iterator is used so entries.remove() can drop entries during the
				// loop without a ConcurrentModificationException.
				Iterator<Map.Entry<String, Integer>> entries = cooldown.entrySet().iterator();
				while(entries.hasNext()) {
					Map.Entry<String, Integer> entry = entries.next();
					int value = entry.getValue();
					
					// Fires only on the single run where the count equals open-cooldown exactly,
					// and only for numeric keys, which are compared with faction ids.
					if(value == getConfig().getInt("open-cooldown") && StringUtils.isNumeric(entry.getKey())) {
						for(Player player : Bukkit.getServer().getOnlinePlayers()) {
							ArrayList<Location> teleportLocations = locations.getLocations("teleports");
							// only the first teleport location is checked for the closing sound
							Iterator<Location> iterator = teleportLocations.iterator();
							if(iterator.hasNext()) {
								Location loc = iterator.next();
								// The world check comes first because Location.distance throws
								// when the two locations are in different worlds.
								if(player.getWorld().equals(loc.getWorld()) && player.getLocation().distance(loc) <= getConfig().getInt("distance")) {
									if(entry.getKey().equals(FPlayers.getInstance().getByPlayer(player).getFactionId()))
										sendSound(player, "sounds.portal-automatically-closed");
								}
							}
							// The chat message reaches every online member of the faction whatever
							// their distance, while the sound above goes only to members near the
							// first teleport location.
							if(entry.getKey().equals(FPlayers.getInstance().getByPlayer(player).getFactionId()))
								player.sendMessage(getMessage("portal.automatically-closed"));
						}
						fcooldown.put(entry.getKey(), true);
					}
					
					if(value > 0) {
						value = value - 1;
						entry.setValue(value);
					} else {
						entries.remove();
						fcooldown.remove(entry.getKey());
					}
				}
			}
			
		}, 0L, 20L);
	}
	
	/**
	 * Vault and Factions are always required, and EffectLib only when particle-effect is true;
	 * without EffectLib, effectManager stays null. Returns false as well when no Economy provider
	 * is registered.
	 */
	private boolean setupDependency() {
		if (getServer().getPluginManager().getPlugin("Vault") == null
				|| getServer().getPluginManager().getPlugin("Factions") == null) {
			return false;
		}
		
		boolean effect = configuration.getConfiguration().getBoolean("particle-effect");
		if(getServer().getPluginManager().getPlugin("EffectLib") == null) {
			if(effect) return false;
		} else {
			this.effectManager = new EffectManager(this);
		}

		RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
		if (rsp == null)
			return false;

		econ = rsp.getProvider();
		return true;
	}
	
	/**
	 * Every key under "menu" that has a TYPE becomes an item; keys without one, such as slots and
	 * title, are skipped. ITEM must name a Material and DATA must parse as a short, or valueOf
	 * throws.
	 */
	private Gui createmenu() {
		Gui gui = new Gui(getConfig().getInt("menu.slots"), getConfig().getString("menu.title"));
		for(String s : getConfig().getConfigurationSection("menu").getKeys(false)) {
			if(getConfig().getString("menu." + s + ".TYPE") == null)
				continue;
			
			String name = getMessage("menu." + s + ".NAME");
			ArrayList<String> coloredlore = new ArrayList<>();
			for(String sl : getConfig().getStringList("menu." + s + ".LORE"))
				coloredlore.add(sl.replace("&", "§"));
			ItemStack item = new ItemStack(Material.valueOf(getConfig().getString("menu." + s + ".ITEM")), 1, Short.valueOf(getConfig().getString("menu." + s + ".DATA")));
			int position = getConfig().getInt("menu." + s + ".POSITION");
			gui.createGuiItem(name, coloredlore, item, 1, position);
		}
		gui.initializeItems();
		return gui;
	}
	/**
	 * The effect manager is disposed only if setupDependency created it.
	 */
	public void onDisable() {
		if (effectManager != null)
			effectManager.dispose();
	}

	/**
	 * Substitutes %prefix with the configured prefix, then turns & colour codes into chat colours.
	 */
	public String getMessage(String path) {
		return ChatColor.translateAlternateColorCodes('&', configuration.getConfiguration().getString(path).replaceAll("%prefix",
				configuration.getConfiguration().getString("prefix")));
	}

	/**
	 * Applies the same prefix and colour handling to each line of a string list.
	 */
	public List<String> getListMessage(String path) {
		List<String> strings = configuration.getConfiguration().getStringList(path);
		List<String> coloured = new ArrayList<>();
		strings.forEach(s -> coloured.add(ChatColor.translateAlternateColorCodes('&', s.replaceAll("%prefix",
				configuration.getConfiguration().getString("prefix")))));
		return coloured;
	}

}
