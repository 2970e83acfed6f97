package com.calrebex.loot;

import com.calrebex.Config;
import com.calrebex.elite.Bosses;
import com.calrebex.elite.ElitePacks;
import com.calrebex.elite.Elites;
import com.calrebex.elite.MonsterLevels;
import com.calrebex.jewelry.Jewelry;
import com.calrebex.jewelry.JewelryMenu;
import com.calrebex.progress.PlayerClass;
import com.calrebex.progress.Progression;
import com.calrebex.skill.Minions;
import com.calrebex.smithy.Durability;
import com.calrebex.smithy.Gems;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

/** Main loot logic: this registers all the drop and equipment events. */
public final class Loot {

    /** Persistent NBT key for an item's rarity on the stack. */
    public static final String RARITY_TAG = "calrebex_rarity";
    private static final String ITEM_LEVEL_TAG = "calrebex_item_level";
    private static final String ITEM_POWER_TAG = "calrebex_item_power";
    private static final String LEGACY_ITEM_LEVEL_LORE = "Genstandslevel ";
    private static final String LEGACY_ITEM_POWER_LORE = "Genstandsstyrke ";

    /** Tags for special stat affixes stored on the item. */
    public static final String LIFESTEAL_TAG = "calrebex_lifesteal";
    public static final String FIRE_TAG = "calrebex_fire";
    public static final String CRUSHING_TAG = "calrebex_crushing";
    public static final String ARROW_DAMAGE_TAG = "calrebex_arrow_damage";
    public static final String THORNS_TAG = "calrebex_thorns";

    /** A staff's rolled mana value (persistent NBT). */
    public static final String STAFF_MANA_TAG = "calrebex_staff_mana";
    private static final int STAFF_MANA_MIN = 15;
    private static final int STAFF_MANA_MAX = 35;

    // ---------- vanilla loot tweaks ----------
    /** Chance that a zombie keeps a single rotten flesh. */
    private static final double ROTTEN_FLESH_CHANCE = 0.25;

    /** Greater attributes: a flat "greater" boost and when it happens. */
    private static final String GREATER_TAG = "calrebex_greater";
    private static final double GREATER_BONUS = 2.0;
    private static final double NORMAL_GREATER_CHANCE = 0.03;
    /** Item strength added per greater affix. */
    private static final int GREATER_POWER = 25;

    /** Roll strength, stored as a percentage. */
    private static final String STRENGTH_TAG = "calrebex_strength";

    /** Roll quality floor, stored as a percentage. */
    private static final String FLOOR_TAG = "calrebex_floor";
    /** Percent-stat scaling per item level; PERCENT_CAP caps the total multiplier. */
    private static final double PERCENT_PER_LEVEL = 0.005;
    private static final double PERCENT_CAP = 2.0;
    /** Far above any real item level. */
    private static final int ANY_LEVEL = Integer.MAX_VALUE;

    /** How scaling is applied for different attributes. */
    private enum Scaling {
        /** Full ML scaling: damage, armor, raw bonuses. */
        FULL,
        /** Half ML scaling: health — noticeable but not runaway. */
        HALF,
        /** Percent stats: grow slowly with the level, capped. */
        NONE
    }

    // ---------- loot items ----------
    /**
     * Every item that can drop as loot. Supplier instead of item so
     * registered items (staffs, jewelry) are looked up lazily.
     */
    private record LootItem(Supplier<Item> item, int minLevel, int maxLevel) {
        /**
         * Wraps a plain vanilla item in a constant supplier so it sits in the same list as lazily
         * registered items.
         */
        static LootItem of(Item item, int minLevel, int maxLevel) {
            return new LootItem(() -> item, minLevel, maxLevel);
        }
    }

    /**
     * Level ranges are inclusive, and the low-tier maxima end just below 20, where outclassed()
     * takes over. Bow, shield, ring and amulet cover every level from 1 up, so the list is never
     * empty for a valid level.
     */
    private static final List<LootItem> LOOT_ITEMS = List.of(
            // weapons
            LootItem.of(Items.STONE_SWORD, 1, 9),
            LootItem.of(Items.GOLDEN_SWORD, 1, 14),
            LootItem.of(Items.IRON_SWORD, 3, ANY_LEVEL),
            LootItem.of(Items.IRON_AXE, 3, ANY_LEVEL),
            LootItem.of(Items.DIAMOND_SWORD, 10, ANY_LEVEL),
            LootItem.of(Items.DIAMOND_AXE, 10, ANY_LEVEL),
            LootItem.of(Items.NETHERITE_SWORD, 20, ANY_LEVEL),
            LootItem.of(Items.NETHERITE_AXE, 20, ANY_LEVEL),
            // staffs
            new LootItem(Staffs.OAK::get, 1, 9),
            new LootItem(Staffs.BLAZE::get, 3, ANY_LEVEL),
            new LootItem(Staffs.STORM::get, 10, ANY_LEVEL),
            new LootItem(Staffs.STAR::get, 20, ANY_LEVEL),
            // ranged
            LootItem.of(Items.BOW, 1, ANY_LEVEL),
            LootItem.of(Items.CROSSBOW, 5, ANY_LEVEL),
            // shield
            LootItem.of(Items.SHIELD, 1, ANY_LEVEL),
            // armor
            LootItem.of(Items.CHAINMAIL_HELMET, 1, 19),
            LootItem.of(Items.CHAINMAIL_CHESTPLATE, 1, 19),
            LootItem.of(Items.CHAINMAIL_LEGGINGS, 1, 19),
            LootItem.of(Items.CHAINMAIL_BOOTS, 1, 19),
            LootItem.of(Items.IRON_HELMET, 3, ANY_LEVEL),
            LootItem.of(Items.IRON_CHESTPLATE, 3, ANY_LEVEL),
            LootItem.of(Items.IRON_LEGGINGS, 3, ANY_LEVEL),
            LootItem.of(Items.IRON_BOOTS, 3, ANY_LEVEL),
            LootItem.of(Items.DIAMOND_HELMET, 10, ANY_LEVEL),
            LootItem.of(Items.DIAMOND_CHESTPLATE, 10, ANY_LEVEL),
            LootItem.of(Items.DIAMOND_LEGGINGS, 10, ANY_LEVEL),
            LootItem.of(Items.DIAMOND_BOOTS, 10, ANY_LEVEL),
            LootItem.of(Items.NETHERITE_HELMET, 20, ANY_LEVEL),
            LootItem.of(Items.NETHERITE_CHESTPLATE, 20, ANY_LEVEL),
            LootItem.of(Items.NETHERITE_LEGGINGS, 20, ANY_LEVEL),
            LootItem.of(Items.NETHERITE_BOOTS, 20, ANY_LEVEL),
            // jewelry
            new LootItem(Jewelry.RING::get, 1, ANY_LEVEL),
            new LootItem(Jewelry.AMULET::get, 1, ANY_LEVEL));

    // ---------- affixes ----------
    /** Which item types can roll each affix — weapons never get armor. */
    private static final Set<ItemKind> ALL = EnumSet.allOf(ItemKind.class);
    /** Good on melee weapons AND jewelry - both are built to hit with. */
    private static final Set<ItemKind> MELEE = EnumSet.of(ItemKind.MELEE, ItemKind.JEWELRY);
    /**
     * HITTING covers everything that deals damage. DEFENSIVE covers what is worn against damage;
     * jewelry is in both.
     */
    private static final Set<ItemKind> HITTING = EnumSet.of(ItemKind.MELEE, ItemKind.RANGED, ItemKind.JEWELRY);
    private static final Set<ItemKind> DEFENSIVE = EnumSet.of(ItemKind.ARMOR, ItemKind.SHIELD, ItemKind.JEWELRY);

    private record Affix(Set<ItemKind> kinds, Holder<Attribute> attribute,
                         AttributeModifier.Operation operation, double min, double max, String tag, String lore,
                         String legacy, Scaling scaling) {
        /** Regular stat affix: an attribute modifier on the item. */
        static Affix stat(Set<ItemKind> kinds, Holder<Attribute> attribute,
                          AttributeModifier.Operation operation, double min, double max, Scaling scaling) {
            return new Affix(kinds, attribute, operation, min, max, null, null, null, scaling);
        }

        /**
         * Special stat affix: no attribute, just data on the item. The stat takes effect where it is
         * actually applied (weapons/bow damage). Lore line uses translation key "lore.affix.&lt;key&gt;"
         * or the old lore text as fallback.
         */
        static Affix special(Set<ItemKind> kinds, String tag, int min, int max, String lore, String legacy) {
            return new Affix(kinds, null, null, min, max, tag, lore, legacy, Scaling.NONE);
        }
    }

    /**
     * Special affixes use Scaling.NONE, so they share the slow percent growth and the 2.0 cap.
     * Lookups by tag take the first match, so each tag must appear once.
     */
    private static final List<Affix> AFFIXES = List.of(
            Affix.stat(MELEE, Attributes.ATTACK_DAMAGE, AttributeModifier.Operation.ADD_VALUE, 1, 4, Scaling.FULL),
            Affix.stat(MELEE, Attributes.ATTACK_SPEED, AttributeModifier.Operation.ADD_MULTIPLIED_BASE, 0.05, 0.2, Scaling.NONE),
            Affix.stat(ALL, Attributes.MAX_HEALTH, AttributeModifier.Operation.ADD_VALUE, 2, 6, Scaling.HALF),
            Affix.stat(ALL, Attributes.MOVEMENT_SPEED, AttributeModifier.Operation.ADD_MULTIPLIED_BASE, 0.03, 0.12, Scaling.NONE),
            Affix.stat(DEFENSIVE, Attributes.ARMOR, AttributeModifier.Operation.ADD_VALUE, 1, 4, Scaling.FULL),
            Affix.stat(EnumSet.of(ItemKind.ARMOR, ItemKind.SHIELD), Attributes.ARMOR_TOUGHNESS, AttributeModifier.Operation.ADD_VALUE, 1, 3, Scaling.FULL),
            Affix.stat(ALL, Attributes.LUCK, AttributeModifier.Operation.ADD_VALUE, 1, 3, Scaling.NONE),
            Affix.stat(EnumSet.of(ItemKind.MELEE), Attributes.ATTACK_KNOCKBACK, AttributeModifier.Operation.ADD_VALUE, 0.5, 1.5, Scaling.NONE),
            Affix.special(HITTING, LIFESTEAL_TAG, 3, 10, "lifesteal", "+%d%% livsstjæl"),
            Affix.special(EnumSet.of(ItemKind.MELEE, ItemKind.RANGED), FIRE_TAG, 2, 5, "fire", "Sætter ild i fjender i %d sek."),
            Affix.special(HITTING, CRUSHING_TAG, 5, 15, "crushing", "%d%% chance for knusende slag (dobbelt skade)"),
            Affix.special(EnumSet.of(ItemKind.RANGED, ItemKind.JEWELRY), ARROW_DAMAGE_TAG, 10, 30, "arrow_damage", "+%d%% pileskade"),
            Affix.special(DEFENSIVE, THORNS_TAG, 10, 30, "thorns", "Torne: sender %d%% af skaden tilbage"));
    /**
     * Each name is a suffix of a "lore.legendary_name." translation key.
     */
    private static final List<String> LEGENDARY_NAMES = List.of("doom", "lilith", "blood", "shadows", "hell", "raven",
            "darkness", "soul_thief");

    private Loot() {
    }

    /** Registers everything loot-related: staffs, loot filter and event listeners. */
    public static void register(IEventBus modEventBus) {
        Staffs.register(modEventBus);
        LootFilter.register(modEventBus);
        LootBag.register(modEventBus);
        Favorites.register(modEventBus);

        NeoForge.EVENT_BUS.addListener(Loot::onLivingDrops);
        NeoForge.EVENT_BUS.addListener(Loot::lessRottenFlesh);
        NeoForge.EVENT_BUS.addListener(Loot::onItemModifiers);
        SetBonuses.register();
    }

    /** The stack's attribute modifiers, or the item's defaults when it has none. */
    public static ItemAttributeModifiers baseModifiers(ItemStack stack) {
        // roll starts from this set, so the item's own modifiers remain alongside the rolled ones
        // once the component is written.
        ItemAttributeModifiers mods = stack.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
        return mods.modifiers().isEmpty() ? stack.getItem().getDefaultAttributeModifiers(stack) : mods;
    }

    /**
     * Re-adds our affix and gem modifiers under slot-specific ids, leaves them
     * out while the item is broken, and adds the item's default modifiers.
     */
    private static void onItemModifiers(net.neoforged.neoforge.event.ItemAttributeModifierEvent event) {
        // Only modifiers in the calrebex namespace whose path starts with affix_ or gem_ are
        // treated as ours. Modifiers from vanilla or other mods pass through untouched.
        List<net.minecraft.world.item.component.ItemAttributeModifiers.Entry> ours = event.getModifiers().stream()
                .filter(entry -> entry.modifier().id().getNamespace().equals("calrebex")
                        && (entry.modifier().id().getPath().startsWith("affix_") || entry.modifier().id().getPath().startsWith("gem_")))
                .toList();
        // Stacks without our modifiers are left unchanged, including broken ones.
        if (ours.isEmpty()) {
            return;
        }
        ItemStack stack = event.getItemStack();
        boolean broken = Durability.isBroken(stack);
        for (var entry : ours) {
            AttributeModifier modifier = entry.modifier();
            // Replace each of our modifiers with a copy whose id carries the slot name.
            event.removeModifier(entry.attribute(), modifier.id());
            if (!broken) {
                // The suffix is the slot group's serialized name, so "affix_0" worn in MAINHAND
                // becomes "affix_0_mainhand".
                event.addModifier(entry.attribute(),
                        new AttributeModifier(modifier.id().withSuffix("_" + entry.slot().getSerializedName()),
                                modifier.amount(), modifier.operation()),
                        entry.slot());
            }
        }
        // Also add the item's default modifiers explicitly.
        for (var entry : stack.getItem().getDefaultAttributeModifiers(stack).modifiers()) {
            event.addModifier(entry.attribute(), entry.modifier(), entry.slot());
        }
    }

    private static void onLivingDrops(LivingDropsEvent event) {
        // Only hostile mobs get loot, and allied minions are excluded even when they are enemies.
        if (!(event.getEntity() instanceof Enemy) || Minions.isAlly(event.getEntity())) {
            return;
        }

        // Junk is removed even when no player gets the kill.
        int junk = removeJunk(event);

        // Junk has already been stripped by this point; the loot rolls that replace it are made
        // only for player kills.
        if (!(event.getEntity().getKillCredit() instanceof Player)) {
            return;
        }

        RandomSource random = event.getEntity().getRandom();
        // A level of at least 1 keeps the (itemLevel - 1) scaling non-negative. It also keeps the
        // bow, shield, ring and amulet entries in range, so randomItem finds something.
        int itemLevel = Math.max(1, MonsterLevels.get(event.getEntity()));
        // Kill credit can be a Player that is not a ServerPlayer. Then killer is null: no loot
        // filter, no announcement and no class-based power.
        ServerPlayer killer = event.getEntity().getKillCredit() instanceof ServerPlayer sp ? sp : null;
        PlayerClass killerClass = killer != null ? Progression.playerClass(killer) : null;

        // Who earns what: bosses give a big drop, elites often, normal mobs rarely.
        List<Rarity> drops = new java.util.ArrayList<>();
        if (Bosses.isBoss(event.getEntity())) {
            // The mythic check runs first, so the effective set chance is (1 - mythic) × set. For
            // example, chances of 0.05 and 0.2 give 0.95 × 0.2 = 0.19. Whatever remains is
            // legendary, so a boss always drops one of these three.
            drops.add(random.nextDouble() < Config.MYTHIC_CHANCE_BOSS.get() ? Rarity.MYTHIC
                    : random.nextDouble() < Config.SET_CHANCE_BOSS.get() ? Rarity.SET
                    : Rarity.LEGENDARY);
            drops.add(Rarity.roll(random, Rarity.RARE));
            drops.add(Rarity.roll(random, Rarity.RARE));
        } else if (Elites.isElite(event.getEntity())) {
            drops.add(random.nextDouble() < Config.SET_CHANCE_ELITE.get() ? Rarity.SET : Rarity.roll(random, Rarity.RARE));
        } else if (ElitePacks.isMember(event.getEntity())) {
            // Pack members drop magic or better at their own chance.
            if (random.nextDouble() < ElitePacks.memberLootChance()) {
                drops.add(Rarity.roll(random, Rarity.MAGIC));
            }
        } else if (random.nextFloat() < Config.DROP_CHANCE.get()) {
            drops.add(Rarity.roll(random, Rarity.COMMON));
        }
        // Each removed junk drop becomes an extra COMMON-based roll, on bosses and elites as well.
        for (int i = 0; i < junk; i++) {
            drops.add(Rarity.roll(random, Rarity.COMMON));
        }

        Rarity best = null;
        int salvaged = 0;
        for (Rarity rarity : drops) {
            // Filtered gear goes straight to essence — the item is never created.
            if (killer != null && LootFilter.hides(killer, rarity)) {
                salvaged += com.calrebex.smithy.Smithy.salvageValue(rarity);
                continue;
            }
            ItemStack stack = switch (rarity) {
                case SET -> createSet(random, itemLevel);
                case MYTHIC -> createMythic(random, itemLevel, killerClass);
                default -> create(random, rarity, itemLevel, killerClass);
            };
            if (rarity == Rarity.MYTHIC && killer != null) {
                // Mythic loot is announced to the whole server.
                announceMythic(killer, stack);
            }
            event.getDrops().add(new ItemEntity(event.getEntity().level(),
                    event.getEntity().getX(), event.getEntity().getY(), event.getEntity().getZ(), stack));
            // Picks the highest ordinal, so this depends on Rarity being declared from lowest to
            // highest.
            if (best == null || rarity.ordinal() > best.ordinal()) {
                best = rarity;
            }
        }
        // All filtered drops of one kill become a single essence stack holding the summed salvage
        // value.
        if (salvaged > 0) {
            event.getDrops().add(new ItemEntity(event.getEntity().level(),
                    event.getEntity().getX(), event.getEntity().getY(), event.getEntity().getZ(),
                    new ItemStack(com.calrebex.smithy.Smithy.ESSENCE.get(), salvaged)));
        }
        // Feedback: the best drop of the kill determines the effect (one burst,
        // not pile-up).
        if (best != null && event.getEntity().level() instanceof ServerLevel level) {
            celebrate(level, event.getEntity().position(), best);
        }
    }

    /**
     * Removes music discs, spider eyes and, from mobs that cannot pick up
     * loot, plain vanilla gear.
     *
     * @return how many drops were removed - each is replaced by a loot roll.
     */
    private static int removeJunk(LivingDropsEvent event) {
        boolean mayCarryPlayerItems = event.getEntity() instanceof net.minecraft.world.entity.Mob mob && mob.canPickUpLoot();
        // A one-element array because the removeIf lambda cannot assign to a local variable.
        int[] replaced = {0};
        event.getDrops().removeIf(drop -> {
            ItemStack stack = drop.getItem();
            // Music discs are recognised by the jukebox component, not by a list of items.
            boolean junk = stack.has(DataComponents.JUKEBOX_PLAYABLE)
                    || stack.is(Items.SPIDER_EYE)
                    // Plain gear stays if the mob may have picked it up from a player.
                    || (!mayCarryPlayerItems && isPlainGear(stack));
            if (junk) {
                replaced[0]++;
            }
            return junk;
        });
        return replaced[0];
    }

    // ---------- vanilla mob drop tweaks ----------

    /** Unrolled, unenchanted vanilla armor, weapons and shields. */
    public static boolean isPlainGear(ItemStack stack) {
        Item item = stack.getItem();
        return getRarity(stack) == null
                && !stack.isEnchanted()
                && (item instanceof net.minecraft.world.item.ArmorItem
                        || item instanceof net.minecraft.world.item.SwordItem
                        || item instanceof net.minecraft.world.item.ProjectileWeaponItem
                        || item instanceof net.minecraft.world.item.ShieldItem
                        || item instanceof net.minecraft.world.item.TridentItem);
    }

    /**
     * Zombies drop less rotten flesh: usually none, sometimes a single one.
     */
    private static void lessRottenFlesh(LivingDropsEvent event) {
        if (!(event.getEntity() instanceof Zombie)) {
            return;
        }

        RandomSource random = event.getEntity().getRandom();
        // The decision is made once per death and applies to every rotten flesh drop of that kill.
        boolean keepOne = random.nextDouble() < ROTTEN_FLESH_CHANCE;
        event.getDrops().removeIf(drop -> {
            if (!drop.getItem().is(Items.ROTTEN_FLESH)) {
                return false;
            }

            // Every flesh drop is trimmed to one before the keep-or-remove decision, so a kept
            // drop is always a single item.
            drop.getItem().setCount(1);
            return !keepOne;
        });
    }

    // ---------- feedback ----------

    /**
     * Makes an item drop feel like something: sounds depending on rarity - the
     * total package for mythic and legendary.
     */
    private static void celebrate(ServerLevel level, Vec3 position, Rarity rarity) {
        // Effects are centred half a block above the death position.
        double x = position.x, y = position.y + 0.5, z = position.z;
        BlockPos at = BlockPos.containing(position);
        if (rarity == Rarity.MYTHIC) {
            // A null player means no one is excluded from hearing the sound. COMMON plays nothing.
            level.playSound(null, at, SoundEvents.END_PORTAL_SPAWN, SoundSource.PLAYERS, 1.0F, 1.2F);
            level.playSound(null, at, SoundEvents.TOTEM_USE, SoundSource.PLAYERS, 1.0F, 0.8F);
            level.sendParticles(ParticleTypes.FLASH, x, y, z, 1, 0, 0, 0, 0);
            level.sendParticles(ParticleTypes.DRAGON_BREATH, x, y, z, 80, 0.6, 0.8, 0.6, 0.05);
            level.sendParticles(ParticleTypes.REVERSE_PORTAL, x, y, z, 100, 0.4, 1.0, 0.4, 0.3);
            level.sendParticles(ParticleTypes.END_ROD, x, y, z, 40, 0.1, 3.0, 0.1, 0.02);
        } else if (rarity == Rarity.SET) {
            level.playSound(null, at, SoundEvents.TOTEM_USE, SoundSource.PLAYERS, 1.0F, 1.5F);
            level.playSound(null, at, SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1.0F, 1.8F);
            level.sendParticles(ParticleTypes.FLASH, x, y, z, 1, 0, 0, 0, 0);
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER, x, y, z, 50, 0.5, 0.8, 0.5, 0.1);
            level.sendParticles(ParticleTypes.END_ROD, x, y, z, 20, 0.1, 1.5, 0.1, 0.02);
        } else if (rarity == Rarity.LEGENDARY) {
            level.playSound(null, at, SoundEvents.TOTEM_USE, SoundSource.PLAYERS, 1.0F, 1.2F);
            level.playSound(null, at, SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.0F, 1.4F);
            level.sendParticles(ParticleTypes.FLASH, x, y, z, 1, 0, 0, 0, 0);
            level.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, x, y, z, 60, 0.3, 0.6, 0.3, 0.4);
            level.sendParticles(ParticleTypes.END_ROD, x, y, z, 20, 0.1, 1.5, 0.1, 0.02);
        } else if (rarity == Rarity.RARE) {
            level.playSound(null, at, SoundEvents.BELL_BLOCK, SoundSource.PLAYERS, 1.0F, 1.5F);
            level.sendParticles(ParticleTypes.WAX_ON, x, y, z, 15, 0.3, 0.4, 0.3, 0.5);
        } else if (rarity == Rarity.MAGIC) {
            level.playSound(null, at, SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.PLAYERS, 1.0F, 1.6F);
            level.sendParticles(ParticleTypes.ENCHANT, x, y, z, 20, 0.3, 0.4, 0.3, 0.5);
        }
    }

    /** Announces a mythic find to every player on the server. */
    public static void announceMythic(ServerPlayer finder, ItemStack stack) {
        net.minecraft.network.chat.Component message = net.minecraft.network.chat.Component.literal("✦ ")
                .withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD)
                .append(com.calrebex.Text.tr("chat.mythic_found",
                        finder.getDisplayName().copy().withStyle(ChatFormatting.WHITE),
                        stack.getHoverName())
                        .withStyle(ChatFormatting.LIGHT_PURPLE));
        // false sends the message to chat rather than the action bar.
        finder.server.getPlayerList().broadcastSystemMessage(message, false);
    }

    private static Item randomItem(RandomSource random, int itemLevel) {
        return randomItem(random, itemLevel, item -> true);
    }

    /** Random loot item for the item level — optionally only of one kind. */
    private static Item randomItem(RandomSource random, int itemLevel,
                                   java.util.function.Predicate<Item> kind) {
        // Both level bounds are inclusive, and suppliers are only resolved for entries in range.
        List<Item> possible = LOOT_ITEMS.stream()
                .filter(loot -> itemLevel >= loot.minLevel && itemLevel <= loot.maxLevel)
                .map(loot -> loot.item.get())
                .filter(kind)
                .toList();

        // Null when no entry covers the level or matches kind; callers choose their own fallback.
        return possible.isEmpty() ? null : possible.get(random.nextInt(possible.size()));
    }

    /** Creates random loot for item level itemLevel with the given rarity. */
    public static ItemStack create(RandomSource random, Rarity rarity, int itemLevel) {
        return create(random, rarity, itemLevel, (PlayerClass) null);
    }

    public static ItemStack create(RandomSource random, Rarity rarity, int itemLevel, PlayerClass forClass) {
        return roll(new ItemStack(randomItem(random, itemLevel)), random, rarity, itemLevel, null, null,
                power(random, rarity, forClass), null);
    }

    /**
     * Loot for a player: weapons follow the weapon type the player uses, or
     * else the player's class; other items are not restricted. Outclassed
     * items are skipped.
     */
    public static ItemStack createFor(ServerPlayer player, RandomSource random,
                                      Rarity rarity, int itemLevel, Quality quality) {
        WeaponType type = weaponType(player);
        // A candidate passes when it is not outclassed and is either not a weapon, or of the
        // player's weapon type. A player with no preference accepts any weapon.
        Item item = randomItem(random, itemLevel, candidate ->
                !outclassed(candidate, itemLevel)
                && (type == null || weaponType(new ItemStack(candidate)) == null
                        || weaponType(new ItemStack(candidate)) == type));
        // When nothing passes, the pick is unrestricted, so outclassed items and other weapon
        // types are still possible.
        if (item == null) {
            item = randomItem(random, itemLevel);
        }
        PlayerClass playerClass = Progression.playerClass(player);
        return roll(new ItemStack(item), random, rarity, itemLevel, null, null,
                power(random, rarity, playerClass), null, quality);
    }

    /**
     * From item level 20, the lower-tier swords, axes, armor and staffs
     * count as outclassed.
     */
    static boolean outclassed(Item item, int itemLevel) {
        // Below level 20 nothing is outclassed.
        if (itemLevel < 20) {
            return false;
        }
        // The star staff, bows, crossbows, shields and jewelry are never outclassed. The list is
        // rebuilt on every call, so the staff suppliers are read each time.
        return List.of(
                Items.STONE_SWORD, Items.GOLDEN_SWORD,
                Items.IRON_SWORD, Items.IRON_AXE,
                Items.DIAMOND_SWORD, Items.DIAMOND_AXE,
                Items.CHAINMAIL_HELMET, Items.CHAINMAIL_CHESTPLATE,
                Items.CHAINMAIL_LEGGINGS, Items.CHAINMAIL_BOOTS,
                Items.IRON_HELMET, Items.IRON_CHESTPLATE,
                Items.IRON_LEGGINGS, Items.IRON_BOOTS,
                Items.DIAMOND_HELMET, Items.DIAMOND_CHESTPLATE,
                Items.DIAMOND_LEGGINGS, Items.DIAMOND_BOOTS,
                Staffs.OAK.get(), Staffs.BLAZE.get(), Staffs.STORM.get())
                .contains(item);
    }

    private enum WeaponType { MELEE, STAFF, BOW, CROSSBOW }

    private static WeaponType weaponType(ItemStack stack) {
        // The staff check comes first, so a staff counts as STAFF whatever class its item has.
        if (Staffs.isStaff(stack)) {
            return WeaponType.STAFF;
        }
        // CrossbowItem is itself a ProjectileWeaponItem, so it must be tested before the bow
        // check.
        if (stack.getItem() instanceof net.minecraft.world.item.CrossbowItem) {
            return WeaponType.CROSSBOW;
        }
        if (stack.getItem() instanceof net.minecraft.world.item.ProjectileWeaponItem) {
            return WeaponType.BOW;
        }
        if (stack.getItem() instanceof net.minecraft.world.item.SwordItem
                || stack.getItem() instanceof net.minecraft.world.item.AxeItem) {
            return WeaponType.MELEE;
        }
        return null;
    }

    /**
     * A player's preferred weapon type: the weapon in the first hotbar slot
     * or the main hand, otherwise the one matching the player's class.
     */
    private static WeaponType weaponType(ServerPlayer player) {
        // Hotbar slot 0 wins over the main hand, and any weapon found wins over the class.
        for (ItemStack stack : List.of(player.getInventory().getItem(JewelryMenu.WEAPON_SLOT),
                player.getMainHandItem())) {
            WeaponType type = weaponType(stack);
            if (type != null) {
                return type;
            }
        }
        PlayerClass playerClass = Progression.playerClass(player);
        if (playerClass == null) {
            return null;
        }
        // This switch has no default, so a new PlayerClass constant will not compile until it gets
        // a case here.
        return switch (playerClass) {
            case BARBARIAN -> WeaponType.MELEE;
            case RANGER -> WeaponType.BOW;
            case SORCERER, NECROMANCER -> WeaponType.STAFF;
        };
    }

    /** Random loot rolled with the given quality. */
    public static ItemStack create(RandomSource random, Rarity rarity, int itemLevel,
                                   PlayerClass forClass, Quality quality) {
        // No-filler rolls skip outclassed base items when possible.
        Item item = quality.noFiller()
                ? randomItem(random, itemLevel, candidate -> !outclassed(candidate, itemLevel))
                : null;
        return roll(new ItemStack(item != null ? item : randomItem(random, itemLevel)),
                random, rarity, itemLevel, null, null, power(random, rarity, forClass), null, quality);
    }

    /**
     * How well an item rolls: every affix value is chosen in the interval
     * [floor, 1] and then multiplied with strength.
     *
     * @param floor     lowest permitted percentage within every affix range (0..1)
     * @param greaterChance   chance that an affix rolls as "greater attribute" (affix power × 2)
     * @param guaranteed how many of the affixes are guaranteed to be greater
     * @param extraAffixes   extra random affixes on top of the rarity's count
     * @param strength  multiplier on affix values (1.0 = normal roll); above 1 it is
     *                  stored on the item as a percentage and raises item power
     * @param noFiller  filler affixes (luck, knockback) do not roll - a
     *                  worthy item gets something that matters
     */
    public record Quality(double floor, double greaterChance, int guaranteed, int extraAffixes,
                          double strength, boolean noFiller) {

        /** Normal rolls, without extra affixes or power inflation. */
        public Quality(double floor, double greaterChance, int guaranteed) {
            this(floor, greaterChance, guaranteed, 0, 1, false);
        }

        /**
         * Dungeon loot: floor, greater chance and strength rise with the
         * tier, and filler affixes are skipped.
         */
        public static Quality dungeon(int tier, int guaranteed, int extraAffixes) {
            // Tier 1 gives floor 0.50, greater chance 0.08 and strength 1.04. Tier 3 gives 0.60,
            // 0.12 and 1.12. floor() below relies on strength rising by exactly 0.04 per tier.
            return new Quality(0.50 + 0.05 * (tier - 1), 0.08 + 0.02 * (tier - 1),
                    guaranteed, extraAffixes, 1.0 + 0.04 * tier, true);
        }

        /** Normal item roll: no floor; legendary and better get a small greater chance. */
        static Quality normal(Rarity rarity) {
            return new Quality(0, rarity.ordinal() >= Rarity.LEGENDARY.ordinal() ? NORMAL_GREATER_CHANCE : 0, 0);
        }
    }

    /** Random affixes for the given item. */
    public static ItemStack create(RandomSource random, Rarity rarity, int itemLevel, Item item) {
        return roll(new ItemStack(item), random, rarity, itemLevel, null, null, power(random, rarity, null), null);
    }

    /** Random item of the given rarity among the items matching kind; empty if none fits. */
    public static ItemStack createOfKind(RandomSource random, Rarity rarity, int itemLevel,
                                         PlayerClass forClass, java.util.function.Predicate<Item> kind) {
        Item item = randomItem(random, itemLevel, kind);
        if (item == null) {
            return ItemStack.EMPTY;
        }
        return roll(new ItemStack(item), random, rarity, itemLevel, null, null,
                power(random, rarity, forClass), null);
    }

    /** Random legendary item with the given unique power. */
    public static ItemStack createLegendary(RandomSource random, int itemLevel, LegendaryPower power) {
        return roll(new ItemStack(randomItem(random, itemLevel)), random, Rarity.LEGENDARY, itemLevel, null, null,
                power, null);
    }

    /** Only legendary items get a unique power; for other rarities it is null. */
    private static LegendaryPower power(RandomSource random, Rarity rarity, PlayerClass forClass) {
        return rarity == Rarity.LEGENDARY ? LegendaryPower.roll(random, forClass) : null;
    }

    /** Random set item: set and piece are both rolled. */
    public static ItemStack createSet(RandomSource random, int itemLevel) {
        // The set is uniform over all sets, then the piece is uniform within that set.
        ItemSet set = ItemSet.values()[random.nextInt(ItemSet.values().length)];
        return createSet(random, itemLevel, set, set.pieces.get(random.nextInt(set.pieces.size())));
    }

    /** Specific set piece on the piece's base item for the item level. */
    public static ItemStack createSet(RandomSource random, int itemLevel, ItemSet set, ItemSet.Piece piece) {
        return roll(new ItemStack(piece.baseItem(itemLevel)), random, Rarity.SET, itemLevel, set, piece, null, null);
    }

    /** Mythic item rolled for the class, on the mythic's own base item. */
    public static ItemStack createMythic(RandomSource random, int itemLevel, PlayerClass forClass) {
        return createMythic(random, itemLevel, MythicItem.roll(random, forClass));
    }

    public static ItemStack createMythic(RandomSource random, int itemLevel, MythicItem mythic) {
        return roll(new ItemStack(mythic.baseItem()), random, Rarity.MYTHIC, itemLevel, null, null, null, mythic);
    }

    /**
     * The item keeps its base item, rarity, set, legendary power and mythic
     * identity, but all rolled numbers get a brand new roll.
     */
    public static ItemStack reroll(ItemStack old, RandomSource random) {
        // A new stack drops every component of the old one; only what is copied explicitly below
        // survives.
        ItemStack stack = new ItemStack(old.getItem());
        if (old.has(DataComponents.DAMAGE)) {
            stack.set(DataComponents.DAMAGE, old.get(DataComponents.DAMAGE));
        }
        // Stacks without a rarity are rerolled as COMMON.
        Rarity rarity = getRarity(old) != null ? getRarity(old) : Rarity.COMMON;
        // A missing power is rolled fresh only for legendaries, because power() returns null for
        // every other rarity.
        LegendaryPower power = LegendaryPower.of(old) != null ? LegendaryPower.of(old) : power(random, rarity, null);
        // An absent STRENGTH_TAG reads as 0 here. Math.max(1, …) below turns that into a normal
        // strength of 1, and noFiller stays off.
        double strength = affix(old, STRENGTH_TAG) / 100.0;
        Quality quality = new Quality(floor(old), Quality.normal(rarity).greaterChance(),
                greater(old).size(),
                // Affixes beyond the rarity's count are kept.
                Math.max(0, affixCount(old) - rarity.affixCount),
                // The stored strength is kept.
                Math.max(1, strength), strength > 1);
        ItemStack rerolled = roll(stack, random, rarity, itemLevel(old), ItemSet.of(old), ItemSet.piece(old),
                power, MythicItem.of(old), quality);
        Gems.copy(old, rerolled); // sockets carry over
        com.calrebex.journey.Journey.copyFound(old, rerolled);
        rerolled.copyFrom(old, net.minecraft.core.component.DataComponents.ENCHANTMENTS,
                net.minecraft.core.component.DataComponents.TRIM, net.minecraft.core.component.DataComponents.DYED_COLOR,
                net.minecraft.core.component.DataComponents.REPAIR_COST);
        Favorites.copy(old, rerolled);
        // Masterwork progress carries over as well.
        Masterwork.carryOver(old, rerolled, random);
        return rerolled;
    }

    /** An item's quality floor (0..1), old or new — 0 when it has none. */
    static double floor(ItemStack stack) {
        // A stored floor always wins over one derived from strength.
        if (affix(stack, FLOOR_TAG) > 0) {
            return affix(stack, FLOOR_TAG) / 100.0;
        }
        // Old items without a stored floor get one derived from their strength.
        double strength = affix(stack, STRENGTH_TAG) / 100.0;
        if (strength <= 1.0) {
            return 0;
        }
        // This inverts dungeon()'s strength formula. Stored strength 112 gives 1.12, then (0.12 /
        // 0.04) = 3, so tier 3 and a floor of 0.60. The rounding absorbs the whole-percent
        // storage, and Math.max keeps the tier at 1 or more.
        return Quality.dungeon(Math.max(1, (int) Math.round((strength - 1) / 0.04)), 0, 0).floor();
    }

    /**
     * Gives an item a new unique power: the old power lines are replaced in
     * the lore, or the new ones are appended.
     */
    public static void setPower(ItemStack stack, LegendaryPower power) {
        List<net.minecraft.network.chat.Component> lore = new java.util.ArrayList<>(
                stack.getOrDefault(DataComponents.LORE, ItemLore.EMPTY).lines());
        List<net.minecraft.network.chat.Component> fresh = powerLore(power);
        // Swap the power box (the ★ line and the line under it) in place.
        int at = 0;
        // Finds the first line starting with "★ ", the prefix powerLore puts on its name line.
        while (at < lore.size() && !lore.get(at).getString().startsWith("★ ")) {
            at++;
        }
        // Replacing needs the ★ line and the line after it. A ★ line with nothing after it falls
        // through to appending.
        if (at + 1 < lore.size()) {
            lore.set(at, fresh.get(0));
            lore.set(at + 1, fresh.get(1));
        } else {
            lore.add(net.minecraft.network.chat.Component.empty());
            lore.addAll(fresh);
        }
        stack.set(DataComponents.LORE, new ItemLore(lore));
        power.markOn(stack);
    }

    /** A unique power's two lore lines: the ★ name, then the description. */
    private static List<net.minecraft.network.chat.Component> powerLore(LegendaryPower power) {
        net.minecraft.network.chat.MutableComponent line = net.minecraft.network.chat.Component.literal("★ ")
                .append(power.displayName());
        if (power.playerClass != null) {
            line.append(" (").append(power.playerClass.displayName()).append(")");
        }
        return List.of(line.withStyle(ChatFormatting.GOLD),
                power.description().withStyle(ChatFormatting.YELLOW));
    }

    /** Adds random affixes and lore to the item. */
    private static ItemStack roll(ItemStack stack, RandomSource random, Rarity rarity, int itemLevel, ItemSet set, ItemSet.Piece piece, LegendaryPower power, MythicItem mythic) {
        return roll(stack, random, rarity, itemLevel, set, piece, power, mythic, Quality.normal(rarity));
    }

    private static ItemStack roll(ItemStack stack, RandomSource random, Rarity rarity, int itemLevel, ItemSet set, ItemSet.Piece piece, LegendaryPower power, MythicItem mythic, Quality rollQuality) {
        // Affix values scale with the item level: fully, by half, or (percent
        // stats) slowly and capped.
        double fullScale = 1.0 + Config.AFFIX_PER_LEVEL.get() * (itemLevel - 1);
        // HALF scaling gets exactly half of FULL's growth: halfScale - 1 is always (fullScale - 1) / 2,
        // so at level 1 both are 1.0.
        double halfScale = 1.0 + Config.AFFIX_PER_LEVEL.get() * (itemLevel - 1) / 2.0;
        // Percent stats get at most a 1.5 base multiplier, because PERCENT_CAP / 4 adds 0.5 on top
        // of 1. That is reached at item level 101, since 0.005 × 100 = 0.5; level 41 gives 1 + 0.2
        // = 1.2.
        double percentScale = 1.0 + Math.min(PERCENT_CAP / 4, PERCENT_PER_LEVEL * (itemLevel - 1));
        ItemKind kind = ItemKind.of(stack);
        EquipmentSlotGroup slot = slotGroup(stack);
        // The attribute checks compare holders by reference. This matches because AFFIXES is built
        // from the same Attributes constants.
        List<Affix> candidates = new java.util.ArrayList<>(AFFIXES.stream()
                .filter(affix -> affix.kinds.contains(kind))
                // No-filler rolls skip luck and knockback.
                .filter(affix -> !rollQuality.noFiller()
                        || (affix.attribute != Attributes.LUCK
                                && affix.attribute != Attributes.ATTACK_KNOCKBACK))
                .toList());

        // Base modifiers + our own rolled modifiers, as one set.
        ItemAttributeModifiers modifiers = Loot.baseModifiers(stack);

        List<net.minecraft.network.chat.Component> rolledLore = new java.util.ArrayList<>();
        // Every rolled staff gets a mana value.
        if (Staffs.isStaff(stack)) {
            // nextInt(21) gives 0..20, so mana is 15..35 inclusive.
            int mana = STAFF_MANA_MIN + random.nextInt(STAFF_MANA_MAX - STAFF_MANA_MIN + 1);
            CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putInt(STAFF_MANA_TAG, mana));
            rolledLore.add(com.calrebex.Text.tr("lore.staff_mana", mana).withStyle(ChatFormatting.AQUA));
        }
        double strengthSum = 0; // sum of the affix roll qualities
        // Capped by the candidate count because each pick removes a candidate; without the cap,
        // nextInt would be called on an empty list.
        int count = Math.min(rarity.affixCount + rollQuality.extraAffixes(), candidates.size());

        // Which affixes are greater? The guaranteed ones are picked at random,
        // the rest roll by chance.
        java.util.List<Integer> guaranteedGreater = new java.util.ArrayList<>();
        for (int i = 0; i < count; i++) {
            guaranteedGreater.add(i);
        }
        // Keeps a random subset of the affix indices of size guaranteed. For example, count 4 with
        // guaranteed 1 leaves one index. When guaranteed is at least count, every affix is
        // greater.
        while (guaranteedGreater.size() > rollQuality.guaranteed()) {
            guaranteedGreater.remove(random.nextInt(guaranteedGreater.size()));
        }
        net.minecraft.nbt.ListTag greaterAffixes = new net.minecraft.nbt.ListTag();
        for (int i = 0; i < count; i++) {
            // Removing the pick means an item never rolls the same affix twice.
            Affix affix = candidates.remove(random.nextInt(candidates.size()));
            // Quality: somewhere in [floor, 1]; mythics never roll below 0.6.
            double floor = Math.max(rollQuality.floor(), mythic != null ? 0.6 : 0.0);
            double percentage = floor + (1 - floor) * random.nextDouble();
            strengthSum += percentage;

            double base = switch (affix.scaling) {
                case FULL -> fullScale;
                case HALF -> halfScale;
                case NONE -> percentScale;
            };
            // A guaranteed index is always greater; every other index still gets its own chance
            // roll.
            boolean greaterRoll = guaranteedGreater.contains(i)
                    || random.nextDouble() < rollQuality.greaterChance();
            double factor = base * rollQuality.strength() * (greaterRoll ? GREATER_BONUS : 1);
            // Only NONE-scaled affixes are clamped. At level 101 a greater roll gives 1.5 × 2.0 =
            // 3.0, which is cut to PERCENT_CAP 2.0. FULL and HALF factors have no ceiling here.
            if (affix.scaling == Scaling.NONE) {
                // Percent stats are capped.
                factor = Math.min(PERCENT_CAP, factor);
            }
            // The roll picks a point in [min, max] by percentage, then scales it. For example,
            // attack damage 1..4 at percentage 0.5 with factor 1.2 gives (1 + 3 × 0.5) × 1.2 =
            // 3.0.
            double value = (affix.min + (affix.max - affix.min) * percentage) * factor;
            if (greaterRoll) {
                // Stat affixes are recorded by their "affix_<i>" id and special affixes by their
                // NBT tag. greater() returns these strings, and reroll uses their count as its
                // guaranteed count.
                greaterAffixes.add(net.minecraft.nbt.StringTag.valueOf(
                        affix.tag != null ? affix.tag : "affix_" + i));
            }

            if (affix.tag != null) {
                // Special stat affix: lives on the item as an NBT number (CustomData),
                // the lore shows the value, and the effect is read where the stat does something.
                int rolled = (int) Math.round(value);
                CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putInt(affix.tag, rolled));
                rolledLore.add(specialLine(affix.tag, rolled).withStyle(ChatFormatting.BLUE));
            } else {
                // The "affix_" prefix is what onItemModifiers and affixCount look for. The loop
                // index keeps the ids unique within one item.
                ResourceLocation id = ResourceLocation.fromNamespaceAndPath("calrebex", "affix_" + i);
                modifiers = modifiers.withModifierAdded(
                        affix.attribute,
                        new AttributeModifier(id, value, affix.operation),
                        slot);
                // Jewelry has no vanilla tooltip of its own: the stats show up in the lore.
                if (kind == ItemKind.JEWELRY) {
                    rolledLore.add(statLine(affix.attribute, affix.operation, value));
                }
            }
        }
        // Jewelry hides the vanilla modifier tooltip; its stats are in the lore.
        stack.set(DataComponents.ATTRIBUTE_MODIFIERS, kind == ItemKind.JEWELRY ? modifiers.withTooltip(false) : modifiers);

        // The item's power: rarity, level, roll quality, strength and greater affixes.
        int itemPower = 100
                + rarity.ordinal() * 150
                + itemLevel * 10
                + (int) (strengthSum * 50)
                + random.nextInt(25)
                + (int) Math.round((rollQuality.strength() - 1) * 250.0)
                + greaterAffixes.size() * GREATER_POWER;

        // Name: rarity colour, and a set shows its name.
        net.minecraft.network.chat.Component baseName = stack.getItem().getDescription();
        // The name is chosen in order: mythic first, then set, then legendary. A legendary takes a
        // random "lore.legendary_name.<name>" key wrapped around the base name.
        net.minecraft.network.chat.Component displayName =
                mythic != null ? mythic.displayName()
                : set != null ? com.calrebex.Text.tr("item.set_name", set.displayName(), baseName)
                : rarity == Rarity.LEGENDARY ? com.calrebex.Text.tr("lore.legendary_name."
                        + LEGENDARY_NAMES.get(random.nextInt(LEGENDARY_NAMES.size())), baseName)
                : baseName.copy();
        stack.set(DataComponents.ITEM_NAME, displayName.copy().withStyle(rarity.color));

        // Lore: rarity info and the rolled affixes.
        net.minecraft.network.chat.MutableComponent rarityLine = set != null
                ? com.calrebex.Text.tr("lore.set_item", set.displayName())
                : com.calrebex.Text.tr("lore.rarity_item", rarity.displayName());
        // The first three lore lines are always rarity, item level and item power. addItemPower
        // finds the power line by its translation key.
        List<net.minecraft.network.chat.Component> lore = new java.util.ArrayList<>(List.of(
                rarityLine.withStyle(rarity.color),
                com.calrebex.Text.tr("lore.item_level", itemLevel).withStyle(ChatFormatting.GRAY),
                com.calrebex.Text.tr("lore.item_power", itemPower).withStyle(ChatFormatting.GRAY)));
        lore.addAll(rolledLore);
        if (power != null) {
            lore.add(net.minecraft.network.chat.Component.empty());
            lore.addAll(powerLore(power));
            power.markOn(stack);
        }
        if (mythic != null) {
            lore.add(net.minecraft.network.chat.Component.empty());
            lore.add(net.minecraft.network.chat.Component.literal("✦ ").append(mythic.displayName()).withStyle(ChatFormatting.LIGHT_PURPLE));
            lore.add(mythic.description().withStyle(ChatFormatting.DARK_PURPLE));
            mythic.markOn(stack);
        }
        if (set != null) {
            // List all set pieces so you can see what the bonus needs.
            net.minecraft.network.chat.MutableComponent pieceList = net.minecraft.network.chat.Component.empty();
            for (ItemSet.Piece p : set.pieces) {
                pieceList.append(pieceList.getSiblings().isEmpty()
                                ? net.minecraft.network.chat.Component.empty()
                                : net.minecraft.network.chat.Component.literal(", "))
                        .append(p.displayName());
            }
            lore.add(net.minecraft.network.chat.Component.empty());
            lore.add(com.calrebex.Text.tr("lore.set_pieces", set.displayName(), pieceList)
                    .withStyle(ChatFormatting.DARK_GREEN));
            lore.add(net.minecraft.network.chat.Component.literal("(2) ").append(set.twoPieceBonus())
                    .withStyle(ChatFormatting.GRAY));
            lore.add(net.minecraft.network.chat.Component.literal("(4) ").append(set.fourPieceBonus())
                    .withStyle(ChatFormatting.GRAY));
            set.markOn(stack, piece);
        }
        // Jewelry gets a reminder that it has to be worn.
        if (kind == ItemKind.JEWELRY) {
            lore.add(com.calrebex.Text.tr("lore.wear_jewelry").withStyle(ChatFormatting.DARK_GRAY));
        }
        stack.set(DataComponents.LORE, new ItemLore(lore));
        // The glint is forced only for these three rarities; others keep the item's own glint
        // behaviour.
        if (rarity == Rarity.LEGENDARY || rarity == Rarity.SET || rarity == Rarity.MYTHIC) {
            stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
        }

        // Persistent tag on the stack.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            tag.putString(RARITY_TAG, rarity.name());
            tag.putInt(ITEM_LEVEL_TAG, itemLevel);
            tag.putInt(ITEM_POWER_TAG, itemPower);
            if (!greaterAffixes.isEmpty()) {
                tag.put(GREATER_TAG, greaterAffixes);
            }
            // Strength is stored only above 1, and the floor only above 0, as whole percentages
            // (1.12 becomes 112). Readers treat an absent tag, which reads as 0, as "normal".
            if (rollQuality.strength() > 1) {
                tag.putInt(STRENGTH_TAG, (int) Math.round(rollQuality.strength() * 100));
            }
            if (rollQuality.floor() > 0) {
                tag.putInt(FLOOR_TAG, (int) Math.round(rollQuality.floor() * 100));
            }
        });
        // Sockets are rolled last.
        int sockets = Gems.rollSockets(random, rarity);
        if (sockets > 0) {
            Gems.setSockets(stack, sockets);
        }
        return stack;
    }

    /** The attribute slot group matching an item type. */
    public static EquipmentSlotGroup slotGroup(ItemStack stack) {
        return switch (ItemKind.of(stack)) {
            case ARMOR -> EquipmentSlotGroup.bySlot(((net.minecraft.world.item.ArmorItem) stack.getItem()).getEquipmentSlot());
            case SHIELD -> EquipmentSlotGroup.OFFHAND;
            case JEWELRY -> EquipmentSlotGroup.BODY;
            default -> EquipmentSlotGroup.MAINHAND; // weapons, bows, staffs
        };
    }

    /** The item's level — at least 1, also for stacks not rolled by Calrebex. */
    public static int itemLevel(ItemStack stack) {
        // Items from older versions have the level as a lore line instead.
        return Math.max(1, storedNumber(stack, ITEM_LEVEL_TAG, LEGACY_ITEM_LEVEL_LORE));
    }

    /** The item's strength value (works for both NBT and old lore). */
    public static int itemPower(ItemStack stack) {
        return storedNumber(stack, ITEM_POWER_TAG, LEGACY_ITEM_POWER_LORE);
    }

    /** Is this lore line the item's strength line - by translation key (new) or old lore prefix. */
    static boolean isItemPowerLine(net.minecraft.network.chat.Component line) {
        return com.calrebex.Text.is(line, "lore.item_power")
                || line.getString().startsWith(LEGACY_ITEM_POWER_LORE);
    }

    /** Adds to an item's strength value on both storage forms (NBT and lore). */
    static void addItemPower(ItemStack stack, int amount) {
        // Writes the new total to NBT as well, so later reads no longer depend on the lore
        // fallback.
        int now = itemPower(stack) + amount;
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putInt(ITEM_POWER_TAG, now));

        List<net.minecraft.network.chat.Component> lines = new java.util.ArrayList<>(
                stack.getOrDefault(DataComponents.LORE, ItemLore.EMPTY).lines());
        for (int i = 0; i < lines.size(); i++) {
            if (isItemPowerLine(lines.get(i))) {
                lines.set(i, com.calrebex.Text.tr("lore.item_power", now).withStyle(ChatFormatting.GRAY));
            }
        }
        stack.set(DataComponents.LORE, new ItemLore(lines));
    }

    /** Reads a stored number from NBT — with fallback to old lore lines. */
    private static int storedNumber(ItemStack stack, String tag, String legacyPrefix) {
        int pure = affix(stack, tag);
        // A stored 0 counts as absent, so the lore fallback is only tried when the NBT has
        // nothing.
        if (pure > 0) {
            return pure;
        }
        for (var line : stack.getOrDefault(DataComponents.LORE, ItemLore.EMPTY).lines()) {
            String text = line.getString();
            // Only the first lore line with the prefix is read; unparsable text gives 0 rather
            // than an exception.
            if (text.startsWith(legacyPrefix)) {
                try {
                    return Integer.parseInt(text.substring(legacyPrefix.length()).trim());
                } catch (NumberFormatException ignored) {
                    return 0;
                }
            }
        }
        return 0;
    }

    /**
     * An attribute bonus lore line — copying vanilla's own tooltip format, only in
     * blue (Calrebex's "our stat" colour).
     */
    static net.minecraft.network.chat.Component statLine(Holder<Attribute> attribute,
                                                         AttributeModifier.Operation operation, double value) {
        // Multiplied operations are shown as percentages, so 0.12 displays as 12. The key suffix
        // is the operation id, matching vanilla's "attribute.modifier.plus.<id>" keys.
        double shown = operation == AttributeModifier.Operation.ADD_VALUE ? value : value * 100;
        return net.minecraft.network.chat.Component.translatable("attribute.modifier.plus." + operation.id(),
                ItemAttributeModifiers.ATTRIBUTE_MODIFIER_FORMAT.format(shown),
                net.minecraft.network.chat.Component.translatable(attribute.value().getDescriptionId()))
                .withStyle(ChatFormatting.BLUE);
    }

    /** The item's rarity — null if the stack was not rolled by Calrebex. */
    public static Rarity getRarity(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) {
            return null;
        }
        return Rarity.byName(data.copyTag().getString(RARITY_TAG));
    }

    /** Is this a percent stat (grows slowly with the level)? */
    static boolean growsSlowly(Holder<Attribute> attribute) {
        return AFFIXES.stream().anyMatch(affix -> affix.attribute == attribute && affix.scaling == Scaling.NONE);
    }

    /**
     * Lore line for a special stat affix: colour comes from the caller, the
     * text — and with it the language — follows the affix "key" stored by the
     * affix ("lifesteal" -> translation key "lore.affix.lifesteal").
     */
    static net.minecraft.network.chat.MutableComponent specialLine(String tag, int value) {
        // Tags not found in AFFIXES fall back to the lifesteal key.
        String key = AFFIXES.stream()
                .filter(affix -> tag.equals(affix.tag))
                .map(Affix::lore)
                .findFirst()
                .orElse("lifesteal");
        return com.calrebex.Text.tr("lore.affix." + key, value);
    }

    /** Old lore text for a special stat affix — used only on OLD items without a language tag. */
    static String legacySpecialLine(String tag, int value) {
        // Unknown tags fall back to the bare number.
        String pattern = AFFIXES.stream()
                .filter(affix -> tag.equals(affix.tag))
                .map(Affix::legacy)
                .findFirst()
                .orElse("%d");
        return String.format(pattern, value);
    }

    /** How many affixes this item has — regular attribute affixes + special stat affixes. */
    private static int affixCount(ItemStack stack) {
        // Only affix_ modifiers count; gem_ modifiers are sockets, not affixes.
        int count = (int) stack.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, net.minecraft.world.item.component.ItemAttributeModifiers.EMPTY)
                .modifiers().stream()
                .filter(entry -> entry.modifier().id().getNamespace().equals("calrebex")
                        && entry.modifier().id().getPath().startsWith("affix_"))
                .count();
        for (Affix affix : AFFIXES) {
            if (affix.tag != null && affix(stack, affix.tag) > 0) {
                count++;
            }
        }
        return count;
    }

    /** The tags of the item's affixes rolled as "greater attributes". */
    static List<String> greater(ItemStack stack) {
        // Missing data yields an empty list.
        net.minecraft.nbt.ListTag list = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag().getList(GREATER_TAG, net.minecraft.nbt.Tag.TAG_STRING);
        return list.stream().map(net.minecraft.nbt.Tag::getAsString).toList();
    }

    /** Reads a special stat affix's rolled value (0 = item does not have it). */
    public static int affix(ItemStack stack, String tag) {
        // A missing tag or missing custom data reads as 0. The tag is copied on every call.
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getInt(tag);
    }
}
