/*
 * Runs the rate inspection as a state machine kept in static fields and shared by three callbacks.
 * The command handler starts a session and sends the first inspect. The end-of-tick handler sends
 * the second inspect once the scheduled time passes. The game-message handler parses the report
 * lines and hides them. Each report starts with a header naming the inspected player, collects
 * skill lines, and ends with the power level line, which either schedules the second inspect or
 * prints the rates and resets. clear() returns every field to idle.
 */
package name.modid.client;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.class_2561;
import net.minecraft.class_310;

/**
 * Core multi-inspection algorithm:
 * <ol>
 * <li>run and capture {@code /mcinspect <player>} immediately;</li>
 * <li>wait for the requested duration (10-150 seconds);</li>
 * <li>run and capture the exact same command again;</li>
 * <li>compare same-level XP totals to produce skill → XP/s and XP/hr.</li>
 * </ol>
 * The second inspect is always sent after the requested waiting period. If mcMMO
 * rejects either command because of its configured inspection cooldown, the active
 * session is stopped instead of guessing or retrying in a loop. Matching chat lines
 * are suppressed only while an inspection capture is active.
 */
@Environment(EnvType.CLIENT)
public final class McMMORateInspect {
    /**
     * The duration argument type enforces these bounds, so start never receives a value outside 10
     * to 150.
     */
    private static final int MIN_DURATION_SECONDS = 10;
    private static final int MAX_DURATION_SECONDS = 150;
    /**
     * How long incoming messages are examined after each inspect is sent. The second inspect is
     * scheduled only by the first report's power level line, so a first report that does not
     * finish inside this window leaves nothing scheduled.
     */
    private static final long RESPONSE_TIMEOUT_MS = 10_000L;

    private static final Pattern INSPECT_HEADER =
            Pattern.compile("^mcMMO Stats for (?:Offline Player - )?(.+)$", Pattern.CASE_INSENSITIVE);
    private static final Pattern POWER_LEVEL = Pattern.compile("^POWER LEVEL:\\s*[0-9,]+$", Pattern.CASE_INSENSITIVE);
    /**
     * Example: "Mining: 120 XP(1,234/5,000)" gives the name Mining, level 120, current XP 1234 and
     * next-level XP 5000.
     */
    private static final Pattern SKILL_XP = Pattern.compile(
            "^([A-Za-z ]+):\\s*(\\d+)\\s+XP\\(([0-9,]+)/([0-9,]+)\\)$",
            Pattern.CASE_INSENSITIVE
    );
    /**
     * Matches any message inside the response window that contains these words, whatever its
     * source, and it is tested before the header.
     */
    private static final Pattern COOLDOWN = Pattern.compile(
            ".*(?:cooldown|must wait|wait .* seconds).*",
            Pattern.CASE_INSENSITIVE
    );

    /**
     * An empty name means no session is active, and every incoming message then passes through
     * untouched.
     */
    private static String inspectedPlayer = "";
    /**
     * Zero means not scheduled yet; it is set only when the first report's power level line
     * arrives.
     */
    private static long secondInspectAtMs;
    private static long responseExpiresAtMs;
    private static long requestedDurationMs;
    /**
     * The same timestamp sets the start of the wait and the start of the elapsed time used in
     * showRates.
     */
    private static long firstReportFinishedAtMs;
    private static boolean waitingForSecondInspect;
    private static boolean receivingFirstReport;
    private static boolean hidingInspectReport;

    /**
     * firstReport starts as an empty immutable map; receivedReport stays null until a matching
     * header arrives.
     */
    private static Map<String, SkillXp> firstReport = Map.of();
    private static Map<String, SkillXp> receivedReport;

    private McMMORateInspect() {
    }

    public static void register() {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) ->
                dispatcher.register(ClientCommandManager.literal("mcmmorateinspect").executes(context -> showAvailablePlayers())
                        .then(ClientCommandManager.argument("playername", StringArgumentType.word())
                                .suggests((context, builder) -> {
                                    suggestOnlinePlayers(builder.getRemaining(), builder::suggest);
                                    return builder.buildFuture();
                                })
                                .then(ClientCommandManager.argument("duration", IntegerArgumentType.integer(
                                        MIN_DURATION_SECONDS,
                                        MAX_DURATION_SECONDS
                                )).executes(context -> start(
                                        StringArgumentType.getString(context, "playername"),
                                        IntegerArgumentType.getInteger(context, "duration")
                                ))))));

        ClientTickEvents.END_CLIENT_TICK.register(McMMORateInspect::tick);
        ClientReceiveMessageEvents.ALLOW_GAME.register(McMMORateInspect::handleIncomingMessage);
    }

    /**
     * Returns 0 without touching state when there is no connection. Otherwise clear() discards any
     * running session before the new one starts.
     */
    private static int start(String playerName, int durationSeconds) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || client.field_1724.field_3944 == null) {
            return 0;
        }

        clear();
        inspectedPlayer = playerName;
        // Example: a 60-second duration becomes 60000 ms.
        requestedDurationMs = durationSeconds * 1000L;
        waitingForSecondInspect = true;
        receivingFirstReport = true;

        sendInspect(client, System.currentTimeMillis());
        showMessage("§aRecording " + playerName + "'s XP now, then again after " + durationSeconds + "s.");
        return 1;
    }

    private static int showAvailablePlayers() {
        List<String> names = onlinePlayerNames();
        showMessage(names.isEmpty()
                ? "§eNo player names are available yet."
                : "§aAvailable players: §f" + String.join(", ", names));
        return names.isEmpty() ? 0 : 1;
    }

    /**
     * A case-insensitive prefix match, so "ab" suggests "Abc".
     */
    private static void suggestOnlinePlayers(String remaining, Consumer<String> suggest) {
        String lower = remaining.toLowerCase(Locale.ROOT);
        for (String playerName : onlinePlayerNames()) {
            if (!playerName.toLowerCase(Locale.ROOT).startsWith(lower)) {
                continue;
            }
            suggest.accept(playerName);
        }
    }

    private static List<String> onlinePlayerNames() {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || client.field_1724.field_3944 == null) {
            return List.of();
        }
        List<String> names = new ArrayList<>();
        client.field_1724.field_3944.method_2880().forEach(player -> names.add(player.method_2966().name()));
        // Sorted case-insensitively, so mixed-case names list alphabetically.
        names.sort(Comparator.comparing(String::toLowerCase));
        return names;
    }

    /**
     * The timeout check runs first, so a stale hiding state ends before the second inspect can be
     * sent on the same tick.
     */
    private static void tick(class_310 client) {
        long now = System.currentTimeMillis();
        if (hidingInspectReport && now > responseExpiresAtMs) {
            hidingInspectReport = false;
        }

        // The nonzero check keeps the second inspect from firing before the first report has
        // finished. Clearing receivingFirstReport makes the next power level line produce rates
        // instead of rescheduling.
        if (waitingForSecondInspect && secondInspectAtMs != 0L && now >= secondInspectAtMs) {
            waitingForSecondInspect = false;
            receivingFirstReport = false;
            if (client.field_1724 == null || client.field_1724.field_3944 == null) {
                clear();
                return;
            }
            sendInspect(client, now);
        }
    }

    /**
     * Resets hiding so that only the coming header turns it back on, and opens a fresh response
     * window for that reply.
     */
    private static void sendInspect(class_310 client, long now) {
        hidingInspectReport = false;
        responseExpiresAtMs = now + RESPONSE_TIMEOUT_MS;
        client.field_1724.field_3944.method_45730("mcinspect " + inspectedPlayer);
    }

    /**
     * Returning true lets a message show and false hides it; overlay messages are never touched.
     */
    private static boolean handleIncomingMessage(class_2561 message, boolean overlay) {
        if (overlay || inspectedPlayer.isEmpty() || System.currentTimeMillis() > responseExpiresAtMs) {
            return true;
        }

        // Formatting codes are stripped first so the patterns see plain text.
        String text = stripFormatting(message.getString()).trim();
        if (COOLDOWN.matcher(text).matches()) {
            showMessage("§cRate inspection stopped: the server put /mcinspect on cooldown.");
            clear();
            return true;
        }

        Matcher header = INSPECT_HEADER.matcher(text);
        // The header must name the inspected player, ignoring case; a new header starts an empty
        // map and replaces any partial one.
        if (header.matches() && header.group(1).trim().equalsIgnoreCase(inspectedPlayer)) {
            hidingInspectReport = true;
            receivedReport = new LinkedHashMap<>();
            return false;
        }

        if (!hidingInspectReport) {
            return true;
        }

        Matcher skill = SKILL_XP.matcher(text);
        // Skill lines are keyed by their trimmed name, so a repeated name replaces the earlier
        // entry.
        if (skill.matches() && receivedReport != null) {
            receivedReport.put(skill.group(1).trim(), new SkillXp(
                    Integer.parseInt(skill.group(2)),
                    parseXp(skill.group(3)),
                    parseXp(skill.group(4))
            ));
            return false;
        }

        // For the first report, the second inspect is scheduled from the moment this line arrives.
        // Example: finished at T with a 60 s duration, it fires at T + 60000 ms. For the second
        // report, the rates are printed and the session is cleared.
        if (POWER_LEVEL.matcher(text).matches()) {
            hidingInspectReport = false;
            if (receivingFirstReport) {
                firstReport = receivedReport == null ? Map.of() : receivedReport;
                firstReportFinishedAtMs = System.currentTimeMillis();
                secondInspectAtMs = firstReportFinishedAtMs + requestedDurationMs;
            } else {
                showRates(receivedReport == null ? Map.of() : receivedReport);
                clear();
            }
            return false;
        }

        // Any other line inside a report being captured is hidden as well.
        return false;
    }

    private static BigDecimal parseXp(String value) {
        // "1,234" becomes 1234.
        return new BigDecimal(value.replace(",", ""));
    }

    private static void showRates(Map<String, SkillXp> secondReport) {
        // Elapsed time is at least 1 ms, so the division below can never be by zero.
        long elapsedMs = Math.max(1L, System.currentTimeMillis() - firstReportFinishedAtMs);
        List<String> rates = new ArrayList<>();

        for (Map.Entry<String, SkillXp> entry : secondReport.entrySet()) {
            SkillXp first = firstReport.get(entry.getKey());
            // Only skills present in both reports at the same level are compared, and non-positive
            // gains are skipped.
            if (first == null || first.level != entry.getValue().level) {
                continue;
            }
            BigDecimal gained = entry.getValue().currentXp.subtract(first.currentXp);
            if (gained.signum() <= 0) {
                continue;
            }
            // Example: 300 XP over 60000 ms gives 5.00 XP/s and 18000 XP/hr. The hourly figure
            // comes from the rounded per-second value, so 7 XP over 61500 ms gives 0.11 XP/s and
            // 396 XP/hr rather than about 410.
            BigDecimal perSecond = gained.multiply(BigDecimal.valueOf(1000L))
                    .divide(BigDecimal.valueOf(elapsedMs), 2, RoundingMode.HALF_UP);
            BigDecimal perHour = perSecond.multiply(BigDecimal.valueOf(3600L)).setScale(0, RoundingMode.HALF_UP);
            rates.add(entry.getKey() + ": " + perSecond + " XP/s, " + perHour.toPlainString() + " XP/hr");
        }

        showMessage(rates.isEmpty()
                ? "§eNo XP was gained by " + inspectedPlayer + " during this inspection."
                : "§a" + inspectedPlayer + " average XP rates: §f" + String.join(" §7| §f", rates));
    }

    /**
     * Shown only when a player exists; otherwise the text is dropped.
     */
    private static void showMessage(String text) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 != null) {
            client.field_1724.method_7353(class_2561.method_43470(text), false);
        }
    }

    private static void clear() {
        inspectedPlayer = "";
        firstReportFinishedAtMs = 0L;
        requestedDurationMs = 0L;
        responseExpiresAtMs = 0L;
        secondInspectAtMs = 0L;
        hidingInspectReport = false;
        receivingFirstReport = false;
        waitingForSecondInspect = false;
        firstReport = Map.of();
        receivedReport = null;
    }

    private static String stripFormatting(String text) {
        // Removes a section sign followed by one code character: a digit, a to f, k to o, or r, in
        // either case.
        return text.replaceAll("(?i)\\u00A7[0-9A-FK-OR]", "");
    }

    @Environment(EnvType.CLIENT)
    private record SkillXp(int level, BigDecimal currentXp, BigDecimal nextLevelXp) {
    }
}
