// Stand-in for the Bukkit API: the materials the plug-in's config and the stand-in world use.
package org.bukkit;

public enum Material {
	AIR, STONE, DRAGON_EGG, ENDER_EYE, ENDER_PEARL
}
