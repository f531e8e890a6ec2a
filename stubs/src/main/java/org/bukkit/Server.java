// Stand-in for a Bukkit server: one world, online players, plug-ins, a scheduler run by ticks, and a console on standard input.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import com.massivecraft.factions.FPlayers;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.MemoryEconomy;

import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.BlockIterator;

import spigotmc.UpdateEndpoint;

public class Server {
	public final List<String> log = new ArrayList<>();
	private final World world = new World("world");
	private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
	private final PluginManager pluginManager;
	private final ServicesManager servicesManager = new ServicesManager();
	private final Scheduler scheduler = new Scheduler();
	private final CommandSender console = new CommandSender() {
		@Override
		public void sendMessage(String message) { print(message); }
		@Override
		public boolean hasPermission(String permission) { return true; }
	};

	public Server(File pluginsFolder) {
		pluginManager = new PluginManager(this, pluginsFolder);
		// Each new server replaces the static one, while Bukkit.setServer throws on a second
		// server.
		Bukkit.server = this;
		UpdateEndpoint.install();
	}

	public void print(String line) {
		log.add(line);
		System.out.println(line);
	}

	public PluginManager getPluginManager() { return pluginManager; }
	public ServicesManager getServicesManager() { return servicesManager; }
	public BukkitScheduler getScheduler() { return scheduler; }
	/**
	 * Only the one world named "world" exists, so any other name gives null, including that of a
	 * World built elsewhere.
	 */
	public World getWorld(String name) { return world.getName().equals(name) ? world : null; }
	public Collection<? extends Player> getOnlinePlayers() { return new ArrayList<>(players.values()); }
	public CommandSender getConsoleSender() { return console; }

	/** A plug-in jar's path, or Vault, Factions or EffectLib for the stand-ins. */
	public Plugin install(String plugin) throws Exception {
		if (plugin.endsWith(".jar")) {
			return pluginManager.load(new URLClassLoader(new URL[] { new File(plugin).toURI().toURL() }, getClass().getClassLoader()) {
				@Override
				public URL getResource(String name) {
					URL url = findResource(name);
					return url != null ? url : super.getResource(name);
				}
			});
		}
		if (!Arrays.asList("Vault", "Factions", "EffectLib").contains(plugin))
			throw new IllegalArgumentException("Unknown plug-in " + plugin);
		if (plugin.equals("Vault"))
			servicesManager.register(Economy.class, new MemoryEconomy());
		JavaPlugin standIn = new JavaPlugin();
		pluginManager.enable(standIn, new PluginDescriptionFile(Collections.singletonMap("name", plugin)));
		return standIn;
	}

	public StandInPlayer join(String name, double x, double y, double z, float yaw, float pitch) {
		StandInPlayer player = new StandInPlayer(name, new Location(world, x, y, z, yaw, pitch));
		players.put(name, player);
		return player;
	}

	/**
	 * Fires only for the first non-AIR block within five blocks along the look, while a real
	 * client also reports clicks at air.
	 */
	public void click(Player player, boolean left) {
		BlockIterator blocks = new BlockIterator(player, 5);
		while (blocks.hasNext()) {
			Block block = blocks.next();
			if (block.getType() != Material.AIR) {
				pluginManager.callEvent(new PlayerInteractEvent(player, left ? Action.LEFT_CLICK_BLOCK : Action.RIGHT_CLICK_BLOCK, block));
				return;
			}
		}
	}

	public void menu(StandInPlayer player, int slot) { pluginManager.callEvent(new InventoryClickEvent(player, player.open, slot)); }

	public void quit(Player player) {
		pluginManager.callEvent(new PlayerQuitEvent(player));
		players.remove(player.getName());
	}

	public void tick(int ticks) {
		for (int i = 0; i < ticks; i++)
			scheduler.tick();
		for (StandInPlayer player : players.values()) {
			player.particles.forEach((particle, count) -> print("[" + player.getName() + "] saw " + count + " " + particle + " particles"));
			player.particles.clear();
		}
	}

	public void dispatch(CommandSender sender, String line) {
		String[] words = line.trim().split(" +");
		PluginCommand command = pluginManager.commands.get(words[0].toLowerCase());
		if (command == null) {
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
			return;
		}
		try {
			// The boolean from onCommand is ignored, so a false result sends no usage text as
			// Bukkit would. No plugin.yml permission is tested first.
			command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
		} catch (RuntimeException e) {
			sender.sendMessage("\u00a7cAn internal error occurred while attempting to perform this command");
			e.printStackTrace();
		}
	}

	public List<String> tabComplete(CommandSender sender, String line) {
		String[] words = line.split(" ", -1);
		PluginCommand command = pluginManager.commands.get(words[0].toLowerCase());
		if (command == null || !(command.getExecutor() instanceof TabCompleter))
			return new ArrayList<>();
		return ((TabCompleter) command.getExecutor()).onTabComplete(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
	}

	public void stop() { pluginManager.disablePlugins(); }

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("plugins"));
		for (String plugin : args)
			server.install(plugin);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
			if (line.trim().isEmpty()) continue;
			try {
				server.console(line);
			} catch (RuntimeException e) {
				server.print("usage: join NAME X Y Z [YAW PITCH] | look NAME X Y Z YAW PITCH | block X Y Z MATERIAL | perm NAME PERMISSION"
						+ " | sneak NAME true|false | faction NAME ID | money NAME AMOUNT | cmd NAME|console COMMAND ARGS... | tab NAME|console COMMAND ARGS..."
						+ " | click NAME left|right | menu NAME SLOT | tick N | quit NAME | stop");
			}
		}
		server.stop();
	}

	private void console(String line) {
		String[] words = line.trim().split(" +");
		String rest = line.replaceFirst("^\\s*\\S+\\s+\\S+\\s", "");
		switch (words[0]) {
		case "join":
			join(words[1], Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]),
					words.length > 6 ? Float.parseFloat(words[5]) : 0, words.length > 6 ? Float.parseFloat(words[6]) : 0);
			break;
		case "look":
			player(words[1]).location = new Location(world, Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]),
					Float.parseFloat(words[5]), Float.parseFloat(words[6]));
			break;
		case "block":
			world.getBlockAt(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3])).setType(Material.valueOf(words[4]));
			break;
		case "perm":
			player(words[1]).permissions.add(words[2]);
			break;
		case "sneak":
			player(words[1]).sneaking = Boolean.parseBoolean(words[2]);
			break;
		case "faction":
			FPlayers.getInstance().getByPlayer(player(words[1])).setFactionId(words[2]);
			break;
		case "money":
			((MemoryEconomy) servicesManager.getRegistration(Economy.class).getProvider()).depositPlayer(player(words[1]), Double.parseDouble(words[2]));
			break;
		case "cmd":
			dispatch(sender(words[1]), rest);
			break;
		case "tab":
			print(String.join(", ", tabComplete(sender(words[1]), rest)));
			break;
		case "click":
			click(player(words[1]), words[2].equals("left"));
			break;
		case "menu":
			menu(player(words[1]), Integer.parseInt(words[2]));
			break;
		case "tick":
			tick(Integer.parseInt(words[1]));
			break;
		case "quit":
			quit(player(words[1]));
			break;
		default:
			throw new IllegalArgumentException(line);
		}
	}

	private CommandSender sender(String name) { return name.equals("console") ? console : player(name); }

	private StandInPlayer player(String name) {
		StandInPlayer player = players.get(name);
		if (player == null) throw new IllegalArgumentException("No player " + name);
		return player;
	}

	public class StandInPlayer implements Player {
		private final String name;
		private Location location;
		public boolean sneaking;
		/**
		 * Only permissions added by hand count. No op status or plugin.yml defaults apply, unlike
		 * Bukkit.
		 */
		public final Set<String> permissions = new HashSet<>();
		private Inventory open = new Inventory(36, "Inventory");
		private final Map<Particle, Integer> particles = new TreeMap<>();

		StandInPlayer(String name, Location location) {
			this.name = name;
			this.location = location;
		}

		@Override
		public String getName() { return name; }
		@Override
		public Player getPlayer() { return this; }
		@Override
		public UUID getUniqueId() { return UUID.nameUUIDFromBytes(name.getBytes()); }
		@Override
		public Location getLocation() { return location.clone(); }
		@Override
		public World getWorld() { return location.getWorld(); }
		@Override
		public boolean isSneaking() { return sneaking; }
		@Override
		public boolean hasPermission(String permission) { return permissions.contains(permission); }
		@Override
		public void sendMessage(String message) { print("[" + name + "] " + message); }
		@Override
		public void playSound(Location location, Sound sound, float volume, float pitch) { print("[" + name + "] sound " + sound); }

		@Override
		public boolean teleport(Location to) {
			location = to.clone();
			print("[" + name + "] teleported to " + to.getWorld().getName() + " " + to.getX() + " " + to.getY() + " " + to.getZ());
			return true;
		}

		@Override
		public void openInventory(Inventory inventory) {
			open = inventory;
			StringBuilder items = new StringBuilder();
			for (int slot = 0; slot < inventory.getSize(); slot++) {
				ItemStack item = inventory.getItem(slot);
				if (item != null)
					items.append(" ").append(slot).append(": ").append(item.getType()).append(" \"").append(item.getItemMeta().getDisplayName()).append("\"");
			}
			print("[" + name + "] opened \"" + inventory.getTitle() + "\"" + items);
		}

		@Override
		public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra, T data) {
			particles.merge(particle, count, Integer::sum);
		}
	}

	private static class Scheduler implements BukkitScheduler {
		private final List<Task> tasks = new ArrayList<>();
		private long currentTick;

		@Override
		public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
			runTaskTimer(plugin, task, delay, period);
			// Returns the task count, not a unique id as Bukkit does, so ids can repeat once
			// cancelled tasks are dropped.
			return tasks.size();
		}

		@Override
		public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
			Task timer = new Task(task, currentTick + Math.max(1, delay), period);
			tasks.add(timer);
			return timer;
		}

		@Override
		public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) { return runTaskTimer(plugin, task, delay, period); }

		void tick() {
			currentTick++;
			for (Task task : new ArrayList<>(tasks)) {
				if (!task.cancelled && task.next <= currentTick) {
					task.next += task.period;
					try {
						task.runnable.run();
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
				}
			}
			tasks.removeIf(task -> task.cancelled);
		}
	}

	private static class Task implements BukkitTask {
		final Runnable runnable;
		long next;
		final long period;
		boolean cancelled;

		Task(Runnable runnable, long next, long period) {
			this.runnable = runnable;
			this.next = next;
			this.period = period;
		}

		@Override
		public void cancel() { cancelled = true; }
	}
}
