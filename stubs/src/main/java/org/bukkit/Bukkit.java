// Stand-in for the Bukkit API, not the real one.
package org.bukkit;

import org.bukkit.command.CommandSender;

public final class Bukkit {
	/**
	 * One console for every Server, while Bukkit asks its set server.
	 */
	private static final CommandSender console = new Server.Sender("");

	public static CommandSender getConsoleSender() {
		return console;
	}
}
