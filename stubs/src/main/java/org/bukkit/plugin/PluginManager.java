// Stand-in for the Bukkit API: loads, enables and disables plug-ins, keeps their commands and calls their event handlers.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class PluginManager {
	private final Server server;
	private final File pluginsFolder;
	private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
	private final Map<Method, Listener> handlers = new LinkedHashMap<>();
	public final Map<String, PluginCommand> commands = new HashMap<>();

	public PluginManager(Server server, File pluginsFolder) {
		this.server = server;
		this.pluginsFolder = pluginsFolder;
	}

	public Plugin getPlugin(String name) { return plugins.get(name); }

	public JavaPlugin load(ClassLoader loader) throws Exception {
		Map<String, Object> yml;
		try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
			yml = new Yaml().load(in);
		}
		PluginDescriptionFile description = new PluginDescriptionFile(yml);
		JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
		enable(plugin, description);
		return plugin;
	}

	public void enable(JavaPlugin plugin, PluginDescriptionFile description) {
		plugin.init(server, description, new File(pluginsFolder, description.getName()));
		plugins.put(description.getName(), plugin);
		description.getCommands().keySet().forEach(name -> commands.put(name, new PluginCommand()));
		plugin.setEnabled(true);
	}

	public void disablePlugin(Plugin plugin) { ((JavaPlugin) plugin).setEnabled(false); }

	public void disablePlugins() {
		List<JavaPlugin> enabled = new ArrayList<>(plugins.values());
		for (int i = enabled.size() - 1; i >= 0; i--)
			disablePlugin(enabled.get(i));
	}

	/**
	 * Ignores plugin, and handlers are keyed by method, so a second listener of the same class
	 * replaces the first; Bukkit keeps both.
	 */
	public void registerEvents(Listener listener, Plugin plugin) {
		for (Method method : listener.getClass().getMethods())
			if (method.isAnnotationPresent(EventHandler.class))
				handlers.put(method, listener);
	}

	/**
	 * Calls each matching handler in registration order, even after its plug-in is disabled;
	 * Bukkit skips disabled plug-ins and orders handlers by priority.
	 */
	public void callEvent(Object event) {
		handlers.forEach((method, listener) -> {
			if (method.getParameterTypes()[0].isInstance(event)) {
				try {
					method.invoke(listener, event);
				} catch (InvocationTargetException | IllegalAccessException e) {
					System.err.println("Could not pass event " + event.getClass().getSimpleName() + " to " + listener.getClass().getName());
					e.printStackTrace();
				}
			}
		});
	}
}
