package net.fabricmc.loader.api;

/** Stand-in for Fabric Loader's ModMetadata. */
public interface ModMetadata {
    Version getVersion();
}
