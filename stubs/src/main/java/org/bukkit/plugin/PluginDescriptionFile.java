// Stand-in for the Bukkit API: a plug-in's plugin.yml.
package org.bukkit.plugin;

import java.util.Collections;
import java.util.Map;

public class PluginDescriptionFile {
	private final Map<String, Object> yml;

	public PluginDescriptionFile(Map<String, Object> yml) { this.yml = yml; }

	/**
	 * Missing keys give the string "null" here; Bukkit rejects such a plugin.yml.
	 */
	public String getName() { return String.valueOf(yml.get("name")); }
	public String getVersion() { return String.valueOf(yml.get("version")); }
	public String getMain() { return String.valueOf(yml.get("main")); }

	@SuppressWarnings("unchecked")
	public Map<String, Object> getCommands() {
		Object commands = yml.get("commands");
		return commands instanceof Map ? (Map<String, Object>) commands : Collections.emptyMap();
	}
}
