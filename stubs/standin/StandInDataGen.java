package standin;

import java.nio.file.Path;

import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Stand-in for Fabric's data generation run: creates each "fabric-datagen" entrypoint of
 * fabric.mod.json in the listed order, lets it add its providers, then runs them into the output
 * folder. A failing provider fails the run (exit status 1).
 * Usage: StandInDataGen OUTPUT_FOLDER
 */
public final class StandInDataGen {
    private static final String MOD_ID = "modid";

    private StandInDataGen() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: StandInDataGen OUTPUT_FOLDER");
            System.exit(2);
        }
        try {
            run(Path.of(args[0]));
        } catch (Exception e) {
            System.err.println("Data generation failed: " + e);
            System.exit(1);
        }
        System.out.println("Data generated into " + args[0]);
    }

    /** Runs every fabric-datagen entrypoint into outputFolder. */
    public static void run(Path outputFolder) throws Exception {
        FabricDataGenerator generator = new FabricDataGenerator(MOD_ID, outputFolder);
        for (String className : FabricLoader.getInstance().entrypointClasses("fabric-datagen")) {
            ((DataGeneratorEntrypoint) Class.forName(className).getDeclaredConstructor().newInstance())
                    .onInitializeDataGenerator(generator);
        }
        generator.run();
    }
}
