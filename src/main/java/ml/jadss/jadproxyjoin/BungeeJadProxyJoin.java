/*
 * Entry point of the BungeeCord plugin. On enable it loads config.yml, builds the shared Encryptor
 * from the configured key and salt, and caches the logging flag. It then registers the three
 * listeners and the "bungeecord:jad" channel. Other classes reach this state through the static
 * getInstance, so they depend on onEnable having run. The blocked-player list is the shared state:
 * ServerConnectListener adds names to it and ReceivePluginMessenger removes them.
 */
package ml.jadss.jadproxyjoin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ml.jadss.jadproxyjoin.listeners.PlayerCommandListener;
import ml.jadss.jadproxyjoin.listeners.ReceivePluginMessenger;
import ml.jadss.jadproxyjoin.listeners.ServerConnectListener;
import ml.jadss.jadproxyjoin.utils.Encryptor;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class BungeeJadProxyJoin extends Plugin {

    /**
     * Set in onEnable and null before it.
     */
    private static BungeeJadProxyJoin instance;
    private Configuration configuration;
    /**
     * Copy-on-write lets listeners add, remove and search names without locking. The list may hold
     * the same name more than once.
     */
    private List<String> playersBlocked = new CopyOnWriteArrayList<>();
    private Encryptor encrypter;
    private boolean logsEnabled;

    @Override
    public void onEnable() {
        instance = this;

        // Plugin startup logic
        setupConfig();
        // setupConfig must come first, because getConfig returns null until it has loaded the
        // file.
        encrypter = new Encryptor(getConfig().getString("security.secretKey"), getConfig().getString("security.salt"));
        logsEnabled = getConfig().getBoolean("messages.logs.enabled");
        getProxy().getPluginManager().registerListener(this, new ServerConnectListener());
        getProxy().getPluginManager().registerListener(this, new PlayerCommandListener());
        getProxy().getPluginManager().registerListener(this, new ReceivePluginMessenger());
        getProxy().registerChannel("bungeecord:jad");
        getProxy().getConsole().sendMessage(new TextComponent(ChatColor.translateAlternateColorCodes('&', "&3JadProxyJoin&e(&b&lBungee&e) &7>> &3Plugin &b&lStarted&e!")));
    }

    @Override
    public void onDisable() {
    }

    public void setupConfig() {
        if (!getDataFolder().exists())
            getDataFolder().mkdir();

        File file = new File(getDataFolder(), "config.yml");

        try {
            // The bundled default is copied only when no file exists, so an edited config is never
            // overwritten.
            if (!file.exists())
                Files.copy(getResourceAsStream("config.yml"), file.toPath());

            configuration = ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
        } catch (IOException e) {
            // A failed copy or load is rethrown unchecked, which aborts onEnable before any
            // listener is registered.
            throw new IllegalStateException(e);
        }
    }

    public static BungeeJadProxyJoin getInstance() {
        return instance;
    }

    public Configuration getConfig() {
        return configuration;
    }

    public List<String> getPlayersBlocked() {
        return playersBlocked;
    }

    /**
     * The list is read from the configuration on every call rather than cached.
     */
    public List<String> getWords() {
        return getConfig().getStringList("security.words");
    }

    public Encryptor getEncrypter() {
        return encrypter;
    }

    public boolean isLoggingEnabled() {
        return logsEnabled;
    }
}
