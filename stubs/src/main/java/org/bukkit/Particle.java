// Stand-in for the Bukkit API: the particles EffectLib compares against on its display path.
package org.bukkit;

public enum Particle {
	FLAME, SQUID_INK, SPELL_MOB, SPELL_MOB_AMBIENT, ITEM_CRACK, BLOCK_CRACK, BLOCK_DUST, FALLING_DUST, REDSTONE
}
