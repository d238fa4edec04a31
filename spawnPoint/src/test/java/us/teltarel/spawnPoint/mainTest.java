/*
 * Runs SpawnPoint end to end: each start loads the plugin.yml on the test classpath into a new
 * Server over the test's temporary plug-in folder and enables it. The tests then join players,
 * dispatch command lines and read each player's location or messages. Every start in a test shares
 * that folder, so a config.yml saved by one server is read by the next, which is how a restart is
 * checked.
 */
package us.teltarel.spawnPoint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives SpawnPoint as the console host loads it: its plugin.yml, a fresh data folder, onEnable. */
class mainTest {
	/**
	 * JUnit gives each test a fresh empty directory, so a test sees only the config.yml that it or
	 * its own servers wrote.
	 */
	@TempDir
	File plugins;

	/** A new server with SpawnPoint enabled, over the given config.yml when it is not null. */
	private Server start(String config) throws Exception {
		if (config != null) {
			new File(plugins, "SpawnPoint").mkdirs();
			// Written before load so that the plug-in finds this file on enable instead of its
			// bundled default.
			Files.writeString(new File(plugins, "SpawnPoint/config.yml").toPath(), config);
		}
		Server server = new Server();
		server.load(getClass().getClassLoader(), plugins);
		return server;
	}

	private static String at(Server.User player) {
		// The text is the world name, then x y z yaw pitch as Java prints doubles and floats, so 1
		// becomes 1.0.
		return player.getLocation().toString();
	}

	@Test
	void joinsGoToTheConfiguredSpawn() throws Exception {
		assertEquals("world 0.0 64.0 0.0 0.0 0.0", at(start(null).join("alice")));
		assertTrue(new File(plugins, "SpawnPoint/config.yml").exists());
		String config = "Spawn: {World: world_nether, X: 1, Y: 2, Z: 3, Yaw: 4, Pitch: 5}";
		assertEquals("world_nether 1.0 2.0 3.0 4.0 5.0", at(start(config).join("alice")));
		assertEquals("world 0.0 64.0 0.0 0.0 0.0", at(start(config.replace("world_nether", "moon")).join("alice")));
	}

	@Test
	void setspawnSavesEachFormAndTheNextJoinUsesIt() throws Exception {
		Server server = start(null);
		Server.User alice = server.join("alice");
		alice.teleport(new Location(server.getWorld("world_nether"), 1, 2, 3, 4, 5));
		// An empty tail saves alice's own place; three numbers keep her world, yaw 4 and pitch 5;
		// a leading world name or five numbers replace those too.
		String[][] cases = {{"", "world_nether 1.0 2.0 3.0 4.0 5.0"}, {" 6 7 8", "world_nether 6.0 7.0 8.0 4.0 5.0"},
				{" world 6 7 8", "world 6.0 7.0 8.0 4.0 5.0"}, {" 6 7 8 9 10", "world_nether 6.0 7.0 8.0 9.0 10.0"},
				{" world 6 7 8 9 10", "world 6.0 7.0 8.0 9.0 10.0"}};
		for (String[] form : cases) {
			server.dispatch(alice, "spawnpoint setspawn" + form[0]);
			assertEquals(form[1], at(server.join("carol")), form[0]);
			// start(null) writes no config, so the new server reads the file that the previous
			// setspawn saved.
			assertEquals(form[1], at(start(null).join("dave")), "after a restart" + form[0]);
		}
	}

	@Test
	void otherArgumentsSendHelpAndTheConsoleIsRefused() throws Exception {
		Server server = start(null);
		Server.User alice = server.join("alice");
		for (String line : new String[] {"spawnpoint", "spawnpoint spawn", "spawnpoint setspawn 6",
				"spawnpoint setspawn 6 7", "spawnpoint setspawn 1 2 3 4 5 6 7"}) {
			// Cleared so that message 0 is the reply to this line.
			alice.messages.clear();
			server.dispatch(alice, line);
			assertTrue(alice.messages.get(0).contains("/spawnpoint setspawn"), line);
		}
		// The cast holds because the console is a Server.Sender, which keeps its messages, and it
		// is not a Player.
		Server.Sender console = (Server.Sender) Bukkit.getConsoleSender();
		server.dispatch(console, "spawnpoint setspawn");
		assertEquals("This command can only be run by a player.", console.messages.get(console.messages.size() - 1));
	}
}
