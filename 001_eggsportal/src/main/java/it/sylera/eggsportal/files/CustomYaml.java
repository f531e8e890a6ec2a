package it.sylera.eggsportal.files;

import it.sylera.eggsportal.EggsPortal;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Keeps a YAML file of the data folder, written from the jar's copy when absent.
 */
public class CustomYaml {

	private File file;
	private YamlConfiguration configuration;

	public CustomYaml(String name, EggsPortal instance) {
		file = new File(instance.getDataFolder(), name + ".yml");
		if (!file.exists())
			instance.saveResource(name + ".yml", false);
		configuration = YamlConfiguration.loadConfiguration(file);
	}

	public YamlConfiguration getConfiguration() {
		return configuration;
	}

	public void save() {
		try {
			configuration.save(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
