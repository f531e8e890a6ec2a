/*
 * Handles players using a configured portal block, clicking the portal menu, and leaving the
 * server. Interacting with a stored portal opens the shared menu. Clicks in that menu are
 * rate-limited per player through the plugin's cooldown map. They then either pay to open the
 * portal for the player's faction or teleport the player to a random stored teleport point while
 * the faction's entry is present. The same cooldown map is keyed by player UUID strings and by
 * faction ids, and quitting drops the player's entry.
 */
package it.sylera.eggsportal.listeners;

import com.massivecraft.factions.FPlayer;
import com.massivecraft.factions.FPlayers;

import de.slikey.effectlib.effect.DragonEffect;

import it.sylera.eggsportal.EggsPortal;

import java.util.ArrayList;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;

public class MainListeners implements Listener {
	
	/**
	 * Plugin instance giving access to config, messages, stored locations, the menu and the shared
	 * cooldown maps.
	 */
	private EggsPortal instance;
	
	public MainListeners(EggsPortal instance) {
		this.instance = instance;
	}
	
	
	@EventHandler
	public void playerInteract(PlayerInteractEvent e) {
		if(e.getClickedBlock() == null) return;
		 Player player = e.getPlayer();
		 // Material.valueOf throws if the portal-block setting is not an exact material name.
		 Material material = Material.valueOf(instance.getConfig().getString("portal-block"));
		 // The portal is found by tracing the player's view, not from the clicked block; when the
		 // looked-at block is not the portal material, getTargetBlock returns null and the
		 // contains check fails.
		 if(instance.locations.getLocations("portals").contains(instance.locations.getTargetBlock(player, material))) {
			 // A sneaking left-click with permission removes the portal; any other interaction
			 // opens the menu and cancels the event so the block itself is not used.
			 if(player.isSneaking() && e.getAction().equals(Action.LEFT_CLICK_BLOCK) && player.hasPermission("eggsportal.remove.portals")) {
				 instance.locations.removeLocation(instance.locations.getTargetBlock(player, material), "portals");
				 player.sendMessage(instance.getMessage("portal.removed"));
			 }else {
				 instance.gui.openInventory(player);
				 e.setCancelled(true);
			 }
		}
	}
	
	    // Check for clicks on items
	    @EventHandler
	    public void onInventoryClick(final InventoryClickEvent e) {
	        if(!(e.getWhoClicked() instanceof Player)) return;
	        Player p = (Player)e.getWhoClicked();
			 String invName = e.getView().getTitle();
	        // The menu is recognised only by its title matching Gui.getName, and the click is
	        // cancelled so items cannot be moved out of it.
	        if(!invName.equals(instance.gui.getName())) return;
	        e.setCancelled(true);
	        final ItemStack clickedItem = e.getCurrentItem();
	        if(clickedItem == null) return;
	        // cooldown setup
	        if(instance.cooldown.containsKey(p.getUniqueId().toString())) {
	        	// if player has a cooldown, return
	        	p.sendMessage(instance.getMessage("click-too-speed"));
	        	return;
	        }
	        // The per-player click cooldown is stored before the slot type is checked, so every
	        // click on a non-null item starts it, whatever that slot does.
	        instance.cooldown.put(p.getUniqueId().toString(), instance.getConfig().getInt("click-cooldown"));
	        // Raw slots are matched against the POSITION values of menu entries whose TYPE is
	        // TELEPORT or UNLOCK; a slot listed under both is handled as TELEPORT.
	        if(getTypeItems("TELEPORT").contains(e.getRawSlot())) {
	        	FPlayer fplayer = FPlayers.getInstance().getByPlayer(p);
	        	// Teleporting needs the faction's id in the cooldown map, which the UNLOCK branch
	        	// puts there; a matching fcooldown entry sends the faction-cooldown message
	        	// instead.
	        	if(instance.cooldown.containsKey(fplayer.getFactionId())) {
	        		if(instance.fcooldown.containsKey(fplayer.getFactionId())) {
	        			p.sendMessage(instance.getMessage("faction-cooldown").replace("%time", String.valueOf(instance.cooldown.get(fplayer.getFactionId()))));
	        			return;
	        		}
	        		// Picks a random index over the stored teleports: with 3 points high is 2 and
	        		// nextInt(3) gives 0 to 2; with one point high stays 0; with none it is -1 and
	        		// the player is told to add one.
	        		int high = instance.locations.getLocations("teleports").size()-1;
	        		if(high > 0) {
	        			high = new Random().nextInt(high + 1);
	        		}else if(high < 0) {
						p.sendMessage(instance.getMessage("teleport.be-added"));
						return;
					}
					p.teleport(instance.locations.getLocations("teleports").get(high)); 
					p.sendMessage(instance.getMessage("teleport.teleported"));
					instance.sendSound(p, "sounds.teleported");
	        	}else {
	        		p.sendMessage(instance.getMessage("portal.closed"));
	        		instance.sendSound(p, "sounds.portal-closed");
	        	}
	        }else if(getTypeItems("UNLOCK").contains(e.getRawSlot())) {
	        	FPlayer fplayer = FPlayers.getInstance().getByPlayer(p);
				
	        	// An existing faction entry means the portal is already open or on cooldown, so
	        	// nothing is charged again.
	        	if(instance.cooldown.containsKey(fplayer.getFactionId())) {
	        		if(instance.fcooldown.containsKey(fplayer.getFactionId())) {
	        			p.sendMessage(instance.getMessage("faction-cooldown").replace("%time", String.valueOf(instance.cooldown.get(fplayer.getFactionId()))));
	        		}else {
		        		p.sendMessage(instance.getMessage("portal.already-opened"));
	        		}
	        		return;
	        	}
	        	// Faction id "0" is treated as having no faction.
	        	if(fplayer.getFactionId().equalsIgnoreCase("0")) {
	        		p.sendMessage(instance.getMessage("no-faction"));
	        		instance.sendSound(p, "sounds.no-faction");
	        	}else {
	        		if(EggsPortal.econ.has(p, instance.getConfig().getDouble("cost"))) {
	        			EggsPortal.econ.withdrawPlayer(p, instance.getConfig().getDouble("cost"));
	        			// The faction entry is stored as open-time plus open-cooldown, e.g. 60 and
	        			// 300 give 360.
	        			instance.cooldown.put(fplayer.getFactionId(), (instance.getConfig().getInt("open-time")+instance.getConfig().getInt("open-cooldown")));
	        			p.sendMessage(instance.getMessage("money-deducted"));
	        			instance.sendSound(p, "sounds.money-deducted");
	        			// Every online player in the same faction, including the payer, is told
	        			// who opened the portal.
	        			for(Player player : Bukkit.getServer().getOnlinePlayers()) {
	        				FPlayer fmember = FPlayers.getInstance().getByPlayer(player);
	        				if(fplayer.getFactionId().equalsIgnoreCase(fmember.getFactionId())) {
	        					player.sendMessage(instance.getMessage("portal.opened").replace("%player", p.getName()));
	        				}
	        			}
	        			if(instance.getConfig().getBoolean("particle-effect")) {
							for(Location loc : instance.locations.getLocations("portals")) {
								DragonEffect dragonEffect = new DragonEffect(instance.effectManager);
								// Each portal gets a dragon effect placed one block along +X and
								// half a block up and in from its corner, with yaw -90 and pitch
								// 331, running 60 iterations.
								dragonEffect.setLocation(new Location(loc.getWorld(), loc.getBlockX()+1, loc.getBlockY()+0.5,
										loc.getBlockZ()+0.5,-90,331));
								dragonEffect.iterations = 60;
								dragonEffect.start();
							}
	        			}
	        		}else {
	        			p.sendMessage(instance.getMessage("not-enough-money"));
	        			instance.sendSound(p, "sounds.not-enough-money");
		        	}
	        	}
	    }
	
	}
	
	@EventHandler
	public void onPlayerLeft(PlayerQuitEvent e) {
		Player player = e.getPlayer();
		// Quitting clears only the player's click cooldown; faction entries stay in place.
		if(instance.cooldown.containsKey(player.getUniqueId().toString())) {
			instance.cooldown.remove(player.getUniqueId().toString());
		}
	}
	
	/**
	 * Collects the POSITION of every menu entry whose TYPE equals the given type, ignoring case.
	 * Entries without a TYPE are skipped, and an entry without POSITION yields getInt's default of
	 * 0. A menu section must exist in the config.
	 */
	private ArrayList<Integer> getTypeItems(String type) {
		
		YamlConfiguration file = instance.getConfig();
		
		ArrayList<Integer> positions = new ArrayList<Integer>();
		
		for(String s : file.getConfigurationSection("menu").getKeys(false)) {
			
			if(file.getString("menu." + s + ".TYPE")== null) {
				continue;
			}
			
			if(file.getString("menu." + s + ".TYPE").equalsIgnoreCase(type)) {
			
				positions.add(file.getInt("menu." + s + ".POSITION"));
					
			}
		}
		
		return positions;
	}
	
	
}
