/*
 * Keeps one hub spawn location in config.yml and teleports each joining player to it. It also
 * offers /spawnhub setspawn and /spawnhub spawn, gated by the spawnhub.setspawn and spawnhub.spawn
 * permissions. installSettings loads the Spawn keys into the fields on enable and after each
 * setspawn, and onJoin and the spawn subcommand read them. setspawn must save before it reloads so
 * the reload picks up the new values. While world is null, joins do nothing and spawn falls back
 * to the spawn point of the player's current world.
 */
package us.teltarel.spawnhub;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class main extends JavaPlugin implements Listener {
	private double X;
	private double Y;
	private double Z;	
	private float YAW;
	private float PITCH;
	/**
	 * Null until installSettings resolves Spawn.World to a loaded world; both teleport paths check
	 * it before using the coordinate fields.
	 */
	private World world;

	@Override
	public void onEnable() {
		getServer().getPluginManager().registerEvents(this, this);
		// installSettings logs its own warning or success, so onEnable has nothing to check.
		installSettings();
	}
	
	@EventHandler
	public void onJoin(PlayerJoinEvent event) {
		if (world != null) {
			Player p = event.getPlayer();
			Location loc = new Location(world, X, Y, Z, YAW, PITCH);
			p.teleport(loc);
			// Logged once per teleported join and never when world is null.
			this.getLogger().info("COW SAAYS MOOO");
		}
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String Label, String args[]) {
		if(cmd.getName().equalsIgnoreCase("spawnhub")) {
			if (!(sender instanceof Player)){
				Bukkit.getConsoleSender().sendMessage("This command can only be run by a player.");
			} else {
				// A bare /spawnhub shows help, and HelpMessage itself checks spawnhub.help.
				if (args.length < 1) {
					HelpMessage((Player) sender);
					return true;
				}
				if (args[0].equalsIgnoreCase("setspawn")) {
					if (sender.hasPermission("spawnhub.setspawn")) {
						String world;
						double x;
						double y;
						double z;
						float yaw;
						float pitch;
						// Counts are matched exactly: 1, 4, 5, 6 and 7 are accepted, while 2, 3
						// and 8 or more fall to help. Example: /spawnhub setspawn 0 70 0 90 -10
						// has six args, giving X 0, Y 70, Z 0, yaw 90 and pitch -10 in the
						// sender's world.
						if (args.length == 1) {
							Location playerLoc = ((Player) sender).getLocation();
							world = playerLoc.getWorld().getName();
							x = playerLoc.getX();
							y = playerLoc.getY();
							z = playerLoc.getZ();
							yaw = playerLoc.getYaw();
							pitch = playerLoc.getPitch();
						} else if (args.length == 4) {
							Location playerLoc = ((Player) sender).getLocation();
							world = playerLoc.getWorld().getName();
							x = Double.parseDouble(args[1]);
							y = Double.parseDouble(args[2]);
							z = Double.parseDouble(args[3]);
							yaw = playerLoc.getYaw();
							pitch = playerLoc.getPitch();
						} else if (args.length == 5) {
							Location playerLoc = ((Player) sender).getLocation();
							// The typed world name is saved as is. If the server cannot find it,
							// world stays null after installSettings, so joins stop teleporting
							// and spawn uses its fallback.
							world = args[1];
							x = Double.parseDouble(args[2]);
							y = Double.parseDouble(args[3]);
							z = Double.parseDouble(args[4]);
							yaw = playerLoc.getYaw();
							pitch = playerLoc.getPitch();
						} else if (args.length == 6) {
							Location playerLoc = ((Player) sender).getLocation();
							world = playerLoc.getWorld().getName();
							x = Double.parseDouble(args[1]);
							y = Double.parseDouble(args[2]);
							z = Double.parseDouble(args[3]);
							yaw = Float.valueOf(args[4].trim()).floatValue();
							pitch = Float.valueOf(args[5].trim()).floatValue();
						} else if (args.length == 7) {
							world = args[1];
							x = Double.parseDouble(args[2]);
							y = Double.parseDouble(args[3]);
							z = Double.parseDouble(args[4]);
							yaw = Float.valueOf(args[5].trim()).floatValue();
							pitch = Float.valueOf(args[6].trim()).floatValue();						
						} else {
							HelpMessage((Player)sender);
							return true;
						}
						
						getConfig().set("Spawn.World", world);
						getConfig().set("Spawn.X", x);
						getConfig().set("Spawn.Y", y);
						getConfig().set("Spawn.Z", z);
						getConfig().set("Spawn.Yaw", yaw);
						getConfig().set("Spawn.Pitch", pitch);
						
						// The confirmation is sent before the config is written.
						sender.sendMessage(ChatColor.DARK_GREEN + "Spawn point set");
						// saveConfig must come before reloadConfig, because reloading replaces the
						// in-memory config with the file on disk and would drop the values just
						// set; installSettings then copies them into the fields.
						this.saveConfig();
						this.reloadConfig();
						this.installSettings();
						return true;
					} else {
						sender.sendMessage(ChatColor.DARK_RED + "Permission denied!");
						return true;
					}				
				} else if (args[0].equalsIgnoreCase("spawn")) {
					if (sender.hasPermission("spawnhub.spawn")) {
						Player playa = (Player)sender;
						// Without a resolved world the player goes to the spawn location of the
						// world they are standing in.
						if (this.world != null) {
							Location loc = new Location(world, X, Y, Z, YAW, PITCH);
							playa.teleport(loc);
						} else {
							playa.teleport(playa.getWorld().getSpawnLocation());
						}
						return true;
					} else {
						sender.sendMessage(ChatColor.DARK_RED + "Permission denied!");
						return true;
					}					
				} else {
					HelpMessage((Player)sender);
					return true;
				}
			}
		}
		// Reached for other command names and for console senders.
		return true;
	}
	
	/**
	 * Rows are joined with newlines so each row arrives as its own chat line.
	 */
	public void HelpMessage(Player pl) {
		String message =  "&6#####################################################\n" +
                "&6#                                                                             &6#\n" +
				"&6# &2Spawn Hub                                                               &6#\n" +
                "&6#                                                                             &6#\n" +
				"&6# &4/spawnhub setspawn &7[world] [X] [Y] [Z]                          &6#\n" +
				"&6# &4/spawnhub setspawn &7[world] [X] [Y] [Z] [Yaw] [Pitch]          &6#\n" +
				"&6# &4/spawnhub setspawn &7[X] [Y] [Z]                                    &6#\n" +
				"&6# &4/spawnhub setspawn &7[X] [Y] [Z] [Yaw] [Pitch]                    &6#\n" +
                "&6#                                                                             &6#\n" +
				"&6# &8/spawnhub spawn - Coming soon!                                   &6#\n" +
                "&6#                                                                             #\n" +
				"&6#####################################################\n";
		message = ChatColor.translateAlternateColorCodes('&', message);
		// The permission is checked after the text is built. A player without spawnhub.help who
		// mistypes a subcommand or argument count gets Permission denied! instead of usage, even
		// if they hold spawnhub.setspawn.
		if (pl.hasPermission("spawnhub.help")) {
			pl.sendMessage(message);
		} else {
			pl.sendMessage(ChatColor.DARK_RED + "Permission denied!");
		}
	}
	
	/**
	 * Writes defaults if config.yml is absent, saves, then copies the Spawn keys into the fields.
	 * A missing or empty Spawn.World keeps the previous field values and logs a warning; nothing
	 * is returned.
	 */
	public void installSettings() {
		this.saveDefaultConfig();
		FileConfiguration config = this.getConfig();
		config.options().copyDefaults(true);
		this.saveConfig();

		boolean error = false;

		try {
			// An IOException here is logged at SEVERE, and the keys are still read from the
			// in-memory config.
			config.save(new File(this.getDataFolder(), "config.yml"));
		} catch (IOException e) {
			this.getLogger().log(Level.SEVERE, null, e);
		}

		// Missing numeric keys read as 0.
		double setX = config.getDouble("Spawn.X");
		double setY = config.getDouble("Spawn.Y");
		double setZ = config.getDouble("Spawn.Z");
		double setYAW = config.getDouble("Spawn.Yaw");
		double setPITCH = config.getDouble("Spawn.Pitch");
		String setWorld = config.getString("Spawn.World");

		if (setWorld == null || setWorld.equals("")) {
			error = true;
		} else {
			// getWorld returns null for an unknown name, yet error stays false, so the success
			// message below is still logged.
			world = this.getServer().getWorld(setWorld);

			X = setX;
			Y = setY;
			Z = setZ;
			YAW = (float)setYAW;
			PITCH = (float)setPITCH;
		}

		if (error) {
			this.getLogger().warning("Config is broken please fix!");
		} else {
			this.getLogger().info("Config is installed!");
		}
	}
}
