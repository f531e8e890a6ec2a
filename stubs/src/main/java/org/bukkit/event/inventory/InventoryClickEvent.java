// Stand-in for the Bukkit API: a player clicks a slot of the inventory it has open.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent {
	private final Player whoClicked;
	private final Inventory view;
	private final int rawSlot;
	private boolean cancelled;

	public InventoryClickEvent(Player whoClicked, Inventory view, int rawSlot) {
		this.whoClicked = whoClicked;
		this.view = view;
		this.rawSlot = rawSlot;
	}

	public Player getWhoClicked() { return whoClicked; }
	public Inventory getView() { return view; }
	public int getRawSlot() { return rawSlot; }
	public ItemStack getCurrentItem() { return view.getItem(rawSlot); }
	public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
}
