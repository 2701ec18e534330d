package name.modid.client;

import java.nio.file.Path;

import org.junit.jupiter.api.io.TempDir;
import standin.StandInClient;

/**
 * Boots the mod through the stand-in client, from fabric.mod.json as Fabric does, once per test
 * class (each class runs in its own JVM), and plays action lines as a player would.
 */
abstract class GameTest {
    @TempDir
    static Path runDir;
    static StandInClient game;

    /** Boots the mod; a class that needs a config file writes it into runDir first. */
    static void boot() {
        game = StandInClient.boot(runDir);
    }

    /** Performs each line and returns everything the client printed. */
    static String play(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            out.append(game.perform(line)).append('\n');
        }
        return out.toString();
    }
}
