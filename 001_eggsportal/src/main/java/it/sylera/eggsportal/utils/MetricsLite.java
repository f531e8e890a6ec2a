package it.sylera.eggsportal.utils;

import org.bukkit.plugin.Plugin;

/**
 * Stand-in for the bStats metrics client: its service can't be reached, so this sends nothing.
 */
public class MetricsLite {

	public MetricsLite(Plugin plugin) {
	}
}
