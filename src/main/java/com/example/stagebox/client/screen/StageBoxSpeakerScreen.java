/*
 * Drives the speaker block's three-tab control screen: a music browser and player, a stage-light
 * panel for laser and disco-ball groups, and an LED screen editor. Playlists and songs come from a
 * scanned music library and LED screens from server-sent snapshots; both are filtered and scrolled
 * through fixed pools of row buttons, which updateButtonState relabels, shows or hides after each
 * list, tab, scroll or state change. Speaker and light state is re-read from the block entity and
 * f_97732_ on each update call, and user actions go out as packets over StageBoxNetwork.CHANNEL.
 * The LED editor keeps its edits locally until Apply sends them. All drawing is done by hand from
 * filled rectangles, including circles, lines, an equalizer and custom button and slider skins.
 */
package com.example.stagebox.client.screen;

import com.example.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.example.stagebox.block.entity.StageLedScreenBlockEntity;
import com.example.stagebox.block.entity.StageLightBlockEntity;
import com.example.stagebox.client.sound.StageBoxOggAudioCache;
import com.example.stagebox.client.sound.StageBoxSpeakerSoundManager;
import com.example.stagebox.light.StageLightType;
import com.example.stagebox.menu.StageBoxSpeakerMenu;
import com.example.stagebox.network.SpeakerActionPacket;
import com.example.stagebox.network.SpeakerLedScreenControlPacket;
import com.example.stagebox.network.SpeakerLedScreenListPacket;
import com.example.stagebox.network.SpeakerLedScreenListRequestPacket;
import com.example.stagebox.network.StageBoxNetwork;
import com.example.stagebox.network.StageLightControlPacket;
import com.example.stagebox.speaker.StageBoxMusicLibrary;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Inventory;

public class StageBoxSpeakerScreen extends AbstractContainerScreen<StageBoxSpeakerMenu> {
    /**
     * The row pools are fixed in size and the lists behind them scroll. Each scroll offset is
     * clamped to the list size minus the row count, so the last page stays full whenever the list
     * is long enough.
     */
    private static final int PLAYLIST_ROWS = 5;
    private static final int SONG_ROWS = 6;
    private static final int LED_SCREEN_ROWS = 6;

    /**
     * Shared palette for the panels, the labels and the custom widget skins below.
     */
    private static final int COLOR_PANEL = 0xEE111722;
    private static final int COLOR_PANEL_DARK = 0xF006090D;
    private static final int COLOR_PANEL_SOFT = 0xEE18202D;
    private static final int COLOR_NEON_CYAN = 0xFF32F6FF;
    private static final int COLOR_NEON_PINK = 0xFFFF4FA3;
    private static final int COLOR_NEON_GREEN = 0xFF62FF9A;
    private static final int COLOR_TEXT_MUTED = 0xFF9DADBF;
    // 0x1000000 marks the rainbow mode, 0x1000001 the color cycle mode
    private static final int[] STAGE_LIGHT_COLORS = {
            0x32F6FF,
            0xFF4FA3,
            0x62FF9A,
            0xFFD966,
            0xB077FF,
            0xFFFFFF,
            StageLightBlockEntity.RAINBOW_COLOR,
            StageLightBlockEntity.CYCLE_COLOR
    };
    // 0x1000000 marks the rainbow mode
    private static final int[] LED_TEXT_COLORS = {
            0xFFFFFF,
            0xFF4141,
            0xFFD966,
            0x62FF9A,
            0x42D9FF,
            0xB077FF,
            0x32F6FF,
            StageLedScreenBlockEntity.RAINBOW_COLOR
    };

    /**
     * Fixed pools of row buttons, created again on each widget build. updateButtonState and
     * updateLedScreenButtonState rewrite their labels and visibility from the current scroll
     * offsets.
     */
    private final List<Button> playlistButtons = new ArrayList<>();
    private final List<Button> songButtons = new ArrayList<>();
    private final List<Button> ledScreenButtons = new ArrayList<>();
    /**
     * Widget groups, one per tab. updateTabVisibility toggles each group as a whole, so every
     * widget of a tab must be added through the matching add helper.
     */
    private final List<AbstractWidget> musicWidgets = new ArrayList<>();
    private final List<AbstractWidget> lightWidgets = new ArrayList<>();
    private final List<AbstractWidget> ledWidgets = new ArrayList<>();
    /**
     * One random source serves both the shuffle in rebuildSongList and the pick in playRandomSong.
     */
    private final RandomSource random = RandomSource.m_216327_();

    /**
     * Starts empty so the fields are usable before reloadLibrary runs. visiblePlaylists and
     * visibleSongs hold the filtered and ordered views that the row buttons index into.
     */
    private StageBoxMusicLibrary.MusicLibrarySnapshot musicLibrary = StageBoxMusicLibrary.MusicLibrarySnapshot.empty();
    private List<StageBoxMusicLibrary.MusicPlaylist> visiblePlaylists = List.of();
    private List<StageBoxMusicLibrary.MusicSong> visibleSongs = List.of();

    private EditBox searchBox;
    private Button playButton;
    private Button stopButton;
    private Button nextButton;
    private Button randomButton;
    private Button sortAzButton;
    private Button shuffleButton;
    private Button musicTabButton;
    private Button lightsTabButton;
    private Button ledScreensTabButton;

    private Button ledRefreshButton;
    private Button ledPrevPageButton;
    private Button ledNextPageButton;
    private Button ledPowerButton;
    private Button ledColorButton;
    private Button ledModeButton;
    private Button ledSyncButton;
    private Button ledApplyButton;

    private Button laserPowerButton;
    private Button laserSyncButton;
    private Button laserColorButton;
    private Button laserEffectButton;
    private Button discoPowerButton;
    private Button discoSyncButton;
    private Button discoColorButton;
    private Button discoEffectButton;
    private Button discoSpreadButton;

    private VolumeSlider volumeSlider;
    private ProgressSlider progressSlider;
    private StageLightSpeedSlider laserSpeedSlider;
    private StageLightBrightnessSlider laserBrightnessSlider;
    private StageLightBeamSizeSlider laserBeamSizeSlider;
    private StageLightBeamRangeSlider laserBeamRangeSlider;
    private StageLightSpeedSlider discoSpeedSlider;
    private StageLightBrightnessSlider discoBrightnessSlider;
    private StageLightBeamSizeSlider discoBeamSizeSlider;
    private StageLightBeamRangeSlider discoBeamRangeSlider;
    private EditBox ledTextBox;
    private LedScreenSlider ledSpeedSlider;
    private LedScreenSlider ledBrightnessSlider;
    private LedScreenSlider ledTextScaleSlider;

    /**
     * browsePlaylistName is the playlist whose songs are listed. It can differ from
     * selectedPlaylistName, which is the speaker's own selection read from the block entity. The
     * playing fields name what the speaker is playing.
     */
    private String browsePlaylistName = "";
    private String selectedPlaylistName = "";
    private String selectedSongPath = "";
    private String playingPlaylistName = "";
    private String playingSongPath = "";
    /**
     * Latest LED screen snapshots for this speaker, replaced only in handleLedScreenList.
     * selectedLedScreenIndex indexes into this list, and -1 means nothing is selected.
     */
    private List<SpeakerLedScreenListPacket.LedScreenSnapshot> ledScreens = List.of();
    private int playlistScroll;
    private int songScroll;
    private int ledScreenScroll;
    private int selectedLedScreenIndex = -1;
    /**
     * Editor copy of the selected LED screen's settings. The buttons and sliders change these
     * fields locally, and the server only sees them when sendLedScreenControl runs.
     */
    private int ledColorRgb = StageLedScreenBlockEntity.DEFAULT_COLOR;
    private int ledMode = StageLedScreenBlockEntity.MODE_STILL;
    private int ledSpeedPercent = StageLedScreenBlockEntity.DEFAULT_SPEED;
    private int ledBrightnessPercent = StageLedScreenBlockEntity.DEFAULT_BRIGHTNESS;
    private int ledTextScalePercent = StageLedScreenBlockEntity.DEFAULT_TEXT_SCALE;
    private boolean ledScreenOn = true;
    private boolean ledSyncWithSpeaker;
    private int volumePercent = 100;
    /**
     * displayPlaybackTicks is advanced locally between server updates. lastSyncedPlaybackTicks
     * remembers the last server value so that a server value is applied only when it changes;
     * setting it to -1 forces the next value to be taken.
     */
    private int displayPlaybackTicks;
    private int durationTicks;
    private int lastSyncedPlaybackTicks = -1;
    private boolean wantsPlayback;
    private boolean autoPaused;
    /**
     * While true, every rebuildSongList call reshuffles the sorted list, so the order changes
     * again on each search keystroke or playlist switch.
     */
    private boolean shuffleSongs;
    /**
     * Can name a tab that has nothing to show. isLightTabVisible and isLedScreensTabVisible treat
     * that case as music, and several methods reset the field to MUSIC.
     */
    private ScreenTab selectedTab = ScreenTab.MUSIC;

    /**
     * The drawing code spans the panel from f_97735_ to f_97735_ + f_97726_ and from f_97736_ to
     * f_97736_ + f_97727_, so the first two assignments fix the panel at 420 by 236 pixels.
     */
    public StageBoxSpeakerScreen(StageBoxSpeakerMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.f_97726_ = 420;
        this.f_97727_ = 236;
        this.f_97731_ = 1000;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        // Every widget below is created anew. Clearing the six lists first keeps them from holding
        // widgets from an earlier pass if this method runs again.
        this.playlistButtons.clear();
        this.songButtons.clear();
        this.ledScreenButtons.clear();
        this.musicWidgets.clear();
        this.lightWidgets.clear();
        this.ledWidgets.clear();
        // Library and speaker state load before any widget exists. ensureBrowsePlaylist needs the
        // library and the selected playlist, and the volume slider below is built from
        // volumePercent.
        reloadLibrary();
        syncStateFromBlockEntity();
        ensureBrowsePlaylist();

        // All positions are offsets from f_97735_ and f_97736_, the same origin the drawing code
        // uses. LED rows are 18 tall but placed 20 apart, which leaves a 2-pixel gap between them.
        int playlistX = this.f_97735_ + 12;
        int songsX = this.f_97735_ + 136;
        int controlsX = this.f_97735_ + 314;
        int playlistY = this.f_97736_ + 42;
        int songsY = this.f_97736_ + 66;
        int laserX = this.f_97735_ + 24;
        int discoX = this.f_97735_ + 216;
        int lightsY = this.f_97736_ + 62;
        int ledX = this.f_97735_ + 28;
        int ledY = this.f_97736_ + 64;
        int ledListWidth = 96;
        int ledRowHeight = 18;
        int ledRowStep = 20;
        int ledEditorX = this.f_97735_ + 166;
        int ledEditorY = this.f_97736_ + 60;
        int ledEditorWidth = 206;

        // The three tab buttons are added without a group list, so updateTabVisibility handles
        // them separately from the tab contents.
        this.musicTabButton = addStageBoxButton(Component.m_237115_("gui.stagebox.tab_music"), this.f_97735_ + 12, this.f_97736_ + 204, 52, 20, button -> selectTab(ScreenTab.MUSIC), ButtonStyle.SMALL);
        this.lightsTabButton = addStageBoxButton(Component.m_237115_("gui.stagebox.tab_lights"), this.f_97735_ + 68, this.f_97736_ + 204, 62, 20, button -> selectTab(ScreenTab.LIGHTS), ButtonStyle.SECONDARY);
        this.ledScreensTabButton = addStageBoxButton(Component.m_237115_("gui.stagebox.tab_led_screens"), this.f_97735_ + 134, this.f_97736_ + 204, 76, 20, button -> selectTab(ScreenTab.LED_SCREENS), ButtonStyle.SECONDARY);

        this.searchBox = new EditBox(this.f_96547_, songsX, this.f_97736_ + 40, 154, 18, Component.m_237115_("gui.stagebox.search"));
        this.searchBox.m_94199_(60);
        // Any edit resets the song scroll to the top and rebuilds both filtered lists, because the
        // filter narrows the playlists as well as the songs.
        this.searchBox.m_94151_(value -> {
            this.songScroll = 0;
            rebuildSongList();
            updateButtonState();
        });
        addMusicWidget(this.searchBox);

        // Each lambda captures row, a per-iteration copy of i, so every button stands for a screen
        // row; selectVisiblePlaylist adds the current scroll offset to it. Rows are 20 tall and 22
        // apart.
        for (int i = 0; i < PLAYLIST_ROWS; i++) {
            int row = i;
            Button button = addMusicStageBoxButton(Component.m_237119_(), playlistX, playlistY + i * 22, 96, 20, pressed -> selectVisiblePlaylist(row), ButtonStyle.LIST);
            this.playlistButtons.add(button);
        }

        // Song rows use the same captured-row pattern and are 154 wide, enough for names cut to 20
        // characters.
        for (int i = 0; i < SONG_ROWS; i++) {
            int row = i;
            Button button = addMusicStageBoxButton(Component.m_237119_(), songsX, songsY + i * 22, 154, 20, pressed -> selectVisibleSong(row), ButtonStyle.LIST);
            this.songButtons.add(button);
        }

        // The arrow buttons step a list by one row, just as the mouse wheel does inside each
        // panel.
        addMusicStageBoxButton(Component.m_237113_("^"), playlistX + 98, playlistY, 20, 20, button -> scrollPlaylists(-1), ButtonStyle.SMALL);
        addMusicStageBoxButton(Component.m_237113_("v"), playlistX + 98, playlistY + 22, 20, 20, button -> scrollPlaylists(1), ButtonStyle.SMALL);
        addMusicStageBoxButton(Component.m_237113_("^"), songsX + 156, songsY, 20, 20, button -> scrollSongs(-1), ButtonStyle.SMALL);
        addMusicStageBoxButton(Component.m_237113_("v"), songsX + 156, songsY + 22, 20, 20, button -> scrollSongs(1), ButtonStyle.SMALL);

        // This sets shuffleSongs and rebuilds even when shuffle is already on, so each press gives
        // a new order.
        this.shuffleButton = addMusicStageBoxButton(Component.m_237115_("gui.stagebox.sort_random"), songsX + 80, this.f_97736_ + 204, 96, 20, button -> {
            this.shuffleSongs = true;
            rebuildSongList();
            updateButtonState();
        }, ButtonStyle.SECONDARY);
        // Sort A-Z sits below the playlist rows and puts the song list back in name order.
        this.sortAzButton = addMusicStageBoxButton(Component.m_237115_("gui.stagebox.sort_az"), playlistX, this.f_97736_ + 174, 96, 20, button -> {
            this.shuffleSongs = false;
            rebuildSongList();
            updateButtonState();
        }, ButtonStyle.SECONDARY);

        // updateButtonState enables or disables play, stop, next and random from the library and
        // speaker state.
        this.playButton = addMusicStageBoxButton(Component.m_237115_("gui.stagebox.play"), controlsX, this.f_97736_ + 42, 92, 20, button -> playSelectedSong(), ButtonStyle.PRIMARY);
        this.stopButton = addMusicStageBoxButton(Component.m_237115_("gui.stagebox.stop"), controlsX, this.f_97736_ + 66, 92, 20, button -> stopPlaying(), ButtonStyle.DANGER);
        this.nextButton = addMusicStageBoxButton(Component.m_237115_("gui.stagebox.next"), controlsX, this.f_97736_ + 90, 92, 20, button -> playNextSong(), ButtonStyle.SECONDARY);
        this.randomButton = addMusicStageBoxButton(Component.m_237115_("gui.stagebox.random"), controlsX, this.f_97736_ + 114, 92, 20, button -> playRandomSong(), ButtonStyle.SECONDARY);
        // volumePercent was synced just before, so the slider opens at the speaker's stored
        // volume.
        this.volumeSlider = addMusicWidget(new VolumeSlider(controlsX, this.f_97736_ + 140, 92, 20, volumePercent));
        this.progressSlider = addMusicWidget(new ProgressSlider(controlsX, this.f_97736_ + 164, 92, 20));

        // Light buttons send the opposite of the state f_97732_ reports, as 0 or 1, and change
        // nothing locally. The labels follow once updateLightGroup reads the new values from
        // f_97732_.
        this.laserPowerButton = addLightStageBoxButton(Component.m_237119_(), laserX, lightsY, 78, 20, button -> sendLightControl(StageLightType.LASER, StageLightControlPacket.Action.ACTIVE, this.f_97732_.isLaserActive() ? 0 : 1), ButtonStyle.PRIMARY);
        this.laserSyncButton = addLightStageBoxButton(Component.m_237119_(), laserX + 84, lightsY, 78, 20, button -> sendLightControl(StageLightType.LASER, StageLightControlPacket.Action.SYNC, this.f_97732_.isLaserSynced() ? 0 : 1), ButtonStyle.SECONDARY);
        this.laserSpeedSlider = addLightWidget(new StageLightSpeedSlider(StageLightType.LASER, laserX, lightsY + 22, 162, 20));
        this.laserBrightnessSlider = addLightWidget(new StageLightBrightnessSlider(StageLightType.LASER, laserX, lightsY + 44, 162, 20));
        this.laserBeamSizeSlider = addLightWidget(new StageLightBeamSizeSlider(StageLightType.LASER, laserX, lightsY + 66, 162, 20));
        this.laserBeamRangeSlider = addLightWidget(new StageLightBeamRangeSlider(StageLightType.LASER, laserX, lightsY + 88, 162, 20));
        // Color and effect buttons compute the next value from the current one, so each press
        // moves one step along the cycle.
        this.laserColorButton = addLightStageBoxButton(Component.m_237119_(), laserX, lightsY + 112, 78, 20, button -> sendLightControl(StageLightType.LASER, StageLightControlPacket.Action.COLOR, nextStageLightColor(this.f_97732_.getLaserColorRgb())), ButtonStyle.SECONDARY);
        this.laserEffectButton = addLightStageBoxButton(Component.m_237119_(), laserX + 84, lightsY + 112, 78, 20, button -> sendLightControl(StageLightType.LASER, StageLightControlPacket.Action.EFFECT, nextEffectMode(this.f_97732_.getLaserEffectMode())), ButtonStyle.SECONDARY);

        this.discoPowerButton = addLightStageBoxButton(Component.m_237119_(), discoX, lightsY, 78, 20, button -> sendLightControl(StageLightType.DISCO_BALL, StageLightControlPacket.Action.ACTIVE, this.f_97732_.isDiscoBallActive() ? 0 : 1), ButtonStyle.PRIMARY);
        this.discoSyncButton = addLightStageBoxButton(Component.m_237119_(), discoX + 84, lightsY, 78, 20, button -> sendLightControl(StageLightType.DISCO_BALL, StageLightControlPacket.Action.SYNC, this.f_97732_.isDiscoBallSynced() ? 0 : 1), ButtonStyle.SECONDARY);
        this.discoSpeedSlider = addLightWidget(new StageLightSpeedSlider(StageLightType.DISCO_BALL, discoX, lightsY + 22, 162, 20));
        this.discoBrightnessSlider = addLightWidget(new StageLightBrightnessSlider(StageLightType.DISCO_BALL, discoX, lightsY + 44, 162, 20));
        this.discoBeamSizeSlider = addLightWidget(new StageLightBeamSizeSlider(StageLightType.DISCO_BALL, discoX, lightsY + 66, 162, 20));
        this.discoBeamRangeSlider = addLightWidget(new StageLightBeamRangeSlider(StageLightType.DISCO_BALL, discoX, lightsY + 88, 162, 20));
        this.discoColorButton = addLightStageBoxButton(Component.m_237119_(), discoX, lightsY + 112, 78, 20, button -> sendLightControl(StageLightType.DISCO_BALL, StageLightControlPacket.Action.COLOR, nextStageLightColor(this.f_97732_.getDiscoBallColorRgb())), ButtonStyle.SECONDARY);
        this.discoEffectButton = addLightStageBoxButton(Component.m_237119_(), discoX + 84, lightsY + 112, 78, 20, button -> sendLightControl(StageLightType.DISCO_BALL, StageLightControlPacket.Action.EFFECT, nextEffectMode(this.f_97732_.getDiscoBallEffectMode())), ButtonStyle.SECONDARY);
        // The spread toggle exists only for the disco ball and is wide enough to span both of its
        // columns.
        this.discoSpreadButton = addLightStageBoxButton(Component.m_237119_(), discoX, lightsY + 136, 162, 20, button -> sendLightControl(StageLightType.DISCO_BALL, StageLightControlPacket.Action.DISCO_SPREAD, this.f_97732_.isDiscoBallWideSpread() ? 0 : 1), ButtonStyle.SECONDARY);

        // LED rows use the same captured-row pattern. The page buttons below move by a whole page
        // of LED_SCREEN_ROWS rather than by one row.
        for (int i = 0; i < LED_SCREEN_ROWS; i++) {
            int row = i;
            Button button = addLedStageBoxButton(Component.m_237119_(), ledX, ledY + i * ledRowStep, ledListWidth, ledRowHeight, pressed -> selectVisibleLedScreen(row), ButtonStyle.LIST);
            this.ledScreenButtons.add(button);
        }
        this.ledPrevPageButton = addLedStageBoxButton(Component.m_237113_("^"), ledX + ledListWidth + 4, ledY, 18, 18, button -> scrollLedScreens(-LED_SCREEN_ROWS), ButtonStyle.SMALL);
        this.ledNextPageButton = addLedStageBoxButton(Component.m_237113_("v"), ledX + ledListWidth + 4, ledY + ledRowStep, 18, 18, button -> scrollLedScreens(LED_SCREEN_ROWS), ButtonStyle.SMALL);
        // Refresh asks the server for a new list; handleLedScreenList is the method that stores
        // such a list.
        this.ledRefreshButton = addLedStageBoxButton(Component.m_237115_("gui.stagebox.led_screens_refresh"), ledX, this.f_97736_ + 184, ledListWidth, 18, button -> requestLedScreenList(), ButtonStyle.SECONDARY);

        // The text box length limit matches the block entity's MAX_TEXT_LENGTH.
        this.ledTextBox = new EditBox(this.f_96547_, ledEditorX, ledEditorY, ledEditorWidth, 18, Component.m_237115_("gui.stagebox.led_text"));
        this.ledTextBox.m_94199_(StageLedScreenBlockEntity.MAX_TEXT_LENGTH);
        addLedWidget(this.ledTextBox);
        // Power, sync, color, mode and the three sliders only edit the local editor fields.
        // Nothing reaches the LED screen until Apply calls sendLedScreenControl.
        this.ledPowerButton = addLedStageBoxButton(Component.m_237119_(), ledEditorX, ledEditorY + 22, 104, 18, button -> toggleSelectedLedScreenPower(), ButtonStyle.PRIMARY);
        this.ledApplyButton = addLedStageBoxButton(Component.m_237115_("gui.stagebox.led_apply"), ledEditorX + 110, ledEditorY + 22, 96, 18, button -> sendLedScreenControl(), ButtonStyle.PRIMARY);
        this.ledSyncButton = addLedStageBoxButton(Component.m_237119_(), ledEditorX, ledEditorY + 44, ledEditorWidth, 18, button -> toggleSelectedLedScreenSync(), ButtonStyle.SECONDARY);
        this.ledColorButton = addLedStageBoxButton(Component.m_237119_(), ledEditorX, ledEditorY + 66, ledEditorWidth, 18, button -> {
            this.ledColorRgb = nextLedTextColor(this.ledColorRgb);
            updateLedEditorMessages();
        }, ButtonStyle.SECONDARY);
        this.ledModeButton = addLedStageBoxButton(Component.m_237119_(), ledEditorX, ledEditorY + 88, ledEditorWidth, 18, button -> {
            // The mode wraps back to 0 after MODE_COUNT - 1.
            this.ledMode = (this.ledMode + 1) % StageLedScreenBlockEntity.MODE_COUNT;
            updateLedEditorMessages();
        }, ButtonStyle.SECONDARY);
        this.ledSpeedSlider = addLedWidget(new LedScreenSlider(ledEditorX, ledEditorY + 110, ledEditorWidth, 16, LedSliderKind.SPEED));
        this.ledBrightnessSlider = addLedWidget(new LedScreenSlider(ledEditorX, ledEditorY + 128, ledEditorWidth, 16, LedSliderKind.BRIGHTNESS));
        this.ledTextScaleSlider = addLedWidget(new LedScreenSlider(ledEditorX, ledEditorY + 146, ledEditorWidth, 16, LedSliderKind.TEXT_SCALE));

        // Runs after the widgets exist, so getSearchFilter can read the search box and the row
        // buttons get labels. The LED list starts empty, so the LED tab stays hidden until a
        // non-empty list arrives.
        rebuildSongList();
        requestLedScreenList();
        updateButtonState();
        m_264313_(this.searchBox);
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        // Draws the shared frame first. It then draws either a tab-specific background and returns
        // early, or the four music panels with the vinyl, equalizer and aura. The frame border
        // turns green while f_97732_ reports the speaker active.
        int x = this.f_97735_;
        int y = this.f_97736_;
        float time = getVisualTime(partialTick);

        guiGraphics.m_280509_(x, y, x + this.f_97726_, y + this.f_97727_, 0xF004060A);
        guiGraphics.m_280509_(x + 1, y + 1, x + this.f_97726_ - 1, y + this.f_97727_ - 1, 0xF00B1018);
        drawNeonBorder(guiGraphics, x + 3, y + 3, this.f_97726_ - 6, this.f_97727_ - 6, this.f_97732_.isActive() ? COLOR_NEON_GREEN : 0xFF283446);
        guiGraphics.m_280509_(x + 5, y + 5, x + this.f_97726_ - 5, y + 27, 0xF0141C2A);
        guiGraphics.m_280509_(x + 5, y + 27, x + this.f_97726_ - 5, y + this.f_97727_ - 5, 0xEA0A0D14);

        // The early returns keep the music panels from drawing under the other tabs; the header
        // lights are drawn on every tab.
        if (isLightTabVisible()) {
            drawStageLightsBackground(guiGraphics, x, y, time);
            drawHeaderLights(guiGraphics, x, y, time);
            return;
        }

        if (isLedScreensTabVisible()) {
            drawLedScreensBackground(guiGraphics, x, y, time);
            drawHeaderLights(guiGraphics, x, y, time);
            return;
        }

        drawPanel(guiGraphics, x + 8, y + 28, 122, 168, COLOR_PANEL_DARK, 0xFF243144);
        drawPanel(guiGraphics, x + 132, y + 28, 174, 168, COLOR_PANEL, 0xFF253246);
        drawPanel(guiGraphics, x + 308, y + 28, this.f_97726_ - 316, 196, COLOR_PANEL_SOFT, 0xFF314258);
        drawPanel(guiGraphics, x + 132, y + 200, 174, 28, 0xEE111720, 0xFF253246);

        drawHeaderLights(guiGraphics, x, y, time);
        drawVinyl(guiGraphics, x + 360, y + 72, 29, time);
        drawEqualizer(guiGraphics, x + 320, y + 108, 80, 28, time);
        drawPlaybackAura(guiGraphics, x + 312, y + 188, 100, 32, time);
    }

    @Override
    protected void m_280003_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // The title and the on/off state appear on every tab. After that come the labels for the
        // visible tab only, following the same branches as the background method.
        guiGraphics.m_280614_(this.f_96547_, this.f_96539_, 12, 10, 0xFFFFFFFF, false);
        guiGraphics.m_280614_(this.f_96547_, this.f_97732_.isActive()
                        ? Component.m_237115_("gui.stagebox.state_on")
                        : Component.m_237115_("gui.stagebox.state_off"),
                326, 10, this.f_97732_.isActive() ? COLOR_NEON_GREEN : COLOR_TEXT_MUTED, false);

        if (isLightTabVisible()) {
            renderStageLightLabels(guiGraphics);
            return;
        }

        if (isLedScreensTabVisible()) {
            renderLedScreenLabels(guiGraphics);
            return;
        }

        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("gui.stagebox.playlists"), 12, 22, COLOR_NEON_CYAN, false);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("gui.stagebox.songs"), 132, 22, COLOR_NEON_PINK, false);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("gui.stagebox.search"), 132, 31, COLOR_TEXT_MUTED, false);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("gui.stagebox.selected_song"), 314, 190, COLOR_TEXT_MUTED, false);
        guiGraphics.m_280056_(this.f_96547_, getSelectedSongLabel(), 314, 202, 0xFFFFFFFF, false);
        guiGraphics.m_280056_(this.f_96547_, getPlayingSongLabel(), 314, 216, getPlayingTextColor(), false);

        // With an empty library, a wrapped hint fills the song panel in place of rows.
        if (!this.musicLibrary.hasSongs()) {
            guiGraphics.m_280554_(this.f_96547_, Component.m_237115_("gui.stagebox.music_empty"), 140, 72, 146, 0xFFB0B0);
        }
    }

    /**
     * Each light column is labelled only when f_97732_ reports lights of that kind, which matches
     * the group visibility set in updateLightButtonState.
     */
    private void renderStageLightLabels(GuiGraphics guiGraphics) {
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("gui.stagebox.stage_lights"), 12, 22, COLOR_NEON_CYAN, false);

        if (this.f_97732_.hasLaserLights()) {
            guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("gui.stagebox.laser_light"), 24, 42, COLOR_NEON_CYAN, false);
            guiGraphics.m_280614_(this.f_96547_, Component.m_237110_("gui.stagebox.light_count", this.f_97732_.getLaserCount()), 24, 54, COLOR_TEXT_MUTED, false);
        }

        if (this.f_97732_.hasDiscoBallLights()) {
            guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("gui.stagebox.disco_ball_light"), 216, 42, COLOR_NEON_PINK, false);
            guiGraphics.m_280614_(this.f_96547_, Component.m_237110_("gui.stagebox.light_count", this.f_97732_.getDiscoBallCount()), 216, 54, COLOR_TEXT_MUTED, false);
        }
    }

    /**
     * An empty list shows a hint and stops here. Otherwise the selected entry's number is shown
     * 1-based, so index 0 reads as entry 1.
     */
    private void renderLedScreenLabels(GuiGraphics guiGraphics) {
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("gui.stagebox.led_screens"), 28, 42, COLOR_NEON_CYAN, false);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237110_("gui.stagebox.led_screen_count", this.ledScreens.size()), 28, 54, COLOR_TEXT_MUTED, false);
        if (this.ledScreens.isEmpty()) {
            guiGraphics.m_280554_(this.f_96547_, Component.m_237115_("gui.stagebox.led_screens_empty"), 28, 82, 112, 0xFFB0B0);
            return;
        }

        SpeakerLedScreenListPacket.LedScreenSnapshot selected = getSelectedLedScreen();
        if (selected != null) {
            guiGraphics.m_280614_(this.f_96547_, Component.m_237110_("gui.stagebox.led_screen_entry", this.selectedLedScreenIndex + 1), 166, 42, COLOR_NEON_PINK, false);
            guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("gui.stagebox.led_text"), 166, 54, COLOR_TEXT_MUTED, false);
        }
    }

    @Override
    public void m_181908_() {
        // Each call re-reads the speaker state and falls back to the music tab if its lights or
        // LED screens are gone. It then advances the displayed progress by one tick and refreshes
        // every widget.
        super.m_181908_();
        syncStateFromBlockEntity();
        if (!this.f_97732_.hasStageLights() && this.selectedTab == ScreenTab.LIGHTS) {
            this.selectedTab = ScreenTab.MUSIC;
        }
        if (!hasLedScreens() && this.selectedTab == ScreenTab.LED_SCREENS) {
            this.selectedTab = ScreenTab.MUSIC;
        }
        if (this.ledTextBox != null && this.ledTextBox.f_93624_) {
            this.ledTextBox.m_94120_();
        }
        tickDisplayProgress();
        updateButtonState();
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // A focused, visible text box takes every key but Escape, so typing never closes the
        // screen.
        for (EditBox box : new EditBox[] {this.searchBox, this.ledTextBox}) {
            if (keyCode != 256 && box != null && box.f_93624_ && box.m_93696_()) {
                box.m_7933_(keyCode, scanCode, modifiers);
                return true;
            }
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        this.m_280072_(guiGraphics, mouseX, mouseY);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // The wheel is handled only over the list areas. On the lights tab it goes straight to the
        // base class; on the LED tab a 210 by 188 area pages by LED_SCREEN_ROWS; on the music tab
        // the playlist and song panels step one row. A positive delta scrolls up.
        if (isLightTabVisible()) {
            return super.m_6050_(mouseX, mouseY, delta);
        }

        if (isLedScreensTabVisible()) {
            if (isInside(mouseX, mouseY, this.f_97735_ + 16, this.f_97736_ + 34, 210, 188)) {
                scrollLedScreens(delta > 0 ? -LED_SCREEN_ROWS : LED_SCREEN_ROWS);
                return true;
            }
            return super.m_6050_(mouseX, mouseY, delta);
        }

        if (isInside(mouseX, mouseY, this.f_97735_ + 8, this.f_97736_ + 28, 122, 168)) {
            scrollPlaylists(delta > 0 ? -1 : 1);
            return true;
        }

        if (isInside(mouseX, mouseY, this.f_97735_ + 132, this.f_97736_ + 28, 174, 168)) {
            scrollSongs(delta > 0 ? -1 : 1);
            return true;
        }

        return super.m_6050_(mouseX, mouseY, delta);
    }

    private void reloadLibrary() {
        // Replaces the whole snapshot with a fresh scan, and the callers rebuild the filtered
        // lists afterwards.
        this.musicLibrary = StageBoxMusicLibrary.scanLibrary();
    }

    private void syncStateFromBlockEntity() {
        // The volume from f_97732_ is applied even without a world; the block entity lookup below
        // can then replace it with the speaker's own value.
        this.volumePercent = this.f_97732_.getVolumePercent();
        if (this.volumeSlider != null && !this.volumeSlider.m_93696_()) {
            this.volumeSlider.setVolumePercent(this.volumePercent);
        }

        // Without a world, the rest of the speaker state keeps its previous values.
        if (this.f_96541_ == null || this.f_96541_.f_91073_ == null) {
            return;
        }

        // Only a StageBoxSpeakerBlockEntity at the speaker position supplies state. Any other
        // block entity, or none, leaves the fields as they are.
        if (this.f_96541_.f_91073_.m_7702_(this.f_97732_.getBlockPos()) instanceof StageBoxSpeakerBlockEntity speaker) {
            this.selectedPlaylistName = speaker.getSelectedPlaylistName();
            this.selectedSongPath = speaker.getSelectedSongPath();
            this.playingPlaylistName = speaker.getPlayingPlaylistName();
            this.playingSongPath = speaker.getPlayingSongPath();
            this.volumePercent = speaker.getVolumePercent();
            this.wantsPlayback = speaker.wantsPlayback();
            this.autoPaused = speaker.isAutoPaused();
            // A synced duration above zero wins; otherwise the length comes from
            // StageBoxOggAudioCache for the playing path.
            this.durationTicks = resolveDurationTicks(speaker.getPlayingDurationTicks(), this.playingSongPath);

            int syncedPlaybackTicks = speaker.getPlaybackTicks();
            // The server value is applied only when it differs from the last one seen, so the
            // local advance in tickDisplayProgress is not pulled back between updates. For
            // example, with the server at 100 and five local calls, the display reads 105; it
            // jumps only when the server reports a new value, such as 120.
            if (syncedPlaybackTicks != this.lastSyncedPlaybackTicks) {
                this.displayPlaybackTicks = clampPlaybackTicks(syncedPlaybackTicks);
                this.lastSyncedPlaybackTicks = syncedPlaybackTicks;
            }

            if (this.volumeSlider != null && !this.volumeSlider.m_93696_()) {
                this.volumeSlider.setVolumePercent(this.volumePercent);
            }
            if (this.progressSlider != null && !this.progressSlider.isSeeking()) {
                this.progressSlider.setProgressTicks(this.displayPlaybackTicks, this.durationTicks);
            }
        }
    }

    /**
     * Moves the shown position forward one tick per call, but only while the speaker is active,
     * not auto-paused, and the duration is known. clampPlaybackTicks stops it at durationTicks - 1
     * instead of running past the end.
     */
    private void tickDisplayProgress() {
        if (!this.f_97732_.isActive() || this.autoPaused || this.durationTicks <= 0) {
            return;
        }

        if (this.progressSlider == null || !this.progressSlider.isSeeking()) {
            this.displayPlaybackTicks = clampPlaybackTicks(this.displayPlaybackTicks + 1);
            if (this.progressSlider != null) {
                this.progressSlider.setProgressTicks(this.displayPlaybackTicks, this.durationTicks);
            }
        }
    }

    /**
     * Keeps the browsed playlist if it still exists in the library. Otherwise it falls back to the
     * speaker's selected playlist, then to the first playlist, and finally to an empty name when
     * there are no playlists.
     */
    private void ensureBrowsePlaylist() {
        if (!this.browsePlaylistName.isBlank() && this.musicLibrary.findPlaylist(this.browsePlaylistName) != null) {
            return;
        }

        if (!this.selectedPlaylistName.isBlank() && this.musicLibrary.findPlaylist(this.selectedPlaylistName) != null) {
            this.browsePlaylistName = this.selectedPlaylistName;
            return;
        }

        this.browsePlaylistName = this.musicLibrary.playlists().isEmpty() ? "" : this.musicLibrary.playlists().get(0).name();
    }

    private void rebuildSongList() {
        // Songs come only from the browsed playlist. They are filtered, sorted by display name
        // ignoring case, and optionally shuffled. The playlist list is rebuilt at the same time
        // because the same filter applies to it.
        ensureBrowsePlaylist();
        rebuildPlaylistList();
        List<StageBoxMusicLibrary.MusicSong> rebuiltSongs = new ArrayList<>();
        String filter = getSearchFilter();
        for (StageBoxMusicLibrary.MusicSong song : this.musicLibrary.songsForPlaylist(this.browsePlaylistName)) {
            if (matchesSearch(song, filter)) {
                rebuiltSongs.add(song);
            }
        }

        // Sorting before the shuffle keeps A-Z as the base order, so turning shuffle off restores
        // name order.
        rebuiltSongs.sort(Comparator.comparing(song -> song.displayName().toLowerCase(Locale.ROOT)));

        if (this.shuffleSongs) {
            // Fisher-Yates shuffle: each position, walking back from the end, swaps with a random
            // index at or below it.
            for (int i = rebuiltSongs.size() - 1; i > 0; i--) {
                int swapIndex = this.random.m_188503_(i + 1);
                StageBoxMusicLibrary.MusicSong current = rebuiltSongs.get(i);
                rebuiltSongs.set(i, rebuiltSongs.get(swapIndex));
                rebuiltSongs.set(swapIndex, current);
            }
        }

        this.visibleSongs = List.copyOf(rebuiltSongs);
        // Clamps the scroll so the last page stays full. With 10 songs and 6 rows the offset
        // ranges from 0 to 4; with 6 songs or fewer it is pinned at 0.
        this.songScroll = Mth.m_14045_(this.songScroll, 0, Math.max(0, this.visibleSongs.size() - SONG_ROWS));
    }

    private void rebuildPlaylistList() {
        // A playlist stays visible if its name or any of its songs matches, so searching for a
        // song title still shows the playlists that contain it.
        String filter = getSearchFilter();
        List<StageBoxMusicLibrary.MusicPlaylist> rebuiltPlaylists = new ArrayList<>();
        for (StageBoxMusicLibrary.MusicPlaylist playlist : this.musicLibrary.playlists()) {
            if (matchesSearch(playlist, filter)) {
                rebuiltPlaylists.add(playlist);
            }
        }

        this.visiblePlaylists = List.copyOf(rebuiltPlaylists);
        this.playlistScroll = Mth.m_14045_(this.playlistScroll, 0, Math.max(0, this.visiblePlaylists.size() - PLAYLIST_ROWS));
    }

    private String getSearchFilter() {
        // The filter is trimmed and lower-cased once here, and containsSearchText lower-cases the
        // other side, which makes the search ignore case. A null search box gives an empty filter,
        // and an empty filter matches everything.
        return this.searchBox == null ? "" : this.searchBox.m_94155_().trim().toLowerCase(Locale.ROOT);
    }

    private static boolean matchesSearch(StageBoxMusicLibrary.MusicPlaylist playlist, String filter) {
        if (filter.isEmpty()) {
            return true;
        }

        if (containsSearchText(playlist.name(), filter)) {
            return true;
        }

        for (StageBoxMusicLibrary.MusicSong song : playlist.songs()) {
            if (matchesSearch(song, filter)) {
                return true;
            }
        }

        return false;
    }

    /**
     * A song matches on its display name, its playlist name, or any part of its relative path.
     */
    private static boolean matchesSearch(StageBoxMusicLibrary.MusicSong song, String filter) {
        return filter.isEmpty()
                || containsSearchText(song.displayName(), filter)
                || containsSearchText(song.playlistName(), filter)
                || containsSearchText(song.relativePath(), filter);
    }

    /**
     * Null text never matches.
     */
    private static boolean containsSearchText(String text, String filter) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(filter);
    }

    /**
     * Central refresh, run after list, tab, scroll and state changes. It repairs the tab choice,
     * relabels the row pools from the scroll offsets, and sets which transport buttons are
     * enabled. It then hands on to the tab and light-group updates and the LED update.
     */
    private void updateButtonState() {
        if (!this.f_97732_.hasStageLights() && this.selectedTab == ScreenTab.LIGHTS) {
            this.selectedTab = ScreenTab.MUSIC;
        }
        if (!hasLedScreens() && this.selectedTab == ScreenTab.LED_SCREENS) {
            this.selectedTab = ScreenTab.MUSIC;
        }

        boolean showMusicTab = !isLightTabVisible() && !isLedScreensTabVisible();
        this.playlistScroll = Mth.m_14045_(this.playlistScroll, 0, Math.max(0, this.visiblePlaylists.size() - PLAYLIST_ROWS));
        // Row i shows entry playlistScroll + i. Rows past the end, and every row while another tab
        // is shown, are hidden, disabled and blanked. The browsed playlist is marked with "> " and
        // disabled, so only other playlists can be pressed.
        for (int i = 0; i < this.playlistButtons.size(); i++) {
            int index = this.playlistScroll + i;
            Button button = this.playlistButtons.get(i);
            if (showMusicTab && index < this.visiblePlaylists.size()) {
                StageBoxMusicLibrary.MusicPlaylist playlist = this.visiblePlaylists.get(index);
                boolean highlighted = playlist.name().equalsIgnoreCase(this.browsePlaylistName);
                button.f_93624_ = true;
                button.f_93623_ = !highlighted;
                button.m_93666_(Component.m_237113_((highlighted ? "> " : "  ") + trimText(playlist.name(), 12)));
            } else {
                button.f_93624_ = false;
                button.f_93623_ = false;
                button.m_93666_(Component.m_237119_());
            }
        }

        // Song rows compare paths, ignoring case, against the speaker's selected song rather than
        // the browse position, so the marker follows the selection across playlists.
        for (int i = 0; i < this.songButtons.size(); i++) {
            int index = this.songScroll + i;
            Button button = this.songButtons.get(i);
            if (showMusicTab && index < this.visibleSongs.size()) {
                StageBoxMusicLibrary.MusicSong song = this.visibleSongs.get(index);
                boolean highlighted = song.relativePath().equalsIgnoreCase(this.selectedSongPath);
                button.f_93624_ = true;
                button.f_93623_ = !highlighted;
                button.m_93666_(Component.m_237113_((highlighted ? "> " : "  ") + trimText(song.displayName(), 20)));
            } else {
                button.f_93624_ = false;
                button.f_93623_ = false;
                button.m_93666_(Component.m_237119_());
            }
        }

        boolean hasSongs = this.musicLibrary.hasSongs();
        boolean hasVisibleSongs = !this.visibleSongs.isEmpty();
        boolean hasSelectedSong = !this.selectedSongPath.isBlank();

        // Play needs some library songs and a selected path. Stop needs the speaker active. Next
        // needs visible songs plus either playback or a selection. Random needs some song in the
        // library or the filtered list.
        if (this.playButton != null) {
            this.playButton.f_93623_ = hasSongs && hasSelectedSong;
        }
        if (this.stopButton != null) {
            this.stopButton.f_93623_ = this.f_97732_.isActive();
        }
        if (this.nextButton != null) {
            this.nextButton.f_93623_ = hasVisibleSongs && (this.f_97732_.isActive() || !this.selectedSongPath.isBlank());
        }
        if (this.randomButton != null) {
            this.randomButton.f_93623_ = hasVisibleSongs || hasSongs;
        }
        if (this.sortAzButton != null) {
            this.sortAzButton.f_93623_ = hasSongs;
        }
        if (this.shuffleButton != null) {
            this.shuffleButton.f_93623_ = hasSongs;
        }

        // Order matters here. updateTabVisibility shows whole groups first, and the two calls
        // after it then hide light groups that have no lights and LED rows past the list end.
        // Reversing the order would leave empty rows visible.
        updateTabVisibility();
        updateLightButtonState();
        updateLedScreenButtonState();
    }

    /**
     * Ignores tabs that would show nothing, so selectedTab only changes to a tab that has content.
     */
    private void selectTab(ScreenTab tab) {
        if (tab == ScreenTab.LIGHTS && !this.f_97732_.hasStageLights()) {
            return;
        }
        if (tab == ScreenTab.LED_SCREENS && !hasLedScreens()) {
            return;
        }

        this.selectedTab = tab;
        updateButtonState();
    }

    /**
     * Both checks read live state, so a tab whose content disappears draws as music until
     * updateButtonState resets selectedTab.
     */
    private boolean isLightTabVisible() {
        return this.selectedTab == ScreenTab.LIGHTS && this.f_97732_.hasStageLights();
    }

    private boolean isLedScreensTabVisible() {
        return this.selectedTab == ScreenTab.LED_SCREENS && hasLedScreens();
    }

    private boolean hasLedScreens() {
        return !this.ledScreens.isEmpty();
    }

    /**
     * With neither lights nor LED screens, the tab bar is hidden entirely. Otherwise each
     * available tab button is shown, and only the current tab's button is disabled.
     */
    private void updateTabVisibility() {
        boolean hasLights = this.f_97732_.hasStageLights();
        boolean hasLedScreens = hasLedScreens();
        boolean hasSecondaryTabs = hasLights || hasLedScreens;
        boolean showLightTab = isLightTabVisible();
        boolean showLedScreensTab = isLedScreensTabVisible();

        if (this.musicTabButton != null) {
            this.musicTabButton.f_93624_ = hasSecondaryTabs;
            this.musicTabButton.f_93623_ = hasSecondaryTabs && this.selectedTab != ScreenTab.MUSIC;
        }
        if (this.lightsTabButton != null) {
            this.lightsTabButton.f_93624_ = hasLights;
            this.lightsTabButton.f_93623_ = hasLights && this.selectedTab != ScreenTab.LIGHTS;
        }
        if (this.ledScreensTabButton != null) {
            this.ledScreensTabButton.f_93624_ = hasLedScreens;
            this.ledScreensTabButton.f_93623_ = hasLedScreens && this.selectedTab != ScreenTab.LED_SCREENS;
        }

        // Playlist and song rows are skipped here because updateButtonState has already set their
        // visibility row by row.
        for (AbstractWidget widget : this.musicWidgets) {
            if (!this.playlistButtons.contains(widget) && !this.songButtons.contains(widget)) {
                widget.f_93624_ = !showLightTab && !showLedScreensTab;
            }
        }

        for (AbstractWidget widget : this.lightWidgets) {
            widget.f_93624_ = showLightTab;
        }

        for (AbstractWidget widget : this.ledWidgets) {
            widget.f_93624_ = showLedScreensTab;
        }
    }

    /**
     * Each light column is shown only on the lights tab, and only when its kind of light exists.
     * The group values come straight from f_97732_.
     */
    private void updateLightButtonState() {
        boolean showLightTab = isLightTabVisible();
        boolean showLaser = showLightTab && this.f_97732_.hasLaserLights();
        boolean showDisco = showLightTab && this.f_97732_.hasDiscoBallLights();

        updateLightGroup(
                showLaser,
                this.f_97732_.isLaserActive(),
                this.f_97732_.isLaserSynced(),
                this.f_97732_.getLaserSpeedPercent(),
                this.f_97732_.getLaserColorRgb(),
                this.f_97732_.getLaserEffectMode(),
                this.f_97732_.getLaserBrightnessPercent(),
                this.f_97732_.getLaserBeamSizePercent(),
                this.f_97732_.getLaserBeamRangeBlocks(),
                StageLightType.LASER,
                this.laserPowerButton,
                this.laserSyncButton,
                this.laserColorButton,
                this.laserEffectButton,
                this.laserSpeedSlider,
                this.laserBrightnessSlider,
                this.laserBeamSizeSlider,
                this.laserBeamRangeSlider
        );

        updateLightGroup(
                showDisco,
                this.f_97732_.isDiscoBallActive(),
                this.f_97732_.isDiscoBallSynced(),
                this.f_97732_.getDiscoBallSpeedPercent(),
                this.f_97732_.getDiscoBallColorRgb(),
                this.f_97732_.getDiscoBallEffectMode(),
                this.f_97732_.getDiscoBallBrightnessPercent(),
                this.f_97732_.getDiscoBallBeamSizePercent(),
                this.f_97732_.getDiscoBallBeamRangeBlocks(),
                StageLightType.DISCO_BALL,
                this.discoPowerButton,
                this.discoSyncButton,
                this.discoColorButton,
                this.discoEffectButton,
                this.discoSpeedSlider,
                this.discoBrightnessSlider,
                this.discoBeamSizeSlider,
                this.discoBeamRangeSlider
        );

        // Spread is a toggle for the disco ball only, labelled with its current setting.
        if (this.discoSpreadButton != null) {
            this.discoSpreadButton.f_93624_ = showDisco;
            this.discoSpreadButton.f_93623_ = showDisco;
            this.discoSpreadButton.m_93666_(Component.m_237110_(
                    "gui.stagebox.light_spread",
                    Component.m_237115_(this.f_97732_.isDiscoBallWideSpread()
                            ? "gui.stagebox.light_spread_360"
                            : "gui.stagebox.light_spread_directional")
            ));
        }
    }

    /**
     * Pages by whole screenfuls. With 14 screens the offset is clamped to at most 8, so paging
     * down from 6 lands on 8 and the last page shows entries 9 to 14. Next is disabled once the
     * offset plus 6 reaches the list size.
     */
    private void updateLedScreenButtonState() {
        boolean showLedTab = isLedScreensTabVisible();
        this.ledScreenScroll = Mth.m_14045_(this.ledScreenScroll, 0, Math.max(0, this.ledScreens.size() - LED_SCREEN_ROWS));
        // The editor appears only when the index points at an existing snapshot.
        boolean showEditor = showLedTab && getSelectedLedScreen() != null;

        for (int i = 0; i < this.ledScreenButtons.size(); i++) {
            Button button = this.ledScreenButtons.get(i);
            int index = this.ledScreenScroll + i;
            if (showLedTab && index < this.ledScreens.size()) {
                boolean selected = index == this.selectedLedScreenIndex;
                button.f_93624_ = true;
                button.f_93623_ = !selected;
                button.m_93666_(Component.m_237113_(selected ? "> " : "  ")
                        .m_7220_(Component.m_237110_("gui.stagebox.led_screen_entry", index + 1)));
            } else {
                button.f_93624_ = false;
                button.f_93623_ = false;
                button.m_93666_(Component.m_237119_());
            }
        }

        if (this.ledPrevPageButton != null) {
            this.ledPrevPageButton.f_93624_ = showLedTab;
            this.ledPrevPageButton.f_93623_ = showLedTab && this.ledScreenScroll > 0;
        }
        if (this.ledNextPageButton != null) {
            this.ledNextPageButton.f_93624_ = showLedTab;
            this.ledNextPageButton.f_93623_ = showLedTab && this.ledScreenScroll + LED_SCREEN_ROWS < this.ledScreens.size();
        }
        if (this.ledRefreshButton != null) {
            this.ledRefreshButton.f_93624_ = showLedTab;
            this.ledRefreshButton.f_93623_ = showLedTab;
        }

        // Editor labels are refreshed only while the editor is shown.
        setLedEditorVisible(showEditor);
        if (showEditor) {
            updateLedEditorMessages();
        }
    }

    /**
     * Shows or hides every editor control together. The power button stays disabled while sync
     * with the speaker is on, matching toggleSelectedLedScreenPower, which ignores presses in that
     * state.
     */
    private void setLedEditorVisible(boolean visible) {
        if (this.ledTextBox != null) {
            this.ledTextBox.f_93624_ = visible;
            this.ledTextBox.m_94186_(visible);
        }
        if (this.ledPowerButton != null) {
            this.ledPowerButton.f_93624_ = visible;
            this.ledPowerButton.f_93623_ = visible && !this.ledSyncWithSpeaker;
        }
        if (this.ledSyncButton != null) {
            this.ledSyncButton.f_93624_ = visible;
            this.ledSyncButton.f_93623_ = visible;
        }
        if (this.ledColorButton != null) {
            this.ledColorButton.f_93624_ = visible;
            this.ledColorButton.f_93623_ = visible;
        }
        if (this.ledModeButton != null) {
            this.ledModeButton.f_93624_ = visible;
            this.ledModeButton.f_93623_ = visible;
        }
        if (this.ledApplyButton != null) {
            this.ledApplyButton.f_93624_ = visible;
            this.ledApplyButton.f_93623_ = visible;
        }
        if (this.ledSpeedSlider != null) {
            this.ledSpeedSlider.f_93624_ = visible;
            this.ledSpeedSlider.f_93623_ = visible;
        }
        if (this.ledBrightnessSlider != null) {
            this.ledBrightnessSlider.f_93624_ = visible;
            this.ledBrightnessSlider.f_93623_ = visible;
        }
        if (this.ledTextScaleSlider != null) {
            this.ledTextScaleSlider.f_93624_ = visible;
            this.ledTextScaleSlider.f_93623_ = visible;
        }
    }

    /**
     * Rewrites the editor labels from the local fields and re-reads the slider positions from
     * those fields. Any slider whose m_93696_() returns true is skipped.
     */
    private void updateLedEditorMessages() {
        if (this.ledPowerButton != null) {
            this.ledPowerButton.m_93666_(Component.m_237115_(this.ledScreenOn
                    ? "gui.stagebox.led_screen_on"
                    : "gui.stagebox.led_screen_off"));
            // Re-evaluated here because toggling sync changes whether power can be pressed, and no
            // visibility pass follows a toggle.
            this.ledPowerButton.f_93623_ = this.ledPowerButton.f_93624_ && !this.ledSyncWithSpeaker;
        }
        if (this.ledSyncButton != null) {
            this.ledSyncButton.m_93666_(Component.m_237115_(this.ledSyncWithSpeaker
                    ? "gui.stagebox.led_sync_on"
                    : "gui.stagebox.led_sync_off"));
        }
        if (this.ledColorButton != null) {
            this.ledColorButton.m_93666_(Component.m_237110_(
                    "gui.stagebox.led_color",
                    getLedTextColorName(this.ledColorRgb)
            ));
        }
        if (this.ledModeButton != null) {
            this.ledModeButton.m_93666_(Component.m_237110_(
                    "gui.stagebox.led_mode",
                    getLedModeName(this.ledMode)
            ));
        }
        if (this.ledSpeedSlider != null && !this.ledSpeedSlider.m_93696_()) {
            this.ledSpeedSlider.syncValue();
        }
        if (this.ledBrightnessSlider != null && !this.ledBrightnessSlider.m_93696_()) {
            this.ledBrightnessSlider.syncValue();
        }
        if (this.ledTextScaleSlider != null && !this.ledTextScaleSlider.m_93696_()) {
            this.ledTextScaleSlider.syncValue();
        }
    }

    /**
     * Applies one light kind's state to its eight controls. All eight share the same visibility,
     * the power button is disabled while synced, and the labels show the current state. The
     * sliders take the reported values unless m_93696_() returns true for them.
     */
    private void updateLightGroup(boolean visible, boolean active, boolean synced, int speedPercent, int colorRgb, int effectMode, int brightnessPercent, int beamSizePercent, int beamRangeBlocks, StageLightType lightType, Button powerButton, Button syncButton, Button colorButton, Button effectButton, StageLightSpeedSlider speedSlider, StageLightBrightnessSlider brightnessSlider, StageLightBeamSizeSlider beamSizeSlider, StageLightBeamRangeSlider beamRangeSlider) {
        if (powerButton != null) {
            powerButton.f_93624_ = visible;
            powerButton.f_93623_ = visible && !synced;
            powerButton.m_93666_(Component.m_237115_(active
                    ? "gui.stagebox.light_turn_off"
                    : "gui.stagebox.light_turn_on"));
        }

        if (syncButton != null) {
            syncButton.f_93624_ = visible;
            syncButton.f_93623_ = visible;
            syncButton.m_93666_(Component.m_237115_(synced
                    ? "gui.stagebox.light_sync_on"
                    : "gui.stagebox.light_sync_off"));
        }

        if (colorButton != null) {
            colorButton.f_93624_ = visible;
            colorButton.f_93623_ = visible;
            colorButton.m_93666_(Component.m_237110_(
                    "gui.stagebox.light_color",
                    getStageLightColorName(colorRgb)
            ));
        }

        if (effectButton != null) {
            effectButton.f_93624_ = visible;
            effectButton.f_93623_ = visible;
            effectButton.m_93666_(Component.m_237110_(
                    "gui.stagebox.light_effect",
                    getStageLightEffectName(lightType, effectMode)
            ));
        }

        if (speedSlider != null) {
            speedSlider.f_93624_ = visible;
            speedSlider.f_93623_ = visible;
            if (!speedSlider.m_93696_()) {
                speedSlider.setSpeedPercent(speedPercent);
            }
        }

        if (brightnessSlider != null) {
            brightnessSlider.f_93624_ = visible;
            brightnessSlider.f_93623_ = visible;
            if (!brightnessSlider.m_93696_()) {
                brightnessSlider.setBrightnessPercent(brightnessPercent);
            }
        }

        if (beamSizeSlider != null) {
            beamSizeSlider.f_93624_ = visible;
            beamSizeSlider.f_93623_ = visible;
            if (!beamSizeSlider.m_93696_()) {
                beamSizeSlider.setBeamSizePercent(beamSizePercent);
            }
        }

        if (beamRangeSlider != null) {
            beamRangeSlider.f_93624_ = visible;
            beamRangeSlider.f_93623_ = visible;
            if (!beamRangeSlider.m_93696_()) {
                beamRangeSlider.setBeamRangeBlocks(beamRangeBlocks);
            }
        }
    }

    /**
     * Only changes which playlist is browsed; the speaker's selection and playback are untouched.
     * Out-of-range rows are ignored.
     */
    private void selectVisiblePlaylist(int row) {
        int index = this.playlistScroll + row;
        if (index < 0 || index >= this.visiblePlaylists.size()) {
            return;
        }

        this.browsePlaylistName = this.visiblePlaylists.get(index).name();
        this.songScroll = 0;
        rebuildSongList();
        updateButtonState();
    }

    /**
     * Clicking a song plays it at once when the speaker is active or wants playback. Otherwise it
     * only marks the song as selected locally and sends SELECT with the current volume.
     */
    private void selectVisibleSong(int row) {
        int index = this.songScroll + row;
        if (index < 0 || index >= this.visibleSongs.size()) {
            return;
        }

        StageBoxMusicLibrary.MusicSong song = this.visibleSongs.get(index);
        if (this.f_97732_.isActive() || this.wantsPlayback) {
            playSong(song);
            return;
        }

        applyLocalSongSelection(song);
        sendSpeakerAction(SpeakerActionPacket.Action.SELECT, song, this.volumePercent);
    }

    /**
     * Falls back to the first visible song when nothing is selected. If the list is also empty,
     * the song stays null and playSong ignores it.
     */
    private void playSelectedSong() {
        StageBoxMusicLibrary.MusicSong song = getSelectedSong();
        if (song == null && !this.visibleSongs.isEmpty()) {
            song = this.visibleSongs.get(0);
        }
        playSong(song);
    }

    /**
     * Steps from the playing song while the speaker is active, otherwise from the selection, and
     * wraps at the end. With 5 visible songs and the anchor at index 4, the next is index 0. An
     * anchor that is not in the filtered list starts at index 0.
     */
    private void playNextSong() {
        if (this.visibleSongs.isEmpty()) {
            return;
        }

        String anchorPath = this.f_97732_.isActive() && !this.playingSongPath.isBlank() ? this.playingSongPath : this.selectedSongPath;
        int currentIndex = findSongIndex(this.visibleSongs, anchorPath);
        int nextIndex = currentIndex < 0 ? 0 : (currentIndex + 1) % this.visibleSongs.size();
        playSong(this.visibleSongs.get(nextIndex));
    }

    private void playRandomSong() {
        // Picks from the filtered songs when any are visible, otherwise from the whole library, so
        // an empty search result still allows a random pick. The current song can be picked again.
        List<StageBoxMusicLibrary.MusicSong> candidates = !this.visibleSongs.isEmpty() ? this.visibleSongs : this.musicLibrary.allSongs();
        if (candidates.isEmpty()) {
            return;
        }

        playSong(candidates.get(this.random.m_188503_(candidates.size())));
    }

    /**
     * Moves browsing to the song's playlist so the song appears in the list, and stops local audio
     * for this speaker. It then resets the shown progress to 0 with the cached duration and sends
     * PLAY from tick 0.
     */
    private void playSong(StageBoxMusicLibrary.MusicSong song) {
        if (song == null) {
            return;
        }

        this.browsePlaylistName = song.playlistName();
        rebuildSongList();
        applyLocalSongSelection(song);

        StageBoxSpeakerSoundManager.stopSpeaker(this.f_97732_.getBlockPos());
        this.playingPlaylistName = song.playlistName();
        this.playingSongPath = song.relativePath();
        this.displayPlaybackTicks = 0;
        this.durationTicks = resolveDurationTicks(0, song.relativePath());
        // Resetting to -1 makes the next server value apply even if it equals the previous one.
        this.lastSyncedPlaybackTicks = -1;
        if (this.progressSlider != null) {
            this.progressSlider.setProgressTicks(this.displayPlaybackTicks, this.durationTicks);
        }
        sendSpeakerAction(SpeakerActionPacket.Action.PLAY, song, this.volumePercent, this.displayPlaybackTicks, this.durationTicks);
    }

    /**
     * Resets the shown progress, stops local audio, and sends STOP with empty playlist and song
     * names at tick 0. The playing labels clear only once the block entity reports the change.
     */
    private void stopPlaying() {
        this.displayPlaybackTicks = 0;
        this.lastSyncedPlaybackTicks = -1;
        if (this.progressSlider != null) {
            this.progressSlider.setProgressTicks(0, this.durationTicks);
        }
        StageBoxSpeakerSoundManager.stopSpeaker(this.f_97732_.getBlockPos());
        StageBoxNetwork.CHANNEL.sendToServer(new SpeakerActionPacket(this.f_97732_.getBlockPos(), SpeakerActionPacket.Action.STOP, "", "", this.volumePercent, 0, this.durationTicks));
    }

    /**
     * The volume is clamped to 0 to 100 before it is stored and sent, and the packet also carries
     * the current position and duration.
     */
    private void sendVolumeUpdate(int volumePercent) {
        this.volumePercent = Mth.m_14045_(volumePercent, 0, 100);
        StageBoxNetwork.CHANNEL.sendToServer(new SpeakerActionPacket(
                this.f_97732_.getBlockPos(),
                SpeakerActionPacket.Action.VOLUME,
                "",
                "",
                this.volumePercent,
                this.displayPlaybackTicks,
                this.durationTicks
        ));
    }

    /**
     * Does nothing while no song is playing. Otherwise the clamped position is shown at once and
     * sent together with the playing song's names.
     */
    private void sendSeekUpdate(int playbackTicks) {
        if (this.playingSongPath.isBlank()) {
            return;
        }

        this.displayPlaybackTicks = clampPlaybackTicks(playbackTicks);
        StageBoxNetwork.CHANNEL.sendToServer(new SpeakerActionPacket(
                this.f_97732_.getBlockPos(),
                SpeakerActionPacket.Action.SEEK,
                this.playingPlaylistName,
                this.playingSongPath,
                this.volumePercent,
                this.displayPlaybackTicks,
                this.durationTicks
        ));
    }

    /**
     * Short form used for SELECT: the position is 0 and the duration comes from
     * StageBoxOggAudioCache.
     */
    private void sendSpeakerAction(SpeakerActionPacket.Action action, StageBoxMusicLibrary.MusicSong song, int volumePercent) {
        sendSpeakerAction(action, song, volumePercent, 0, resolveDurationTicks(0, song.relativePath()));
    }

    private void sendSpeakerAction(SpeakerActionPacket.Action action, StageBoxMusicLibrary.MusicSong song, int volumePercent, int playbackTicks, int durationTicks) {
        StageBoxNetwork.CHANNEL.sendToServer(new SpeakerActionPacket(
                this.f_97732_.getBlockPos(),
                action,
                song.playlistName(),
                song.relativePath(),
                volumePercent,
                playbackTicks,
                durationTicks
        ));
    }

    /**
     * Sends one setting for one light kind at this speaker's position. The screen waits for the
     * new state to come back through f_97732_.
     */
    private void sendLightControl(StageLightType lightType, StageLightControlPacket.Action action, int value) {
        StageBoxNetwork.CHANNEL.sendToServer(new StageLightControlPacket(this.f_97732_.getBlockPos(), lightType, action, value));
    }

    /**
     * Ignores lists meant for other speakers. The selection is kept by the screen's root position,
     * not by index: if screen P was at index 3 and now sits at index 1, index 1 becomes selected.
     * The editor is then reloaded from the new snapshot, which replaces any edits not yet applied.
     */
    public void handleLedScreenList(BlockPos speakerPos, List<SpeakerLedScreenListPacket.LedScreenSnapshot> screens) {
        if (!this.f_97732_.getBlockPos().equals(speakerPos)) {
            return;
        }

        // Read before the list is swapped, because it depends on the old list and the old index.
        BlockPos previousRoot = getSelectedLedScreenRoot();
        this.ledScreens = List.copyOf(screens);
        this.selectedLedScreenIndex = resolveSelectedLedScreenIndex(previousRoot);
        this.ledScreenScroll = Mth.m_14045_(this.ledScreenScroll, 0, Math.max(0, this.ledScreens.size() - LED_SCREEN_ROWS));
        syncLedEditorFromSelected();
        // An empty list can't be shown, so the LED tab falls back to music.
        if (this.ledScreens.isEmpty() && this.selectedTab == ScreenTab.LED_SCREENS) {
            this.selectedTab = ScreenTab.MUSIC;
        }
        updateButtonState();
    }

    private void requestLedScreenList() {
        StageBoxNetwork.CHANNEL.sendToServer(new SpeakerLedScreenListRequestPacket(this.f_97732_.getBlockPos()));
    }

    /**
     * Selecting a row loads that screen's snapshot into the editor, discarding edits not yet
     * applied.
     */
    private void selectVisibleLedScreen(int row) {
        int index = this.ledScreenScroll + row;
        if (index < 0 || index >= this.ledScreens.size()) {
            return;
        }

        this.selectedLedScreenIndex = index;
        syncLedEditorFromSelected();
        updateButtonState();
    }

    /**
     * With no selection, sync is cleared and the text box is emptied. Otherwise every editor field
     * and the text are copied from the snapshot and the labels are refreshed.
     */
    private void syncLedEditorFromSelected() {
        SpeakerLedScreenListPacket.LedScreenSnapshot selected = getSelectedLedScreen();
        if (selected == null) {
            this.ledSyncWithSpeaker = false;
            if (this.ledTextBox != null) {
                this.ledTextBox.m_94144_("");
            }
            return;
        }

        this.ledColorRgb = selected.colorRgb();
        this.ledMode = selected.mode();
        this.ledSpeedPercent = selected.speedPercent();
        this.ledBrightnessPercent = selected.brightnessPercent();
        this.ledTextScalePercent = selected.textScalePercent();
        this.ledScreenOn = selected.screenOn();
        this.ledSyncWithSpeaker = selected.syncWithSpeaker();
        if (this.ledTextBox != null) {
            this.ledTextBox.m_94144_(selected.text());
        }
        updateLedEditorMessages();
    }

    /**
     * Sends the whole editor state for the selected screen's root position, together with this
     * speaker's position. Without a selection, nothing is sent.
     */
    private void sendLedScreenControl() {
        SpeakerLedScreenListPacket.LedScreenSnapshot selected = getSelectedLedScreen();
        if (selected == null) {
            return;
        }

        String text = this.ledTextBox == null ? "" : this.ledTextBox.m_94155_();
        StageBoxNetwork.CHANNEL.sendToServer(new SpeakerLedScreenControlPacket(
                this.f_97732_.getBlockPos(),
                selected.rootPos(),
                text,
                this.ledColorRgb,
                this.ledMode,
                this.ledSpeedPercent,
                this.ledBrightnessPercent,
                this.ledTextScalePercent,
                this.ledScreenOn,
                this.ledSyncWithSpeaker
        ));
    }

    /**
     * Power can't be toggled while the screen follows the speaker.
     */
    private void toggleSelectedLedScreenPower() {
        if (this.ledSyncWithSpeaker) {
            return;
        }

        this.ledScreenOn = !this.ledScreenOn;
        updateLedEditorMessages();
    }

    private void toggleSelectedLedScreenSync() {
        this.ledSyncWithSpeaker = !this.ledSyncWithSpeaker;
        updateLedEditorMessages();
    }

    private SpeakerLedScreenListPacket.LedScreenSnapshot getSelectedLedScreen() {
        if (this.selectedLedScreenIndex >= 0 && this.selectedLedScreenIndex < this.ledScreens.size()) {
            return this.ledScreens.get(this.selectedLedScreenIndex);
        }

        return null;
    }

    private BlockPos getSelectedLedScreenRoot() {
        SpeakerLedScreenListPacket.LedScreenSnapshot selected = getSelectedLedScreen();
        return selected == null ? null : selected.rootPos();
    }

    /**
     * Without a matching root, the old index is clamped into range: index 7 with 5 screens gives
     * 4, and -1 gives 0. A non-empty list therefore always ends up with a selection.
     */
    private int resolveSelectedLedScreenIndex(BlockPos previousRoot) {
        if (this.ledScreens.isEmpty()) {
            return -1;
        }

        if (previousRoot != null) {
            for (int i = 0; i < this.ledScreens.size(); i++) {
                if (this.ledScreens.get(i).rootPos().equals(previousRoot)) {
                    return i;
                }
            }
        }

        return Mth.m_14045_(this.selectedLedScreenIndex, 0, this.ledScreens.size() - 1);
    }

    private void applyLocalSongSelection(StageBoxMusicLibrary.MusicSong song) {
        this.selectedPlaylistName = song.playlistName();
        this.selectedSongPath = song.relativePath();
    }

    /**
     * Looks the selected path up in the full library, so a selection outside the current filter
     * still counts. With no match, it uses the first visible song, or null when no songs are
     * visible.
     */
    private StageBoxMusicLibrary.MusicSong getSelectedSong() {
        StageBoxMusicLibrary.MusicSong currentSong = this.musicLibrary.findSong(this.selectedSongPath);
        if (currentSong != null) {
            return currentSong;
        }

        return this.visibleSongs.isEmpty() ? null : this.visibleSongs.get(0);
    }

    /**
     * Matches paths ignoring case and returns -1 when the path is absent.
     */
    private static int findSongIndex(List<StageBoxMusicLibrary.MusicSong> songs, String songPath) {
        for (int i = 0; i < songs.size(); i++) {
            if (songs.get(i).relativePath().equalsIgnoreCase(songPath)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * All three scroll methods clamp the offset to the range from 0 to the list size minus the row
     * count, so scrolling past either end has no effect.
     */
    private void scrollPlaylists(int delta) {
        this.playlistScroll = Mth.m_14045_(this.playlistScroll + delta, 0, Math.max(0, this.visiblePlaylists.size() - PLAYLIST_ROWS));
        updateButtonState();
    }

    private void scrollSongs(int delta) {
        this.songScroll = Mth.m_14045_(this.songScroll + delta, 0, Math.max(0, this.visibleSongs.size() - SONG_ROWS));
        updateButtonState();
    }

    private void scrollLedScreens(int delta) {
        this.ledScreenScroll = Mth.m_14045_(this.ledScreenScroll + delta, 0, Math.max(0, this.ledScreens.size() - LED_SCREEN_ROWS));
        updateButtonState();
    }

    /**
     * Shows "-" when nothing is selected. Display names come from StageBoxMusicLibrary and are cut
     * to 15 characters.
     */
    private String getSelectedSongLabel() {
        return this.selectedSongPath.isBlank()
                ? "-"
                : trimText(StageBoxMusicLibrary.getSongDisplayName(this.selectedSongPath), 15);
    }

    /**
     * Prefixes "|| " while auto-paused and "> " otherwise, with the name cut to 12 characters.
     */
    private String getPlayingSongLabel() {
        if (this.playingSongPath.isBlank()) {
            return "-";
        }

        String prefix = this.autoPaused ? "|| " : "> ";
        return prefix + trimText(StageBoxMusicLibrary.getSongDisplayName(this.playingSongPath), 12);
    }

    /**
     * Three text colors: one while auto-paused, one while active, and one otherwise.
     */
    private int getPlayingTextColor() {
        if (this.autoPaused) {
            return 0xFFD966;
        }

        return this.f_97732_.isActive() ? 0x59FF8F : 0xBBBBBB;
    }

    /**
     * Used both for synced state and for new playback; playSong passes 0 to force the cache
     * lookup.
     */
    private int resolveDurationTicks(int syncedDurationTicks, String songPath) {
        if (syncedDurationTicks > 0) {
            return syncedDurationTicks;
        }

        return StageBoxOggAudioCache.getDurationTicks(songPath);
    }

    /**
     * With a duration of 200 the result is clamped to 0 through 199. With no known duration, only
     * negative values are raised to 0.
     */
    private int clampPlaybackTicks(int playbackTicks) {
        if (this.durationTicks > 0) {
            return Mth.m_14045_(playbackTicks, 0, Math.max(0, this.durationTicks - 1));
        }

        return Math.max(0, playbackTicks);
    }

    /**
     * Cuts long text to maxLength characters, counting the "..." suffix. A 20-character name with
     * maxLength 12 keeps its first 9 characters plus "..."; shorter text is returned unchanged.
     */
    private static String trimText(String text, int maxLength) {
        return text.length() > maxLength ? text.substring(0, Math.max(0, maxLength - 3)) + "..." : text;
    }

    /**
     * Clears the bits above the low 24 of ordinary colors so that extra high bits don't break the
     * lookup, while the two marker values are kept whole. It returns the next entry with
     * wraparound, and an unknown color restarts at the first entry. For example, 0xFF32F6FF masks
     * to 0x32F6FF, the first entry, so the result is 0xFF4FA3.
     */
    private static int nextStageLightColor(int currentColor) {
        int normalizedColor = currentColor;
        if (normalizedColor != StageLightBlockEntity.RAINBOW_COLOR && normalizedColor != StageLightBlockEntity.CYCLE_COLOR) {
            normalizedColor &= 0xFFFFFF;
        }

        for (int i = 0; i < STAGE_LIGHT_COLORS.length; i++) {
            if (STAGE_LIGHT_COLORS[i] == normalizedColor) {
                return STAGE_LIGHT_COLORS[(i + 1) % STAGE_LIGHT_COLORS.length];
            }
        }

        return STAGE_LIGHT_COLORS[0];
    }

    /**
     * Same stepping as nextStageLightColor, except that only the rainbow marker is kept whole.
     */
    private static int nextLedTextColor(int currentColor) {
        int normalizedColor = currentColor == StageLedScreenBlockEntity.RAINBOW_COLOR
                ? currentColor
                : currentColor & 0xFFFFFF;
        for (int i = 0; i < LED_TEXT_COLORS.length; i++) {
            if (LED_TEXT_COLORS[i] == normalizedColor) {
                return LED_TEXT_COLORS[(i + 1) % LED_TEXT_COLORS.length];
            }
        }

        return LED_TEXT_COLORS[0];
    }

    /**
     * Known colors get translated names. Any other value is shown as six hex digits; 0x0A0B0C, for
     * example, shows as #0A0B0C.
     */
    private static Component getLedTextColorName(int colorRgb) {
        if (colorRgb == StageLedScreenBlockEntity.RAINBOW_COLOR) {
            return Component.m_237115_("gui.stagebox.led_color_rainbow");
        }

        return switch (colorRgb & 0xFFFFFF) {
            case 0x32F6FF -> Component.m_237115_("gui.stagebox.led_color_cyan");
            case 0xFF4141 -> Component.m_237115_("gui.stagebox.led_color_red");
            case 0xFFD966 -> Component.m_237115_("gui.stagebox.led_color_yellow");
            case 0x62FF9A -> Component.m_237115_("gui.stagebox.led_color_green");
            case 0x42D9FF -> Component.m_237115_("gui.stagebox.led_color_blue");
            case 0xB077FF -> Component.m_237115_("gui.stagebox.led_color_purple");
            case 0xFFFFFF -> Component.m_237115_("gui.stagebox.led_color_white");
            default -> Component.m_237113_("#" + String.format(Locale.ROOT, "%06X", colorRgb & 0xFFFFFF));
        };
    }

    /**
     * The block entity clamps the mode before the lookup, and the default branch covers any value
     * the switch doesn't list.
     */
    private static Component getLedModeName(int mode) {
        return Component.m_237115_(switch (StageLedScreenBlockEntity.clampMode(mode)) {
            case StageLedScreenBlockEntity.MODE_RIGHT_TO_LEFT -> "gui.stagebox.led_mode_right_to_left";
            case StageLedScreenBlockEntity.MODE_LEFT_TO_RIGHT -> "gui.stagebox.led_mode_left_to_right";
            case StageLedScreenBlockEntity.MODE_STILL -> "gui.stagebox.led_mode_still";
            case StageLedScreenBlockEntity.MODE_BLINK -> "gui.stagebox.led_mode_blink";
            case StageLedScreenBlockEntity.MODE_BOUNCE -> "gui.stagebox.led_mode_bounce";
            case StageLedScreenBlockEntity.MODE_RAINBOW -> "gui.stagebox.led_mode_rainbow";
            case StageLedScreenBlockEntity.MODE_UP -> "gui.stagebox.led_mode_up";
            case StageLedScreenBlockEntity.MODE_DOWN -> "gui.stagebox.led_mode_down";
            case StageLedScreenBlockEntity.MODE_VERTICAL_BOUNCE -> "gui.stagebox.led_mode_vertical_bounce";
            case StageLedScreenBlockEntity.MODE_DIAGONAL_BOUNCE -> "gui.stagebox.led_mode_diagonal_bounce";
            case StageLedScreenBlockEntity.MODE_TYPEWRITER -> "gui.stagebox.led_mode_typewriter";
            case StageLedScreenBlockEntity.MODE_WAVE -> "gui.stagebox.led_mode_wave";
            default -> "gui.stagebox.led_mode_right_to_left";
        });
    }

    /**
     * Out-of-range modes are clamped to 0 through 2 before stepping, so a stored 7 steps as if it
     * were 2.
     */
    private static int nextEffectMode(int currentMode) {
        return (Mth.m_14045_(currentMode, 0, 2) + 1) % StageLightBlockEntity.EFFECT_MODE_COUNT;
    }

    /**
     * The markers are checked before masking, because masking would turn them into ordinary
     * colors.
     */
    private static Component getStageLightColorName(int colorRgb) {
        if (colorRgb == StageLightBlockEntity.RAINBOW_COLOR) {
            return Component.m_237115_("gui.stagebox.light_color_rainbow");
        }
        if (colorRgb == StageLightBlockEntity.CYCLE_COLOR) {
            return Component.m_237115_("gui.stagebox.light_color_cycle");
        }

        return switch (colorRgb & 0xFFFFFF) {
            case 0x32F6FF -> Component.m_237115_("gui.stagebox.light_color_cyan");
            case 0xFF4FA3 -> Component.m_237115_("gui.stagebox.light_color_pink");
            case 0x62FF9A -> Component.m_237115_("gui.stagebox.light_color_green");
            case 0xFFD966 -> Component.m_237115_("gui.stagebox.light_color_yellow");
            case 0xB077FF -> Component.m_237115_("gui.stagebox.light_color_purple");
            case 0xFFFFFF -> Component.m_237115_("gui.stagebox.light_color_white");
            default -> Component.m_237113_("#" + String.format(Locale.ROOT, "%06X", colorRgb & 0xFFFFFF));
        };
    }

    /**
     * The same clamped mode number names different effects for the disco ball and for the laser.
     * Values outside 0 to 2 show the name of the nearest end.
     */
    private static Component getStageLightEffectName(StageLightType lightType, int effectMode) {
        int clampedMode = Mth.m_14045_(effectMode, 0, 2);
        if (lightType == StageLightType.DISCO_BALL) {
            return switch (clampedMode) {
                case 1 -> Component.m_237115_("gui.stagebox.light_effect_sparkle");
                case 2 -> Component.m_237115_("gui.stagebox.light_effect_orbit");
                default -> Component.m_237115_("gui.stagebox.light_effect_spin");
            };
        }

        return switch (clampedMode) {
            case 1 -> Component.m_237115_("gui.stagebox.light_effect_pulse");
            case 2 -> Component.m_237115_("gui.stagebox.light_effect_fan");
            default -> Component.m_237115_("gui.stagebox.light_effect_sweep");
        };
    }

    /**
     * Only the fractional part of phase is used, so the color repeats every whole unit: phases
     * 3.25 and 0.25 give the same color. The result is cut to 24 bits.
     */
    private static int rainbowColor(float phase) {
        return Mth.m_14169_(phase - Mth.m_14143_(phase), 0.85F, 1.0F) & 0xFFFFFF;
    }

    /**
     * Half-open bounds: the left and top edges count as inside, the right and bottom edges do not.
     */
    private static boolean isInside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    // Beam range runs from 32 to 256 blocks
    private static double beamRangeToSliderValue(int beamRangeBlocks) {
        // Maps the clamped range linearly onto 0 to 1: 32 blocks gives 0, 256 gives 1, and 144
        // gives 0.5.
        int clampedRange = Mth.m_14045_(beamRangeBlocks, StageLightBlockEntity.MIN_BEAM_RANGE_BLOCKS, StageLightBlockEntity.MAX_BEAM_RANGE_BLOCKS);
        return (clampedRange - 32) / 224.0D;
    }

    /**
     * Inverse of beamRangeToSliderValue: 0.5 gives 32 + 112 = 144 blocks. The result is clamped
     * again to the block entity's limits.
     */
    private static int sliderValueToBeamRange(double value) {
        int range = 32 + (int) Math.round(Mth.m_14008_(value, 0.0D, 1.0D) * 224.0D);
        return Mth.m_14045_(range, StageLightBlockEntity.MIN_BEAM_RANGE_BLOCKS, StageLightBlockEntity.MAX_BEAM_RANGE_BLOCKS);
    }

    /**
     * The three widget helpers register the widget through m_142416_ and record it in that tab's
     * group, so updateTabVisibility controls it.
     */
    private <T extends AbstractWidget> T addMusicWidget(T widget) {
        T added = this.m_142416_(widget);
        this.musicWidgets.add(added);
        return added;
    }

    private <T extends AbstractWidget> T addLightWidget(T widget) {
        T added = this.m_142416_(widget);
        this.lightWidgets.add(added);
        return added;
    }

    private <T extends AbstractWidget> T addLedWidget(T widget) {
        T added = this.m_142416_(widget);
        this.ledWidgets.add(added);
        return added;
    }

    /**
     * The three button helpers follow the same pattern: each creates a styled StageBoxButton and
     * adds it to its group.
     */
    private Button addMusicStageBoxButton(Component message, int x, int y, int width, int height, Button.OnPress onPress, ButtonStyle style) {
        Button button = addStageBoxButton(message, x, y, width, height, onPress, style);
        this.musicWidgets.add(button);
        return button;
    }

    private Button addLightStageBoxButton(Component message, int x, int y, int width, int height, Button.OnPress onPress, ButtonStyle style) {
        Button button = addStageBoxButton(message, x, y, width, height, onPress, style);
        this.lightWidgets.add(button);
        return button;
    }

    private Button addLedStageBoxButton(Component message, int x, int y, int width, int height, Button.OnPress onPress, ButtonStyle style) {
        Button button = addStageBoxButton(message, x, y, width, height, onPress, style);
        this.ledWidgets.add(button);
        return button;
    }

    /**
     * Registers a button without a group; only the tab buttons use this directly.
     */
    private Button addStageBoxButton(Component message, int x, int y, int width, int height, Button.OnPress onPress, ButtonStyle style) {
        return this.m_142416_(new StageBoxButton(x, y, width, height, message, onPress, style));
    }

    /**
     * Adds partialTick to a counter read from the world object when one is present, which gives
     * all the animations a shared time base. Without a world, only partialTick is used.
     */
    private float getVisualTime(float partialTick) {
        return this.f_96541_ != null && this.f_96541_.f_91073_ != null
                ? this.f_96541_.f_91073_.m_46467_() + partialTick
                : partialTick;
    }

    /**
     * Each column is drawn only when its kind of light exists. The laser preview swings two lines
     * from one point by up to 28 pixels, faster at higher speeds: at 100 percent the time factor
     * is 100 / 25 = 4, and below 25 percent it stays at 1.
     */
    private void drawStageLightsBackground(GuiGraphics guiGraphics, int x, int y, float time) {
        if (this.f_97732_.hasLaserLights()) {
            drawPanel(guiGraphics, x + 16, y + 34, 178, 188, COLOR_PANEL, 0xFF253246);
            int color = 0xFF000000 | resolveGuiStageLightColor(this.f_97732_.getLaserColorRgb(), time, true);
            drawCircle(guiGraphics, x + 105, y + 159, 16, this.f_97732_.isLaserActive() ? (0x55000000 | (color & 0xFFFFFF)) : 0x332A3444);
            if (this.f_97732_.isLaserActive()) {
                int sweep = (int) (Math.sin(time * 0.08F * Math.max(1.0F, this.f_97732_.getLaserSpeedPercent() / 25.0F)) * 28.0D);
                drawLine(guiGraphics, x + 105, y + 159, x + 50 + sweep, y + 103, color);
                drawLine(guiGraphics, x + 105, y + 159, x + 160 - sweep, y + 103, color);
            }
            drawEqualizer(guiGraphics, x + 34, y + 184, 142, 18, this.f_97732_.isLaserActive() ? time : 0.0F);
        }

        if (this.f_97732_.hasDiscoBallLights()) {
            drawPanel(guiGraphics, x + 208, y + 34, 178, 188, COLOR_PANEL_SOFT, 0xFF314258);
            int color = 0xFF000000 | resolveGuiStageLightColor(this.f_97732_.getDiscoBallColorRgb(), time, false);
            drawCircle(guiGraphics, x + 297, y + 140, 24, this.f_97732_.isDiscoBallActive() ? color : 0xFF384252);
            drawCircle(guiGraphics, x + 297, y + 140, 13, 0x99FFFFFF);
            if (this.f_97732_.isDiscoBallActive()) {
                // Five beams, 1.256 radians apart, sweep around an ellipse with radii 60 and 42.
                // The speed factor is speed / 30, never below 1.
                float spin = time * 0.04F * Math.max(1.0F, this.f_97732_.getDiscoBallSpeedPercent() / 30.0F);
                for (int i = 0; i < 5; i++) {
                    double angle = spin + i * 1.256D;
                    int beamX = x + 297 + (int) Math.round(Math.cos(angle) * 60.0D);
                    int beamY = y + 140 + (int) Math.round(Math.sin(angle) * 42.0D);
                    drawLine(guiGraphics, x + 297, y + 140, beamX, beamY, color);
                }
            }
        }
    }

    /**
     * Draws the list and editor panels. The editor's top and bottom glow lines are fainter when no
     * screens are known.
     */
    private void drawLedScreensBackground(GuiGraphics guiGraphics, int x, int y, float time) {
        drawPanel(guiGraphics, x + 16, y + 34, 136, 188, COLOR_PANEL, 0xFF253246);
        drawPanel(guiGraphics, x + 158, y + 34, 226, 188, COLOR_PANEL_SOFT, 0xFF314258);
        guiGraphics.m_280509_(x + 164, y + 58, x + 378, y + 204, 0x4405070A);
        int glow = this.ledScreens.isEmpty() ? 0x2232F6FF : 0x6632F6FF;
        guiGraphics.m_280509_(x + 164, y + 58, x + 378, y + 60, glow);
        guiGraphics.m_280509_(x + 164, y + 202, x + 378, y + 204, glow);
    }

    /**
     * Rainbow uses a phase driven by time. Cycle steps through the first six colors and skips the
     * two markers at the end of the array: the laser changes every 18 time units and the disco
     * ball every 24, so a laser at time 40 gets index 2. Any other value is masked to 24 bits.
     */
    private static int resolveGuiStageLightColor(int colorValue, float time, boolean laser) {
        if (colorValue == StageLightBlockEntity.RAINBOW_COLOR) {
            return rainbowColor(time * (laser ? 0.018F : 0.014F));
        }
        if (colorValue == StageLightBlockEntity.CYCLE_COLOR) {
            int index = Math.floorMod((int) (time / (laser ? 18.0F : 24.0F)), STAGE_LIGHT_COLORS.length - 2);
            return STAGE_LIGHT_COLORS[index] & 0xFFFFFF;
        }
        return colorValue & 0xFFFFFF;
    }

    /**
     * Draws a border rectangle, then the fill inset by 1 pixel, then a faint 1-pixel highlight
     * line near the top.
     */
    private void drawPanel(GuiGraphics guiGraphics, int x, int y, int width, int height, int fillColor, int borderColor) {
        guiGraphics.m_280509_(x, y, x + width, y + height, borderColor);
        guiGraphics.m_280509_(x + 1, y + 1, x + width - 1, y + height - 1, fillColor);
        guiGraphics.m_280509_(x + 2, y + 2, x + width - 2, y + 3, 0x28FFFFFF);
    }

    /**
     * Draws four 1-pixel edges and leaves the inside untouched.
     */
    private void drawNeonBorder(GuiGraphics guiGraphics, int x, int y, int width, int height, int color) {
        guiGraphics.m_280509_(x, y, x + width, y + 1, color);
        guiGraphics.m_280509_(x, y + height - 1, x + width, y + height, color);
        guiGraphics.m_280509_(x, y, x + 1, y + height, color);
        guiGraphics.m_280509_(x + width - 1, y, x + width, y + height, color);
    }

    /**
     * Eighteen 3-by-3 dots, 6 pixels apart, each on a phase-shifted sine: above 0.35 a dot is
     * cyan, below -0.35 pink, and dim otherwise.
     */
    private void drawHeaderLights(GuiGraphics guiGraphics, int x, int y, float time) {
        int startX = x + 180;
        for (int i = 0; i < 18; i++) {
            float wave = (float) Math.sin(time * 0.18F + i * 0.65F);
            int color = wave > 0.35F ? COLOR_NEON_CYAN : wave < -0.35F ? COLOR_NEON_PINK : 0xFF354254;
            guiGraphics.m_280509_(startX + i * 6, y + 13, startX + i * 6 + 3, y + 16, color);
        }
    }

    /**
     * Concentric circles are drawn from the outside in, followed by three spokes 2.094 radians
     * apart that run from radius 12 to 23. The spokes turn with time only while active and rest at
     * angle 0.8 otherwise.
     */
    private void drawVinyl(GuiGraphics guiGraphics, int centerX, int centerY, int radius, float time) {
        drawCircle(guiGraphics, centerX, centerY, radius + 4, this.f_97732_.isActive() ? 0x2232F6FF : 0x182A3444);
        drawCircle(guiGraphics, centerX, centerY, radius, 0xFF05070A);
        drawCircle(guiGraphics, centerX, centerY, radius - 5, 0xFF111824);
        drawCircle(guiGraphics, centerX, centerY, 8, this.f_97732_.isActive() ? 0xFF2AF2FF : 0xFF516071);
        drawCircle(guiGraphics, centerX, centerY, 3, 0xFF080A0E);

        float spin = this.f_97732_.isActive() ? time * 0.18F : 0.8F;
        for (int i = 0; i < 3; i++) {
            double angle = spin + i * 2.094D;
            int x1 = centerX + (int) Math.round(Math.cos(angle) * 12.0D);
            int y1 = centerY + (int) Math.round(Math.sin(angle) * 12.0D);
            int x2 = centerX + (int) Math.round(Math.cos(angle) * 23.0D);
            int y2 = centerY + (int) Math.round(Math.sin(angle) * 23.0D);
            drawLine(guiGraphics, x1, y1, x2, y2, 0xFF344456);
        }
    }

    /**
     * Twelve bars with 2-pixel gaps; for width 80 each bar is (80 - 22) / 12 = 4 wide. Bar heights
     * follow the sine from 5 up to height - 1. While inactive, the wave is held at -0.55, which
     * gives 9 pixels for height 28. A 1-pixel light cap sits on top of each bar.
     */
    private void drawEqualizer(GuiGraphics guiGraphics, int x, int y, int width, int height, float time) {
        int bars = 12;
        int gap = 2;
        int barWidth = Math.max(2, (width - gap * (bars - 1)) / bars);
        for (int i = 0; i < bars; i++) {
            float wave = this.f_97732_.isActive() ? (float) Math.sin(time * 0.32F + i * 0.9F) : -0.55F;
            int barHeight = 5 + (int) ((wave + 1.0F) * 0.5F * (height - 6));
            int barX = x + i * (barWidth + gap);
            int color = i % 3 == 0 ? COLOR_NEON_CYAN : i % 3 == 1 ? COLOR_NEON_PINK : COLOR_NEON_GREEN;
            guiGraphics.m_280509_(barX, y + height - barHeight, barX + barWidth, y + height, color);
            guiGraphics.m_280509_(barX, y + height - barHeight - 1, barX + barWidth, y + height - barHeight, 0x66FFFFFF);
        }
    }

    /**
     * Pulses two 1-pixel lines while active. The alpha runs from 0x22 to 0x42 as the sine goes
     * from -1 to 1.
     */
    private void drawPlaybackAura(GuiGraphics guiGraphics, int x, int y, int width, int height, float time) {
        if (!this.f_97732_.isActive()) {
            return;
        }

        int alpha = 0x22 + (int) ((Math.sin(time * 0.22F) + 1.0D) * 16.0D);
        int color = (alpha << 24) | 0x32F6FF;
        guiGraphics.m_280509_(x, y, x + width, y + 1, color);
        guiGraphics.m_280509_(x, y + height - 1, x + width, y + height, color);
    }

    /**
     * Fills the disc one row at a time, using a half-width of sqrt(r² - dy²). For radius 3 the
     * middle row is 7 pixels wide and the top and bottom rows are a single pixel.
     */
    private void drawCircle(GuiGraphics guiGraphics, int centerX, int centerY, int radius, int color) {
        for (int dy = -radius; dy <= radius; dy++) {
            int halfWidth = (int) Math.sqrt(radius * radius - dy * dy);
            guiGraphics.m_280509_(centerX - halfWidth, centerY + dy, centerX + halfWidth + 1, centerY + dy + 1, color);
        }
    }

    /**
     * Plots steps + 1 pixels, where steps is the larger of the x and y distances, so the line has
     * no gaps. A zero-length line is drawn as one pixel, which also avoids dividing by zero.
     */
    private void drawLine(GuiGraphics guiGraphics, int x1, int y1, int x2, int y2, int color) {
        int steps = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
        if (steps == 0) {
            guiGraphics.m_280509_(x1, y1, x1 + 1, y1 + 1, color);
            return;
        }

        for (int i = 0; i <= steps; i++) {
            int x = x1 + Math.round((x2 - x1) * ((float) i / steps));
            int y = y1 + Math.round((y2 - y1) * ((float) i / steps));
            guiGraphics.m_280509_(x, y, x + 1, y + 1, color);
        }
    }

    /**
     * The selected view; MUSIC is the fallback whenever another tab has nothing to show.
     */
    private enum ScreenTab {
        MUSIC,
        LIGHTS,
        LED_SCREENS
    }

    /**
     * Which editor field a LedScreenSlider reads and writes.
     */
    private enum LedSliderKind {
        SPEED,
        BRIGHTNESS,
        TEXT_SCALE
    }

    /**
     * Picks the accent color of a StageBoxButton.
     */
    private enum ButtonStyle {
        PRIMARY,
        SECONDARY,
        DANGER,
        LIST,
        SMALL
    }

    /**
     * Button with a custom skin: the style sets the accent strip color and disabled buttons draw
     * dim. The selected LED row is disabled but still draws bright.
     */
    private class StageBoxButton extends Button {
        private final ButtonStyle style;

        StageBoxButton(int x, int y, int width, int height, Component message, Button.OnPress onPress, ButtonStyle style) {
            super(x, y, width, height, message, onPress, Button.f_252438_);
            this.style = style;
        }

        @Override
        protected void m_87963_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            int accent = switch (this.style) {
                case PRIMARY -> COLOR_NEON_GREEN;
                case DANGER -> 0xFFFF5A5A;
                case LIST -> COLOR_NEON_CYAN;
                case SMALL -> 0xFF7A8CA5;
                default -> COLOR_NEON_PINK;
            };
            // Selected LED rows are disabled yet should look active, so they are recognised by
            // being in ledScreenButtons with a label that starts with "> ". Changing that prefix
            // in updateLedScreenButtonState would break this check.
            boolean selectedLedListButton = this.style == ButtonStyle.LIST
                    && StageBoxSpeakerScreen.this.ledScreenButtons.contains(this)
                    && this.m_6035_().getString().startsWith("> ");
            int fill = selectedLedListButton ? 0xF0243448 : this.f_93623_ ? 0xEE17202E : 0xAA0B0E13;
            // When m_198029_() holds on an enabled button, the fill lightens and a 1-pixel halo is
            // drawn around it.
            if (this.m_198029_() && this.f_93623_) {
                fill = 0xF0212C3D;
                guiGraphics.m_280509_(this.m_252754_() - 1, this.m_252907_() - 1, this.m_252754_() + this.m_5711_() + 1, this.m_252907_() + this.m_93694_() + 1, 0x5532F6FF);
            }
            drawPanel(guiGraphics, this.m_252754_(), this.m_252907_(), this.m_5711_(), this.m_93694_(), fill, this.f_93623_ ? 0xFF314258 : 0xFF1A2230);
            guiGraphics.m_280509_(this.m_252754_() + 2, this.m_252907_() + this.m_93694_() - 3, this.m_252754_() + this.m_5711_() - 2, this.m_252907_() + this.m_93694_() - 2, this.f_93623_ || selectedLedListButton ? accent : 0xFF2D3642);
            int textColor = this.f_93623_ || selectedLedListButton ? 0xFFFFFFFF : 0xFF677384;
            // The text is centred horizontally and placed (height - 8) / 2 from the top, which is
            // 6 pixels for a 20-tall button.
            guiGraphics.m_280653_(StageBoxSpeakerScreen.this.f_96547_, this.m_6035_(), this.m_252754_() + this.m_5711_() / 2, this.m_252907_() + (this.m_93694_() - 8) / 2, textColor);
        }
    }

    /**
     * Maps 0 to 100 percent onto 0 to 1. Its m_5697_ passes the rounded percent to
     * sendVolumeUpdate, and the label shows the same rounded percent.
     */
    private class VolumeSlider extends AbstractSliderButton {
        VolumeSlider(int x, int y, int width, int height, int volumePercent) {
            super(x, y, width, height, Component.m_237119_(),
                    Mth.m_14045_(volumePercent, 0, 100) / 100.0D);
            this.m_5695_();
        }

        void setVolumePercent(int volumePercent) {
            this.f_93577_ = Mth.m_14045_(volumePercent, 0, 100) / 100.0D;
            this.m_5695_();
        }

        @Override
        protected void m_5695_() {
            // Rounded and clamped, so the label never shows a value outside 0 to 100.
            int percent = Mth.m_14045_((int) Math.round(this.f_93577_ * 100.0D), 0, 100);
            this.m_93666_(Component.m_237110_("gui.stagebox.volume", percent));
        }

        @Override
        protected void m_5697_() {
            int percent = Mth.m_14045_((int) Math.round(this.f_93577_ * 100.0D), 0, 100);
            StageBoxSpeakerScreen.this.sendVolumeUpdate(percent);
        }

        @Override
        public void m_87963_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            StageBoxSpeakerScreen.this.renderStageBoxSlider(guiGraphics, this, this.f_93577_, COLOR_NEON_CYAN);
        }
    }

    /**
     * Position slider for the current song. Its value is the playback ticks divided by the
     * duration, and the label shows the position and the total as formatted by
     * StageBoxOggAudioCache.
     */
    private class ProgressSlider extends AbstractSliderButton {
        ProgressSlider(int x, int y, int width, int height) {
            super(x, y, width, height, Component.m_237119_(), 0.0D);
            this.m_5695_();
        }

        boolean isSeeking() {
            return false;
        }

        void setProgressTicks(int playbackTicks, int durationTicks) {
            // An unknown duration puts the knob at the start.
            if (durationTicks > 0) {
                this.f_93577_ = Mth.m_14008_(playbackTicks / (double) durationTicks, 0.0D, 1.0D);
            } else {
                this.f_93577_ = 0.0D;
            }
            this.m_5695_();
        }

        @Override
        public void m_5716_(double mouseX, double mouseY) {
            // After the base handling runs, the position computed from the slider value is sent as
            // a seek.
            super.m_5716_(mouseX, mouseY);
            StageBoxSpeakerScreen.this.sendSeekUpdate(ticksFromValue());
        }

        @Override
        protected void m_7212_(double mouseX, double mouseY, double dragX, double dragY) {
        }

        @Override
        public void m_7691_(double mouseX, double mouseY) {
        }

        @Override
        protected void m_5695_() {
            this.m_93666_(Component.m_237113_(
                    StageBoxOggAudioCache.formatTicks(ticksFromValue())
                            + " / "
                            + StageBoxOggAudioCache.formatTicks(StageBoxSpeakerScreen.this.durationTicks)
            ));
        }

        @Override
        protected void m_5697_() {
            // The locally shown position takes the slider's value right away.
            StageBoxSpeakerScreen.this.displayPlaybackTicks = ticksFromValue();
            this.m_5695_();
        }

        /**
         * Rounds value times duration and clamps it below the end. With 2400 ticks, 0.5 gives 1200
         * and 1.0 gives 2399; with no duration the result is 0.
         */
        private int ticksFromValue() {
            if (StageBoxSpeakerScreen.this.durationTicks <= 0) {
                return 0;
            }

            return Mth.m_14045_((int) Math.round(this.f_93577_ * StageBoxSpeakerScreen.this.durationTicks),
                    0,
                    Math.max(0, StageBoxSpeakerScreen.this.durationTicks - 1));
        }

        @Override
        public void m_87963_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            StageBoxSpeakerScreen.this.renderStageBoxSlider(guiGraphics, this, this.f_93577_, COLOR_NEON_PINK);
        }
    }

    /**
     * Speed for one light kind, stored as percent / 100 with the percent clamped to the block
     * entity's MIN_SPEED through MAX_SPEED. It starts at 0.5 until the first update, and its
     * m_5697_ sends the rounded percent as a SPEED control.
     */
    private class StageLightSpeedSlider extends AbstractSliderButton {
        private final StageLightType lightType;

        StageLightSpeedSlider(StageLightType lightType, int x, int y, int width, int height) {
            super(x, y, width, height, Component.m_237119_(), 0.5D);
            this.lightType = lightType;
            this.m_5695_();
        }

        void setSpeedPercent(int speedPercent) {
            this.f_93577_ = Mth.m_14045_(speedPercent, StageLightBlockEntity.MIN_SPEED, StageLightBlockEntity.MAX_SPEED) / 100.0D;
            this.m_5695_();
        }

        @Override
        protected void m_5695_() {
            int percent = Mth.m_14045_((int) Math.round(this.f_93577_ * 100.0D), StageLightBlockEntity.MIN_SPEED, StageLightBlockEntity.MAX_SPEED);
            this.m_93666_(Component.m_237110_("gui.stagebox.light_speed", percent));
        }

        @Override
        protected void m_5697_() {
            int percent = Mth.m_14045_((int) Math.round(this.f_93577_ * 100.0D), StageLightBlockEntity.MIN_SPEED, StageLightBlockEntity.MAX_SPEED);
            StageBoxSpeakerScreen.this.sendLightControl(this.lightType, StageLightControlPacket.Action.SPEED, percent);
        }

        @Override
        public void m_87963_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            // Disco ball sliders are drawn pink and laser sliders cyan.
            int color = this.lightType == StageLightType.DISCO_BALL ? COLOR_NEON_PINK : COLOR_NEON_CYAN;
            StageBoxSpeakerScreen.this.renderStageBoxSlider(guiGraphics, this, this.f_93577_, color);
        }
    }

    /**
     * Brightness from 0 to 100 percent for one light kind, starting at full; its m_5697_ sends the
     * value as BRIGHTNESS.
     */
    private class StageLightBrightnessSlider extends AbstractSliderButton {
        private final StageLightType lightType;

        StageLightBrightnessSlider(StageLightType lightType, int x, int y, int width, int height) {
            super(x, y, width, height, Component.m_237119_(), 1.0D);
            this.lightType = lightType;
            this.m_5695_();
        }

        void setBrightnessPercent(int brightnessPercent) {
            this.f_93577_ = Mth.m_14045_(brightnessPercent, 0, 100) / 100.0D;
            this.m_5695_();
        }

        @Override
        protected void m_5695_() {
            int percent = Mth.m_14045_((int) Math.round(this.f_93577_ * 100.0D), 0, 100);
            this.m_93666_(Component.m_237110_("gui.stagebox.light_brightness", percent));
        }

        @Override
        protected void m_5697_() {
            int percent = Mth.m_14045_((int) Math.round(this.f_93577_ * 100.0D), 0, 100);
            StageBoxSpeakerScreen.this.sendLightControl(this.lightType, StageLightControlPacket.Action.BRIGHTNESS, percent);
        }

        @Override
        public void m_87963_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            StageBoxSpeakerScreen.this.renderStageBoxSlider(guiGraphics, this, this.f_93577_, COLOR_NEON_GREEN);
        }
    }

    /**
     * Beam size from 0 to 100 percent, starting at 0.65; its m_5697_ sends the value as BEAM_SIZE.
     */
    private class StageLightBeamSizeSlider extends AbstractSliderButton {
        private final StageLightType lightType;

        StageLightBeamSizeSlider(StageLightType lightType, int x, int y, int width, int height) {
            super(x, y, width, height, Component.m_237119_(), 0.65D);
            this.lightType = lightType;
            this.m_5695_();
        }

        void setBeamSizePercent(int beamSizePercent) {
            this.f_93577_ = Mth.m_14045_(beamSizePercent, 0, 100) / 100.0D;
            this.m_5695_();
        }

        @Override
        protected void m_5695_() {
            int percent = Mth.m_14045_((int) Math.round(this.f_93577_ * 100.0D), 0, 100);
            this.m_93666_(Component.m_237110_("gui.stagebox.light_beam_size", percent));
        }

        @Override
        protected void m_5697_() {
            int percent = Mth.m_14045_((int) Math.round(this.f_93577_ * 100.0D), 0, 100);
            StageBoxSpeakerScreen.this.sendLightControl(this.lightType, StageLightControlPacket.Action.BEAM_SIZE, percent);
        }

        @Override
        public void m_87963_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            StageBoxSpeakerScreen.this.renderStageBoxSlider(guiGraphics, this, this.f_93577_, 0xFFFFA64D);
        }
    }

    /**
     * Beam range in blocks, through the linear mapping of beamRangeToSliderValue. It starts at the
     * block entity's default range and sends a block count rather than the raw slider value.
     */
    private class StageLightBeamRangeSlider extends AbstractSliderButton {
        private final StageLightType lightType;

        StageLightBeamRangeSlider(StageLightType lightType, int x, int y, int width, int height) {
            super(x, y, width, height, Component.m_237119_(),
                    beamRangeToSliderValue(StageLightBlockEntity.DEFAULT_BEAM_RANGE_BLOCKS));
            this.lightType = lightType;
            this.m_5695_();
        }

        void setBeamRangeBlocks(int beamRangeBlocks) {
            this.f_93577_ = beamRangeToSliderValue(beamRangeBlocks);
            this.m_5695_();
        }

        @Override
        protected void m_5695_() {
            this.m_93666_(Component.m_237110_("gui.stagebox.light_beam_range", sliderValueToBeamRange(this.f_93577_)));
        }

        @Override
        protected void m_5697_() {
            StageBoxSpeakerScreen.this.sendLightControl(this.lightType, StageLightControlPacket.Action.BEAM_RANGE, sliderValueToBeamRange(this.f_93577_));
        }

        @Override
        public void m_87963_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            StageBoxSpeakerScreen.this.renderStageBoxSlider(guiGraphics, this, this.f_93577_, 0xFF6CCBFF);
        }
    }

    /**
     * Edits one of the editor fields, chosen by kind, and writes only to that field. The label
     * always shows the field's value rather than the raw slider position.
     */
    private class LedScreenSlider extends AbstractSliderButton {
        private final LedSliderKind kind;

        LedScreenSlider(int x, int y, int width, int height, LedSliderKind kind) {
            super(x, y, width, height, Component.m_237119_(), 0.0D);
            this.kind = kind;
            this.syncValue();
        }

        // Text scale runs from 50 to 2000 percent
        void syncValue() {
            // Speed and brightness map as percent / 100. Text scale maps as (percent - 50) / 1950,
            // so 1025 percent sits at 0.5.
            this.f_93577_ = switch (this.kind) {
                case SPEED -> StageBoxSpeakerScreen.this.ledSpeedPercent / 100.0D;
                case BRIGHTNESS -> StageBoxSpeakerScreen.this.ledBrightnessPercent / 100.0D;
                case TEXT_SCALE -> (StageBoxSpeakerScreen.this.ledTextScalePercent - 50) / 1950.0D;
            };
            this.m_5695_();
        }

        @Override
        protected void m_5695_() {
            switch (this.kind) {
                case SPEED -> this.m_93666_(Component.m_237110_("gui.stagebox.led_speed", StageBoxSpeakerScreen.this.ledSpeedPercent));
                case BRIGHTNESS -> this.m_93666_(Component.m_237110_("gui.stagebox.led_brightness", StageBoxSpeakerScreen.this.ledBrightnessPercent));
                case TEXT_SCALE -> this.m_93666_(Component.m_237110_("gui.stagebox.led_text_scale", StageBoxSpeakerScreen.this.ledTextScalePercent));
            }
        }

        @Override
        protected void m_5697_() {
            switch (this.kind) {
                // Each value passes through the block entity's clamp before it is stored. Text
                // scale inverts the mapping: slider 0.5 gives 50 + 975 = 1025 percent.
                case SPEED -> StageBoxSpeakerScreen.this.ledSpeedPercent = StageLedScreenBlockEntity.clampSpeed((int) Math.round(this.f_93577_ * 100.0D));
                case BRIGHTNESS -> StageBoxSpeakerScreen.this.ledBrightnessPercent = StageLedScreenBlockEntity.clampBrightness((int) Math.round(this.f_93577_ * 100.0D));
                case TEXT_SCALE -> StageBoxSpeakerScreen.this.ledTextScalePercent = StageLedScreenBlockEntity.clampTextScale(
                        50 + (int) Math.round(Mth.m_14008_(this.f_93577_, 0.0D, 1.0D) * 1950.0D));
            }
            this.m_5695_();
        }

        @Override
        public void m_87963_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            int color = switch (this.kind) {
                case SPEED -> COLOR_NEON_CYAN;
                case BRIGHTNESS -> COLOR_NEON_GREEN;
                case TEXT_SCALE -> COLOR_NEON_PINK;
            };
            StageBoxSpeakerScreen.this.renderStageBoxSlider(guiGraphics, this, this.f_93577_, color);
        }
    }

    /**
     * Shared slider skin: a panel, a 3-pixel track inset 6 pixels on each side, a filled part
     * round(trackWidth × value) long, and a 5-pixel white knob at its end. For width 92 the track
     * is 80 wide, so value 0.5 fills 40 pixels.
     */
    private void renderStageBoxSlider(GuiGraphics guiGraphics, AbstractSliderButton slider, double value, int accentColor) {
        int x = slider.m_252754_();
        int y = slider.m_252907_();
        int width = slider.m_5711_();
        int height = slider.m_93694_();
        drawPanel(guiGraphics, x, y, width, height, COLOR_PANEL, slider.f_93623_ ? 0xFF314258 : 0xFF1A2230);

        int trackX = x + 6;
        int trackY = y + height - 6;
        int trackWidth = width - 12;
        guiGraphics.m_280509_(trackX, trackY, trackX + trackWidth, trackY + 3, 0xFF253246);
        int filled = (int) Math.round(trackWidth * Mth.m_14008_(value, 0.0D, 1.0D));
        guiGraphics.m_280509_(trackX, trackY, trackX + filled, trackY + 3, accentColor);
        int knobX = trackX + filled;
        guiGraphics.m_280509_(knobX - 2, trackY - 2, knobX + 3, trackY + 5, 0xFFFFFFFF);
        guiGraphics.m_280653_(this.f_96547_, slider.m_6035_(), x + width / 2, y + 4,
                slider.f_93623_ ? 0xFFFFFFFF : 0xFF677384);
    }
}
