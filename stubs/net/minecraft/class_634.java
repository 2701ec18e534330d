package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Minecraft's ClientPlayNetworkHandler: one connection, keeping the chat messages and
 * commands sent through it, in order, and the server's player list.
 */
public class class_634 {
    public final List<String> chats = new ArrayList<>();
    public final List<String> commands = new ArrayList<>();
    public final List<class_640> players = new ArrayList<>();

    public void method_45729(String message) {
        chats.add(message);
    }

    public void method_45730(String command) {
        commands.add(command);
    }

    public List<class_640> method_2880() {
        return players;
    }
}
