// Stand-in for Minecraft's IronBarsBlock (host not available here): bars with north/east/south/west connections.
package net.minecraft.world.level.block;

public class IronBarsBlock extends CrossCollisionBlock {
    public IronBarsBlock() {
        super();
    }
}
