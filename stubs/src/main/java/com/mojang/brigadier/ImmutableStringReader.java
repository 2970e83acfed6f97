// Stand-in for Mojang brigadier's ImmutableStringReader (host not available here): read-only view of a command reader.
package com.mojang.brigadier;

public interface ImmutableStringReader {
    String getString();

    int getCursor();

    boolean canRead();
}
