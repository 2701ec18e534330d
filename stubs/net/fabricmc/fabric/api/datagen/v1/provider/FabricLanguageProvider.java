/*
 * Collects translations into a key-sorted map, then writes them as pretty-printed JSON with HTML
 * escaping off.
 */
package net.fabricmc.fabric.api.datagen.v1.provider;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;

import com.google.gson.GsonBuilder;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;
import net.fabricmc.fabric.api.datagen.v1.FabricDataOutput;
import net.minecraft.class_7225;

/**
 * Stand-in for Fabric API's FabricLanguageProvider: collects translations and writes
 * assets/&lt;mod id&gt;/lang/&lt;language code&gt;.json, sorted by key. A key given twice fails the run.
 */
public abstract class FabricLanguageProvider implements FabricDataGenerator.Provider {
    private final FabricDataOutput dataOutput;
    private final String languageCode;
    private final CompletableFuture<class_7225.class_7874> registryLookup;

    protected FabricLanguageProvider(FabricDataOutput dataOutput, String languageCode,
            CompletableFuture<class_7225.class_7874> registryLookup) {
        this.dataOutput = dataOutput;
        this.languageCode = languageCode;
        this.registryLookup = registryLookup;
    }

    public abstract void generateTranslations(class_7225.class_7874 registryLookup, TranslationBuilder translationBuilder);

    /**
     * Unlike Fabric API, whose run takes a DataWriter and returns a future, this waits on the
     * lookup and writes the file directly.
     */
    @Override
    public void run() throws IOException {
        Map<String, String> entries = new TreeMap<>();
        generateTranslations(registryLookup.join(), (key, value) -> {
            if (entries.putIfAbsent(key, value) != null) {
                throw new IllegalStateException("Duplicate translation key: " + key);
            }
        });
        Path file = dataOutput.getPath().resolve("assets/" + dataOutput.getModId() + "/lang/" + languageCode + ".json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create().toJson(entries) + "\n",
                StandardCharsets.UTF_8);
    }

    @FunctionalInterface
    public interface TranslationBuilder {
        void add(String translationKey, String value);
    }
}
