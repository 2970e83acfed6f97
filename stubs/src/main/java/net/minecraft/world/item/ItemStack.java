// Stand-in for Minecraft's ItemStack (host not available here): an item, a count and the stack's own data components; NBT and stream forms.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentHolder;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.component.PatchedDataComponentMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.ItemAttributeModifierEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import org.jetbrains.annotations.Nullable;

/**
 * CODEC here writes NBT through save with null registries. Vanilla's codec is a record of id,
 * count and components that works with any dynamic format and takes registries from its ops.
 */
public final class ItemStack implements DataComponentHolder {
    public static final ItemStack EMPTY = new ItemStack((Void) null);

    /** The NBT form (registries are not needed by the stand-in's component forms). */
    public static final Codec<ItemStack> CODEC = Codec.of(stack -> stack.save(null),
            tag -> parse(null, tag).orElseThrow(() -> new IllegalStateException("Not an item stack: " + tag)));

    /** Count, then the stack as NBT (an empty compound for the empty stack). */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.of(
            (buf, stack) -> buf.writeNbt(stack.saveOptional(buf.registryAccess())),
            buf -> parseOptional(buf.registryAccess(), asCompound(buf.readNbt())));
    /**
     * Both stream codecs send the stack as a single NBT compound via OPTIONAL_STREAM_CODEC.
     * Vanilla instead writes a varint count, then the item id and the component patch, with count
     * 0 for an empty stack.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = StreamCodec.of(
            (buf, stack) -> {
                if (stack.isEmpty()) throw new IllegalArgumentException("Empty ItemStack not allowed");
                OPTIONAL_STREAM_CODEC.encode(buf, stack);
            },
            buf -> {
                ItemStack stack = OPTIONAL_STREAM_CODEC.decode(buf);
                if (stack.isEmpty()) throw new IllegalArgumentException("Empty ItemStack not allowed");
                return stack;
            });

    @Nullable
    private final Item item;
    private int count;
    private final PatchedDataComponentMap components;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this(item.asItem(), count, new PatchedDataComponentMap(item.asItem().components()));
    }

    private ItemStack(Item item, int count, PatchedDataComponentMap components) {
        this.item = item;
        this.count = count;
        this.components = components;
    }

    private ItemStack(Void unused) {
        this.item = null;
        this.count = 0;
        this.components = new PatchedDataComponentMap(DataComponentMap.EMPTY);
    }

    // ---- item and count ----

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(Holder<Item> other) {
        return getItem() == other.value();
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY) this.count = count;
    }

    public void limitSize(int max) {
        if (!isEmpty() && getCount() > max) setCount(max);
    }

    public void grow(int amount) {
        setCount(getCount() + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    /** Shrinks the stack unless the entity has infinite materials (a creative player). */
    public void consume(int amount, @Nullable LivingEntity entity) {
        if (!(entity instanceof Player player && player.getAbilities().instabuild)) shrink(amount);
    }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        return new ItemStack(item, count, components.copy());
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = copy();
        copy.setCount(count);
        return copy;
    }

    public ItemStack copyAndClear() {
        if (isEmpty()) return EMPTY;
        ItemStack copy = copy();
        setCount(0);
        return copy;
    }

    public int getMaxStackSize() {
        return getOrDefault(DataComponents.MAX_STACK_SIZE, 1);
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1 && (!isDamageableItem() || !isDamaged());
    }

    // ---- components ----

    @Override
    public DataComponentMap getComponents() {
        return components;
    }

    /** Sets a component (null removes it); returns the previous value. */
    @Nullable
    public <T> T set(DataComponentType<? super T> type, @Nullable T value) {
        if (this == EMPTY) return null;
        return components.set(type, value);
    }

    @Nullable
    public <T> T remove(DataComponentType<? extends T> type) {
        if (this == EMPTY) return null;
        return components.remove(type);
    }

    @Nullable
    public <T> T update(DataComponentType<T> type, T fallback, UnaryOperator<T> updater) {
        return set(type, updater.apply(getOrDefault(type, fallback)));
    }

    /** Copies the given components from another holder (missing ones are removed here too). */
    public void copyFrom(DataComponentHolder source, DataComponentType<?>... types) {
        for (DataComponentType<?> type : types) copyOne(type, source);
    }

    @SuppressWarnings("unchecked")
    private <T> void copyOne(DataComponentType<T> type, DataComponentHolder source) {
        set(type, (T) source.get(type));
    }

    // ---- durability ----

    public boolean isDamageableItem() {
        return has(DataComponents.MAX_DAMAGE) && !has(DataComponents.UNBREAKABLE) && has(DataComponents.DAMAGE);
    }

    public boolean isDamaged() {
        return isDamageableItem() && getDamageValue() > 0;
    }

    public int getDamageValue() {
        return Math.max(0, Math.min(getOrDefault(DataComponents.DAMAGE, 0), getMaxDamage()));
    }

    public void setDamageValue(int damage) {
        set(DataComponents.DAMAGE, Math.max(0, Math.min(damage, getMaxDamage())));
    }

    public int getMaxDamage() {
        return getOrDefault(DataComponents.MAX_DAMAGE, 0);
    }

    /** Damages the item; at its max damage it breaks (the stack shrinks by one). Creative players take no wear. */
    public void hurtAndBreak(int amount, LivingEntity entity, EquipmentSlot slot) {
        // This differs from vanilla in four ways. It also runs on the client, and Unbreaking does
        // not reduce the amount. No durability trigger or broken-item effect fires. A broken stack
        // is reset to 0 damage, where vanilla leaves it at its max.
        if (!isDamageableItem() || amount <= 0) return;
        if (entity instanceof Player player && player.getAbilities().instabuild) return;
        int damage = getDamageValue() + amount;
        if (damage >= getMaxDamage()) {
            shrink(1);
            setDamageValue(0);
        } else {
            setDamageValue(damage);
        }
    }

    // ---- names and looks ----

    public Component getHoverName() {
        Component custom = get(DataComponents.CUSTOM_NAME);
        if (custom != null) return custom;
        Component name = get(DataComponents.ITEM_NAME);
        return name != null ? name : getItem().getName(this);
    }

    public Component getDisplayName() {
        MutableComponent name = Component.empty().append(getHoverName());
        // Vanilla also italicizes a custom name and, for a non-empty stack, adds a hover event
        // showing the item.
        return Component.literal("[").append(name).append("]").withStyle(getRarity().color());
    }

    public Rarity getRarity() {
        Rarity rarity = getOrDefault(DataComponents.RARITY, Rarity.COMMON);
        if (!isEnchanted()) return rarity;
        return switch (rarity) {
            case COMMON, UNCOMMON -> Rarity.RARE;
            case RARE -> Rarity.EPIC;
            default -> rarity;
        };
    }

    public boolean isEnchanted() {
        return !getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).isEmpty();
    }

    /** Name, the item's own lines, lore and modifiers, then ItemTooltipEvent. */
    public List<Component> getTooltipLines(Item.TooltipContext context, @Nullable Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        // Vanilla also honors HIDE_TOOLTIP and italicizes custom names. It adds lines for
        // components such as enchantments, dye color and unbreakable, plus durability and id with
        // advanced tooltips; the stub adds none of these.
        lines.add(Component.empty().append(getHoverName()).withStyle(getRarity().color()));
        getItem().appendHoverText(this, context, lines, flag);
        lines.addAll(getOrDefault(DataComponents.LORE, ItemLore.EMPTY).lines());
        ItemAttributeModifiers modifiers = getAttributeModifiers();
        if (modifiers.showInTooltip()) {
            for (EquipmentSlotGroup group : EquipmentSlotGroup.values()) {
                List<Component> part = new ArrayList<>();
                modifiers.forEach(group, (attribute, modifier) -> {
                    double amount = modifier.amount();
                    // Amounts are shown raw, scaled by 100 only for multiplying operations.
                    // Vanilla folds the player's base attack damage and speed into the base
                    // modifiers as a green equals line, and scales add-value knockback resistance
                    // by 10.
                    if (modifier.operation() != AttributeModifier.Operation.ADD_VALUE) amount *= 100;
                    String sign = amount >= 0 ? "plus" : "take";
                    part.add(Component.translatable("attribute.modifier." + sign + "." + modifier.operation().id(),
                            ItemAttributeModifiers.ATTRIBUTE_MODIFIER_FORMAT.format(Math.abs(amount)),
                            Component.translatable(attribute.value().getDescriptionId()))
                            .withStyle(amount >= 0 ? ChatFormatting.BLUE : ChatFormatting.RED));
                });
                if (part.isEmpty()) continue;
                lines.add(Component.empty());
                lines.add(Component.translatable("item.modifiers." + group.getSerializedName()).withStyle(ChatFormatting.GRAY));
                lines.addAll(part);
            }
        }
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(this, player, lines, flag, context));
        return lines;
    }

    // ---- use (dispatch to the item) ----

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return getItem().use(level, player, hand);
    }

    public InteractionResult useOn(UseOnContext context) {
        return getItem().useOn(context);
    }

    public InteractionResult interactLivingEntity(Player player, LivingEntity target, InteractionHand hand) {
        return getItem().interactLivingEntity(this, player, target, hand);
    }

    public void releaseUsing(Level level, LivingEntity entity, int timeLeft) {
        getItem().releaseUsing(this, level, entity, timeLeft);
    }

    public int getUseDuration(LivingEntity entity) {
        return getItem().getUseDuration(this, entity);
    }

    public void inventoryTick(Level level, Entity entity, int slot, boolean selected) {
        if (!isEmpty()) getItem().inventoryTick(this, level, entity, slot, selected);
    }

    public boolean hurtEnemy(LivingEntity target, Player attacker) {
        return getItem().hurtEnemy(this, target, attacker);
    }

    public void postHurtEnemy(LivingEntity target, Player attacker) {
        getItem().postHurtEnemy(this, target, attacker);
    }

    // ---- equipment and attributes ----

    public boolean canEquip(EquipmentSlot slot, LivingEntity entity) {
        return getItem().canEquip(this, slot, entity);
    }

    @Nullable
    public EquipmentSlot getEquipmentSlot() {
        return getItem().getEquipmentSlot(this);
    }

    /** The stack's modifiers (or the item's defaults when it has none), through ItemAttributeModifierEvent. */
    public ItemAttributeModifiers getAttributeModifiers() {
        ItemAttributeModifiers modifiers = getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
        if (modifiers.modifiers().isEmpty()) modifiers = getItem().getDefaultAttributeModifiers(this);
        if (isEmpty()) return modifiers;
        return NeoForge.EVENT_BUS.post(new ItemAttributeModifierEvent(this, modifiers)).build();
    }

    public void forEachModifier(EquipmentSlot slot, BiConsumer<Holder<Attribute>, AttributeModifier> action) {
        getAttributeModifiers().forEach(slot, action);
    }

    public void forEachModifier(EquipmentSlotGroup group, BiConsumer<Holder<Attribute>, AttributeModifier> action) {
        getAttributeModifiers().forEach(group, action);
    }

    // ---- comparing ----

    public static boolean matches(ItemStack a, ItemStack b) {
        if (a == b) return true;
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.is(b.getItem());
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!a.is(b.getItem())) return false;
        if (a.isEmpty() && b.isEmpty()) return true;
        return Objects.equals(a.components, b.components);
    }

    // ---- NBT ----

    /** {id, count, components: {...}} as in 1.21.1; a removed default is written as "!id": {}. */
    public Tag save(HolderLookup.Provider registries, Tag prefix) {
        if (isEmpty()) throw new IllegalStateException("Cannot encode empty ItemStack");
        CompoundTag tag = prefix instanceof CompoundTag compound ? compound : new CompoundTag();
        tag.putString("id", BuiltInRegistries.ITEM.getKey(item).toString());
        tag.putInt("count", count);
        CompoundTag saved = new CompoundTag();
        components.patch().forEach((type, value) -> {
            if (type.isTransient()) return;
            if (value.isPresent()) saved.put(type.id().toString(), type.save(value.get(), registries));
            else saved.put("!" + type.id(), new CompoundTag());
        });
        if (!saved.isEmpty()) tag.put("components", saved);
        return tag;
    }

    public Tag save(HolderLookup.Provider registries) {
        return save(registries, new CompoundTag());
    }

    public Tag saveOptional(HolderLookup.Provider registries) {
        return isEmpty() ? new CompoundTag() : save(registries);
    }

    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        if (!(tag instanceof CompoundTag compound) || !compound.contains("id")) return Optional.empty();
        Items.bootstrap();
        ResourceLocation id = ResourceLocation.tryParse(compound.getString("id"));
        Item item = id == null ? null : BuiltInRegistries.ITEM.get(id);
        if (item == null || item == Items.AIR) return Optional.empty();
        // Any count is accepted, even 0 or above 99, and a missing count means 1. Vanilla's codec
        // rejects counts outside 1 to 99.
        int count = compound.contains("count") ? compound.getInt("count") : 1;
        ItemStack stack = new ItemStack(item, count);
        CompoundTag saved = compound.getCompound("components");
        for (String key : saved.getAllKeys()) {
            boolean removed = key.startsWith("!");
            ResourceLocation typeId = ResourceLocation.tryParse(removed ? key.substring(1) : key);
            DataComponentType<?> type = typeId == null ? null : DataComponentType.byId(typeId);
            if (type == null || type.isTransient()) continue;
            if (removed) stack.remove(type);
            else stack.setLoaded(type, saved.get(key), registries);
        }
        return Optional.of(stack);
    }

    private <T> void setLoaded(DataComponentType<T> type, Tag tag, HolderLookup.Provider registries) {
        set(type, type.load(tag, registries));
    }

    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        return tag == null || tag.isEmpty() ? EMPTY : parse(registries, tag).orElse(EMPTY);
    }

    private static CompoundTag asCompound(@Nullable Tag tag) {
        return tag instanceof CompoundTag compound ? compound : new CompoundTag();
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
