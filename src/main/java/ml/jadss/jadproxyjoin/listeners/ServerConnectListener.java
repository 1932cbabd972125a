/*
 * On each backend connection, this listener marks the player as blocked. It then sends that server
 * a request made of four UTF strings: the channel name, a random configured word encrypted,
 * "verifyPlayer" and the player's name. The name stays in the blocked list until
 * ReceivePluginMessenger handles a matching reply.
 */
package ml.jadss.jadproxyjoin.listeners;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import java.util.Random;

import ml.jadss.jadproxyjoin.BungeeJadProxyJoin;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.event.ServerConnectedEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class ServerConnectListener implements Listener {

    @EventHandler
    public void onPlayerJoin(ServerConnectedEvent e) {
        // The name is added before the request is sent, so a reply cannot arrive before its entry
        // exists.
        BungeeJadProxyJoin.getInstance().getPlayersBlocked().add(e.getPlayer().getName());

        ByteArrayDataOutput output = ByteStreams.newDataOutput();
        output.writeUTF("JadProxyJoin");
        // The index falls in 0 to size minus 1, so with three words it is 0, 1 or 2. An empty word
        // list makes nextInt throw, and nothing is sent.
        output.writeUTF(BungeeJadProxyJoin.getInstance().getEncrypter().encrypt(BungeeJadProxyJoin.getInstance().getWords().get(new Random().nextInt(BungeeJadProxyJoin.getInstance().getWords().size()))));
        output.writeUTF("verifyPlayer");
        output.writeUTF(e.getPlayer().getName());

        // Passing true asks BungeeCord to queue the data when no player connection to that server
        // can carry it.
        e.getServer().getInfo().sendData("bungeecord:jad", output.toByteArray(), true);

        if (BungeeJadProxyJoin.getInstance().isLoggingEnabled()) {
            BungeeJadProxyJoin.getInstance().getProxy().getConsole().sendMessage(new TextComponent(ChatColor.translateAlternateColorCodes('&', BungeeJadProxyJoin.getInstance().getConfig().getString("messages.logs.requestSent").replace("%player%", e.getPlayer().getName()))));
        }
    }

}
