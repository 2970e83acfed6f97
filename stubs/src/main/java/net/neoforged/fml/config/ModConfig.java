// Stand-in for NeoForge's ModConfig (host not available here): one config file of a mod (type, spec, file name).
package net.neoforged.fml.config;

import net.neoforged.fml.ModContainer;

public class ModConfig {
    /**
     * Only COMMON and CLIENT exist here, while NeoForge's ModConfig.Type also has SERVER.
     */
    public enum Type {
        COMMON,
        CLIENT;

        public String extension() {
            return name().toLowerCase(java.util.Locale.ROOT);
        }
    }

    private final Type type;
    private final IConfigSpec spec;
    private final ModContainer container;
    private final String fileName;

    public ModConfig(Type type, IConfigSpec spec, ModContainer container, String fileName) {
        this.type = type;
        this.spec = spec;
        this.container = container;
        this.fileName = fileName;
    }

    public ModConfig(Type type, IConfigSpec spec, ModContainer container) {
        this(type, spec, container, container.getModId() + "-" + type.extension() + ".toml");
    }

    public Type getType() {
        return type;
    }

    public IConfigSpec getSpec() {
        return spec;
    }

    public String getModId() {
        return container.getModId();
    }

    public String getFileName() {
        return fileName;
    }
}
