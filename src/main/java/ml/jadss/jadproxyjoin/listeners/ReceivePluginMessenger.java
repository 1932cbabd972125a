/*
 * Handles replies from backend servers on the "bungeecord:jad" channel. A payload is four UTF
 * strings: the channel name, an encrypted word, an action and a player name. This is the same
 * layout that ServerConnectListener writes. When the decrypted word is one of the configured words
 * and the action is verifyPlayer, every copy of that player's name leaves the blocked list, and
 * the step is logged if logging is on.
 */
package ml.jadss.jadproxyjoin.listeners;

import com.google.common.io.ByteArrayDataInput;
import com.google.common.io.ByteStreams;

import java.util.List;

import ml.jadss.jadproxyjoin.BungeeJadProxyJoin;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.event.PluginMessageEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class ReceivePluginMessenger implements Listener {

    @EventHandler
    public void onMessageReceive(PluginMessageEvent e) {
        if (!e.getTag().equalsIgnoreCase("bungeecord:jad"))
            return;

        // Messages on this tag that come from a player connection return here, so they are never
        // cancelled.
        if (!(e.getSender() instanceof Server))
            return;
        // Cancelling keeps the proxy from relaying the message onward.
        e.setCancelled(true);

        ByteArrayDataInput input = ByteStreams.newDataInput(e.getData());

        // Reading past the end of a short payload makes Guava's readUTF throw an
        // IllegalStateException.
        String channel = input.readUTF();

        if (channel != null) {
            if (channel.equals("JadProxyJoin")) {
                String wordEncrypted = input.readUTF();
                if (wordEncrypted != null) {
                    List<String> words = BungeeJadProxyJoin.getInstance().getWords();
                    String word = BungeeJadProxyJoin.getInstance().getEncrypter().decrypt(wordEncrypted);
                    // The match is exact and case-sensitive, while the action check below ignores
                    // case.
                    if (words.contains(word)) {
                        String action = input.readUTF();
                        if (!action.equalsIgnoreCase("verifyPlayer"))
                            return;

                        String player = input.readUTF();
                        if (player == null)
                            return;

                        // Each server connect adds one entry, and remove(Object) drops only the
                        // first. For example, two connects before the reply leave two entries, and
                        // both need removing.
                        while (BungeeJadProxyJoin.getInstance().getPlayersBlocked().contains(player)) {
                            BungeeJadProxyJoin.getInstance().getPlayersBlocked().remove(player);
                        }

                        if (BungeeJadProxyJoin.getInstance().isLoggingEnabled()) {
                            BungeeJadProxyJoin.getInstance().getProxy().getConsole().sendMessage(new TextComponent(ChatColor.translateAlternateColorCodes('&', BungeeJadProxyJoin.getInstance().getConfig().getString("messages.logs.verified").replace("%player%", player))));
                        }
                    }
                }
            }
        }
    }

}
