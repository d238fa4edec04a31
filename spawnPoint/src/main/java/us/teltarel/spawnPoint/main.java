/*
 * Keeps one spawn location in the plugin's config.yml and teleports each joining player to it.
 * installSettings reads the Spawn.World, X, Y, Z, Yaw and Pitch keys into the fields, and onJoin
 * reads those fields. installSettings runs once on enable and again after each /spawnpoint
 * setspawn writes new keys. onJoin teleports only when world is non-null, so joins leave players
 * where they are until a world name the server can resolve has been loaded from the config.
 */
package us.teltarel.spawnPoint;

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
	/**
	 * Cached spawn coordinates and facing, copied from the config by installSettings and left
	 * unchanged when Spawn.World is missing or empty.
	 */
	private double X;
	private double Y;
	private double Z;	
	private float YAW;
	private float PITCH;
	/**
	 * Null until installSettings resolves a loaded world by name; onJoin skips the teleport while
	 * it is null.
	 */
	private World world;

	@Override
	public void onEnable() {
		getServer().getPluginManager().registerEvents(this, this);
		// installSettings returns true when Spawn.World is missing or empty.
		if (installSettings()) {
			this.getLogger().warning("Config is broken please fix!");
		} else {
			this.getLogger().info("Config is installed!");
		}
	}
	
	@EventHandler
	public void onJoin(PlayerJoinEvent event) {
		if (world != null) {
			
			Player p = event.getPlayer();
			// The Location is built fresh on every join from the cached fields, so values set by
			// installSettings apply to the next player who joins.
			Location loc = new Location(world, X, Y, Z, YAW, PITCH);
			p.teleport(loc);
		}
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String Label, String args[]) {
		if(cmd.getName().equalsIgnoreCase("spawnpoint")) {
			// Non-player senders are answered on the console, since the branches below cast the
			// sender to Player.
			if (!(sender instanceof Player)){
				Bukkit.getConsoleSender().sendMessage("This command can only be run by a player.");
			} else {
				// The argument count picks the form. Under 2 uses the sender's location, 2 and 3
				// show help, 4 takes X Y Z from args[1..3], 5 takes world X Y Z, 6 takes X Y Z Yaw
				// Pitch, and 7 takes world X Y Z Yaw Pitch. Any more shows help.
				if (args.length > 0 && args[0].equalsIgnoreCase("setspawn")) {
					String world;
					double x;
					double y;
					double z;
					float yaw;
					float pitch;
					// With only setspawn given, the sender's exact position and facing become the
					// spawn.
					if (args.length < 2) {
						Location playerLoc = ((Player) sender).getLocation();
						world = playerLoc.getWorld().getName();
						x = playerLoc.getX();
						y = playerLoc.getY();
						z = playerLoc.getZ();
						yaw = playerLoc.getYaw();
						pitch = playerLoc.getPitch();
					} else if (args.length < 4) {
						HelpMessage((Player)sender);
						return true;
					} else if (args.length < 5) {
						Location playerLoc = ((Player) sender).getLocation();
						world = playerLoc.getWorld().getName();
						x = Double.parseDouble(args[1]);
						y = Double.parseDouble(args[2]);
						z = Double.parseDouble(args[3]);
						yaw = playerLoc.getYaw();
						pitch = playerLoc.getPitch();
					} else if (args.length < 6) {
						Location playerLoc = ((Player) sender).getLocation();
						// The world name is stored as typed; if the server has no world by that
						// name, installSettings sets world to null and joins stop teleporting.
						world = args[1];
						x = Double.parseDouble(args[2]);
						y = Double.parseDouble(args[3]);
						z = Double.parseDouble(args[4]);
						yaw = playerLoc.getYaw();
						pitch = playerLoc.getPitch();
					} else if (args.length < 7) {
						Location playerLoc = ((Player) sender).getLocation();
						world = playerLoc.getWorld().getName();
						x = Double.parseDouble(args[1]);
						y = Double.parseDouble(args[2]);
						z = Double.parseDouble(args[3]);
						// Yaw and pitch are trimmed and parsed as floats, stored that way, then
						// read back as doubles by installSettings and cast to float again.
						yaw = Float.valueOf(args[4].trim()).floatValue();
						pitch = Float.valueOf(args[5].trim()).floatValue();
					} else if (args.length < 8) {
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
					
					// installSettings saves the config and sets the fields used on join from it.
					getConfig().set("Spawn.World", world);
					getConfig().set("Spawn.X", x);
					getConfig().set("Spawn.Y", y);
					getConfig().set("Spawn.Z", z);
					getConfig().set("Spawn.Yaw", yaw);
					getConfig().set("Spawn.Pitch", pitch);
					installSettings();
					return true;					
				} else {
					HelpMessage((Player)sender);
				}
			}
		} else {
			HelpMessage((Player)sender);
		}
		return true;
	}
	
	/**
	 * Builds the usage panel from &-coded rows and sends it as one chat message with no line
	 * breaks between rows; translateAlternateColorCodes turns each &-code into the matching color
	 * code.
	 */
	public void HelpMessage(Player pl) {
		String message =  "&6##########################################################" +
				"&6#                                                        &6#" +
				"&6# &2Spawn Point                                            &6#" +
				"&6#                                                        &6#" +
				"&6# &4/spawnpoint setspawn &7[world] [X] [Y] [Z]               &6#" +
				"&6# &4/spawnpoint setspawn &7[world] [X] [Y] [Z] [Yaw] [Pitch] &6#" +
				"&6# &4/spawnpoint setspawn &7[X] [Y] [Z]                       &6#" +
				"&6# &4/spawnpoint setspawn &7[X] [Y] [Z] [Yaw] [Pitch]         &6#" +
				"&6#                                                        &6#" +
				"&6# &8/spawnpoint spawn - Coming soon!                       &6#" +
				"&6#                                                        &6#" +
				"&6##########################################################";
		message = ChatColor.translateAlternateColorCodes('&', message);

		pl.sendMessage(message);
	}
	
	/**
	 * Ensures config.yml exists with its defaults copied in, then loads the Spawn keys into the
	 * fields. A missing or empty Spawn.World leaves every field unchanged and returns true.
	 * Otherwise the fields are replaced and false is returned, even when getWorld finds no such
	 * world and sets world to null.
	 */
	public boolean installSettings() {
		this.saveDefaultConfig();
		FileConfiguration config = this.getConfig();
		config.options().copyDefaults(true);
		this.saveConfig();
        
		boolean error = false;
		 
		try {
			// A write failure is logged at SEVERE and does not stop the keys from being read
			// below.
			config.save(new File(this.getDataFolder(), "config.yml"));
		} catch (IOException e) {
			this.getLogger().log(Level.SEVERE, null, e);
		}
		
		// getDouble yields 0 for a missing key, so absent coordinates become 0 rather than an
		// error.
		double setX = config.getDouble("Spawn.X");
	    double setY = config.getDouble("Spawn.Y");
	    double setZ = config.getDouble("Spawn.Z");
	    double setYAW = config.getDouble("Spawn.Yaw");
	    double setPITCH = config.getDouble("Spawn.Pitch");
	    String setWorld = config.getString("Spawn.World");
	    
	    if (setWorld == null || setWorld.equals("")) {
	    	error = true;
	    } else {
			world = this.getServer().getWorld(setWorld);
			
			X = setX;
			Y = setY;
			Z = setZ;
			// Yaw and pitch are narrowed to float to match the Location constructor used in
			// onJoin.
			YAW = (float)setYAW;
			PITCH = (float)setPITCH;
	    }
		return error;
	}
}
