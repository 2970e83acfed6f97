/*
 * Measures damage per second for each class against a row of five training dummies. A generator
 * builds one test per scenario: each listed damage skill alone, basic attacks only, a four-skill
 * build plus attacks, and an extra ranger wolf build. Each test equips a level-50 survival player,
 * aims and acts every tick for 30 seconds, then reads totals that a damage listener has collected
 * per credited player and per dummy. The test stores the best single-dummy rate and the whole-row
 * rate, and asserts bands for builds. The after-batch hook prints every stored result as a sorted
 * table.
 */
package com.calrebex.dummy;

import com.calrebex.Config;
import com.calrebex.Calrebex;
import com.calrebex.gametest.TestPlayers;
import com.calrebex.loot.Loot;
import com.calrebex.loot.Rarity;
import com.calrebex.loot.Staffs;
import com.calrebex.progress.PlayerClass;
import com.calrebex.progress.Progression;
import com.calrebex.progress.Upgrade;
import com.calrebex.skill.Mana;
import com.calrebex.skill.Minions;
import com.calrebex.skill.Skill;
import com.calrebex.skill.Skills;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.gametest.framework.AfterBatch;
import net.minecraft.gametest.framework.GameTestGenerator;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestFunction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Maaler skade pr. sekund for hver klasses skills mod traeningsdukker,
 * mod den dukke der tager mest og mod hele flokken.
 */
@GameTestHolder("calrebex")
@PrefixGameTestTemplate(false)
public final class BalanceTests {

    private static final String BATCH = "balance";
    private static final int LEVEL = 50;
    private static final int RANK = 5;
    /**
     * The sequence runs SECONDS * 20 = 600 ticks, inside the 700-tick limit each TestFunction
     * gets, and the damage totals are divided by SECONDS to get per-second rates.
     */
    private static final int SECONDS = 30;
    /** Spillerens plads foran dukkerne. */
    private static final net.minecraft.world.phys.Vec3 SPOT = new net.minecraft.world.phys.Vec3(10.5, 2, 12.5);
    /** Midtpunktet for de fem dukker, der staar paa en raekke foran spilleren. */
    private static final net.minecraft.world.phys.Vec3 CENTER = new net.minecraft.world.phys.Vec3(13, 2, 12.5);
    /**
     * Offsets (x, z) from CENTER with x kept at 0, so the dummies stand 1.2 blocks apart along z
     * from 10.1 to 14.9; entry 0 is the middle dummy, which the player aims at and hits with basic
     * attacks.
     */
    private static final double[][] GROUP = {
            {0, 0}, {0, 1.2}, {0, -1.2}, {0, 2.4}, {0, -2.4}
    };

    /** Antal tick foer en skill er klar, hvor dens mana holdes tilbage. */
    private static final int RESERVE_TIME = 40;

    /** Skills der maales hver for sig. */
    private static final Map<PlayerClass, List<Skill>> DAMAGE_SKILLS = Map.of(
            PlayerClass.BARBARIAN, List.of(Skill.WHIRLWIND, Skill.LEAP, Skill.EARTHQUAKE, Skill.RUSH, Skill.DOOM_SLAM),
            PlayerClass.SORCERER, List.of(Skill.FROST_NOVA, Skill.CHAIN_LIGHTNING, Skill.FIREBALL, Skill.METEOR, Skill.THUNDERSTORM),
            PlayerClass.RANGER, List.of(Skill.MULTISHOT, Skill.ARROW_RAIN, Skill.WOLVES, Skill.EXPLOSIVE_ARROW, Skill.BEAR_TRAP, Skill.ARROW_HURRICANE),
            PlayerClass.NECROMANCER, List.of(Skill.BONE_SPEAR, Skill.RAISE_SKELETONS, Skill.BLOOD_NOVA, Skill.ARMY_OF_THE_DEAD)
    );

    /** Fire skills pr. klasse, brugt sammen med almindelige slag, i prioriteret raekkefoelge. */
    private static final Map<PlayerClass, List<Skill>> BUILDS = Map.of(
            PlayerClass.BARBARIAN, List.of(Skill.DOOM_SLAM, Skill.EARTHQUAKE, Skill.LEAP, Skill.WHIRLWIND),
            PlayerClass.SORCERER, List.of(Skill.METEOR, Skill.THUNDERSTORM, Skill.FIREBALL, Skill.CHAIN_LIGHTNING),
            PlayerClass.RANGER, List.of(Skill.ARROW_HURRICANE, Skill.EXPLOSIVE_ARROW, Skill.ARROW_RAIN, Skill.MULTISHOT),
            PlayerClass.NECROMANCER, List.of(Skill.CURSE, Skill.ARMY_OF_THE_DEAD, Skill.RAISE_SKELETONS, Skill.BONE_SPEAR)
    );
    /**
     * Bounds for per-second damage of scenarios whose id starts with "build", inclusive at both
     * ends.
     */
    private static final String BUILD = "4 skills + slag";
    /**
     * Range for the best single dummy, checked against Result.single.
     */
    private static final int[] BUILD_SINGLE = {30, 90};
    /**
     * Range for the sum over all five dummies, checked against Result.group.
     */
    private static final int[] BUILD_GROUP = {100, 260};

    private static final String BASIC = "Kun slag/skud";

    /** Tick for en fuldt spaendt bue. */
    private static final int FULL_DRAW = 20;

    /**
     * basic lets basic attacks fill ticks in which no skill was cast; id forms the end of the test
     * name.
     */
    private record Scenario(PlayerClass playerClass, String name, String id, List<Skill> skills, boolean basic) {
    }

    /**
     * single is the highest per-dummy damage per second; group is the sum over all five dummies
     * per second.
     */
    private record Result(PlayerClass playerClass, String name, double single, double group) {
    }

    private static final List<Result> RESULTS = Collections.synchronizedList(new ArrayList<>());
    /**
     * Summed damage keyed first by the credited player's UUID, then by the dummy's UUID; written
     * by onDamage and read and removed at the end of each test.
     */
    private static final Map<UUID, Map<UUID, Double>> DAMAGE = new HashMap<>();

    static {
        // Registered once, when the class loads, at the lowest priority so it runs after other
        // listeners of the same event.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, BalanceTests::onDamage);
    }

    private BalanceTests() {
    }

    /**
     * Skips entities that are not dummies, levels that are not server levels, and zero or negative
     * damage.
     */
    private static void onDamage(LivingDamageEvent.Post event) {
        if (!TrainingDummy.isDummy(event.getEntity())
                || !(event.getEntity().level() instanceof ServerLevel level)
                || event.getNewDamage() <= 0) {
            return;
        }

        // Damage with no attacking entity, such as fire, falls back to the dummy's kill credit;
        // TrainingDummy.credit then maps the entity to a player, and damage with no player is
        // dropped.
        Entity source = event.getSource().getEntity() != null
                ? event.getSource().getEntity()
                : event.getEntity().getKillCredit();
        ServerPlayer owner = TrainingDummy.credit(level, source);
        if (owner != null) {
            // Sums across hits, so hits of 6 and 4 on one dummy give 10.0 for that dummy.
            DAMAGE.computeIfAbsent(owner.getUUID(), k -> new HashMap<>())
                    .merge(event.getEntity().getUUID(), (double) event.getNewDamage(), Double::sum);
        }
    }

    /**
     * Each class gets one skill-only scenario per listed damage skill, then basic-only and its
     * build; names follow balance_<class>_<id>, e.g. balance_sorcerer_fireball.
     */
    @GameTestGenerator
    public static List<TestFunction> balance() {
        List<Scenario> scenarios = new ArrayList<>();
        for (PlayerClass cls : PlayerClass.values()) {
            for (Skill skill : DAMAGE_SKILLS.get(cls)) {
                scenarios.add(new Scenario(cls, skill.displayName().getString(), skill.name(), List.of(skill), false));
            }
            scenarios.add(new Scenario(cls, BASIC, "basic", List.of(), true));
            scenarios.add(new Scenario(cls, BUILD, "build", BUILDS.get(cls), true));
        }

        // Its id starts with "build", so this ranger build also faces the build range checks.
        scenarios.add(new Scenario(PlayerClass.RANGER, "Ulve-sæt + skud", "build_wolves",
                List.of(Skill.WOLVES, Skill.ARROW_HURRICANE, Skill.EXPLOSIVE_ARROW, Skill.MULTISHOT), true));

        List<TestFunction> tests = new ArrayList<>();
        for (Scenario scenario : scenarios) {
            String name = "balance_" + scenario.playerClass.name().toLowerCase(Locale.ROOT)
                    + "_" + scenario.id.toLowerCase(Locale.ROOT);
            // Every test uses the calrebex:arena template, a 700-tick limit and no setup delay.
            tests.add(new TestFunction(BATCH, name, "calrebex:arena", 700, 0, true, h -> run(h, scenario)));
        }
        return tests;
    }

    private static void run(GameTestHelper helper, Scenario scenario) {
        ServerLevel level = helper.getLevel();

        List<Husk> dummies = new ArrayList<>();
        for (double[] offset : GROUP) {
            // Each dummy is placed relative to the test structure, so the row follows wherever the
            // arena is placed.
            dummies.add(TrainingDummy.spawn(level,
                    helper.absoluteVec(CENTER.add(offset[0], 0, offset[1])), 90));
        }

        ServerPlayer player = TestPlayers.survivor(helper, BlockPos.containing(SPOT));
        player.getAbilities().invulnerable = true;

        // Only upgrades that belong to this class and name a skill are set to RANK; the others
        // stay unset.
        Map<Upgrade, Integer> maxed = new EnumMap<>(Upgrade.class);
        for (Upgrade upgrade : Upgrade.values()) {
            if (upgrade.playerClass == scenario.playerClass && upgrade.skill != null) {
                maxed.put(upgrade, RANK);
            }
        }
        Progression.setForTests(player, LEVEL, scenario.playerClass, maxed);
        player.setItemInHand(InteractionHand.MAIN_HAND, weapon(scenario.playerClass, level.getRandom()));
        // Arrows let the ranger's bow shoot; other classes carry them unused.
        player.getInventory().add(new ItemStack(Items.ARROW, 64));

        Vec3 spot = helper.absoluteVec(SPOT);
        // Mid-height of the middle dummy, computed once and aimed at on every tick.
        Vec3 target = dummies.get(0).position().add(0, dummies.get(0).getBbHeight() / 2.0F, 0);

        // Tidspunktet for det sidste bueskud.
        long[] drawn = {0};

        // For 600 ticks the player is put back on the spot, aimed, ticked, and given a chance to
        // cast; basic attacks only fill ticks with no cast.
        helper.startSequence()
                .thenExecuteFor(SECONDS * 20, () -> {
                    TestPlayers.moveTo(player, level, spot);
                    look(player, target);
                    TestPlayers.tick(player);
                    boolean cast = useSkills(player, scenario.skills);
                    // Almindelige angreb kun i de tick, hvor ingen skill blev brugt.
                    if (scenario.basic && !cast) {
                        basicAttack(player, dummies.get(0), drawn);
                    }
                })
                .thenExecute(() -> {
                    // A player with no recorded damage reads as an empty map, so both rates become
                    // 0.
                    Map<UUID, Double> dealt = DAMAGE.getOrDefault(player.getUUID(), Map.of());
                    // Totals of 900, 300, 300, 150 and 150 give single = 900 / 30 = 30.0.
                    double single = dummies.stream()
                            .mapToDouble(d -> dealt.getOrDefault(d.getUUID(), 0.0))
                            .max().orElse(0) / SECONDS;
                    // The same totals give group = 1800 / 30 = 60.0.
                    double group = dummies.stream()
                            .mapToDouble(d -> dealt.getOrDefault(d.getUUID(), 0.0))
                            .sum() / SECONDS;
                    Result result = new Result(scenario.playerClass, scenario.name, single, group);
                    RESULTS.add(result);
                    Calrebex.LOGGER.info("BALANCE {}", line(result));

                    // Drops this player's totals so DAMAGE does not keep entries from finished
                    // tests.
                    DAMAGE.remove(player.getUUID());
                    // Cleanup comes before the assertions, so a failing check still clears
                    // dummies, owned entities and the player.
                    cleanUp(level, player, dummies, spot);
                    helper.assertTrue(group > 0, scenario.name + " gjorde ingen skade");
                    // Matches both "build" and "build_wolves".
                    if (scenario.id.startsWith("build")) {
                        helper.assertTrue(single >= BUILD_SINGLE[0] && single <= BUILD_SINGLE[1],
                                String.format("%s mod én fjende: %.1f, uden for %d-%d",
                                        scenario.playerClass.name(), single, BUILD_SINGLE[0], BUILD_SINGLE[1]));
                        helper.assertTrue(group >= BUILD_GROUP[0] && group <= BUILD_GROUP[1],
                                String.format("%s mod en flok: %.1f, uden for %d-%d",
                                        scenario.playerClass.name(), group, BUILD_GROUP[0], BUILD_GROUP[1]));
                    }
                })
                .thenSucceed();
    }

    /** Bruger skills i raekkefoelge og returnerer, om mindst en af dem blev brugt. */
    private static boolean useSkills(ServerPlayer player, List<Skill> skills) {
        // Walks skills in priority order and holds back mana for earlier skills that will be ready
        // soon.
        long now = player.serverLevel().getGameTime();
        // Mana der holdes tilbage til skills foran i listen, som snart er klar.
        float reserved = 0;
        boolean cast = false;
        for (Skill skill : skills) {
            // Per-skill ready time in the player's persistent data, e.g. calrebex_fireball_ready;
            // a missing key reads as 0.
            String key = "calrebex_" + skill.name().toLowerCase(Locale.ROOT) + "_ready";
            // A skill is tried only if casting it leaves at least the reserved mana: with 50 mana,
            // 40 reserved and cost 20, 30 < 40 so it is skipped.
            if (Mana.get(player) - skill.manaCost() >= reserved) {
                long before = player.getPersistentData().getLong(key);
                Skills.use(player, skill);
                // A skill counts as cast when the call moved its ready time on.
                cast |= player.getPersistentData().getLong(key) > before;
            }
            // A skill that is ready within 40 ticks, or already ready, reserves its cost; Math.max
            // keeps only the largest such cost rather than a sum.
            if (player.getPersistentData().getLong(key) - now <= RESERVE_TIME) {
                reserved = Math.max(reserved, skill.manaCost());
            }
        }
        return cast;
    }

    /** Slag eller pil, saa snart det er muligt. */
    private static void basicAttack(ServerPlayer player, Husk dummy, long[] drawn) {
        ItemStack weapon = player.getMainHandItem();
        long now = player.serverLevel().getGameTime();
        // Bows fire once per FULL_DRAW ticks; melee swings wait for full attack strength.
        if (weapon.getItem() instanceof BowItem bow) {
            if (now - drawn[0] >= FULL_DRAW) {
                // Passing use duration minus 20 as the remaining time makes the release count as
                // 20 ticks of drawing, a full draw.
                bow.releaseUsing(weapon, player.serverLevel(), player, bow.getUseDuration(weapon, player) - FULL_DRAW);
                drawn[0] = now;
            }
        } else if (player.getAttackStrengthScale(0.5F) >= 1.0F) {
            player.attack(dummy);
        }
    }

    /**
     * Builds a COMMON item at LEVEL on a class-specific base item.
     */
    private static ItemStack weapon(PlayerClass playerClass, RandomSource random) {
        net.minecraft.world.item.Item base = switch (playerClass) {
            case BARBARIAN -> Items.NETHERITE_SWORD;
            case SORCERER, NECROMANCER -> Staffs.STAR.get();
            case RANGER -> Items.BOW;
        };
        ItemStack stack = Loot.create(random, Rarity.COMMON, LEVEL, base);
        if (playerClass != PlayerClass.RANGER) {
            // Flat attack damage bonus of 2.5 * (1 + AFFIX_PER_LEVEL * 49); with AFFIX_PER_LEVEL =
            // 0.02 that is 2.5 * 1.98 = 4.95. Ranger bows skip it.
            double bonus = 2.5 * (1 + Config.AFFIX_PER_LEVEL.get() * (LEVEL - 1));
            // Replaces the modifiers with the item's base modifiers plus this main-hand bonus.
            stack.set(DataComponents.ATTRIBUTE_MODIFIERS, Loot.baseModifiers(stack).withModifierAdded(
                    Attributes.ATTACK_DAMAGE,
                    new AttributeModifier(ResourceLocation.fromNamespaceAndPath("calrebex", "affix_0"),
                            bonus, AttributeModifier.Operation.ADD_VALUE),
                    EquipmentSlotGroup.MAINHAND));
        }
        return stack;
    }

    /** Drejer spilleren, saa han ser mod maalet. */
    private static void look(ServerPlayer player, Vec3 target) {
        Vec3 direction = target.subtract(player.getEyePosition());
        // atan2(z, x) minus 90 gives Minecraft yaw, where 0 faces +z: a target straight along +z
        // gives 90 - 90 = 0.
        float yaw = (float) Math.toDegrees(Math.atan2(direction.z, direction.x)) - 90.0F;
        // Negated, so a target above the eyes gives a negative pitch.
        float pitch = (float) -Math.toDegrees(Math.atan2(direction.y, direction.horizontalDistance()));
        player.setYRot(yaw);
        player.setYHeadRot(yaw);
        player.setXRot(pitch);
    }

    private static void cleanUp(ServerLevel level, ServerPlayer player, List<Husk> dummies, Vec3 spot) {
        // Removes the dummies, then every entity within 48 blocks of the spot that belongs to the
        // player, then the player itself.
        dummies.forEach(Entity::discard);
        for (Entity entity : level.getEntities((Entity) null,
                new net.minecraft.world.phys.AABB(spot, spot).inflate(48),
                e -> belongsTo(level, e, player))) {
            entity.discard();
        }
        TestPlayers.remove(player);
    }

    /** Kaeledyr, pile og tjenere, som spilleren ejer. */
    private static boolean belongsTo(ServerLevel level, Entity entity, ServerPlayer player) {
        // Counts as owned if it is a pet with the player's UUID as owner, an arrow the player
        // shot, or an allied minion whose owner is the player.
        if (entity instanceof net.minecraft.world.entity.OwnableEntity pet
                && player.getUUID().equals(pet.getOwnerUUID())) {
            return true;
        }
        if (entity instanceof net.minecraft.world.entity.projectile.AbstractArrow arrow
                && arrow.getOwner() == player) {
            return true;
        }
        return Minions.isAlly(entity) && Minions.owner(level, entity) == player;
    }

    private static String line(Result result) {
        // Fixed-width columns so logged lines line up under the header printed by table.
        return String.format("%-12s %-16s %8.1f %8.1f",
                result.playerClass.name(), result.name, result.single, result.group);
    }

    /** Logger alle resultater, sorteret efter klasse og derefter skade mod flokken. */
    @AfterBatch(batch = BATCH)
    public static void table(ServerLevel level) {
        // Copies before sorting; rows go by class enum order, then by descending group damage
        // through the negated key.
        List<Result> rows = new ArrayList<>(RESULTS);
        rows.sort(Comparator.comparing((Result r) -> r.playerClass).thenComparing(r -> -r.group));

        Calrebex.LOGGER.info("BALANCE {}", String.format("%-12s %-16s %8s %8s",
                "Klasse", "Færdighed", "1 fjende", "5 fjender"));
        for (Result row : rows) {
            Calrebex.LOGGER.info("BALANCE {}", line(row));
        }
        // Emptied after printing so a later run of the batch starts with no old rows.
        RESULTS.clear();
    }
}
