/*
 * Translates a key through a map built lazily on first use, then fills %s, %N$s and %%
 * placeholders from the arguments.
 */
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for Minecraft's I18n and its English language: translations from every
 * assets/NAMESPACE/lang/en_us.json in the classpath's directories, loaded on first use. A key
 * without a translation shows itself; %s, %N$s and %% are filled as the game fills them.
 */
public final class class_1074 {
    private static final Pattern ARGUMENT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");
    private static Map<String, String> translations;

    private class_1074() {
    }

    public static String method_4662(String key, Object... args) {
        return fill(translations().getOrDefault(key, key), args);
    }

    private static String fill(String format, Object[] args) {
        StringBuilder out = new StringBuilder();
        Matcher matcher = ARGUMENT.matcher(format);
        int end = 0;
        int next = 0;
        while (matcher.find()) {
            out.append(format, end, matcher.start());
            end = matcher.end();
            if (matcher.group(2).equals("%")) {
                out.append('%');
                continue;
            }
            int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
            if (matcher.group(2).equals("s") && index >= 0 && index < args.length) {
                out.append(args[index] instanceof class_2561 text ? text.getString() : String.valueOf(args[index]));
            } else {
                out.append(matcher.group());
            }
        }
        return out.append(format.substring(end)).toString();
    }

    private static synchronized Map<String, String> translations() {
        if (translations == null) {
            translations = new HashMap<>();
            try {
                Enumeration<URL> roots = class_1074.class.getClassLoader().getResources("assets");
                while (roots.hasMoreElements()) {
                    URL root = roots.nextElement();
                    // Only directory roots are read, so language files inside jars are skipped;
                    // the game instead loads the chosen language from every resource pack.
                    if (root.getProtocol().equals("file")) {
                        load(Path.of(root.toURI()));
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (URISyntaxException e) {
                throw new IllegalStateException(e);
            }
        }
        return translations;
    }

    private static void load(Path assets) throws IOException {
        try (DirectoryStream<Path> namespaces = Files.newDirectoryStream(assets)) {
            for (Path namespace : namespaces) {
                Path file = namespace.resolve("lang/en_us.json");
                if (Files.isRegularFile(file)) {
                    for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(Files.readString(file)).getAsJsonObject().entrySet()) {
                        translations.put(entry.getKey(), entry.getValue().getAsString());
                    }
                }
            }
        }
    }
}
