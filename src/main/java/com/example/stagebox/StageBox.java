/*
 * Registers the mod's blocks, items, block entity types, menu types and a creative tab through
 * Forge deferred registers, and attaches them to the mod event bus when the mod is constructed.
 * Static fields create registry handles in declaration order. A single helper produces the sixteen
 * dyed wire variants and fills two color-keyed maps, which both the tab builder and the
 * creative-tab listener later read in SPEAKER_WIRE_COLOR_ORDER. The constructor hooks setup and
 * tab listeners, registers networking and a common config, and setup queues creation of the music
 * directory.
 */
package com.example.stagebox;

import com.example.stagebox.block.SpeakerWireBlock;
import com.example.stagebox.block.StageBoxSpeakerBlock;
import com.example.stagebox.block.StageBoxSpeakerPartBlock;
import com.example.stagebox.block.StageLedScreenBlock;
import com.example.stagebox.block.StageLedScreenPartBlock;
import com.example.stagebox.block.StageLightBlock;
import com.example.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.example.stagebox.block.entity.StageLedScreenBlockEntity;
import com.example.stagebox.block.entity.StageLightBlockEntity;
import com.example.stagebox.light.StageLightType;
import com.example.stagebox.menu.StageBoxSpeakerMenu;
import com.example.stagebox.menu.StageLedScreenMenu;
import com.example.stagebox.network.StageBoxNetwork;
import com.example.stagebox.speaker.StageBoxMusicLibrary;
import com.mojang.logging.LogUtils;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.slf4j.Logger;

@Mod(StageBox.MODID)
public class StageBox {
    public static final String MODID = "stagebox";
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Fixes the order in which wire items are listed in creative tabs. Each of its sixteen colors
     * has a matching registerSpeakerWire call below, so map lookups by these colors find an entry.
     */
    public static final DyeColor[] SPEAKER_WIRE_COLOR_ORDER = new DyeColor[] {
            DyeColor.BLACK, DyeColor.RED, DyeColor.BLUE, DyeColor.GREEN, DyeColor.YELLOW,
            DyeColor.WHITE, DyeColor.ORANGE, DyeColor.PINK, DyeColor.PURPLE, DyeColor.CYAN,
            DyeColor.LIME, DyeColor.LIGHT_BLUE, DyeColor.MAGENTA, DyeColor.GRAY, DyeColor.LIGHT_GRAY, DyeColor.BROWN
    };
    /**
     * Both maps must be initialized before the wire fields below, because static initializers run
     * top to bottom and registerSpeakerWire writes into them. Moving these declarations after the
     * wire fields would make those calls throw a NullPointerException during class loading.
     */
    public static final Map<DyeColor, RegistryObject<Block>> SPEAKER_WIRES = new EnumMap<>(DyeColor.class);
    public static final Map<DyeColor, RegistryObject<Item>> SPEAKER_WIRE_ITEMS = new EnumMap<>(DyeColor.class);

    /**
     * Each register only collects suppliers here. Nothing is built until the register is attached
     * to the mod event bus in the constructor and Forge fires registration.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, MODID);
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MODID);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, MODID);
    public static final DeferredRegister<MenuType<?>> MENU_TYPES =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, MODID);
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.f_279569_, MODID);

    /**
     * The light function reads the ACTIVE property of the state, so an active speaker emits level
     * 8 and an inactive one emits 0. The lambda is evaluated per state, not once at registration.
     */
    public static final RegistryObject<Block> STAGEBOX_SPEAKER = BLOCKS.register("stagebox_speaker",
            () -> new StageBoxSpeakerBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283927_)
                    .m_60913_(2.0f, 6.0f)
                    .m_60955_()
                    .m_60953_(state -> state.m_61143_(StageBoxSpeakerBlock.ACTIVE) ? 8 : 0)
                    .m_60918_(SoundType.f_56736_)));

    /**
     * The part block gets no item, no block entity and no tab entry, so players cannot obtain it
     * directly from this class.
     */
    public static final RegistryObject<Block> STAGEBOX_SPEAKER_PART = BLOCKS.register("stagebox_speaker_part",
            () -> new StageBoxSpeakerPartBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283927_)
                    .m_60913_(2.0f, 6.0f)
                    .m_60955_()
                    .m_60918_(SoundType.f_56736_)));

    /**
     * Laser and disco ball share the StageLightBlock class and differ only in the StageLightType
     * argument, the map color and the active light level (10 versus 8).
     */
    public static final RegistryObject<Block> STAGE_LASER_LIGHT = BLOCKS.register("stage_laser_light",
            () -> new StageLightBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283927_)
                    .m_60913_(1.5f, 4.0f)
                    .m_60955_()
                    .m_60953_(state -> state.m_61143_(StageLightBlock.ACTIVE) ? 10 : 0)
                    .m_60918_(SoundType.f_56743_),
                    StageLightType.LASER));

    public static final RegistryObject<Block> DISCO_BALL_LIGHT = BLOCKS.register("disco_ball_light",
            () -> new StageLightBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(1.5f, 4.0f)
                    .m_60955_()
                    .m_60953_(state -> state.m_61143_(StageLightBlock.ACTIVE) ? 8 : 0)
                    .m_60918_(SoundType.f_56743_),
                    StageLightType.DISCO_BALL));

    /**
     * Unlike the speaker and lights, the screen's light function ignores the state and always
     * returns 2.
     */
    public static final RegistryObject<Block> STAGE_LED_SCREEN = BLOCKS.register("stage_led_screen",
            () -> new StageLedScreenBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283927_)
                    .m_60913_(1.8f, 6.0f)
                    .m_60955_()
                    .m_60953_(state -> 2)
                    .m_60918_(SoundType.f_56743_)));

    public static final RegistryObject<Block> STAGE_LED_SCREEN_PART = BLOCKS.register("stage_led_screen_part",
            () -> new StageLedScreenPartBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283927_)
                    .m_60913_(1.8f, 6.0f)
                    .m_60955_()
                    .m_60918_(SoundType.f_56743_)));

    /**
     * Each call registers both the block and its item as a side effect, and these fields keep only
     * the block handle. Item handles are reached through SPEAKER_WIRE_ITEMS.
     */
    public static final RegistryObject<Block> BLACK_SPEAKER_WIRE = registerSpeakerWire(DyeColor.BLACK);
    public static final RegistryObject<Block> RED_SPEAKER_WIRE = registerSpeakerWire(DyeColor.RED);
    public static final RegistryObject<Block> BLUE_SPEAKER_WIRE = registerSpeakerWire(DyeColor.BLUE);
    public static final RegistryObject<Block> GREEN_SPEAKER_WIRE = registerSpeakerWire(DyeColor.GREEN);
    public static final RegistryObject<Block> YELLOW_SPEAKER_WIRE = registerSpeakerWire(DyeColor.YELLOW);
    public static final RegistryObject<Block> WHITE_SPEAKER_WIRE = registerSpeakerWire(DyeColor.WHITE);
    public static final RegistryObject<Block> ORANGE_SPEAKER_WIRE = registerSpeakerWire(DyeColor.ORANGE);
    public static final RegistryObject<Block> PINK_SPEAKER_WIRE = registerSpeakerWire(DyeColor.PINK);
    public static final RegistryObject<Block> PURPLE_SPEAKER_WIRE = registerSpeakerWire(DyeColor.PURPLE);
    public static final RegistryObject<Block> CYAN_SPEAKER_WIRE = registerSpeakerWire(DyeColor.CYAN);
    public static final RegistryObject<Block> LIME_SPEAKER_WIRE = registerSpeakerWire(DyeColor.LIME);
    public static final RegistryObject<Block> LIGHT_BLUE_SPEAKER_WIRE = registerSpeakerWire(DyeColor.LIGHT_BLUE);
    public static final RegistryObject<Block> MAGENTA_SPEAKER_WIRE = registerSpeakerWire(DyeColor.MAGENTA);
    public static final RegistryObject<Block> GRAY_SPEAKER_WIRE = registerSpeakerWire(DyeColor.GRAY);
    public static final RegistryObject<Block> LIGHT_GRAY_SPEAKER_WIRE = registerSpeakerWire(DyeColor.LIGHT_GRAY);
    public static final RegistryObject<Block> BROWN_SPEAKER_WIRE = registerSpeakerWire(DyeColor.BROWN);

    /**
     * The item supplier calls STAGEBOX_SPEAKER.get() lazily, which works because Forge fills the
     * block registry before the item registry.
     */
    public static final RegistryObject<Item> STAGEBOX_SPEAKER_ITEM = ITEMS.register("stagebox_speaker",
            () -> new BlockItem(STAGEBOX_SPEAKER.get(), new Item.Properties()));

    public static final RegistryObject<Item> STAGE_LASER_LIGHT_ITEM = ITEMS.register("stage_laser_light",
            () -> new BlockItem(STAGE_LASER_LIGHT.get(), new Item.Properties()));

    public static final RegistryObject<Item> DISCO_BALL_LIGHT_ITEM = ITEMS.register("disco_ball_light",
            () -> new BlockItem(DISCO_BALL_LIGHT.get(), new Item.Properties()));

    public static final RegistryObject<Item> STAGE_LED_SCREEN_ITEM = ITEMS.register("stage_led_screen",
            () -> new BlockItem(STAGE_LED_SCREEN.get(), new Item.Properties()));

    /**
     * Passing null to the final builder call means no data-fixer type is supplied for this block
     * entity.
     */
    public static final RegistryObject<BlockEntityType<StageBoxSpeakerBlockEntity>> STAGEBOX_SPEAKER_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register("stagebox_speaker", () -> BlockEntityType.Builder
                    .m_155273_(StageBoxSpeakerBlockEntity::new, STAGEBOX_SPEAKER.get())
                    .m_58966_(null));

    /**
     * One block entity type is shared by both light blocks, so both get a StageLightBlockEntity
     * and are told apart by their StageLightType.
     */
    public static final RegistryObject<BlockEntityType<StageLightBlockEntity>> STAGE_LIGHT_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register("stage_light", () -> BlockEntityType.Builder
                    .m_155273_(StageLightBlockEntity::new, STAGE_LASER_LIGHT.get(), DISCO_BALL_LIGHT.get())
                    .m_58966_(null));

    public static final RegistryObject<BlockEntityType<StageLedScreenBlockEntity>> STAGE_LED_SCREEN_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register("stage_led_screen", () -> BlockEntityType.Builder
                    .m_155273_(StageLedScreenBlockEntity::new, STAGE_LED_SCREEN.get())
                    .m_58966_(null));

    /**
     * IForgeMenuType.create lets the menu constructor receive extra data sent from the server when
     * the menu opens.
     */
    public static final RegistryObject<MenuType<StageBoxSpeakerMenu>> STAGEBOX_SPEAKER_MENU =
            MENU_TYPES.register("stagebox_speaker", () -> IForgeMenuType.create(StageBoxSpeakerMenu::new));

    public static final RegistryObject<MenuType<StageLedScreenMenu>> STAGE_LED_SCREEN_MENU =
            MENU_TYPES.register("stage_led_screen", () -> IForgeMenuType.create(StageLedScreenMenu::new));

    /**
     * The tab is ordered after the built-in tab that addCreative also fills. Its icon is a stack
     * of the speaker item, built lazily so the item exists by the time it is requested.
     */
    public static final RegistryObject<CreativeModeTab> STAGEBOX_TAB = CREATIVE_MODE_TABS.register("stagebox_tab",
            () -> CreativeModeTab.builder()
                    .withTabsBefore(CreativeModeTabs.f_256788_)
                    .m_257737_(() -> STAGEBOX_SPEAKER_ITEM.get().m_7968_())
                    .m_257501_((parameters, output) -> {
                        output.m_246326_(STAGEBOX_SPEAKER_ITEM.get());
                        output.m_246326_(STAGE_LASER_LIGHT_ITEM.get());
                        output.m_246326_(DISCO_BALL_LIGHT_ITEM.get());
                        output.m_246326_(STAGE_LED_SCREEN_ITEM.get());
                        // Looks up each wire item by color. The map entry is non-null for every
                        // listed color because all sixteen were registered during static
                        // initialization.
                        for (DyeColor color : SPEAKER_WIRE_COLOR_ORDER) {
                            output.m_246326_(SPEAKER_WIRE_ITEMS.get(color).get());
                        }
                    })
                    .m_257652_());

    /**
     * The register calls must happen during construction, while the mod event bus still accepts
     * registration listeners. Attaching them later would leave every RegistryObject unfilled, and
     * get() would fail.
     */
    public StageBox(FMLJavaModLoadingContext context) {
        IEventBus modEventBus = context.getModEventBus();
        modEventBus.addListener(this::commonSetup);
        // Sets up the mod's network channel at construction, before any world or connection
        // exists.
        StageBoxNetwork.register();

        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        BLOCK_ENTITY_TYPES.register(modEventBus);
        MENU_TYPES.register(modEventBus);
        CREATIVE_MODE_TABS.register(modEventBus);

        // Subscribes this instance's @SubscribeEvent methods, such as onServerStarting, to the
        // game event bus rather than the mod bus.
        MinecraftForge.EVENT_BUS.register(this);
        modEventBus.addListener(this::addCreative);
        // Config.SPEC is registered as a COMMON config, so the same values apply on both client
        // and server.
        context.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
    }

    /**
     * enqueueWork defers ensureMusicDirectory until after the parallel setup phase, where it runs
     * on the main thread. The log line runs immediately and can appear before the directory
     * exists.
     */
    private void commonSetup(final FMLCommonSetupEvent event) {
        event.enqueueWork(StageBoxMusicLibrary::ensureMusicDirectory);
        LOGGER.info("StageBox Mod da khoi dong!");
    }

    /**
     * Adds the same items as the custom tab to one built-in tab as well. For any other tab key the
     * event is ignored.
     */
    private void addCreative(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.f_256788_) {
            event.accept(STAGEBOX_SPEAKER_ITEM);
            event.accept(STAGE_LASER_LIGHT_ITEM);
            event.accept(DISCO_BALL_LIGHT_ITEM);
            event.accept(STAGE_LED_SCREEN_ITEM);
            for (DyeColor color : SPEAKER_WIRE_COLOR_ORDER) {
                // Wire items go through the output-style add with the resolved Item, while the
                // four items above pass the RegistryObject to accept.
                event.m_246326_(SPEAKER_WIRE_ITEMS.get(color).get());
            }
        }
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        LOGGER.info("StageBox server starting!");
    }

    /**
     * Block and item share one id built from the color's name plus "_speaker_wire". They are
     * registered in different registries, so the shared id does not clash.
     */
    private static RegistryObject<Block> registerSpeakerWire(DyeColor color) {
        String id = color.m_41065_() + "_speaker_wire";
        RegistryObject<Block> block = BLOCKS.register(id,
                () -> new SpeakerWireBlock(BlockBehaviour.Properties.m_284310_()
                        .m_284180_(MapColor.f_283927_)
                        .m_60913_(0.2f, 0.2f)
                        .m_60955_()
                        .m_60918_(SoundType.f_56745_),
                        color));
        // The map entries are filled during static initialization, before Forge has built the
        // block. They hold handles, not instances.
        SPEAKER_WIRES.put(color, block);
        // The item supplier captures the local block handle, so each wire item points at the block
        // of its own color.
        SPEAKER_WIRE_ITEMS.put(color, ITEMS.register(id, () -> new BlockItem(block.get(), new Item.Properties())));
        return block;
    }
}
