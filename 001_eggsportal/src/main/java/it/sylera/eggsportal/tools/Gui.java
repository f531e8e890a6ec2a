/*
 * Builds a menu whose items are first registered per slot in itemlist and only copied into the
 * inventory by initializeItems. After that, openInventory shows that same inventory to any player.
 * The stored title is what the click listener compares against to recognise the menu.
 */
package it.sylera.eggsportal.tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class Gui {

	    // Inventory
	    private final Inventory inv;
        private int nslots;
	    private String title;
        
	    /**
	     * Pending items by slot; the first item registered for a slot wins and later ones for it
	     * are ignored.
	     */
	    HashMap<Integer, ItemStack> itemlist = new HashMap<Integer, ItemStack>();
	    
        public Gui() {
	        inv = null;
            nslots = 27;
        }

        
        /**
         * Shares the other gui's inventory and slot count; title and pending items are not carried
         * over, so getName returns null.
         */
        public Gui(Gui gui) {
        	inv = gui.inv;
        	nslots = gui.nslots;
        }
        
        
	    public Gui(Inventory inv) {
	        this.inv = inv;
	    }

	    public Gui(int nslots, String invname) {
	        // Create an inventory
            inv = Bukkit.createInventory(null, nslots, invname);
            title = invname;
            this.nslots = nslots;
	    }
	    
	    public String getName() {
	    	return title;
	    }
	    
	    public int getSize() {
	    	return inv.getSize();
	    }
	    
	    public void createGuiItem(String name, ArrayList<String> desc, Material mat, int amount, int slot) {
	        ItemStack i = new ItemStack(mat, amount);
	        ItemMeta iMeta = i.getItemMeta();
	        iMeta.setDisplayName(name);
	        iMeta.setLore(desc);
	        i.setItemMeta(iMeta);
	        if(!itemlist.containsKey(slot))
	        itemlist.put(slot, i);
	    }
	    
	    
	    /**
	     * Sets name and lore on the given stack itself rather than on a new one.
	     */
	    public void createGuiItem(String name, ArrayList<String> desc, ItemStack i, int amount, int slot) {
	        ItemMeta iMeta = i.getItemMeta();
	        iMeta.setDisplayName(name);
	        iMeta.setLore(desc);
	        i.setItemMeta(iMeta);
	        if(!itemlist.containsKey(slot))
	        itemlist.put(slot, i);
	    }
	    

	    // You can open the inventory with this
	    public void openInventory(final Player p) {
	        p.openInventory(inv);
	    }

	    /**
	     * Items registered after this call are not shown until it runs again.
	     */
	    public void initializeItems() {
	    	for(Map.Entry<Integer, ItemStack> entry : itemlist.entrySet()) {
	    		inv.setItem(entry.getKey(), entry.getValue());
	    	}
	    }
	    
	}
