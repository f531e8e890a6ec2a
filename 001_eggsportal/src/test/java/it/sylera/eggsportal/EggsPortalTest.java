/*
 * Drives the EggsPortal plug-in end to end on a test server: each test builds a fresh server on a
 * JUnit temporary plugins folder, installs the Vault, Factions and EffectLib plug-ins it needs,
 * and loads EggsPortal. It then dispatches commands, clicks blocks and menu slots, and advances
 * scheduler ticks. Results are checked by counting lines in the server's shared log, where player
 * messages carry a "[Name] " prefix, and by reading database.yml. The server, plugin and admin
 * fields carry state between the helpers, so start must run before any of them.
 */
package it.sylera.eggsportal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.massivecraft.factions.FPlayers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.stream.Collectors;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.MemoryEconomy;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.Server.StandInPlayer;
import org.bukkit.World;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EggsPortalTest {

	/**
	 * A fresh directory per test that serves as the plugins folder, so the plug-in's files land in
	 * its EggsPortal subfolder.
	 */
	@TempDir
	File folder;
	Server server;
	EggsPortal plugin;
	StandInPlayer admin;

	/**
	 * Each call builds a new server and replaces the fields. Dependencies are installed before the
	 * plug-in loads, so its check on enable finds them. Loading through the test's class loader
	 * takes the plug-in's classes and config.yml from the classpath.
	 */
	EggsPortal start(File plugins, String... standIns) throws Exception {
		server = new Server(plugins);
		for (String standIn : standIns)
			server.install(standIn);
		return plugin = (EggsPortal) server.getPluginManager().load(getClass().getClassLoader());
	}

	/** Two portal blocks, both added, and two teleport points. */
	void portalsAndTeleports() throws Exception {
		// The eggs stand at 0 65 3 and 3 65 3. With yaw and pitch 0, Location.getDirection gives
		// (0, 0, 1), so a player at x 0 or x 3 and z 0 faces an egg three blocks ahead. The egg at
		// 0 65 3 becomes portal 1 and the one at 3 65 3 portal 2. The points at 20,20 and 30,30
		// become teleports 1 and 2.
		start(folder, "Vault", "Factions", "EffectLib");
		server.getWorld("world").getBlockAt(0, 65, 3).setType(Material.DRAGON_EGG);
		server.getWorld("world").getBlockAt(3, 65, 3).setType(Material.DRAGON_EGG);
		admin = server.join("Admin", 0, 64, 0, 0, 0);
		admin.permissions.add("eggsportal.admin");
		server.dispatch(admin, "eggsportal add portal");
		moveAdmin(3, 0);
		server.dispatch(admin, "eggsportal add portal");
		moveAdmin(20, 20);
		server.dispatch(admin, "eggsportal add teleport");
		moveAdmin(30, 30);
		server.dispatch(admin, "eggsportal add teleport");
		// Setup output is dropped, so tests count only their own lines.
		server.log.clear();
	}

	/**
	 * The four-argument Location keeps yaw and pitch at 0, so the admin still faces +z. The
	 * teleport itself logs a line.
	 */
	void moveAdmin(int x, int z) {
		admin.teleport(new Location(server.getWorld("world"), x, 64, z));
	}

	/**
	 * Joins at the origin facing portal 1. Faction "0" means no faction. The deposit adds to any
	 * balance already kept under that name.
	 */
	StandInPlayer member(String name, String faction, double money) {
		StandInPlayer player = server.join(name, 0, 64, 0, 0, 0);
		FPlayers.getInstance().getByPlayer(player).setFactionId(faction);
		economy().depositPlayer(player, money);
		return player;
	}

	/**
	 * Valid only after Vault was installed, which registers the in-memory economy.
	 */
	MemoryEconomy economy() {
		return (MemoryEconomy) server.getServicesManager().getRegistration(Economy.class).getProvider();
	}

	/**
	 * A null who matches anyone's lines. An empty text counts every line of that player.
	 */
	long said(String who, String text) {
		return server.log.stream().filter(line -> (who == null || line.startsWith("[" + who + "] ")) && line.contains(text)).count();
	}

	void replaceInFile(File file, String from, String to) throws Exception {
		Files.write(file.toPath(), new String(Files.readAllBytes(file.toPath())).replace(from, to).getBytes());
	}

	String database() throws Exception {
		return new String(Files.readAllBytes(new File(folder, "EggsPortal/database.yml").toPath()));
	}

	@Test
	void enablesWithItsFilesAndDisablesOnStop() throws Exception {
		start(folder, "Vault", "Factions", "EffectLib");
		// A fresh data folder gets config.yml from the jar and a database with an empty portals
		// map.
		assertTrue(new File(folder, "EggsPortal/config.yml").isFile());
		assertTrue(database().contains("portals: {}"));
		assertEquals(1, said(null, "Developed by ExampleStudio"));
		assertEquals(1, said(null, "Could not make connection to SpigotMC.org"));
		assertTrue(plugin.isEnabled());
		server.stop();
		assertFalse(plugin.isEnabled());
		assertTrue(plugin.effectManager.isDisposed());
	}

	@Test
	void refusesToEnableWithoutADependency() throws Exception {
		// Each case leaves out one dependency and uses its own folder, named by joining the
		// installed names, such as FactionsEffectLib.
		for (String[] standIns : new String[][] { { "Factions", "EffectLib" }, { "Vault", "EffectLib" }, { "Vault", "Factions" } }) {
			start(new File(folder, String.join("", standIns)), standIns);
			assertEquals(1, said(null, "[SEVERE] [EggsPortal] Missing Dependency of Vault, Factions or EffectLib"));
			assertFalse(plugin.isEnabled());
			assertTrue(server.getPluginManager().getPlugin(standIns[0]).isEnabled());
		}
		// The config is written before start, so CustomYaml keeps it rather than copying the
		// jar's. With particle-effect false, EffectLib is not required.
		File plugins = new File(folder, "noParticles"), config = new File(plugins, "EggsPortal/config.yml");
		config.getParentFile().mkdirs();
		Files.copy(getClass().getResourceAsStream("/config.yml"), config.toPath());
		replaceInFile(config, "particle-effect: true", "particle-effect: false");
		start(plugins, "Vault", "Factions");
		assertTrue(plugin.isEnabled());
	}

	@Test
	void helpNeedsPermissionAndShowsVersionAndPrefix() throws Exception {
		start(folder, "Vault", "Factions", "EffectLib");
		StandInPlayer player = server.join("Bob", 0, 64, 0, 0, 0);
		// Without eggsportal.help the bare command is denied. With it, an unknown subcommand
		// prints six help lines, one with prefix and version.
		server.dispatch(player, "eggsportal");
		assertEquals(1, said("Bob", "You do not have permission."));
		player.permissions.add("eggsportal.help");
		server.log.clear();
		server.dispatch(player, "eggsportal whatever");
		assertEquals(1, said("Bob", "\u00a78[\u00a79EggsPortal\u00a78] \u00a77v1.0"));
		assertEquals(6, said("Bob", ""));
	}

	@Test
	void addsAPortalOnlyFromAPlayerLookingAtThePortalBlock() throws Exception {
		portalsAndTeleports();
		assertTrue(database().contains("'2':\n    world: world\n    coordinates: 3 65 3"));
		// At 30,30 the admin faces open ground, so this add fails. From 0,0 the admin faces portal
		// 1, which already exists.
		server.dispatch(admin, "eggsportal add portal");
		moveAdmin(0, 0);
		server.dispatch(admin, "eggsportal add portal");
		assertEquals(1, said("Admin", "You must look at a DRAGON_EGG block."));
		assertEquals(1, said("Admin", "That portal already exists."));
		server.dispatch(server.getConsoleSender(), "eggsportal add portal");
		assertEquals(1, said(null, "Only players can do that."));
		// A missing type and an unknown type each give the usage line.
		server.dispatch(admin, "eggsportal add");
		server.dispatch(admin, "eggsportal add egg");
		assertEquals(2, said("Admin", "Usage: /eggsportal add <portal|teleport>"));
	}

	@Test
	void addsATeleportPointWhereThePlayerStands() throws Exception {
		portalsAndTeleports();
		assertTrue(database().contains("teleports:\n  '1':\n    world: world\n    coordinates: 20 64 20"));
		server.dispatch(admin, "eggsportal add teleport");
		assertEquals(1, said("Admin", "That teleport point already exists."));
	}

	@Test
	void removesByPositionAndListsWhatIsLeft() throws Exception {
		portalsAndTeleports();
		StandInPlayer bob = server.join("Bob", 0, 64, 0, 0, 0);
		server.dispatch(bob, "eggsportal remove portal 2");
		server.dispatch(bob, "eggsportal remove teleport 2");
		assertEquals(2, said("Bob", "You do not have permission."));
		// Portal 1 (0 65 3) goes, teleport 3 does not exist, and a missing id gives usage.
		server.dispatch(admin, "eggsportal remove portal 1");
		server.dispatch(admin, "eggsportal remove teleport 3");
		server.dispatch(admin, "eggsportal remove portal");
		assertEquals(1, said("Admin", "Portal removed."));
		assertEquals(1, said("Admin", "No teleport point has that id."));
		assertEquals(1, said("Admin", "Usage: /eggsportal remove"));
		assertFalse(database().contains("0 65 3"));
		server.log.clear();
		// Ids are list positions, so the remaining portal at 3 65 3 is now 1. Colour codes and
		// prefixes are stripped before comparing the seven lines.
		server.dispatch(admin, "eggsportal list");
		assertEquals(Arrays.asList("Portals and teleport points", "Portals:", "1. world x: 3 y: 65 z: 3", "Teleport points:",
				"1. world x: 20 y: 64 z: 20", "2. world x: 30 y: 64 z: 30", "------------------------------"),
				server.log.stream().map(line -> line.replaceAll("\u00a7.", "").replaceAll("\\[\\w+\\] ", "")).collect(Collectors.toList()));
		// Removing teleport 1 twice deletes both points, because the second moves up to id 1.
		server.dispatch(admin, "eggsportal remove portal 1");
		server.dispatch(admin, "eggsportal remove teleport 1");
		server.dispatch(admin, "eggsportal remove teleport 1");
		server.dispatch(admin, "eggsportal list");
		assertEquals(1, said("Admin", "There are no portals or teleport points."));
	}

	@Test
	void reloadRereadsTheFiles() throws Exception {
		portalsAndTeleports();
		// Both files change on disk, and reload must reread the message text and the emptied
		// database.
		replaceInFile(new File(folder, "EggsPortal/config.yml"), "Files reloaded.", "Done.");
		Files.write(new File(folder, "EggsPortal/database.yml").toPath(), "portals: {}\nteleports: {}\n".getBytes());
		server.dispatch(admin, "eggsportal reload");
		server.dispatch(admin, "eggsportal list");
		assertEquals(1, said("Admin", "Done."));
		assertEquals(1, said("Admin", "There are no portals or teleport points."));
	}

	@Test
	void completesTabsThroughTheExecutor() throws Exception {
		portalsAndTeleports();
		assertEquals(Arrays.asList("list", "add", "remove", "reload", "help"), server.tabComplete(admin, "eggsportal "));
		assertEquals(Arrays.asList("reload", "remove"), server.tabComplete(admin, "eggsportal r"));
		assertEquals(Arrays.asList("portal", "teleport"), server.tabComplete(admin, "eggsportal add "));
		assertEquals(Arrays.asList("1", "2"), server.tabComplete(admin, "eggsportal remove portal "));
	}

	@Test
	void clickOnAPortalOpensTheMenuOrRemovesItWhenSneaking() throws Exception {
		portalsAndTeleports();
		StandInPlayer bob = server.join("Bob", 0, 64, 0, 0, 0);
		// Bob, without permissions, left-clicks portal 1 and gets the two-item menu.
		server.click(bob, true);
		assertEquals(1, said("Bob", "opened \"Faction Portal\" 11: ENDER_EYE \"\u00a7aOpen the portal\" 15: ENDER_PEARL \"\u00a7bGo through the portal\""));
		// Slot 15's entry is rewritten to match slot 11's, so after reload both slots show the
		// eye.
		replaceInFile(new File(folder, "EggsPortal/config.yml"), "'&bGo through the portal'\n    LORE:\n    - '&7Takes you to a teleport point.'\n    ITEM: ENDER_PEARL",
				"'&aOpen the portal'\n    LORE:\n    - '&7Opens the portal for your faction.'\n    ITEM: ENDER_EYE");
		server.dispatch(admin, "eggsportal reload");
		server.click(bob, true);
		assertEquals(1, said("Bob", "11: ENDER_EYE \"\u00a7aOpen the portal\" 15: ENDER_EYE \"\u00a7aOpen the portal\""));
		moveAdmin(3, 0);
		// Sneaking at portal 2, the admin clicks once without and once with
		// eggsportal.remove.portals. Exactly one click opens the menu, and portal 2 is removed.
		admin.sneaking = true;
		server.click(admin, false);
		admin.permissions.add("eggsportal.remove.portals");
		server.click(admin, true);
		assertEquals(1, said("Admin", "opened"));
		assertEquals(1, said("Admin", "Portal removed."));
		assertFalse(database().contains("3 65 3"));
	}

	@Test
	void unlockChargesTheMemberAndOpensThePortalForTheFaction() throws Exception {
		portalsAndTeleports();
		// Bob's balance falls from 1500 to 500, so opening costs 1000. Carl of faction 1 is told.
		// Dan of faction 2 is not.
		StandInPlayer bob = member("Bob", "1", 1500), carl = member("Carl", "1", 0), dan = member("Dan", "2", 0);
		server.click(bob, false);
		server.menu(bob, 11);
		assertEquals(500, economy().getBalance(bob));
		assertEquals(1, said("Bob", "The cost of the portal was taken from your balance."));
		assertEquals(1, said("Bob", "sound ENTITY_PLAYER_LEVELUP"));
		assertEquals(1, said("Carl", "Bob opened the portal of your faction."));
		assertEquals(0, said("Dan", "opened the portal"));
		// After 20 ticks even Dan saw flames. By tick 140 the particles have stopped, yet Carl
		// finds the portal still open.
		server.tick(20);
		assertEquals(1, said("Dan", "FLAME particles"));
		server.tick(120);
		server.log.clear();
		server.tick(20);
		assertEquals(0, said(null, "particles"));
		server.click(carl, false);
		server.menu(carl, 11);
		assertEquals(1, said("Carl", "The portal of your faction is already open."));
		server.click(dan, false);
		server.menu(dan, 11);
		// The 60 ticks keep the click cooldown from blocking Dan's second click. Dan first lacks
		// money, then, in faction "0", has no faction, and is never charged.
		server.tick(60);
		FPlayers.getInstance().getByPlayer(dan).setFactionId("0");
		server.menu(dan, 11);
		assertEquals(1, said("Dan", "You do not have enough money."));
		assertEquals(1, said("Dan", "You are not in a faction."));
		assertEquals(0, economy().getBalance(dan));
	}

	@Test
	void teleportSendsMembersToATeleportPointWhileOpen() throws Exception {
		portalsAndTeleports();
		StandInPlayer bob = member("Bob", "1", 1000);
		server.click(bob, false);
		// Going through fails while closed. Once open, fifteen trips 60 ticks apart all succeed
		// and reach both points.
		server.menu(bob, 15);
		assertEquals(1, said("Bob", "The portal of your faction is closed."));
		server.tick(60);
		server.menu(bob, 11);
		for (int i = 0; i < 15; i++) {
			server.tick(60);
			server.menu(bob, 15);
		}
		assertEquals(15, said("Bob", "You went through the portal."));
		assertTrue(said("Bob", "teleported to world 20.0 64.0 20.0") > 0 && said("Bob", "teleported to world 30.0 64.0 30.0") > 0);
		server.dispatch(admin, "eggsportal remove teleport 1");
		server.dispatch(admin, "eggsportal remove teleport 1");
		server.tick(60);
		server.menu(bob, 15);
		assertEquals(1, said("Bob", "No teleport point has been added yet."));
	}

	@Test
	void aSecondClickTooSoonWaitsUntilTheCooldownOrAQuit() throws Exception {
		portalsAndTeleports();
		// A second click right after the first is too fast. After a quit and rejoin the count
		// stays at 1, so quitting clears the cooldown.
		StandInPlayer bob = member("Bob", "0", 0);
		server.click(bob, false);
		server.menu(bob, 15);
		server.menu(bob, 15);
		assertEquals(1, said("Bob", "You are clicking too fast."));
		server.quit(bob);
		bob = member("Bob", "0", 0);
		server.click(bob, false);
		server.menu(bob, 15);
		assertEquals(1, said("Bob", "You are clicking too fast."));
	}

	@Test
	void eachFactionHearsOnlyOfItsOwnPortalClosingThenWaits() throws Exception {
		portalsAndTeleports();
		StandInPlayer bob = member("Bob", "1", 1000), carl = member("Carl", "1", 0), dan = member("Dan", "2", 1000), eve = member("Eve", "2", 0);
		for (StandInPlayer player : Arrays.asList(bob, carl, dan, eve))
			server.click(player, false);
		// Eve moves to a world the server does not know, yet still gets her faction's messages.
		eve.teleport(new Location(new World("world_nether"), 0, 64, 0));
		server.menu(bob, 11);
		// Faction 1 opens at tick 0 and faction 2 at tick 600. By tick 1240 only faction 1 has
		// closed, so a portal stays open for more than 640 and at most 1240 ticks.
		server.tick(600);
		server.menu(dan, 11);
		server.tick(640);
		assertEquals(1, said("Carl", "The portal of your faction has closed."));
		assertEquals(0, said("Eve", "has closed."));
		server.menu(carl, 15);
		server.menu(eve, 15);
		assertTrue(said("Carl", "Your faction must wait 29") == 1 && said("Eve", "went through the portal") == 1);
		// By tick 1840 faction 2 has closed too, and Bob heard only his own faction's closing.
		server.tick(600);
		assertEquals(1, said("Eve", "The portal of your faction has closed."));
		assertEquals(1, said("Bob", "has closed."));
		// At tick 7240 the wait is over. Bob's balance, 0 since his first payment, is refilled to
		// pay again.
		server.tick(5400);
		economy().depositPlayer(bob, 1000);
		server.menu(bob, 11);
		assertEquals(2, said("Carl", "Bob opened the portal of your faction."));
	}

	@Test
	void updateCheckComparesWithThePublishedVersion() throws Exception {
		try {
			// The published version follows this property. It is cleared in finally so the last
			// start sees no connection. Each start uses its own subfolder.
			System.setProperty("spigotmc.resource.73832", "1.0");
			start(new File(folder, "same"), "Vault", "Factions", "EffectLib");
			assertEquals(1, said(null, "You are running the latest version!"));
			System.setProperty("spigotmc.resource.73832", "1.1");
			start(new File(folder, "newer"), "Vault", "Factions", "EffectLib");
			assertEquals(1, said(null, "Latest version: 1.1"));
			assertEquals(1, said(null, "A new version is available!"));
		} finally {
			System.clearProperty("spigotmc.resource.73832");
		}
		start(new File(folder, "none"), "Vault", "Factions", "EffectLib");
		assertEquals(1, said(null, "Could not make connection to SpigotMC.org"));
		assertTrue(plugin.isEnabled());
	}
}
