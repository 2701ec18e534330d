package name.modid.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.time.Instant;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_310;

/**
 * On the first server join of a game start, asks Modrinth's API for this mod's versions off the
 * game thread. When the newest listed version is newer than the running one, the next client tick
 * tells the player in chat, with a [Download] link to that release's page. No answer, an error
 * status or unreadable JSON shows nothing.
 */
@Environment(EnvType.CLIENT)
public final class ModrinthUpdateChecker {
    /**
     * The mod id from fabric.mod.json, which is also the Modrinth project id.
     */
    private static final String MOD_ID = "modid";
    /**
     * System property holding the API's base address; runs and tests point it at this machine.
     */
    public static final String API_PROPERTY = "modid.modrinthApi";
    private static final String DEFAULT_API = "https://api.modrinth.com";
    private static final Duration REQUEST_TIMEOUT = Duration.ofSeconds(10);
    /**
     * Reads only the leading dotted numbers, so "v1.4.0+1.21.5" compares as 1.4.0.
     */
    private static final Pattern LEADING_NUMBERS = Pattern.compile("^[vV]?(\\d+(?:\\.\\d+)*)");

    /**
     * Set by the first join, so later joins in the same game never ask again, whatever the answer.
     */
    private static boolean checked;
    /**
     * Filled by the request's thread and taken by the next client tick that has a player.
     */
    private static final AtomicReference<Update> PENDING = new AtomicReference<>();

    private ModrinthUpdateChecker() {}

    public static void register() {
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> checkOnce());
        ClientTickEvents.END_CLIENT_TICK.register(ModrinthUpdateChecker::tick);
    }

    private static void checkOnce() {
        if (checked) return;
        checked = true;

        Optional<String> running = FabricLoader.getInstance().getModContainer(MOD_ID)
                .map(mod -> mod.getMetadata().getVersion().getFriendlyString());
        if (running.isEmpty()) return;

        try {
            String base = System.getProperty(API_PROPERTY, DEFAULT_API).replaceAll("/+$", "");
            HttpRequest request = HttpRequest.newBuilder(URI.create(base + "/v2/project/" + MOD_ID + "/version"))
                    .timeout(REQUEST_TIMEOUT)
                    .header("User-Agent", MOD_ID + "/" + running.get())
                    .GET()
                    .build();
            HttpClient.newBuilder().connectTimeout(REQUEST_TIMEOUT).build()
                    .sendAsync(request, HttpResponse.BodyHandlers.ofString())
                    .thenAccept(response -> handleResponse(running.get(), response))
                    .exceptionally(error -> null);
        } catch (Exception ignored) {
            // A malformed base address ends the check for this game, the same as no answer.
        }
    }

    /**
     * Runs on the request's thread. The newest version is the entry with the latest
     * date_published, whatever order the list comes in; any entry missing a field makes the whole
     * answer unreadable.
     */
    private static void handleResponse(String running, HttpResponse<String> response) {
        if (response.statusCode() != 200) return;
        try {
            JsonObject newest = null;
            Instant newestPublished = null;
            for (JsonElement element : JsonParser.parseString(response.body()).getAsJsonArray()) {
                JsonObject version = element.getAsJsonObject();
                Instant published = Instant.parse(version.get("date_published").getAsString());
                if (newestPublished == null || published.isAfter(newestPublished)) {
                    newest = version;
                    newestPublished = published;
                }
            }
            if (newest == null) return;

            String newestNumber = newest.get("version_number").getAsString();
            if (!isNewer(newestNumber, running)) return;
            URI page = URI.create("https://modrinth.com/mod/" + MOD_ID + "/version/" + newest.get("id").getAsString());
            PENDING.set(new Update(running, newestNumber, page));
        } catch (Exception ignored) {
        }
    }

    /**
     * Compares part by part; missing parts count as 0, so 1.4 and 1.4.0 are equal. A version with
     * no leading number reads as 0.
     */
    private static boolean isNewer(String candidate, String running) {
        long[] candidateParts = numericParts(candidate);
        long[] runningParts = numericParts(running);
        for (int i = 0; i < Math.max(candidateParts.length, runningParts.length); i++) {
            long a = i < candidateParts.length ? candidateParts[i] : 0;
            long b = i < runningParts.length ? runningParts[i] : 0;
            if (a != b) return a > b;
        }
        return false;
    }

    private static long[] numericParts(String version) {
        Matcher matcher = LEADING_NUMBERS.matcher(version.trim());
        if (!matcher.find()) return new long[0];
        String[] parts = matcher.group(1).split("\\.");
        long[] numbers = new long[parts.length];
        for (int i = 0; i < parts.length; i++) {
            numbers[i] = Long.parseLong(parts[i]);
        }
        return numbers;
    }

    /**
     * An answer that arrives while no player exists waits for the next tick that has one.
     */
    private static void tick(class_310 client) {
        if (client.field_1724 == null) return;
        Update update = PENDING.getAndSet(null);
        if (update == null) return;

        class_2561 downloadButton = class_2561.method_43471("mcmmo-handler.chat.update_download")
                .method_27694(style -> style
                        .method_10958(new class_2558.class_10608(update.page()))
                        .method_10949(new class_2568.class_10613(class_2561.method_43471("mcmmo-handler.chat.update_download_hover"))));
        client.field_1724.method_7353(class_2561.method_43469("mcmmo-handler.chat.update_available", update.running(), update.newest())
                .method_10852(class_2561.method_43470(" "))
                .method_10852(downloadButton), false);
    }

    private record Update(String running, String newest, URI page) {
    }
}
