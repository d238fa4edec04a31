// Stand-in for the Bukkit API, not the real one.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {
	Location getLocation();

	World getWorld();

	/**
	 * Returns nothing, while Bukkit's teleport returns a boolean.
	 */
	void teleport(Location location);
}
