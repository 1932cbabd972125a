/*
 * Copies the built plugin jar into a temporary plugins folder, enables it in StandInProxy and
 * drives it with typed lines, checking what gets printed. All tests share one proxy and one
 * captured stdout, and each run returns and clears only its own output. The tests use different
 * player names, so their order does not matter.
 */
import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.verify;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

import net.md_5.bungee.api.ProxyServer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class JadProxyJoinIT {

    private static final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private static File config;
    private static String started;

    @BeforeAll
    static void start() throws IOException {
        File folder = Files.createTempDirectory("plugins").toFile();
        // Takes the first jar in target, so the plugin must be packaged before this runs; with no
        // jar there, the index throws.
        File jar = new File("target").listFiles((dir, name) -> name.endsWith(".jar"))[0];
        Files.copy(jar.toPath(), new File(folder, jar.getName()).toPath());
        config = new File(folder, "JadProxyJoin/config.yml");
        System.setOut(new PrintStream(out, true));
        StandInProxy.start(folder);
        // Output from enabling the plugin is kept here for the start test before any later run
        // clears it.
        started = run();
    }

    private static String run(String... lines) {
        for (String line : lines)
            StandInProxy.line(line);
        String printed = out.toString();
        out.reset();
        return printed;
    }

    private static String[] received(String printed) {
        // Splits the first server-message line into the words after its prefix; for example,
        // "lobby received on bungeecord:jad: JadProxyJoin x verifyPlayer Alex" gives JadProxyJoin,
        // x, verifyPlayer, Alex.
        return printed.split("lobby received on bungeecord:jad: ")[1].split("\\R")[0].split(" ");
    }

    @Test
    void startWritesConfigAndRegistersChannel() {
        assertTrue(config.isFile());
        assertTrue(started.contains("JadProxyJoin(Bungee) >> Plugin Started!"));
        verify(ProxyServer.getInstance()).registerChannel("bungeecord:jad");
    }

    @Test
    void joinSendsEncryptedWordAndBlocksCommands() {
        String printed = run("join Alex lobby");
        String[] sent = received(printed);
        assertArrayEquals(new String[] {"JadProxyJoin", sent[1], "verifyPlayer", "Alex"}, sent);
        assertTrue(printed.contains("Verification request sent for Alex."));
        assertTrue(run("chat Alex lobby /spawn").contains("the proxy cancelled: /spawn"));
        assertTrue(run("chat Alex lobby hello").contains("lobby got: hello"));
    }

    @Test
    void onlyAReplyWithTheWordLiftsTheBlock() {
        String word = received(run("join Steve lobby"))[1];
        // A wrong word, a wrong action and a wrong channel must each leave the block in place.
        run("reply lobby Steve bungeecord:jad JadProxyJoin apple verifyPlayer Steve",
                "reply lobby Steve bungeecord:jad JadProxyJoin " + word + " kickPlayer Steve",
                "reply lobby Steve other:channel JadProxyJoin " + word + " verifyPlayer Steve");
        assertTrue(run("chat Steve lobby /spawn").contains("the proxy cancelled"));
        String printed = run("reply lobby Steve bungeecord:jad JadProxyJoin " + word + " verifyPlayer Steve", "chat Steve lobby /spawn");
        assertTrue(printed.contains("Steve was verified!"));
        // The accepted reply is cancelled too, so the proxy does not pass it on.
        assertTrue(printed.contains("cancelled: bungeecord:jad"));
        assertTrue(printed.contains("lobby got: /spawn"));
    }
}
