// Stand-in for the Bukkit API: what EffectLib asks of the plug-in that owns it.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

public interface Plugin {
	Logger getLogger();
	File getDataFolder();
	boolean isEnabled();
}
