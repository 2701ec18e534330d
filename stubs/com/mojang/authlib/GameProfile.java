package com.mojang.authlib;

/** Stand-in for Mojang authlib's GameProfile: a player's name. */
public record GameProfile(String name) {
}
