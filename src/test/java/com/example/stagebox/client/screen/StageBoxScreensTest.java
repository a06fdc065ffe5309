/*
 * Drives the speaker and LED screen menus the way a player would, by using blocks and by clicking,
 * dragging and typing on the open client screen, then reads the server's block entities to see
 * what reached them. Widgets are found by their visible label, so each step depends on the labels
 * the previous clicks left showing. Private helpers turn a label, or a fraction of a widget's
 * width, into mouse and key events. The last test sends control packets directly to check that the
 * server acts only for the speaker whose menu is open.
 */
package com.example.stagebox.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.stagebox.StageBox;
import com.example.stagebox.TestWorld;
import com.example.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.example.stagebox.block.entity.StageLedScreenBlockEntity;
import com.example.stagebox.block.entity.StageLightBlockEntity;
import com.example.stagebox.light.StageLightType;
import com.example.stagebox.menu.StageBoxSpeakerMenu;
import com.example.stagebox.menu.StageLedScreenMenu;
import com.example.stagebox.network.SpeakerActionPacket;
import com.example.stagebox.network.SpeakerLedScreenControlPacket;
import com.example.stagebox.network.StageBoxNetwork;
import com.example.stagebox.network.StageLightControlPacket;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemLike;
import org.junit.jupiter.api.Test;

class StageBoxScreensTest {
    private static final BlockPos SPEAKER = new BlockPos(0, 64, 3);

    /** Job: using the speaker or its part opens its screen with the menu's data; leaving reach or breaking it closes the menu. */
    @Test
    void speakerScreenOpensFromEitherHalfAndClosesOutOfReachOrBroken() {
        try (TestWorld world = new TestWorld()) {
            place(world, StageBox.STAGEBOX_SPEAKER_ITEM.get(), SPEAKER);
            // Using the speaker's second half at x = 1 must still open the menu of the main block
            // at x = 0.
            world.use(new BlockPos(1, 64, 3));
            StageBoxSpeakerMenu menu = (StageBoxSpeakerMenu) ((AbstractContainerScreen<?>) world.screen()).getMenu();
            assertEquals(SPEAKER, menu.getBlockPos());
            assertEquals(100, menu.getVolumePercent());
            // The server player holds the matching menu as well, which assertClosed later requires
            // to be gone.
            assertTrue(world.serverPlayer().f_36096_ instanceof StageBoxSpeakerMenu);

            // Nine blocks south of the speaker; walking there must close both the client screen
            // and the server menu.
            world.walkTo(0.5D, 64.0D, 12.5D);
            assertClosed(world);

            world.walkTo(0.5D, 64.0D, 0.5D);
            world.use(SPEAKER);
            assertTrue(world.screen() instanceof StageBoxSpeakerScreen);
            // Breaking the block while its screen is open must close both sides in the same way.
            world.breakBlock(SPEAKER);
            assertClosed(world);
        }
    }

    /** Job: the music tab lists, searches, selects, plays, stops, steps, seeks, sets volume and reorders songs on every wired speaker. */
    @Test
    void musicTabDrivesEveryWiredSpeaker() {
        try (TestWorld world = new TestWorld()) {
            BlockPos second = new BlockPos(2, 64, 4);
            place(world, StageBox.STAGEBOX_SPEAKER_ITEM.get(), SPEAKER, second);
            // Four red wire blocks link the first speaker to the second, so the music controls
            // reach both.
            place(world, StageBox.RED_SPEAKER_WIRE.get(), new BlockPos(0, 64, 4), new BlockPos(0, 64, 5), new BlockPos(1, 64, 5), new BlockPos(2, 64, 5));
            world.use(SPEAKER);
            // With no songs, the list draws a placeholder text and the Play button's f_93623_ flag
            // is false.
            assertTrue(String.join(" ", texts(world)).contains("No songs found."));
            assertFalse(widget(world, "Play", 0).f_93623_);
            // Closes the screen; the next use opens it again once songs exist.
            world.screen().m_7933_(256, 0, 0);

            // The expected order ignores case: Charlie sorts after bravo and before Delta.
            List<String> sorted = List.of("alpha", "bravo", "Charlie", "Delta", "echo", "Foxtrot", "golf");
            sorted.forEach(song -> TestWorld.addSong("ScrMusicA", song + ".ogg", "song_one.ogg"));
            TestWorld.addSong("ScrMusicB", "zulu.ogg", "song_two.ogg");
            world.use(SPEAKER);
            // Folder rows sit at left x = 15 and song rows at x = 139. Six song rows fit, so golf
            // stays hidden until the list scrolls.
            assertEquals(List.of("ScrMusicA", "ScrMusicB"), rows(world, 15));
            assertEquals(sorted.subList(0, 6), rows(world, 139));
            // This call with -1 at (200, 100) shifts the visible songs down by one, to bravo
            // through golf.
            world.screen().m_6050_(200, 100, -1);
            assertEquals(sorted.subList(1, 7), rows(world, 139));

            // The search ignores case: "CH" matches Charlie, which keeps folder ScrMusicA and
            // drops ScrMusicB, whose only song is zulu.
            type(world, widget(world, "Search", 0), "CH");
            assertEquals(List.of("ScrMusicA"), rows(world, 15));
            // Selecting a song sets it on every wired speaker, stored as folder/file.
            click(world, "  Charlie");
            world.tick(1);
            List<StageBoxSpeakerBlockEntity> speakers = List.of(speaker(world, SPEAKER), speaker(world, second));
            speakers.forEach(speaker -> assertEquals("ScrMusicA/Charlie.ogg", speaker.getSelectedSongPath()));
            // An empty search brings back the full list at its first six rows.
            type(world, widget(world, "Search", 0), "");
            assertEquals(sorted.subList(0, 6), rows(world, 139));

            click(world, "Play");
            world.tick(2);
            speakers.forEach(speaker -> assertTrue(speaker.isActive() && speaker.getPlayingSongPath().equals("ScrMusicA/Charlie.ogg")));
            // Next moves both speakers to the following song in sorted order, from Charlie to
            // Delta.
            click(world, "Next");
            world.tick(2);
            speakers.forEach(speaker -> assertEquals("ScrMusicA/Delta.ogg", speaker.getPlayingSongPath()));
            // Random may land on the same song, so the test checks for a higher playback revision
            // rather than a different path.
            int revision = speaker(world, SPEAKER).getPlaybackRevision();
            click(world, "Random");
            world.tick(2);
            speakers.forEach(speaker -> assertTrue(speaker.getPlaybackRevision() > revision && speaker.getPlayingSongPath().startsWith("ScrMusicA/")));

            // Dragging the volume slider from 80% to 25% of its track must leave both speakers at
            // exactly 25%.
            drag(world, widget(world, "Volume: 100%", 0), 0.8D, 0.25D);
            // A click at the middle of the time slider seeks both speakers; the assert accepts 21
            // ticks give or take one.
            click(world, widget(world, "0:00 / 0:02", 0), 0.5D);
            world.tick(1);
            speakers.forEach(speaker -> assertEquals(25, speaker.getVolumePercent()));
            speakers.forEach(speaker -> assertEquals(21, speaker.getPlaybackTicks(), 1));
            click(world, "Stop");
            world.tick(2);
            // Stop must clear both the active state and the wish to play, on both speakers.
            speakers.forEach(speaker -> assertFalse(speaker.isActive() || speaker.wantsPlayback()));

            // A shuffle can leave the first six rows unchanged by chance, so it is retried up to
            // five times until the order differs.
            for (int i = 0; i < 5 && rows(world, 139).equals(sorted.subList(0, 6)); i++) {
                click(world, "Shuffle");
            }
            assertNotEquals(sorted.subList(0, 6), rows(world, 139));
            // Sort A–Z must restore exactly the case-insensitive order.
            click(world, "Sort A–Z");
            assertEquals(sorted.subList(0, 6), rows(world, 139));
        }
    }

    /** Job: the lights tab, shown only while lights are wired, sets every wired light of a type and shows what comes back. */
    @Test
    void lightsTabControlsEveryWiredLightOfAType() {
        try (TestWorld world = new TestWorld()) {
            BlockPos wire = new BlockPos(0, 64, 4);
            place(world, StageBox.STAGEBOX_SPEAKER_ITEM.get(), SPEAKER);
            // Two wire blocks; lights placed next to them join the speaker's network.
            place(world, StageBox.RED_SPEAKER_WIRE.get(), wire, new BlockPos(0, 64, 5));
            world.use(SPEAKER);
            // While no lights are wired, the Lights tab is not shown.
            assertFalse(labels(world).contains("Lights"));
            List<BlockPos> lasers = List.of(new BlockPos(1, 64, 4), new BlockPos(1, 64, 5));
            BlockPos disco = new BlockPos(-1, 64, 5);
            place(world, StageBox.STAGE_LASER_LIGHT_ITEM.get(), lasers.toArray(BlockPos[]::new));
            place(world, StageBox.DISCO_BALL_LIGHT_ITEM.get(), disco);
            // One tick lets the open screen learn of the newly wired lights before the tab is
            // clicked.
            world.tick(1);
            click(world, "Lights");
            // Counts are given per light type, lasers first: two lasers, then one disco ball.
            assertEquals(List.of("Connected: 2", "Connected: 1"), texts(world).stream().filter(text -> text.startsWith("Connected")).toList());

            // Each control found at index 0 belongs to the first panel, so the lasers take these
            // settings while the disco ball keeps speed 50.
            click(world, "Turn On");
            click(world, widget(world, "Speed: 50%", 0), 0.8D);
            click(world, widget(world, "Brightness: 100%", 0), 0.3D);
            click(world, widget(world, "Beam Size: 65%", 0), 0.4D);
            click(world, widget(world, "Beam Range: 128 blocks", 0), 0.5D);
            click(world, "Color: Cyan");
            click(world, "Effect: Sweep");
            // Index 1 picks the second Sync button, the disco ball's, which turns its sync on
            // while the lasers stay unsynced.
            click(world, "Sync: Off", 1);
            click(world, "Spread: Directional");
            click(world, "Color: White");
            world.tick(2);
            for (BlockPos pos : lasers) {
                StageLightBlockEntity laser = light(world, pos);
                assertTrue(laser.isActive() && !laser.isSyncWithSpeaker());
                // Slider values follow the click fraction: 0.8, 0.3 and 0.4 give 80, 30 and 40
                // percent, and the range slider's middle gives 144 blocks.
                assertEquals(List.of(80, 30, 40, 144, 0xFF4FA3, 1), List.of(laser.getSpeedPercent(), laser.getBrightnessPercent(),
                        laser.getBeamSizePercent(), laser.getBeamRangeBlocks(), laser.getColorRgb(), laser.getEffectMode()));
            }
            // The disco ball was never turned on; it received only the sync and spread toggles.
            assertTrue(light(world, disco).isSyncWithSpeaker() && light(world, disco).isDiscoWideSpread() && !light(world, disco).isActive());
            assertEquals(List.of(50, StageLightBlockEntity.RAINBOW_COLOR), List.of(light(world, disco).getSpeedPercent(), light(world, disco).getColorRgb()));
            // Each toggled label now shows the state the lights reported back.
            assertTrue(labels(world).containsAll(List.of("Turn Off", "Color: Pink", "Color: Rainbow", "Effect: Pulse", "Sync: On", "Spread: 360°")));

            // Breaking a wire block cuts the lights off, so the Lights tab disappears and the
            // music controls are shown instead.
            world.breakBlock(wire);
            world.tick(1);
            assertFalse(labels(world).contains("Lights"));
            assertTrue(labels(world).contains("Play"));
        }
    }

    /** Job: the LED screens tab lists the wired screens, edits and applies one group, refreshes, and answers only the open speaker. */
    @Test
    void ledScreensTabEditsEveryTileOfAWiredGroup() {
        try (TestWorld world = new TestWorld()) {
            BlockPos other = new BlockPos(-2, 64, 4);
            place(world, StageBox.STAGEBOX_SPEAKER_ITEM.get(), SPEAKER, other);
            // Seven blue wire blocks link both speakers and run past the two LED tiles.
            place(world, StageBox.BLUE_SPEAKER_WIRE.get(), new BlockPos(0, 64, 4), new BlockPos(0, 64, 5), new BlockPos(0, 64, 6),
                    new BlockPos(0, 64, 7), new BlockPos(1, 64, 7), new BlockPos(-1, 64, 5), new BlockPos(-2, 64, 5));
            List<BlockPos> tiles = List.of(new BlockPos(1, 64, 6), new BlockPos(2, 64, 6));
            place(world, StageBox.STAGE_LED_SCREEN_ITEM.get(), tiles.toArray(BlockPos[]::new));
            world.use(SPEAKER);
            world.tick(1);
            click(world, "LED Screens");
            // The two adjoining tiles form one group, so only one screen is listed.
            assertTrue(texts(world).contains("Screens: 1"));
            setLedControls(world, "SHOW");
            // The screen starts on; this click turns it off, and after Apply the tiles report the
            // screen as off.
            click(world, "Screen: On");
            click(world, "Apply");
            world.tick(2);
            for (BlockPos pos : tiles) {
                StageLedScreenBlockEntity tile = led(world, pos);
                // The helper's settings arrive on every tile of the group as 0xFF4141, mode 3,
                // speed 80, brightness 50 and text scale 1025.
                assertEquals(List.of("SHOW", 0xFF4141, 3, 80, 50, 1025, false, false), List.of(tile.getDisplayText(), tile.getColorRgb(), tile.getMode(),
                        tile.getSpeedPercent(), tile.getBrightnessPercent(), tile.getTextScalePercent(), tile.isScreenOn(), tile.isSyncWithSpeaker()));
            }
            click(world, "Sync with Speaker: Off");
            // Once sync is on, the Screen button's f_93623_ flag is false.
            assertFalse(widget(world, "Screen: Off", 0).f_93623_);
            click(world, "Apply");
            world.tick(2);
            tiles.forEach(pos -> assertTrue(led(world, pos).isSyncWithSpeaker()));

            BlockPos added = new BlockPos(-3, 64, 6);
            // Three more wire blocks extend the network to a third tile at (-3, 64, 6), which
            // forms a second group.
            place(world, StageBox.BLUE_SPEAKER_WIRE.get(), new BlockPos(-1, 64, 7), new BlockPos(-2, 64, 7), new BlockPos(-3, 64, 7));
            place(world, StageBox.STAGE_LED_SCREEN_ITEM.get(), added);
            click(world, "Refresh");
            world.tick(2);
            assertTrue(texts(world).contains("Screens: 2"));
            // Refresh keeps the selected group's text in the editor.
            assertEquals("SHOW", ((EditBox) widget(world, "Text", 0)).m_94155_());
            // This clicks the entry listed with the plain two-space prefix, so the selection moves
            // to the other group, whose text is empty and whose colour label reads White.
            click(world, labels(world).contains("  Screen #1") ? "  Screen #1" : "  Screen #2");
            assertEquals("", ((EditBox) widget(world, "Text", 0)).m_94155_());
            assertTrue(labels(world).contains("Color: White"));

            // The open data holds only the other speaker's position, so this menu, with window id
            // 99, targets a speaker the player never opened.
            FriendlyByteBuf openData = new FriendlyByteBuf();
            openData.m_130064_(other);
            StageBoxSpeakerMenu forged = StageBox.STAGEBOX_SPEAKER_MENU.get().create(99, world.player().getInventory(), openData);
            world.mc.setScreen(MenuScreens.create(StageBox.STAGEBOX_SPEAKER_MENU.get(), forged, world.player().getInventory(), Component.m_237119_()));
            world.tick(2);
            // The server answers only the speaker whose menu is open, so this screen shows no LED
            // Screens tab.
            assertFalse(labels(world).contains("LED Screens"));
        }
    }

    /** Job: any tile opens the LED screen's own screen for the group's root; typed text keeps the screen open; Apply and Power set every tile, Done applies nothing, Escape closes. */
    @Test
    void ledScreenScreenAppliesToEveryTileOfItsGroup() {
        try (TestWorld world = new TestWorld()) {
            List<BlockPos> tiles = List.of(new BlockPos(0, 64, 3), new BlockPos(1, 64, 3));
            place(world, StageBox.STAGE_LED_SCREEN_ITEM.get(), tiles.toArray(BlockPos[]::new));
            world.use(tiles.get(0));
            // Using either tile gives the group's root position, which opening the menu from the
            // second tile must match.
            BlockPos root = ((StageLedScreenMenu) ((AbstractContainerScreen<?>) world.screen()).getMenu()).getBlockPos();
            type(world, widget(world, "Text", 0), "TEMP");
            // Done closes the screen without applying anything, so the typed TEMP never reaches
            // the second tile.
            click(world, "Done");
            world.tick(1);
            assertClosed(world);
            assertEquals("", led(world, tiles.get(1)).getDisplayText());

            world.use(tiles.get(1));
            assertEquals(root, ((StageLedScreenMenu) ((AbstractContainerScreen<?>) world.screen()).getMenu()).getBlockPos());
            assertTrue(tiles.contains(root));
            setLedControls(world, "Encore");
            // The box still holds Encore after all the clicks that followed the typing.
            assertEquals("Encore", ((EditBox) widget(world, "Text", 0)).m_94155_());
            click(world, "Apply");
            world.tick(1);
            for (BlockPos pos : tiles) {
                StageLedScreenBlockEntity tile = led(world, pos);
                assertEquals(List.of("Encore", 0xFF4141, 3, 80, 50, 1025, true), List.of(tile.getDisplayText(), tile.getColorRgb(), tile.getMode(),
                        tile.getSpeedPercent(), tile.getBrightnessPercent(), tile.getTextScalePercent(), tile.isScreenOn()));
            }
            // The power toggle takes effect at once, without Apply.
            click(world, "Screen: On");
            world.tick(1);
            tiles.forEach(pos -> assertFalse(led(world, pos).isScreenOn()));
            // Key 256 closes the screen, and the server menu with it.
            world.screen().m_7933_(256, 0, 0);
            world.tick(1);
            assertClosed(world);
        }
    }

    /** Rule: speaker, light and LED control packets act only for the speaker whose menu is open and the LED screens wired to it. */
    @Test
    void controlPacketsBeyondTheOpenSpeakerAreDropped() {
        try (TestWorld world = new TestWorld()) {
            BlockPos other = new BlockPos(-2, 64, 4);
            BlockPos laser = new BlockPos(1, 64, 4);
            BlockPos unwiredLed = new BlockPos(4, 64, 2);
            // The other speaker shares the red wire network with SPEAKER and the laser, so being
            // wired together must not let a packet for it through.
            place(world, StageBox.STAGEBOX_SPEAKER_ITEM.get(), SPEAKER, other);
            place(world, StageBox.RED_SPEAKER_WIRE.get(), new BlockPos(0, 64, 4), new BlockPos(0, 64, 5), new BlockPos(-1, 64, 5), new BlockPos(-2, 64, 5));
            place(world, StageBox.STAGE_LASER_LIGHT_ITEM.get(), laser);
            place(world, StageBox.STAGE_LED_SCREEN_ITEM.get(), unwiredLed);
            world.use(SPEAKER);
            // The first two packets target the other speaker rather than the open one; the third
            // names the open speaker but an LED tile that is not wired to it.
            StageBoxNetwork.CHANNEL.sendToServer(new SpeakerActionPacket(other, SpeakerActionPacket.Action.PLAY, "ScrGuard", "ScrGuard/a.ogg", 100, 0, 40));
            StageBoxNetwork.CHANNEL.sendToServer(new StageLightControlPacket(other, StageLightType.LASER, StageLightControlPacket.Action.ACTIVE, 1));
            StageBoxNetwork.CHANNEL.sendToServer(new SpeakerLedScreenControlPacket(SPEAKER, unwiredLed, "HACK", 0xFF4141, 3, 80, 50, 100, true, false));
            world.tick(2);
            assertFalse(speaker(world, SPEAKER).wantsPlayback() || speaker(world, other).wantsPlayback() || light(world, laser).isActive());
            assertEquals("", led(world, unwiredLed).getDisplayText());
            // The same light action sent for the open speaker does reach the laser, so the earlier
            // packet was dropped because of its target.
            StageBoxNetwork.CHANNEL.sendToServer(new StageLightControlPacket(SPEAKER, StageLightType.LASER, StageLightControlPacket.Action.ACTIVE, 1));
            world.tick(2);
            assertTrue(light(world, laser).isActive());
        }
    }

    private static StageLedScreenBlockEntity led(TestWorld world, BlockPos pos) {
        return (StageLedScreenBlockEntity) world.server().m_7702_(pos);
    }

    private static StageLightBlockEntity light(TestWorld world, BlockPos pos) {
        return (StageLightBlockEntity) world.server().m_7702_(pos);
    }

    private static List<String> rows(TestWorld world, int x) {
        // Only buttons at the given left x count, and only labels starting with two spaces or ">
        // ", with those two characters removed.
        return visible(world).stream().filter(widget -> widget instanceof Button && widget.m_252754_() == x).map(widget -> widget.m_6035_().getString())
                .filter(label -> label.startsWith("  ") || label.startsWith("> ")).map(label -> label.substring(2)).toList();
    }

    private static StageBoxSpeakerBlockEntity speaker(TestWorld world, BlockPos pos) {
        return (StageBoxSpeakerBlockEntity) world.server().m_7702_(pos);
    }

    private static void assertClosed(TestWorld world) {
        assertNull(world.screen());
        // The server player's f_36096_ must be null as well, so both the client and the server
        // have dropped the menu.
        assertNull(world.serverPlayer().f_36096_);
    }

    private static void place(TestWorld world, ItemLike item, BlockPos... positions) {
        for (BlockPos pos : positions) {
            world.place(item, pos, Direction.UP);
        }
    }

    private static List<AbstractWidget> visible(TestWorld world) {
        // Only widgets whose f_93624_ flag is set are kept, so every lookup and click works on
        // these alone.
        return world.screen().getWidgets().stream().filter(AbstractWidget.class::isInstance).map(AbstractWidget.class::cast)
                .filter(widget -> widget.f_93624_).toList();
    }

    private static AbstractWidget widget(TestWorld world, String label, int index) {
        // The index counts matches in widget order, so index 1 is the second widget with that
        // label. A missing label fails with every visible label listed.
        return visible(world).stream().filter(widget -> widget.m_6035_().getString().equals(label)).skip(index).findFirst()
                .orElseThrow(() -> new AssertionError("No widget " + label + " in " + labels(world)));
    }

    private static List<String> labels(TestWorld world) {
        return visible(world).stream().map(widget -> widget.m_6035_().getString()).toList();
    }

    private static void click(TestWorld world, String label) {
        click(world, label, 0);
    }

    private static void click(TestWorld world, String label, int index) {
        click(world, widget(world, label, index), 0.5D);
    }

    private static void click(TestWorld world, AbstractWidget widget, double fraction) {
        // A click is a drag that starts and ends at the same fraction.
        drag(world, widget, fraction, fraction);
    }

    /** Presses at one fraction of a widget's slider track, drags to another and releases there. */
    private static void drag(TestWorld world, AbstractWidget widget, double from, double to) {
        // The track leaves 4 pixels at each end: for a widget at x = 10 that is 158 wide, fraction
        // 0.5 gives 10 + 4 + 0.5 × 150 = 89.
        double x = widget.m_252754_() + 4 + from * (widget.m_5711_() - 8);
        double toX = widget.m_252754_() + 4 + to * (widget.m_5711_() - 8);
        double y = widget.m_252907_() + widget.m_93694_() / 2.0D;
        Screen screen = world.screen();
        // mouseClicked must report the click as handled, so a click that misses its widget fails
        // here.
        assertTrue(screen.mouseClicked(x, y, 0), "click on " + widget.m_6035_().getString());
        screen.mouseDragged(toX, y, 0, toX - x, 0);
        screen.mouseReleased(toX, y, 0);
    }

    /** Types the text and sets red, blink, 80% speed, 50% brightness and 1025% text size, on either screen's LED controls. */
    private static void setLedControls(TestWorld world, String text) {
        type(world, widget(world, "Text", 0), text);
        click(world, "Color: White");
        click(world, "Mode: Still");
        click(world, widget(world, "Speed: 45%", 0), 0.8D);
        click(world, widget(world, "Brightness: 100%", 0), 0.5D);
        click(world, widget(world, "Text Size: 100%", 0), 0.5D);
    }

    private static void type(TestWorld world, AbstractWidget box, String text) {
        click(world, box, 0.5D);
        // Typing an empty string sends only these forty presses, which the music test relies on to
        // bring back the full song list.
        for (int i = 0; i < 40; i++) {
            world.screen().m_7933_(259, 0, 0);
        }
        // A client sends each letter's key press, then the character.
        text.chars().forEach(c -> {
            world.screen().m_7933_(Character.toUpperCase(c), 0, 0);
            world.screen().charTyped((char) c);
        });
    }

    private static List<String> texts(TestWorld world) {
        // Renders the screen with the mouse at (0, 0) and collects every string drawn, including
        // texts that are not widget labels, such as the connection counts.
        return world.mc.renderScreen(0, 0).getTexts().stream().map(GuiGraphics.Text::text).toList();
    }
}
