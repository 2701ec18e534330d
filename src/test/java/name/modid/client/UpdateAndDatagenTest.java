/*
 * Checks two features end to end against the game booted by GameTest. Joining a server makes the
 * update checker ask the local ModrinthStandIn for the versions list, and a newer version is
 * announced in chat once per game start. Separately, the data generator must reproduce the
 * committed English language file byte for byte.
 */
package name.modid.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.ModrinthStandIn;
import standin.StandInDataGen;

/** Job 30 (update check on joining) and job 32 (data generation). */
class UpdateAndDatagenTest extends GameTest {
    @BeforeAll
    static void start() {
        boot();
    }

    @AfterAll
    static void stop() {
        ModrinthStandIn.stop();
    }

    /** Serves the projects file on 127.0.0.1 and points the checker at it. */
    static void serveFile(String projects) throws Exception {
        Path file = Files.writeString(runDir.resolve("versions.json"), projects);
        // The value returned by ModrinthStandIn.start goes into the property the checker reads, so
        // serving has to happen before the join that triggers the check.
        System.setProperty(ModrinthUpdateChecker.API_PROPERTY, ModrinthStandIn.start(0, file));
    }

    static void serve(String versions) throws Exception {
        // Wraps a versions array under the key modid, e.g. serve("[]") writes {"modid": []}.
        serveFile("{\"modid\": " + versions + "}");
    }

    static String version(String id, String number, String published) {
        // No escaping is done, so arguments must not contain quotes or backslashes or the JSON
        // breaks.
        return "{\"id\": \"" + id + "\", \"version_number\": \"" + number + "\", \"date_published\": \"" + published + "\"}";
    }

    @Test
    void joiningShowsANewerModrinthVersionWithADownloadLink() throws Exception {
        serve("[" + version("Lm7tR2cD", "1.0.0", "2025-04-02T09:05:00Z") + ", "
                + version("Xk3pQ9aB", "1.1.0", "2025-06-14T18:20:00Z") + "]");
        StringBuilder out = new StringBuilder(play("join play.example.net"));
        // Polls in 0.05 s steps, at most 100 times, because the chat line may arrive only after
        // the join command has returned.
        for (int i = 0; i < 100 && !out.toString().contains("Update available"); i++) {
            out.append(play("wait 0.05"));
        }
        // 1.1.0 is the newer entry by date_published, so its id Xk3pQ9aB ends up in the download
        // link.
        assertTrue(out.toString().contains("[chat] [mcMMO Utilities] Update available: 1.0.0 -> 1.1.0 [Download]"
                + "  {click open: https://modrinth.com/mod/modid/version/Xk3pQ9aB}"), out.toString());
        // A second join in the same run stays silent, because the checker asks once per game
        // start.
        assertFalse(play("join again.example.net", "wait 0.5").contains("Update available"), "asked once per game start");
    }

    @Test
    void dataGenerationWritesTheCommittedEnglishFile(@TempDir Path out) throws Exception {
        StandInDataGen.run(out);
        // Bytes are compared, so whitespace, key order and line endings all count.
        assertArrayEquals(Files.readAllBytes(Path.of("src/main/generated/assets/modid/lang/en_us.json")),
                Files.readAllBytes(out.resolve("assets/modid/lang/en_us.json")),
                "generated en_us.json differs from src/main/generated");
    }
}
