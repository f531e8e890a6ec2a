// Stand-in for the Bukkit API: the base of a plug-in, with its description, data folder and logger.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public class JavaPlugin implements Plugin {
	private Server server;
	private PluginDescriptionFile description;
	private File dataFolder;
	private boolean enabled;

	public final void init(Server server, PluginDescriptionFile description, File dataFolder) {
		this.server = server;
		this.description = description;
		this.dataFolder = dataFolder;
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public final void setEnabled(boolean enabled) {
		if (this.enabled == enabled) return;
		this.enabled = enabled;
		if (enabled)
			onEnable();
		else
			onDisable();
	}

	@Override
	public boolean isEnabled() { return enabled; }
	@Override
	public File getDataFolder() { return dataFolder; }
	public Server getServer() { return server; }
	public PluginDescriptionFile getDescription() { return description; }
	public PluginCommand getCommand(String name) { return server.getPluginManager().commands.get(name); }
	/**
	 * Reads config.yml afresh on each call, so changes made to an earlier result are not seen;
	 * Bukkit loads it once and returns the same object.
	 */
	public YamlConfiguration getConfig() { return YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml")); }

	@Override
	public Logger getLogger() {
		// A new logger on each call, unlike Bukkit's single logger per plug-in.
		return new Logger(description.getName(), null) {
			@Override
			public void log(LogRecord record) { server.print("[" + record.getLevel() + "] [" + getName() + "] " + record.getMessage()); }
		};
	}

	public void saveResource(String path, boolean replace) {
		File file = new File(dataFolder, path);
		if (file.exists() && !replace) return;
		try (InputStream in = getClass().getClassLoader().getResourceAsStream(path)) {
			file.getParentFile().mkdirs();
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new IllegalArgumentException("Could not save " + path, e);
		}
	}
}
