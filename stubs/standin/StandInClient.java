package standin;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_10255;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1493;
import net.minecraft.class_1536;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_345;
import net.minecraft.class_3965;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_640;
import net.minecraft.class_642;
import net.minecraft.class_742;
import net.minecraft.class_746;
import net.minecraft.class_7157;
import net.minecraft.class_7923;
import net.minecraft.class_9779;
import org.lwjgl.glfw.GLFW;

/**
 * Stand-in for the game's host part: Fabric Loader starting the mod (each "client" entrypoint of
 * fabric.mod.json, then the client command registration) and the game loop around it (ticks,
 * frames, chat, keys, mouse, a connection and a small world), driven by one action line at a
 * time. After each action it prints what the mod did: lines shown in chat with their click and
 * hover events, chat and commands sent to the server, overlay, title and subtitle texts, sounds,
 * clipboard and brightness changes, and the screen opened or closed.
 * Usage: StandInClient [RUN_DIR] (default run/), action lines on standard input; see perform.
 */
public final class StandInClient {
    /** The local player's name. */
    public static final String PLAYER_NAME = "Player";

    private static StandInClient instance;

    private final class_310 client;
    private final CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
    private final FabricClientCommandSource source;
    private final List<String> out = new ArrayList<>();
    private final List<Integer> keysThisTick = new ArrayList<>();
    private class_634 handler;
    private class_243 moveTo;
    private double mouseX;
    private double mouseY;
    private int mouseButton = -1;
    private Snapshot last;

    private StandInClient(Path runDir) {
        client = new class_310(runDir.toFile());
        source = new FabricClientCommandSource() {
        };
    }

    /**
     * Starts the mod once per JVM, as Fabric does at game start: the client's run directory is
     * runDir, each "client" entrypoint is created in the listed order and initialised, then the
     * client commands are registered. Later calls return the same instance, whatever runDir.
     */
    public static synchronized StandInClient boot(Path runDir) {
        if (instance != null) {
            return instance;
        }
        StandInClient created = new StandInClient(runDir);
        // Only the client entrypoints are created here, through their no-argument constructors;
        // Fabric Loader on a client first runs each main entrypoint and builds entrypoints through
        // the mod's language adapter.
        for (String className : FabricLoader.getInstance().entrypointClasses("client")) {
            try {
                ((ClientModInitializer) Class.forName(className).getDeclaredConstructor().newInstance()).onInitializeClient();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("entrypoint " + className + " could not be created", e);
            }
        }
        // The callback fires once here, at start-up, with an empty registry access; Fabric fires
        // it each time the client joins a world and receives the server's command tree.
        ClientCommandRegistrationCallback.EVENT.invoker().register(created.dispatcher, new class_7157() {
        });
        instance = created;
        return created;
    }

    public static void main(String[] args) throws Exception {
        StandInClient game = boot(Path.of(args.length > 0 ? args[0] : "run"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank() || line.stripLeading().startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.strip());
            String result = game.perform(line);
            if (!result.isEmpty()) {
                System.out.println(result);
            }
        }
    }

    /** The game client the mod sees. */
    public class_310 client() {
        return client;
    }

    /**
     * Runs one action line and returns what it printed, one line each; a refused line or an
     * exception from the mod prints "[error] ...".
     */
    public String perform(String line) {
        out.clear();
        last = snapshot();
        try {
            act(line.strip());
        } catch (IllegalArgumentException e) {
            print("[error] " + e.getMessage());
        } catch (RuntimeException e) {
            print("[error] " + e);
            e.printStackTrace();
        }
        report();
        return String.join("\n", out);
    }

    private void act(String line) {
        if (line.startsWith("/")) {
            command(line.substring(1));
            return;
        }
        String[] words = line.split("\\s+");
        String rest = line.contains(" ") ? line.substring(line.indexOf(' ') + 1) : "";
        switch (words[0]) {
            case "join" -> join(words);
            case "disconnect" -> disconnect();
            case "chat" -> receiveChat(rest);
            case "complete" -> complete(rest.startsWith("/") ? rest.substring(1) : rest);
            case "tick" -> {
                for (int i = words.length > 1 ? number(words[1]) : 1; i > 0; i--) {
                    tick();
                }
            }
            case "wait" -> waitSeconds(Double.parseDouble(arg(words, 1)));
            case "move" -> {
                moveTo = new class_243(decimal(words, 1), decimal(words, 2), decimal(words, 3));
                tick();
            }
            case "key" -> {
                // ctrl+j holds both keys.
                for (String name : arg(words, 1).split("\\+")) {
                    keysThisTick.add(keyCode(name));
                }
                tick();
            }
            case "hud" -> hud();
            case "screen" -> {
                class_437 screen = openScreen();
                class_332 context = new class_332(client.window.scaledWidth, client.window.scaledHeight);
                screen.method_25394(context, (int) mouseX, (int) mouseY, 0F);
                context.lines().forEach(draw -> print("[draw] " + draw));
            }
            case "click" -> {
                class_437 screen = frameFor();
                mouseX = decimal(words, 1);
                mouseY = decimal(words, 2);
                mouseButton = words.length > 3 && words[3].equals("right") ? GLFW.GLFW_MOUSE_BUTTON_RIGHT : GLFW.GLFW_MOUSE_BUTTON_LEFT;
                screen.method_25402(new class_11909(mouseX, mouseY, mouseButton), false);
            }
            case "drag" -> {
                class_437 screen = frameFor();
                double x = decimal(words, 1);
                double y = decimal(words, 2);
                screen.method_25403(new class_11909(x, y, Math.max(mouseButton, 0)), x - mouseX, y - mouseY);
                mouseX = x;
                mouseY = y;
            }
            case "release" -> {
                frameFor().method_25406(new class_11909(mouseX, mouseY, Math.max(mouseButton, 0)));
                mouseButton = -1;
            }
            case "scroll" -> frameFor().method_25401(mouseX, mouseY, 0, decimal(words, 1));
            case "type" -> {
                class_437 screen = frameFor();
                rest.codePoints().forEach(codepoint -> screen.method_25400(new class_11905(codepoint)));
            }
            case "press" -> frameFor().method_25404(new class_11908(keyCode(arg(words, 1))));
            case "block" -> {
                class_2338 pos = blockPos(words);
                class_2960 id = knownId(class_7923.field_41175.method_10250(id(arg(words, 4))), arg(words, 4));
                world().blocks.put(pos, class_7923.field_41175.method_63535(id).method_9564());
            }
            case "look" -> look(blockPos(words));
            case "break" -> {
                if (!(client.field_1765 instanceof class_3965 hit) || hit.method_17783() != class_239.class_240.field_1332) {
                    throw new IllegalArgumentException("not looking at a block");
                }
                // The block vanishes at once, with no mining time, tool check or drops, unlike
                // breaking a block in the game.
                world().blocks.remove(hit.method_17777());
                client.field_1765 = new class_3965(class_239.class_240.field_1333, hit.pos, hit.method_17777());
            }
            case "rain" -> world().raining = onOff(words);
            case "boat" -> player().vehicle = onOff(words) ? new class_10255() : null;
            case "spawn" -> spawn(words);
            case "cast" -> cast(words);
            case "equip" -> {
                class_1792 item = class_7923.field_41178.method_63535(knownId(class_7923.field_41178.method_10250(id(arg(words, 2))), words[2]));
                class_1799 stack = new class_1799(item);
                stack.damage = words.length > 3 ? number(words[3]) : 0;
                equip(words[1], stack);
            }
            case "tooltip" -> {
                class_1799 stack = player().inventory.slots[slot(arg(words, 1))];
                // The list starts with the item's registry id, where the game starts a tooltip
                // with the item's name.
                List<class_2561> lines = new ArrayList<>(List.of(class_2561.method_43470(
                        class_7923.field_41178.method_10221(stack.method_7909()).toString())));
                ItemTooltipCallback.EVENT.invoker().getTooltip(stack, new class_1792.class_9635() {
                }, new class_1836() {
                }, lines);
                lines.forEach(text -> print("[tooltip] " + text.getString()));
            }
            case "bossbar" -> {
                if (words.length < 3) {
                    throw new IllegalArgumentException("usage: bossbar <name> <progress|off>");
                }
                String name = rest.substring(0, rest.lastIndexOf(' '));
                UUID id = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
                String progress = words[words.length - 1];
                if (progress.equals("off")) {
                    client.field_1705.method_1740().field_2060.remove(id);
                } else {
                    client.field_1705.method_1740().field_2060.put(id, new class_345(class_2561.method_43470(name), Float.parseFloat(progress)));
                }
            }
            default -> throw new IllegalArgumentException("unknown line: " + line);
        }
    }

    // -------------------------------------------------------------------------
    // Connection and chat
    // -------------------------------------------------------------------------

    /** A new connection: the server's player list, the local player in a new world, then JOIN. */
    private void join(String[] words) {
        String address = arg(words, 1);
        if (handler != null) {
            disconnect();
        }
        handler = new class_634();
        for (String name : Arrays.copyOfRange(words, 2, words.length)) {
            handler.players.add(new class_640(new GameProfile(name)));
        }
        handler.players.add(new class_640(new GameProfile(PLAYER_NAME)));
        class_746 player = new class_746(PLAYER_NAME, handler);
        class_638 world = new class_638();
        world.entities.add(player);
        client.field_1724 = player;
        client.field_1687 = world;
        client.field_1765 = null;
        client.currentServer = new class_642(address);
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(handler, new PacketSender() {
        }, client);
    }

    /** DISCONNECT while the player and world are still there, then both go. */
    private void disconnect() {
        if (handler == null) {
            throw new IllegalArgumentException("not connected");
        }
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(handler, client);
        handler = null;
        client.field_1724 = null;
        client.field_1687 = null;
        client.field_1765 = null;
        client.currentServer = null;
    }

    /**
     * A game message from the server, split at its § codes into parts as the game receives a
     * server's coloured text (§a green, §e yellow, any other code uncoloured): shown when every
     * ALLOW_GAME listener allows it.
     */
    private void receiveChat(String text) {
        class_2561 message = class_2561.method_43473();
        Matcher part = Pattern.compile("§(.)([^§]*)").matcher("§r" + text);
        while (part.find()) {
            class_2561 piece = class_2561.method_43470(part.group(2));
            // Only §a and §e get a colour here; the game gives each of its formatting codes a
            // style, so any other code loses its effect in this message.
            message.method_10852(switch (part.group(1)) {
                case "a" -> piece.method_27692(class_124.field_1060);
                case "e" -> piece.method_27692(class_124.field_1054);
                default -> piece;
            });
        }
        boolean shown = ClientReceiveMessageEvents.ALLOW_GAME.invoker().allowReceiveGameMessage(message, false);
        print((shown ? "[chat] " : "[hidden] ") + text);
    }

    /** A command typed in chat: a client command when its root name is one, else sent to the server. */
    private void command(String line) {
        String root = line.split(" ", 2)[0];
        if (!dispatcher.getCompletionSuggestions(root, source).join().getList().contains(root)) {
            if (client.field_1724 == null) {
                throw new IllegalArgumentException("not connected");
            }
            client.field_1724.field_3944.method_45730(line);
            return;
        }
        try {
            dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            print("[chat] " + e.getMessage() + "  {color: red}");
        } catch (RuntimeException e) {
            // The game shows this and logs the exception.
            print("[chat] An unexpected error occurred trying to execute that command  {color: red}");
            print("[error] " + e);
            e.printStackTrace();
        }
    }

    private void complete(String partial) {
        print("[suggestions] " + String.join(" ", dispatcher.getCompletionSuggestions(partial, source).join().getList()));
    }

    // -------------------------------------------------------------------------
    // Ticks, keys and frames
    // -------------------------------------------------------------------------

    /**
     * One client tick: the keys pressed for it count a press on their bindings and are held during
     * it (a screen open gets them instead of the bindings), a pending move walks the player with the
     * forward key held, the world's time advances, END_CLIENT_TICK runs; then a frame is drawn.
     */
    private void tick() {
        List<class_304> bindings = new ArrayList<>(KeyBindingHelper.keyBindings());
        bindings.addAll(List.of(client.field_1690.field_1894, client.field_1690.field_1881,
                client.field_1690.field_1913, client.field_1690.field_1849));
        for (int code : keysThisTick) {
            client.window.heldKeys.add(code);
            if (client.field_1755 != null) {
                client.field_1755.method_25404(new class_11908(code));
                continue;
            }
            for (class_304 binding : bindings) {
                // A binding matches only on its default key, where the game matches the key each
                // binding is set to in the options.
                if (binding.defaultKey == code) {
                    binding.pressed = true;
                    binding.timesPressed++;
                }
            }
        }
        if (moveTo != null && client.field_1724 != null) {
            client.field_1690.field_1894.pressed = true;
            // The player is moved in one step to the target, without walking, collision or
            // falling, unlike real movement.
            client.field_1724.x = moveTo.field_1352;
            client.field_1724.y = moveTo.field_1351;
            client.field_1724.z = moveTo.field_1350;
        }
        moveTo = null;
        if (client.field_1687 != null) {
            client.field_1687.time++;
        }
        // Only END_CLIENT_TICK fires; the game also fires START_CLIENT_TICK at the start of each
        // tick.
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        keysThisTick.forEach(client.window.heldKeys::remove);
        keysThisTick.clear();
        bindings.forEach(binding -> binding.pressed = false);
        frame(null);
        report();
    }

    /** Ticks at the game's 20 per second, in real time, for the clocks the mod reads. */
    private void waitSeconds(double seconds) {
        long start = System.nanoTime();
        for (int i = 1; i <= Math.round(seconds * 20); i++) {
            long due = start + i * 50_000_000L;
            while (System.nanoTime() < due) {
                try {
                    Thread.sleep(Math.max(1, (due - System.nanoTime()) / 1_000_000));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            tick();
        }
    }

    /**
     * Draws one frame as the game does: the world pass and the HUD while in a world, then the open
     * screen. Each line drawn goes to sink (prefixed [world], [hud], [draw]); null draws unseen.
     */
    private void frame(List<String> sink) {
        if (client.field_1724 != null && client.field_1687 != null) {
            class_4587 matrices = new class_4587();
            class_4597 consumers = new class_4597();
            // AFTER_ENTITIES is the only world render event fired here, and one frame is drawn per
            // tick; the game fires its other world render events as well and draws frames
            // independently of its 20 ticks per second.
            WorldRenderEvents.AFTER_ENTITIES.invoker().afterEntities(new WorldRenderContext() {
                public class_4587 matrices() {
                    return matrices;
                }

                public class_4597 consumers() {
                    return consumers;
                }
            });
            class_332 hud = new class_332(client.window.scaledWidth, client.window.scaledHeight);
            class_9779 tickCounter = new class_9779() {
            };
            for (HudElement element : HudElementRegistry.elements()) {
                element.render(hud, tickCounter);
            }
            if (sink != null) {
                consumers.lines().forEach(line -> sink.add("[world] " + line));
                hud.lines().forEach(line -> sink.add("[hud] " + line));
            }
        }
        if (client.field_1755 != null) {
            class_332 context = new class_332(client.window.scaledWidth, client.window.scaledHeight);
            client.field_1755.method_25394(context, (int) mouseX, (int) mouseY, 0F);
        }
    }

    private void hud() {
        if (client.field_1724 == null || client.field_1687 == null) {
            throw new IllegalArgumentException("not in a world");
        }
        frame(out);
    }

    /** The open screen after a frame has been drawn, as the game draws one before each input. */
    private class_437 frameFor() {
        openScreen();
        frame(null);
        return client.field_1755;
    }

    private class_437 openScreen() {
        if (client.field_1755 == null) {
            throw new IllegalArgumentException("no screen open");
        }
        return client.field_1755;
    }

    // -------------------------------------------------------------------------
    // World state
    // -------------------------------------------------------------------------

    /** Turns the player's eyes to the block's centre; the crosshair targets it, or misses on air. */
    private void look(class_2338 pos) {
        class_746 player = player();
        class_243 eyes = player.method_33571();
        double dx = pos.x() + 0.5 - eyes.field_1352;
        double dy = pos.y() + 0.5 - eyes.field_1351;
        double dz = pos.z() + 0.5 - eyes.field_1350;
        player.yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        player.pitch = (float) Math.toDegrees(-Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        boolean air = world().method_8320(pos).method_26215();
        // The target is set with no ray cast, so reach, distance and blocks in between have no
        // effect, unlike the game's crosshair target.
        client.field_1765 = new class_3965(air ? class_239.class_240.field_1333 : class_239.class_240.field_1332,
                new class_243(pos.x() + 0.5, pos.y() + 0.5, pos.z() + 0.5), pos);
    }

    /**
     * spawn player NAME X Y Z | spawn wolf X Y Z [mine] [sitting] [target ID] |
     * spawn mob NAME X Y Z [target ID]; prints the new entity's id.
     */
    private void spawn(String[] words) {
        int at = words[1].equals("wolf") ? 2 : 3;
        class_1297 entity = switch (words[1]) {
            case "player" -> new class_742(arg(words, 2));
            case "wolf" -> new class_1493();
            case "mob" -> new class_1308(arg(words, 2), 0.6F, 1.95F);
            default -> throw new IllegalArgumentException("spawn player|wolf|mob ...");
        };
        entity.x = decimal(words, at);
        entity.y = decimal(words, at + 1);
        entity.z = decimal(words, at + 2);
        List<String> flags = Arrays.asList(words).subList(at + 3, words.length);
        if (entity instanceof class_1493 wolf) {
            wolf.owner = flags.contains("mine") ? player() : null;
            wolf.sitting = flags.contains("sitting");
        }
        if (entity instanceof class_1308 mob && flags.contains("target")) {
            int id = number(flags.get(flags.indexOf("target") + 1));
            mob.target = (class_1309) world().entities.stream()
                    .filter(other -> other.method_5628() == id && other instanceof class_1309).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("no living entity #" + id));
        }
        world().entities.add(entity);
        print("[spawned] #" + entity.method_5628() + " " + entity.name);
    }

    /** cast X Y Z [water]: a new bobber of yours lands there; cast off: reeled in. */
    private void cast(String[] words) {
        class_746 player = player();
        if (player.field_7513 != null) {
            world().entities.remove(player.field_7513);
            player.field_7513 = null;
        }
        if (arg(words, 1).equals("off")) {
            return;
        }
        class_1536 bobber = new class_1536(player);
        bobber.x = decimal(words, 1);
        bobber.y = decimal(words, 2);
        bobber.z = decimal(words, 3);
        bobber.touchingWater = words.length > 4 && words[4].equals("water");
        player.field_7513 = bobber;
        world().entities.add(bobber);
    }

    /** mainhand is hotbar slot 0, offhand 40 and head 39 (also the player's equipment); else a slot number. */
    private void equip(String slotName, class_1799 stack) {
        class_746 player = player();
        player.inventory.slots[slot(slotName)] = stack;
        if (slotName.equals("offhand")) {
            player.equipment.put(class_1304.field_6171, stack);
        } else if (slotName.equals("head")) {
            player.equipment.put(class_1304.field_6169, stack);
        }
    }

    private static int slot(String name) {
        return switch (name) {
            case "mainhand" -> 0;
            case "offhand" -> 40;
            case "head" -> 39;
            default -> number(name);
        };
    }

    private class_746 player() {
        if (client.field_1724 == null) {
            throw new IllegalArgumentException("not in a world (join first)");
        }
        return client.field_1724;
    }

    private class_638 world() {
        player();
        return client.field_1687;
    }

    // -------------------------------------------------------------------------
    // What changed
    // -------------------------------------------------------------------------

    private record Snapshot(class_746 player, int messages, int sounds, class_634 handler, int chats, int commands,
                            int hudLog, String clipboard, class_437 screen, Object gamma) {
    }

    private Snapshot snapshot() {
        class_746 player = client.field_1724;
        return new Snapshot(player, player == null ? 0 : player.messages.size(), player == null ? 0 : player.sounds.size(),
                handler, handler == null ? 0 : handler.chats.size(), handler == null ? 0 : handler.commands.size(),
                client.field_1705.log.size(), client.field_1774.clipboard, client.field_1755,
                client.field_1690.method_42473().method_41753());
    }

    /** Prints what changed since the last report (each tick reports, so lines keep their order). */
    private void report() {
        Snapshot before = last;
        last = snapshot();
        if (before.player() != null) {
            before.player().messages.subList(before.messages(), before.player().messages.size()).forEach(text -> print("[chat] " + describe(text)));
            before.player().sounds.subList(before.sounds(), before.player().sounds.size()).forEach(this::printSound);
        }
        class_746 player = client.field_1724;
        if (player != null && player != before.player()) {
            player.messages.forEach(text -> print("[chat] " + describe(text)));
            player.sounds.forEach(this::printSound);
        }
        if (before.handler() != null) {
            before.handler().chats.subList(before.chats(), before.handler().chats.size()).forEach(chat -> print("[sent chat] " + chat));
            before.handler().commands.subList(before.commands(), before.handler().commands.size()).forEach(command -> print("[sent command] " + command));
        }
        if (handler != null && handler != before.handler()) {
            handler.chats.forEach(chat -> print("[sent chat] " + chat));
            handler.commands.forEach(command -> print("[sent command] " + command));
        }
        for (String entry : client.field_1705.log.subList(before.hudLog(), client.field_1705.log.size())) {
            if (!entry.startsWith("times: ")) {
                print("[" + entry.substring(0, entry.indexOf(':')) + "]" + entry.substring(entry.indexOf(':') + 1).replaceAll("§.", ""));
            }
        }
        if (!client.field_1774.clipboard.equals(before.clipboard())) {
            print("[clipboard] " + client.field_1774.clipboard);
        }
        if (client.field_1755 != before.screen()) {
            print(client.field_1755 == null ? "[screen] closed" : "[screen] opened " + client.field_1755.getClass().getSimpleName());
        }
        if (!client.field_1690.method_42473().method_41753().equals(before.gamma())) {
            print("[gamma] " + client.field_1690.method_42473().method_41753());
        }
    }

    private void printSound(class_746.Sound sound) {
        print(String.format(Locale.ROOT, "[sound] %s volume %.2f pitch %.2f", sound.sound().id(), sound.volume(), sound.pitch()));
    }

    /** The text as the player reads it (no § codes), then the click and hover events of its parts. */
    static String describe(class_2561 text) {
        StringBuilder line = new StringBuilder(plain(text));
        appendEvents(text, line);
        return line.toString();
    }

    private static void appendEvents(class_2561 text, StringBuilder line) {
        if (text.method_10866().clickEvent() instanceof class_2558.class_10606 copy) {
            line.append("  {click copy: ").append(copy.value()).append('}');
        } else if (text.method_10866().clickEvent() instanceof class_2558.class_10608 url) {
            line.append("  {click open: ").append(url.uri()).append('}');
        }
        if (text.method_10866().hoverEvent() instanceof class_2568.class_10613 hover) {
            line.append("  {hover: ").append(plain(hover.value())).append('}');
        }
        text.method_10855().forEach(sibling -> appendEvents(sibling, line));
    }

    private static String plain(class_2561 text) {
        return text.getString().replaceAll("§.", "");
    }

    private void print(String line) {
        out.add(line);
    }

    // -------------------------------------------------------------------------
    // Arguments
    // -------------------------------------------------------------------------

    /** A GLFW key code from its name: a letter, digit or sign, or names like escape, enter, f3, backslash. */
    static int keyCode(String name) {
        String key = name.toUpperCase(Locale.ROOT);
        if (key.length() == 1) {
            char c = key.charAt(0);
            if (c >= 'A' && c <= 'Z') return GLFW.GLFW_KEY_A + (c - 'A');
            if (c >= '0' && c <= '9') return GLFW.GLFW_KEY_0 + (c - '0');
        }
        if (key.matches("F([1-9]|1[0-2])")) {
            return GLFW.GLFW_KEY_F1 + Integer.parseInt(key.substring(1)) - 1;
        }
        return switch (key) {
            case "\\", "BACKSLASH" -> GLFW.GLFW_KEY_BACKSLASH;
            case "[", "LEFT_BRACKET" -> GLFW.GLFW_KEY_LEFT_BRACKET;
            case "]", "RIGHT_BRACKET" -> GLFW.GLFW_KEY_RIGHT_BRACKET;
            case "-" -> GLFW.GLFW_KEY_MINUS;
            case "=" -> GLFW.GLFW_KEY_EQUAL;
            case ";" -> GLFW.GLFW_KEY_SEMICOLON;
            case "," -> GLFW.GLFW_KEY_COMMA;
            case "." -> GLFW.GLFW_KEY_PERIOD;
            case "/" -> GLFW.GLFW_KEY_SLASH;
            case "SPACE" -> GLFW.GLFW_KEY_SPACE;
            case "ESC", "ESCAPE" -> GLFW.GLFW_KEY_ESCAPE;
            case "ENTER", "RETURN" -> GLFW.GLFW_KEY_ENTER;
            case "TAB" -> GLFW.GLFW_KEY_TAB;
            case "BACKSPACE" -> GLFW.GLFW_KEY_BACKSPACE;
            case "DELETE" -> GLFW.GLFW_KEY_DELETE;
            case "UP" -> GLFW.GLFW_KEY_UP;
            case "DOWN" -> GLFW.GLFW_KEY_DOWN;
            case "LEFT" -> GLFW.GLFW_KEY_LEFT;
            case "RIGHT" -> GLFW.GLFW_KEY_RIGHT;
            case "SHIFT", "LEFT_SHIFT" -> GLFW.GLFW_KEY_LEFT_SHIFT;
            case "CTRL", "LEFT_CONTROL" -> GLFW.GLFW_KEY_LEFT_CONTROL;
            case "ALT", "LEFT_ALT" -> GLFW.GLFW_KEY_LEFT_ALT;
            default -> throw new IllegalArgumentException("unknown key: " + name);
        };
    }

    private static String arg(String[] words, int index) {
        if (index >= words.length) {
            throw new IllegalArgumentException("missing argument " + index + " of: " + String.join(" ", words));
        }
        return words[index];
    }

    private static class_2338 blockPos(String[] words) {
        return new class_2338(number(arg(words, 1)), number(arg(words, 2)), number(arg(words, 3)));
    }

    private static int number(String word) {
        try {
            return Integer.parseInt(word);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("not a whole number: " + word);
        }
    }

    private static double decimal(String[] words, int index) {
        try {
            return Double.parseDouble(arg(words, index));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("not a number: " + words[index]);
        }
    }

    private static boolean onOff(String[] words) {
        return switch (arg(words, 1)) {
            case "on" -> true;
            case "off" -> false;
            default -> throw new IllegalArgumentException("on or off, not " + words[1]);
        };
    }

    private static class_2960 id(String text) {
        class_2960 id = class_2960.method_12829(text);
        if (id == null) {
            throw new IllegalArgumentException("not an id: " + text);
        }
        return id;
    }

    private static class_2960 knownId(boolean known, String text) {
        if (!known) {
            throw new IllegalArgumentException("unknown id: " + text);
        }
        return id(text);
    }
}
