/*
 * Game tests that keep the mod's language files complete. everyNameHasText asks each listed enum
 * for the components its methods return and walks every component through its translatable key,
 * its component arguments and its siblings. It also builds keys straight from the names of dungeon
 * themes and boss abilities. Every key the loaded Language lacks goes into one sorted set, and the
 * test fails if that set is not empty. danishMatchesEnglish instead parses both JSON files off the
 * classpath and fails on any key found in only one of them.
 */
package com.calrebex.gametest;

import com.google.gson.JsonParser;
import com.calrebex.bounty.BountyType;
import com.calrebex.dungeon.DungeonTheme;
import com.calrebex.elite.BossAbility;
import com.calrebex.elite.EliteModifier;
import com.calrebex.glyph.Glyph;
import com.calrebex.journey.Achievement;
import com.calrebex.loot.ItemSet;
import com.calrebex.loot.LegendaryPower;
import com.calrebex.loot.MythicItem;
import com.calrebex.loot.Rarity;
import com.calrebex.merchant.Ware;
import com.calrebex.progress.Paragon;
import com.calrebex.progress.PlayerClass;
import com.calrebex.progress.Upgrade;
import com.calrebex.rift.RiftAffix;
import com.calrebex.skill.Skill;
import com.calrebex.smithy.Gem;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** Every key the mod uses must exist in the English language file, and the Danish language file must
 *  have exactly the same keys as the English one. */
@GameTestHolder("calrebex")
@PrefixGameTestTemplate(false)
public final class TranslationTests {
    private TranslationTests() {}

    @GameTest(template = "empty")
    public static void everyNameHasText(GameTestHelper helper) {
        // Order here does not matter, since the keys found end up in a sorted set.
        List<Component> texts = new ArrayList<>();
        for (LegendaryPower power : LegendaryPower.values()) {
            texts.add(power.displayName());
            texts.add(power.description());
        }
        for (MythicItem mythic : MythicItem.values()) {
            texts.add(mythic.displayName());
            texts.add(mythic.description());
        }
        for (Rarity rarity : Rarity.values()) texts.add(rarity.displayName());
        for (ItemSet set : ItemSet.values()) {
            texts.add(set.displayName());
            texts.add(set.twoPieceBonus());
            texts.add(set.fourPieceBonus());
        }
        for (ItemSet.Piece piece : ItemSet.Piece.values()) texts.add(piece.displayName());
        for (PlayerClass playerClass : PlayerClass.values()) {
            texts.add(playerClass.displayName());
            texts.add(playerClass.description());
            texts.add(playerClass.bonus());
        }
        for (Gem gem : Gem.values()) {
            texts.add(gem.displayName());
            // Tiers run from 1 up to and including MAX_TIER, and each tier adds both its name and
            // its bonus.
            for (int tier = 1; tier <= Gem.MAX_TIER; tier++) {
                texts.add(gem.name(tier));
                texts.add(gem.bonus(tier));
            }
        }
        for (EliteModifier modifier : EliteModifier.values()) texts.add(modifier.displayName());
        for (RiftAffix affix : RiftAffix.values()) {
            texts.add(affix.displayName());
            texts.add(affix.description());
        }
        for (BountyType type : BountyType.values()) {
            // Only the counts 1 and 5 are sampled, so a key that text reaches only for some other
            // count goes unchecked.
            texts.add(type.text(1));
            texts.add(type.text(5));
        }
        for (Ware ware : Ware.values()) texts.add(ware.displayName());
        for (Paragon paragon : Paragon.values()) {
            texts.add(paragon.displayName());
            texts.add(paragon.description());
        }
        for (Skill skill : Skill.values()) texts.add(skill.displayName());
        for (Upgrade upgrade : Upgrade.values()) {
            texts.add(upgrade.displayName());
            texts.add(upgrade.description());
        }
        for (Glyph glyph : Glyph.values()) {
            texts.add(glyph.displayName());
            // describe builds the same glyph.<name>.effect key at every level and only the percent
            // argument changes, so level 1 covers it; that argument is a String, so findMissing
            // does not descend into it.
            texts.add(glyph.describe(1));
        }
        for (Achievement achievement : Achievement.values()) texts.add(achievement.text());
        // Chapters run from 1 up to and including CHAPTERS.
        for (int chapter = 1; chapter <= Achievement.CHAPTERS; chapter++) {
            texts.add(Achievement.chapterName(chapter));
            texts.add(Achievement.chapterReward(chapter));
        }

        // The TreeSet lists each missing key once and in sorted order, so the failure message
        // stays the same from run to run.
        Set<String> missing = new TreeSet<>();
        for (Component text : texts) findMissing(text, missing);
        // These two enums are checked by name rather than through components: a constant A_B gives
        // theme.a_b, looked up as calrebex.theme.a_b but reported without the prefix.
        for (DungeonTheme theme : DungeonTheme.values()) check("theme." + key(theme), missing);
        for (BossAbility ability : BossAbility.values()) {
            check("ability." + key(ability) + ".name", missing);
            check("ability." + key(ability) + ".warning", missing);
        }
        // assertTrue throws on failure, so succeed is reached only when nothing is missing.
        helper.assertTrue(missing.isEmpty(), "No English text for " + missing);
        helper.succeed();
    }

    @GameTest(template = "empty")
    public static void danishMatchesEnglish(GameTestHelper helper) {
        // Both files are read straight from their JSON, so the check does not depend on which
        // language the game has loaded.
        Set<String> english = keys("en_us");
        Set<String> danish = keys("da_dk");
        // Set differences in both directions: with English {a, b} and Danish {b, c}, missing is
        // [a] and extra is [c].
        Set<String> missing = new TreeSet<>(english);
        missing.removeAll(danish);
        Set<String> extra = new TreeSet<>(danish);
        extra.removeAll(english);
        // Missing keys are checked first, so when both sets differ only the missing list is
        // reported.
        helper.assertTrue(missing.isEmpty(), "No Danish text for " + missing);
        helper.assertTrue(extra.isEmpty(), "Danish text without English " + extra);
        helper.succeed();
    }

    private static String key(Enum<?> value) {
        // Locale.ROOT keeps the lower-casing the same whatever the default locale is.
        return value.name().toLowerCase(Locale.ROOT);
    }

    private static void check(String key, Set<String> missing) {
        // Looks the key up under the calrebex. prefix but records it without the prefix.
        if (!Language.getInstance().has("calrebex." + key)) missing.add(key);
    }

    private static void findMissing(Component text, Set<String> missing) {
        // Only translatable contents give a key; other contents are skipped, but their siblings
        // are still walked below.
        if (text.getContents() instanceof TranslatableContents translatable) {
            if (!Language.getInstance().has(translatable.getKey())) missing.add(translatable.getKey());
            // Arguments that are not Components, such as numbers or strings, have no key and are
            // skipped.
            for (Object arg : translatable.getArgs()) {
                if (arg instanceof Component component) findMissing(component, missing);
            }
        }
        for (Component sibling : text.getSiblings()) findMissing(sibling, missing);
    }

    /** Reads the keys of a language file straight off the classpath. */
    private static Set<String> keys(String language) {
        // The leading slash resolves the path from the classpath root rather than from this
        // class's package.
        String path = "/assets/calrebex/lang/" + language + ".json";
        try (InputStream stream = TranslationTests.class.getResourceAsStream(path)) {
            // getResourceAsStream returns null for a resource that does not exist; it is turned
            // into an error that names the path.
            if (stream == null) throw new IllegalStateException("Missing " + path);
            // Only the top-level keys of the object are kept and the values are ignored; malformed
            // JSON surfaces as Gson's own unchecked exception, not through the catch below.
            return new TreeSet<>(JsonParser.parseReader(
                    new InputStreamReader(stream, StandardCharsets.UTF_8))
                    .getAsJsonObject().keySet());
        } catch (IOException e) {
            // Covers read failures and failures while closing the stream.
            throw new IllegalStateException("Couldn't read " + path, e);
        }
    }
}
