/*
 * Boots the mod in a TestWorld and checks what loading and client setup leave behind: registry
 * counts, the creative tab contents and order, the network channel, the registered config and the
 * music folder, then the renderers, menu screens and tint colours bound on the client. Each test
 * opens its own TestWorld in try-with-resources, so the world is closed even when an assertion
 * fails.
 */
package com.example.stagebox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.stagebox.client.renderer.StageBoxSpeakerBlockEntityRenderer;
import com.example.stagebox.client.renderer.StageLedScreenBlockEntityRenderer;
import com.example.stagebox.client.renderer.StageLightBlockEntityRenderer;
import com.example.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.example.stagebox.block.entity.StageLedScreenBlockEntity;
import com.example.stagebox.block.entity.StageLightBlockEntity;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

class ModLoadingTest {
    @Test
    void loadsTheModAsForgeDoes() {
        try (TestWorld world = new TestWorld()) {
            // There are two more blocks than items, and the next check shows the speaker part is
            // one block registered without an item.
            assertEquals(22, ForgeRegistries.BLOCKS.getEntries().size());
            assertEquals(20, ForgeRegistries.ITEMS.getEntries().size());
            assertEquals(null, ForgeRegistries.ITEMS.getValue(new ResourceLocation("stagebox", "stagebox_speaker_part")));
            assertEquals(3, ForgeRegistries.BLOCK_ENTITY_TYPES.getEntries().size());
            // One stage light block entity type serves more than one block, so both light blocks
            // must be listed as valid for it, or the second would get no block entity.
            assertEquals(2, StageBox.STAGE_LIGHT_BLOCK_ENTITY.get().validBlocks().size());
            assertEquals(2, ForgeRegistries.MENU_TYPES.getEntries().size());

            List<String> expectedTab = List.of("stagebox:stagebox_speaker", "stagebox:stage_laser_light", "stagebox:disco_ball_light",
                    "stagebox:stage_led_screen", "stagebox:black_speaker_wire", "stagebox:red_speaker_wire");
            // The tab holds as many entries as there are registered items; only the first six, in
            // order, and the last one are pinned exactly.
            List<String> tab = names(ForgeRegistries.CREATIVE_MODE_TABS.getValue(StageBox.STAGEBOX_TAB.getId()).getDisplayItems());
            assertEquals(20, tab.size());
            assertEquals(expectedTab, tab.subList(0, 6));
            assertEquals("stagebox:brown_speaker_wire", tab.get(19));
            // The lists are compared whole and in order, so any change in the order of the other
            // tab's contents also fails here.
            assertEquals(tab, names(ForgeRegistries.CREATIVE_MODE_TABS.getValue(CreativeModeTabs.f_256788_.location()).getDisplayItems()));

            // Seven message types on the stagebox:main channel; adding or removing a packet means
            // updating this count.
            assertEquals(7, NetworkRegistry.getChannel(new ResourceLocation("stagebox", "main")).messageTypes().size());
            // Map equality means COMMON is the only config registered, and its spec is exactly
            // Config.SPEC.
            assertEquals(Map.of(ModConfig.Type.COMMON, Config.SPEC), ModLoader.loaded().context().configs());
            // TestWorld's constructor already walks this folder to empty it, so it has to exist by
            // then; this also confirms the emptying keeps the folder itself.
            assertTrue(Files.isDirectory(TestWorld.GAME_DIR.resolve("stagebox_music")));
        }
    }

    @Test
    void clientSetupBindsRenderersScreensAndWireColours() {
        try (TestWorld world = new TestWorld()) {
            // The block entities are built at an arbitrary position and never placed in a level,
            // since only their type decides which renderer the dispatcher returns.
            BlockEntityRenderDispatcher renderers = world.mc.getBlockEntityRenderDispatcher();
            BlockPos pos = new BlockPos(0, 64, 0);
            assertTrue(renderers.getRenderer(new StageBoxSpeakerBlockEntity(pos, StageBox.STAGEBOX_SPEAKER.get().m_49966_())) instanceof StageBoxSpeakerBlockEntityRenderer);
            assertTrue(renderers.getRenderer(new StageLightBlockEntity(pos, StageBox.DISCO_BALL_LIGHT.get().m_49966_())) instanceof StageLightBlockEntityRenderer);
            assertTrue(renderers.getRenderer(new StageLedScreenBlockEntity(pos, StageBox.STAGE_LED_SCREEN.get().m_49966_())) instanceof StageLedScreenBlockEntityRenderer);
            assertTrue(MenuScreens.isBound(StageBox.STAGEBOX_SPEAKER_MENU.get()));
            assertTrue(MenuScreens.isBound(StageBox.STAGE_LED_SCREEN_MENU.get()));

            var wire = StageBox.RED_SPEAKER_WIRE.get().m_49966_();
            ItemStack wireItem = new ItemStack(StageBox.SPEAKER_WIRE_ITEMS.get(net.minecraft.world.item.DyeColor.RED).get());
            Minecraft mc = world.mc;
            // Each pair is a tint index and its expected colour, checked for the placed block and
            // the item alike, so a wire and its item look the same; indices above 2 are not
            // checked.
            for (int[] tint : new int[][] {{0, 0xB02E26}, {1, 0xB87333}, {2, 0xFFFFFF}}) {
                assertEquals(tint[1], mc.getBlockColors().getColor(wire, null, null, tint[0]));
                assertEquals(tint[1], mc.getItemColors().getColor(wireItem, tint[0]));
            }
        }
    }

    /**
     * Maps stacks to their registry ids as strings in the same order, so the tab comparisons also
     * check order.
     */
    private static List<String> names(List<ItemStack> stacks) {
        return stacks.stream().map(stack -> ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString()).toList();
    }
}
