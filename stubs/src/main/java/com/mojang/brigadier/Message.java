// Stand-in for Mojang brigadier's Message (host not available here): a text that can be shown to a command source.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
