package net.fabricmc.loader.api;

/** Stand-in for Fabric Loader's ModContainer. */
public interface ModContainer {
    ModMetadata getMetadata();
}
