/*
 * Parses the classpath's fabric.mod.json once, at class load, and answers each query from it.
 */
package net.fabricmc.loader.api;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Stand-in for Fabric Loader's view of the mods: reads fabric.mod.json from the classpath, for the
 * mod's id, version and entrypoints.
 */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private final JsonObject modJson;

    private FabricLoader() {
        try (InputStream in = FabricLoader.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
            modJson = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("fabric.mod.json not readable", e);
        }
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Optional<ModContainer> getModContainer(String id) {
        // Unlike Fabric Loader, which knows every loaded mod, only the id in this one file is
        // found here; any other id gives empty.
        if (!id.equals(modJson.get("id").getAsString())) {
            return Optional.empty();
        }
        String version = modJson.get("version").getAsString();
        Version v = () -> version;
        ModMetadata metadata = new ModMetadata() {
            public Version getVersion() {
                return v;
            }
        };
        return Optional.of(() -> metadata);
    }

    /** Host only: the class names listed under one entrypoint key, in order. */
    public List<String> entrypointClasses(String key) {
        List<String> names = new ArrayList<>();
        JsonObject entrypoints = modJson.getAsJsonObject("entrypoints");
        if (entrypoints != null && entrypoints.has(key)) {
            for (JsonElement element : entrypoints.getAsJsonArray(key)) {
                names.add(element.getAsString());
            }
        }
        return names;
    }
}
