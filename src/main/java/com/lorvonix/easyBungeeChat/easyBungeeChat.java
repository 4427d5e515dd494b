/*
 * Runs as a BungeeCord proxy plugin that registers itself for chat events and turns non-command
 * messages starting with '@' from players holding the write permission into a proxy-wide
 * broadcast, tagged with the sender's server name, to every player holding the read permission.
 */
package com.lorvonix.easyBungeeChat;

import java.util.logging.Level;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.event.EventHandler;

public class easyBungeeChat extends Plugin implements Listener{
	
	/**
	 * Set in onEnable and returned by getPlugin, so it is null until the proxy enables the plugin.
	 */
	private static easyBungeeChat instance;

	@Override
	public void onEnable() {
		instance = this;
		// Without this registration onPlayerChat would never receive ChatEvent.
		this.getProxy().getPluginManager().registerListener(this, this);
		this.getProxy().getLogger().log(Level.INFO, this.getClass().getName() + " is initialized!");
	}
	
	@Override
	public void onDisable() {
		this.getProxy().getLogger().log(Level.INFO, this.getClass().getName() + " is disabling!");
	}
	
	public static easyBungeeChat getPlugin() {
		return instance;
	}
	
	@EventHandler
	public void onPlayerChat(ChatEvent e) {
		if(e.getSender() instanceof ProxiedPlayer) {
			ProxiedPlayer s = (ProxiedPlayer) e.getSender();
			
			// Messages prefixed with '@' are broadcast to every player with read permission on the proxy
			if(!e.isCommand() && s.hasPermission("easybungeechat.global.write") && e.getMessage().startsWith("@")) {
				// Cancelling stops the original message reaching the backend server, so it appears
				// only through the broadcast below.
				e.setCancelled(true);
				
				for(ProxiedPlayer pl : this.getProxy().getPlayers()) {
					if(pl instanceof ProxiedPlayer && pl.hasPermission("easybungeechat.global.read")) {
						// substring(1) drops the '@', so "@hi" from Steve on server lobby arrives
						// as "[lobby] Steve: hi"; the sender receives it too if they hold the read
						// permission.
						pl.sendMessage(ChatColor.WHITE + "[" + ChatColor.YELLOW + s.getServer().getInfo().getName() + ChatColor.WHITE + "] " + 
								ChatColor.GOLD + s.getName() + ChatColor.RED + ": " + e.getMessage().substring(1));
					}
				}
			}
		}
	}
}
