// Stand-in for the BungeeCord proxy, made of Mockito mocks with a real logger and PluginManager.
package com.lorvonix.easyBungeeChat;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.*;

import java.io.*;
import java.util.*;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.plugin.PluginManager;
import org.junit.Test;

public class easyBungeeChatTest {
	/**
	 * Each argument is a sender name and a message separated by the first space; the name must be
	 * a key of players, and an argument without a space throws ArrayIndexOutOfBoundsException at
	 * chat[1].
	 */
	public static void main(String[] args) {
		ProxyServer proxy = mock(ProxyServer.class);
		when(proxy.getLogger()).thenReturn(java.util.logging.Logger.getLogger("proxy"));
		PluginManager manager = new PluginManager(proxy);
		when(proxy.getPluginManager()).thenReturn(manager);
		Map<String, ProxiedPlayer> players = new HashMap<>();
		players.put("alice", player("alice", "lobby", "write"));
		players.put("bob", player("bob", "survival", "read"));
		// The proxy hands out the live values view of this map, so it lists exactly the two mocked
		// players.
		when(proxy.getPlayers()).thenReturn(players.values());
		// Plugin() takes only the proxy's class loader: the mock skips it; all but getProxy() runs for real.
		easyBungeeChat plugin = mock(easyBungeeChat.class, CALLS_REAL_METHODS);
		doReturn(proxy).when(plugin).getProxy();
		plugin.onEnable();
		for(String arg : args) {
			// A limit of 2 keeps later spaces in the message, e.g. "alice hi there" gives
			// ["alice", "hi there"].
			String[] chat = arg.split(" ", 2);
			// callEvent runs the registered listeners and returns the same event, so only chats no
			// listener cancelled print "goes on".
			if(!manager.callEvent(new ChatEvent(players.get(chat[0]), null, chat[1])).isCancelled()) {
				System.out.println(arg + " goes on");
			}
		}
		plugin.onDisable();
	}

	static ProxiedPlayer player(String name, String server, String permission) {
		// Deep stubs let the getServer().getInfo().getName() chain be stubbed in one call.
		ProxiedPlayer p = mock(ProxiedPlayer.class, RETURNS_DEEP_STUBS);
		when(p.getName()).thenReturn(name);
		when(p.getServer().getInfo().getName()).thenReturn(server);
		// Only this exact node answers true; any other permission check returns the mock default
		// false.
		when(p.hasPermission("easybungeechat.global." + permission)).thenReturn(true);
		// Messages sent to a player are printed, so the test can read them from stdout.
		doAnswer(a -> {
			System.out.println(name + " sees " + a.getArgument(0));
			return null;
		}).when(p).sendMessage(anyString());
		return p;
	}

	@Test
	public void globalChat() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		// The finally block puts the old stream back even if main throws.
		System.setOut(new PrintStream(out));
		try {
			main(new String[] {"alice @hi", "alice hi", "alice /hi", "bob @hi"});
		} finally {
			System.setOut(old);
		}
		// Only "alice @hi" is cancelled: bob receives it formatted with alice's server, alice does
		// not, and the other three chats pass through.
		assertEquals("bob sees \u00a7f[\u00a7elobby\u00a7f] \u00a76alice\u00a7c: hi\nalice hi goes on\nalice /hi goes on\nbob @hi goes on\n", out.toString());
	}
}
