package net.fabricmc.fabric.api.datagen.v1;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.class_7225;

/**
 * Stand-in for Fabric API's FabricDataGenerator: packs collect providers; the host then runs every
 * provider into the output folder. A provider that fails fails the run.
 */
public final class FabricDataGenerator {
    private final FabricDataOutput output;
    private final List<Pack> packs = new ArrayList<>();

    public FabricDataGenerator(String modId, Path outputFolder) {
        this.output = new FabricDataOutput(modId, outputFolder);
    }

    public Pack createPack() {
        Pack pack = new Pack();
        packs.add(pack);
        return pack;
    }

    /** Host only: runs every provider of every pack. */
    public void run() throws IOException {
        for (Pack pack : packs) {
            for (Provider provider : pack.providers) {
                provider.run();
            }
        }
    }

    /** What a provider does when the run reaches it. */
    public interface Provider {
        void run() throws IOException;
    }

    public final class Pack {
        private final List<Provider> providers = new ArrayList<>();

        public <T extends Provider> T addProvider(RegistryDependentFactory<T> factory) {
            T provider = factory.create(output, CompletableFuture.completedFuture(new class_7225.class_7874() {
            }));
            providers.add(provider);
            return provider;
        }

        @FunctionalInterface
        public interface RegistryDependentFactory<T extends Provider> {
            T create(FabricDataOutput output, CompletableFuture<class_7225.class_7874> registriesFuture);
        }
    }
}
