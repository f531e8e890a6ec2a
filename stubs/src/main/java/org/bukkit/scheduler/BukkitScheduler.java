// Stand-in for the Bukkit API: tasks run on the server's ticks, 20 a second; "asynchronous" ones too.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
	int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period);
	BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period);
	BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period);
}
