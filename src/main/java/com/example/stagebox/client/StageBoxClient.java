/*
 * Registers the mod's client-side hooks with Forge. Methods on the mod bus bind the three block
 * entity renderers, tint handlers for speaker wire blocks and items, and the speaker and LED
 * screen menu screens, while ForgeEvents on the game bus ticks StageBoxSpeakerSoundManager and
 * clears it when a level unloads. Block and item tints follow one rule: tint index 1 is
 * SpeakerWireColors.COPPER_CORE_RGB, index 0 is the wire block's own colour, and any other index
 * is white.
 */
package com.example.stagebox.client;

import com.example.stagebox.StageBox;
import com.example.stagebox.block.SpeakerWireBlock;
import com.example.stagebox.client.renderer.StageBoxSpeakerBlockEntityRenderer;
import com.example.stagebox.client.renderer.StageLedScreenBlockEntityRenderer;
import com.example.stagebox.client.renderer.StageLightBlockEntityRenderer;
import com.example.stagebox.client.screen.StageBoxSpeakerScreen;
import com.example.stagebox.client.screen.StageLedScreenScreen;
import com.example.stagebox.client.sound.StageBoxSpeakerSoundManager;
import com.example.stagebox.speaker.SpeakerWireColors;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.registries.RegistryObject;

/**
 * Subscribed only on the client dist, so the renderer and screen classes are never registered on a
 * dedicated server.
 */
@Mod.EventBusSubscriber(modid = "stagebox", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class StageBoxClient {

    private StageBoxClient() {
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(StageBox.STAGEBOX_SPEAKER_BLOCK_ENTITY.get(), StageBoxSpeakerBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(StageBox.STAGE_LIGHT_BLOCK_ENTITY.get(), StageLightBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(StageBox.STAGE_LED_SCREEN_BLOCK_ENTITY.get(), StageLedScreenBlockEntityRenderer::new);
    }

    @SubscribeEvent
    public static void registerBlockColors(RegisterColorHandlersEvent.Block event) {
        // A single handler serves every wire block in StageBox.SPEAKER_WIRES; an unknown tint
        // index falls through to 0xFFFFFF, which leaves the texture colours unchanged.
        event.register((state, level, pos, tintIndex) -> {
            if (tintIndex == 1) {
                return SpeakerWireColors.COPPER_CORE_RGB;
            }
            if (tintIndex == 0) {
                // Layer 0 reads the colour from the block itself, so one handler covers all colour
                // variants; a block that is not a SpeakerWireBlock gets white.
                Block block = state.m_60734_();
                if (block instanceof SpeakerWireBlock wireBlock) {
                    return SpeakerWireColors.getRgb(wireBlock.getColor());
                }
            }
            return 0xFFFFFF;
        },
        StageBox.SPEAKER_WIRES.values().stream()
            .map(RegistryObject::get)
            .toArray(SpeakerWireBlock[]::new));
    }

    @SubscribeEvent
    public static void registerItemColors(RegisterColorHandlersEvent.Item event) {
        event.register((stack, tintIndex) -> {
            if (tintIndex == 1) {
                return SpeakerWireColors.COPPER_CORE_RGB;
            }
            if (tintIndex == 0) {
                // Items take the longer path from item to BlockItem to block, so a non-block item,
                // or a block item for some other block, ends up white.
                var item = stack.m_41720_();
                if (item instanceof BlockItem blockItem) {
                    Block block = blockItem.m_40614_();
                    if (block instanceof SpeakerWireBlock wireBlock) {
                        return SpeakerWireColors.getRgb(wireBlock.getColor());
                    }
                }
            }
            return 0xFFFFFF;
        },
        StageBox.SPEAKER_WIRE_ITEMS.values().stream()
            .map(RegistryObject::get)
            .toArray(Item[]::new));
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork defers the screen registration to the main thread, because
        // FMLClientSetupEvent handlers may run in parallel.
        event.enqueueWork(() -> {
            MenuScreens.m_96206_(StageBox.STAGEBOX_SPEAKER_MENU.get(), (menu, inventory, title) ->
                new StageBoxSpeakerScreen(menu, inventory, title));
            MenuScreens.m_96206_(StageBox.STAGE_LED_SCREEN_MENU.get(), (menu, inventory, title) ->
                new StageLedScreenScreen(menu, inventory, title));
        });
    }

    /**
     * No bus is given, so these handlers listen on the Forge game event bus rather than on the mod
     * bus used above.
     */
    @Mod.EventBusSubscriber(modid = "stagebox", value = Dist.CLIENT)
    public static final class ForgeEvents {

        private ForgeEvents() {
        }

        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            // ClientTickEvent fires in both the START and END phases, so filtering on END makes
            // the manager tick once per client tick.
            if (event.phase == TickEvent.Phase.END) {
                StageBoxSpeakerSoundManager.tick();
            }
        }

        @SubscribeEvent
        public static void onLevelUnload(LevelEvent.Unload event) {
            // Only unloads that pass the m_5776_ check reset the sound manager; all other level
            // unloads are ignored.
            if (event.getLevel().m_5776_()) {
                StageBoxSpeakerSoundManager.clearAll();
            }
        }
    }
}
