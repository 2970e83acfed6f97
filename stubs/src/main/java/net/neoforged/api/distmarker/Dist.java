// Stand-in for NeoForge's Dist (host not available here): the physical side the game runs as.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER;
}
