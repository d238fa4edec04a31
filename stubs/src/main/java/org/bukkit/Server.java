// Stand-in for a Minecraft server, not the real one: a console host that loads plug-in jars as a
// server does and plays the joins and commands typed on standard input.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
	private final Map<String, World> worlds = new HashMap<>();
	/**
	 * Only labels are read from plugin.yml; aliases are ignored, while Bukkit registers them too.
	 */
	private final Map<String, JavaPlugin> commands = new HashMap<>();
	private final Map<String, User> players = new HashMap<>();
	private final PluginManager pluginManager = new PluginManager();

	public Server() {
		for (String name : new String[] {"world", "world_nether"}) {
			worlds.put(name, new World(name));
		}
	}

	/** Loads each plug-in jar named by the arguments, then reads console lines until stop. */
	public static void main(String[] args) throws Exception {
		System.setErr(System.out);
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %4$s: %5$s%6$s%n");
		Server server = new Server();
		for (String jar : args) {
			URL[] urls = {new File(jar).toURI().toURL()};
			server.load(new URLClassLoader(urls, Server.class.getClassLoader()), new File("plugins"));
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !(line = line.trim()).equals("stop");) {
			String[] words = line.split("\\s+");
			if (line.startsWith("/")) {
				server.dispatch(Bukkit.getConsoleSender(), line.substring(1));
			} else if (words.length > 1 && words[1].startsWith("/")) {
				server.dispatch(server.player(words[0]), line.substring(line.indexOf('/') + 1));
			} else if (words.length == 2 && words[0].equals("join")) {
				server.join(words[1]);
			} else if (words.length == 2 && words[0].equals("op")) {
				server.player(words[1]).op = true;
			} else if (words.length == 6 && words[0].equals("tp") && server.getWorld(words[2]) != null) {
				User player = server.player(words[1]);
				player.teleport(new Location(server.getWorld(words[2]), Double.parseDouble(words[3]),
						Double.parseDouble(words[4]), Double.parseDouble(words[5]),
						player.getLocation().getYaw(), player.getLocation().getPitch()));
			} else {
				System.out.println("Unknown command");
			}
		}
	}

	/**
	 * Loads the plug-in whose plugin.yml the loader holds, with its data folder under pluginsFolder,
	 * and enables it.
	 */
	public JavaPlugin load(ClassLoader loader, File pluginsFolder) throws Exception {
		Map<String, Object> description;
		try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
			description = new Yaml().load(in);
		}
		String name = (String) description.get("name");
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main"))
				.getDeclaredConstructor().newInstance();
		plugin.init(this, name, new File(pluginsFolder, name), loader);
		for (Object command : ((Map<?, ?>) description.get("commands")).keySet()) {
			commands.put(command.toString(), plugin);
		}
		plugin.onEnable();
		return plugin;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public World getWorld(String name) {
		return worlds.get(name);
	}

	/** The named player, standing at the spawn of the world "world" when first seen. */
	public User player(String name) {
		// A name first seen here becomes a player even through op or tp, with no join event;
		// Bukkit knows only players who have logged in.
		return players.computeIfAbsent(name, n -> new User(n, worlds.get("world").getSpawnLocation()));
	}

	public User join(String name) throws ReflectiveOperationException {
		User player = player(name);
		// The join event fires on every call, even for a player already present, while Bukkit
		// fires it once per login.
		pluginManager.callEvent(new PlayerJoinEvent(player));
		return player;
	}

	/** Runs a command line, without its slash, for the sender, as the plug-in listing it bids. */
	public void dispatch(CommandSender sender, String line) {
		String[] words = line.trim().split("\\s+");
		String label = words[0].toLowerCase();
		JavaPlugin plugin = commands.get(label);
		if (plugin == null) {
			sender.sendMessage("Unknown command");
			return;
		}
		try {
			// The boolean result is ignored, while Bukkit sends the command's usage text when it
			// is false.
			plugin.onCommand(sender, new Command(label), words[0], Arrays.copyOfRange(words, 1, words.length));
		} catch (RuntimeException e) {
			sender.sendMessage("An internal error occurred while attempting to perform this command");
			plugin.getLogger().log(Level.SEVERE, "Exception running /" + line, e);
		}
	}

	/** Prints each message it gets, after its prefix, and keeps it. The console holds every permission. */
	public static class Sender implements CommandSender {
		public final List<String> messages = new ArrayList<>();
		private final String prefix;

		Sender(String prefix) {
			this.prefix = prefix;
		}

		@Override
		public void sendMessage(String message) {
			messages.add(message);
			System.out.println(prefix + message);
		}

		@Override
		public boolean hasPermission(String permission) {
			return true;
		}
	}

	/** A player; as no plugin.yml declares a permission, only an operator holds one. */
	public static class User extends Sender implements Player {
		public final String name;
		public boolean op;
		private Location location;

		User(String name, Location location) {
			super("[" + name + "] ");
			this.name = name;
			this.location = location;
		}

		@Override
		public boolean hasPermission(String permission) {
			return op;
		}

		@Override
		public Location getLocation() {
			return location;
		}

		@Override
		public World getWorld() {
			return location.getWorld();
		}

		@Override
		public void teleport(Location to) {
			location = to;
			System.out.println(name + " teleported to " + to);
		}
	}
}
