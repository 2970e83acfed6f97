package com.calrebex.example;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.StandInLauncher;

/**
 * Does the host's part: boots the mod with a client on the stand-in, joins one player in survival at
 * op level 2 and reads standard input as that player's chat (a line starting with / is a command).
 * The server ticks 20 times a second; every message the player receives is printed. End of input
 * saves and stops. The game folder is run/ unless one is given as the first argument.
 */
public final class Start {
    private static final String EOF = "\0eof";

    public static void main(String[] args) throws Exception {
        MinecraftServer server = StandInLauncher.start(Path.of(args.length > 0 ? args[0] : "run"), true);
        ServerPlayer player = StandInLauncher.join(server, "Dev", 2);
        player.connection.log.forEach(System.out::println);
        player.connection.output = System.out::println;

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (Exception ignored) {
            }
            lines.add(EOF);
        });
        reader.setDaemon(true);
        reader.start();

        long next = System.nanoTime();
        while (true) {
            String line = lines.poll(Math.max(0, next - System.nanoTime()), TimeUnit.NANOSECONDS);
            if (EOF.equals(line)) break;
            if (line != null) {
                if (line.startsWith("/")) {
                    server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
                } else if (!line.isBlank()) {
                    server.getPlayerList().broadcastSystemMessage(
                            Component.literal("<" + player.getGameProfile().getName() + "> " + line), false);
                }
                continue;
            }
            server.tick();
            next += 50_000_000L;
        }
        server.stopServer();
    }
}
