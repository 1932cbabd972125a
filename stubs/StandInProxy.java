// A stand-in for the BungeeCord proxy and its backend servers, which can't be had here: it loads the jars in a folder
// with BungeeCord's PluginManager and turns typed lines into the events BungeeCord fires.
import static org.mockito.Mockito.*;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import java.io.*;
import java.util.logging.Logger;

import net.md_5.bungee.api.*;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.*;
import net.md_5.bungee.api.event.*;
import net.md_5.bungee.api.plugin.*;

/**
 * Mocks ProxyServer around a real PluginManager and replays each typed line as one event. Unlike
 * BungeeCord, players here answer only getName, and servers print the plugin messages they are
 * sent instead of forwarding them.
 */
public class StandInProxy {

    private static PluginManager plugins;

    public static void main(String[] args) {
        start(new File(args[0]));
        new BufferedReader(new InputStreamReader(System.in)).lines().forEach(StandInProxy::line);
    }

    public static void start(File folder) {
        ProxyServer proxy = mock(ProxyServer.class);
        CommandSender console = mock(CommandSender.class);
        // Only sendMessage(BaseComponent) prints here; the console's other send methods do
        // nothing, unlike BungeeCord's console, which logs them.
        doAnswer(a -> print(ChatColor.stripColor(a.<BaseComponent>getArgument(0).toPlainText()))).when(console).sendMessage(any(BaseComponent.class));
        when(proxy.getLogger()).thenReturn(Logger.getLogger("StandInProxy"));
        when(proxy.getPluginsFolder()).thenReturn(folder);
        when(proxy.getConsole()).thenReturn(console);
        plugins = new PluginManager(proxy);
        when(proxy.getPluginManager()).thenReturn(plugins);
        ProxyServer.setInstance(proxy);
        plugins.detectPlugins(folder);
        plugins.loadPlugins();
        plugins.enablePlugins();
    }

    public static void line(String line) {
        String[] w = line.trim().split("\\s+", 4);
        if (w[0].equals("join") && w.length == 3)
            plugins.callEvent(new ServerConnectedEvent(player(w[1]), server(w[2])));
        else if (w[0].equals("chat") && w.length == 4)
            pass(plugins.callEvent(new ChatEvent(player(w[1]), server(w[2]), w[3])), w);
        else if (w[0].equals("reply") && w.length == 4) {
            String[] rest = w[3].split("\\s+");
            ByteArrayDataOutput data = ByteStreams.newDataOutput();
            for (int i = 1; i < rest.length; i++)
                data.writeUTF(rest[i]);
            pass(plugins.callEvent(new PluginMessageEvent(server(w[1]), player(w[2]), rest[0], data.toByteArray())), w);
        } else
            print("lines: join <player> <server>, chat <player> <server> <text>, reply <server> <player> <tag> <strings>");
    }

    private static void pass(Cancellable event, String[] w) {
        print(event.isCancelled() ? "the proxy cancelled: " + w[3] : w[2] + " got: " + w[3]);
    }

    private static ProxiedPlayer player(String name) {
        ProxiedPlayer player = mock(ProxiedPlayer.class);
        when(player.getName()).thenReturn(name);
        return player;
    }

    private static Server server(String name) {
        ServerInfo info = mock(ServerInfo.class);
        doAnswer(a -> {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(a.getArgument(1)));
            StringBuilder strings = new StringBuilder();
            while (in.available() > 0)
                strings.append(' ').append(in.readUTF());
            return print(name + " received on " + a.getArgument(0) + ":" + strings);
        }).when(info).sendData(anyString(), any(byte[].class), anyBoolean());
        Server server = mock(Server.class);
        when(server.getInfo()).thenReturn(info);
        return server;
    }

    private static Object print(String text) {
        System.out.println(text);
        return null;
    }
}
