package name.modid.client;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.lang.reflect.Field;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.ModrinthStandIn;

/** The update check shows nothing on an error status, an unreadable answer or no newer version. */
class UpdateCheckErrorTest extends GameTest {
    @BeforeAll
    static void start() {
        boot();
    }

    @AfterAll
    static void stop() {
        ModrinthStandIn.stop();
    }

    /** Joins as on a fresh game start (the checker asks once per start) and waits for the answer. */
    static String joinFreshGame(String server) throws Exception {
        Field checked = ModrinthUpdateChecker.class.getDeclaredField("checked");
        checked.setAccessible(true);
        checked.setBoolean(null, false);
        return play("join " + server, "wait 1");
    }

    @Test
    void nothingShownOnErrorOrWithoutANewerVersion() throws Exception {
        UpdateAndDatagenTest.serveFile("{\"other\": []}");
        assertFalse(joinFreshGame("a.example.net").contains("Update"), "404 from the API");

        UpdateAndDatagenTest.serve("[" + UpdateAndDatagenTest.version("new", "2.0.0", "2025-06-01T00:00:00Z")
                + ", {\"id\": \"broken\", \"version_number\": \"0.1.0\"}]");
        assertFalse(joinFreshGame("b.example.net").contains("Update"), "an entry without date_published spoils the answer");

        UpdateAndDatagenTest.serve("[" + UpdateAndDatagenTest.version("old", "2.0.0", "2024-01-01T00:00:00Z") + ", "
                + UpdateAndDatagenTest.version("cur", "v1.0+1.21.5", "2025-01-01T00:00:00Z") + "]");
        assertFalse(joinFreshGame("c.example.net").contains("Update"),
                "the newest by date is v1.0, equal to the running 1.0.0, though 2.0.0 is listed");
    }
}
