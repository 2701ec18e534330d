/*
 * Checks the XP formula evaluator. Each formula is written into the config file and applied by
 * opening and closing the settings screen, then the whole number /mcmmocalc prints for a range is
 * read back. Plain formulas are evaluated once with current and goal. sum(...) adds its expression
 * once for each level from current up to goal minus one, using prefix sums cached per formula
 * text. An invalid formula, a negative result or a refused goal prints 0.
 */
package name.modid.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The XP formula evaluator behind /mcmmocalc, with the formula set as a player does it: edited in
 * config/modid_config.json, then applied by opening the settings screen (J). Own class, since it
 * changes the formula for the whole JVM.
 */
class FormulaRulesTest extends GameTest {
    @BeforeAll
    static void start() {
        boot();
        play("join mc.example");
    }

    static void formula(String formula) throws IOException {
        Path file = runDir.resolve("config/modid_config.json");
        String json = Files.readString(file);
        // The lazy match stays inside the xpFormula entry and replaces only its defaultValue.
        // quoteReplacement keeps $ and \ in a formula literal.
        Files.writeString(file, json.replaceFirst("(\"key\": \"xpFormula\",[^}]*?\"defaultValue\": \")[^\"]*\"",
                "$1" + Matcher.quoteReplacement(formula) + "\""));
        // Opening the settings screen reloads the file, and escape closes the screen again.
        play("key j", "press escape");
    }

    /** The whole-number XP /mcmmocalc prints for the range. */
    static long calc(int base, int next) {
        String out = play("/mcmmocalc " + base + " " + next);
        // The digits must follow directly, so only plain whole numbers without separators are
        // read.
        Matcher m = Pattern.compile("level " + base + " to " + next + ": (\\d+) XP \\[Copy]").matcher(out);
        assertTrue(m.find(), out);
        return Long.parseLong(m.group(1));
    }

    @Test
    void evaluatorPrecedencePlaceholdersAndErrors() throws IOException {
        formula("2 + 3 * 4");
        assertEquals(14, calc(0, 1), "* before +");
        formula("(2 + 3) * 4 - current + goal");
        // With current 1 and goal 3: (2 + 3) * 4 - 1 + 3 = 22.
        assertEquals(22, calc(1, 3), "parentheses and placeholders");
        formula("2 ^ 3 ^ 2");
        assertEquals(512, calc(0, 1), "^ is right-associative");
        formula("-2 ^ 2 + 10");
        assertEquals(6, calc(0, 1), "^ binds tighter than a leading minus");
        formula("goal * 7 / 2");
        assertEquals(10, calc(0, 3), "10.5 truncates");
        formula("current - goal");
        assertEquals(0, calc(0, 5), "a negative result counts as 0");
        // Two bare numbers side by side, a number with two points and an unknown name each make
        // the whole formula invalid.
        for (String broken : new String[] {"2 3", "1.2.3 * goal", "goal * x"}) {
            formula(broken + " + 100");
            assertEquals(0, calc(0, 5), "invalid formula " + broken);
        }
    }

    @Test
    void summedFormulaCachesPrefixSumsPerFormulaText() throws IOException {
        formula("sum(level * 10)");
        assertEquals(30, calc(0, 3));
        // The prefix sums start at level 0, so a range is the difference of two cached totals.
        assertEquals(140, calc(2, 6), "the cache grows from its last entry: 20 + 30 + 40 + 50");
        assertEquals(10, calc(1, 2), "read back from the cache");
        formula("sum(level * 10 + 1)");
        assertEquals(52, calc(2, 4), "a new formula text starts a new cache");
        formula("sum(level * 2.5)");
        assertEquals(14, calc(0, 4), "each level is floored: 0 + 2 + 5 + 7");
        formula("sum(level * 4.35 * 100)");
        assertEquals(435, calc(0, 2), "434.99999999999994 counts as 435");
        formula("sum(1)");
        assertEquals(10, calc(99_990, 100_000));
        assertEquals(0, calc(99_990, 100_001), "goals above 100000 are refused");
        formula("sum(level - 2)");
        // Levels 3 and 4 alone give 1 and 2. The prefix sum starts at level 0, though, where level
        // - 2 is -2, so the sum aborts.
        assertEquals(0, calc(3, 5), "a negative level anywhere below the goal aborts the sum");
        formula("sum(goal)");
        assertEquals(0, calc(0, 2), "only level is substituted inside sum");
    }
}
