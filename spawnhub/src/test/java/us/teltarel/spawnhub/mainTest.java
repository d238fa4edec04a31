/*
 * Runs SpawnHub end to end in the same way as the SpawnPoint tests, but every test begins from
 * joinTwoPlayers: a default config, an operator alice placed in world_nether and a plain player
 * bob. Tests dispatch command lines and check the newest message or a player's location. Restarts
 * are checked by starting a second server over the same plug-in folder, which reads the config.yml
 * the first one saved.
 */
package us.teltarel.spawnhub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Server;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives SpawnHub as the console host loads it: its plugin.yml, a fresh data folder, onEnable. */
class mainTest {
	/**
	 * ChatColor's toString puts the section sign and colour code in front of the text, so the
	 * expected reply must be built the same way.
	 */
	private static final String DENIED = ChatColor.DARK_RED + "Permission denied!";

	@TempDir
	File plugins;
	/**
	 * Replaced for every test by joinTwoPlayers.
	 */
	Server server;
	Server.User alice;
	Server.User bob;

	/** A new server with SpawnHub enabled, over the given config.yml when it is not null. */
	private Server start(String config) throws Exception {
		if (config != null) {
			new File(plugins, "SpawnHub").mkdirs();
			Files.writeString(new File(plugins, "SpawnHub/config.yml").toPath(), config);
		}
		Server server = new Server();
		server.load(getClass().getClassLoader(), plugins);
		return server;
	}

	/** Starts with the default config; alice is an operator in world_nether, bob is not one. */
	@BeforeEach
	void joinTwoPlayers() throws Exception {
		server = start(null);
		alice = server.join("alice");
		alice.op = true;
		// alice is moved off the default spawn so that setspawn with no arguments has a distinct
		// point to save.
		alice.teleport(new Location(server.getWorld("world_nether"), 1, 2, 3, 4, 5));
		// bob's join sends him to the configured spawn, which is world 0 64 0 with the default
		// config.
		bob = server.join("bob");
	}

	private String last(Server.User player, String line) {
		server.dispatch(player, line);
		// This needs the command to send at least one message: with none it returns an older
		// reply, or throws when the list is empty.
		return player.messages.get(player.messages.size() - 1);
	}

	private static String at(Server.User player) {
		return player.getLocation().toString();
	}

	@Test
	void joinsGoToTheConfiguredSpawn() throws Exception {
		assertEquals("world 0.0 64.0 0.0 0.0 0.0", at(bob));
		assertTrue(new File(plugins, "SpawnHub/config.yml").exists());
		String config = "Spawn: {World: world_nether, X: 1, Y: 2, Z: 3, Yaw: 4, Pitch: 5}";
		assertEquals("world_nether 1.0 2.0 3.0 4.0 5.0", at(start(config).join("carol")));
		assertEquals("world 0.0 64.0 0.0 0.0 0.0", at(start(config.replace("world_nether", "moon")).join("carol")));
	}

	@Test
	void setspawnByAnOperatorSavesAndAppliesEachForm() throws Exception {
		String[][] cases = {{"", "world_nether 1.0 2.0 3.0 4.0 5.0"}, {" 6 7 8", "world_nether 6.0 7.0 8.0 4.0 5.0"},
				{" world 6 7 8", "world 6.0 7.0 8.0 4.0 5.0"}, {" 6 7 8 9 10", "world_nether 6.0 7.0 8.0 9.0 10.0"},
				{" world 6 7 8 9 10", "world 6.0 7.0 8.0 9.0 10.0"}};
		for (String[] form : cases) {
			// Each form must answer with the dark green confirmation, then be seen both by a fresh
			// join and after a restart.
			assertEquals(ChatColor.DARK_GREEN + "Spawn point set", last(alice, "spawnhub setspawn" + form[0]));
			assertEquals(form[1], at(server.join("carol")), form[0]);
			assertEquals(form[1], at(start(null).join("dave")), "after a restart" + form[0]);
		}
		// One, two or seven arguments get the usage text instead of saving.
		for (String args : new String[] {" 6", " 6 7", " world 6 7 8 9 10 11"}) {
			assertTrue(last(alice, "spawnhub setspawn" + args).contains("/spawnhub setspawn"), args);
		}
		assertEquals(DENIED, last(bob, "spawnhub setspawn"));
		// bob's refusal left the last saved point, from the five-number form with a world, in
		// place.
		assertEquals("world 6.0 7.0 8.0 9.0 10.0", at(server.join("carol")));
	}

	@Test
	void spawnGoesToTheSetPointElseToTheWorldSpawn() throws Exception {
		// Before any setspawn, spawn sends alice to the spawn of the world she stands in,
		// world_nether.
		server.dispatch(alice, "spawnhub spawn");
		assertEquals("world_nether 0.0 64.0 0.0 0.0 0.0", at(alice));
		server.dispatch(alice, "spawnhub setspawn world 6 7 8 9 10");
		server.dispatch(alice, "spawnhub spawn");
		assertEquals("world 6.0 7.0 8.0 9.0 10.0", at(alice));
		assertEquals(DENIED, last(bob, "spawnhub spawn"));
		// bob is refused and stays where his join put him.
		assertEquals("world 0.0 64.0 0.0 0.0 0.0", at(bob));
	}

	@Test
	void helpIsForOperatorsAndTheConsoleIsRefused() throws Exception {
		// A bare label and help both show the usage to operators only.
		for (String line : List.of("spawnhub", "spawnhub help")) {
			assertTrue(last(alice, line).contains("/spawnhub setspawn"), line);
			assertEquals(DENIED, last(bob, line));
		}
		// Though the console holds every permission, it is not a player, so spawn is refused.
		Server.Sender console = (Server.Sender) Bukkit.getConsoleSender();
		server.dispatch(console, "spawnhub spawn");
		assertEquals("This command can only be run by a player.", console.messages.get(console.messages.size() - 1));
	}
}
