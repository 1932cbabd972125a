/*
 * Cancels every command sent by a proxied player whose name is in the plugin's blocked set; plain
 * chat, and commands from senders that are not players, pass through.
 */
package ml.jadss.jadproxyjoin.listeners;

import ml.jadss.jadproxyjoin.BungeeJadProxyJoin;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class PlayerCommandListener implements Listener {

    @EventHandler
    public void onPlayerCommand(ChatEvent e) {
        if (!e.isCommand() || !(e.getSender() instanceof ProxiedPlayer))
            return;

        if (BungeeJadProxyJoin.getInstance().getPlayersBlocked().contains(((ProxiedPlayer) e.getSender()).getName()))
            e.setCancelled(true);
    }

}
