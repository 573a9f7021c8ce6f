/*
 * Runs the menu front end. It loads fonts and sprite sheets and builds every page and button once.
 * It then turns selections, clicks and dialog commands into game starts, replay loading and
 * saving, and sound and language changes. loadResources must run before any page is shown, because
 * it creates the play screens, sizes each page and labels buttons through setupButtonText. When a
 * page opens, onSelect sets its soft keys and refills its text. onButtonClicked and onCommand
 * change the static mode, subMode and selectedSlot that the start methods read. update scrolls
 * text, paint and paintHud draw, and saveState and loadState persist settings in one fixed order.
 */
package ex;

import com.slg.j2me.game.GameApp;
import com.game.GameMidlet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The constructor records the latest instance in instance. Nearly all state is static, so pages,
 * flags and sprites are shared across the program rather than owned by an object.
 */
public final class Game extends MenuBase {
    public static Game instance;
    public static int pendingAction = 0;
    /**
     * Play mode: 0 for classic and challenge games, 1 for career, and 3 while openReplay plays a
     * replay back. startGame skips the PlayScreen reset and bison flag clearing only when it is 1.
     */
    public static int mode = 0;
    /**
     * Which saved-game family is active: -1 on the main menu, 0 career, 1 classic, 2 challenge. It
     * is passed to GameApp.hasSavedGame, continueGame and newGame, and it picks the title in
     * onSelect and the landing page after command 4. updateMode rebuilds it from mode and
     * spiderMonkey.gameType.
     */
    public static int subMode = -1;
    /**
     * soundIcon shows frame 0 when this is true and frame 1 when it is false. It is set by
     * commands 17 and 18 and by the settings sound row, and saveState does not write it.
     */
    public static boolean soundOn = false;
    /**
     * Within this class it is only written by saveState and read back by loadState.
     */
    public static boolean saveFlag = true;
    /**
     * Persisted with the level flags; resetLevelFlags sets it back to true.
     */
    public static boolean unlocked = true;

    /**
     * RGB colours for the separator in paintMenuItems: white 0xFFFFFF on row y, black one row
     * below it.
     */
    private static final int SEPARATOR_DARK = 0;
    private static final int SEPARATOR_LIGHT = 16777215;

    public static PlayerSelectScreen playerSelectScreen;
    public static PlayScreen playScreen;
    public static MenuList mainMenu = new MenuList();
    public static MenuList replaysMenu = new MenuList();
    private static MenuList settingsMenu = new MenuList();
    public static MenuList helpMenu = new MenuList();
    public static MenuList savedGameMenu = new MenuList();
    public static MenuList modeMenu = new MenuList();
    public static MenuList levelMenu = new MenuList();
    public static MenuList savedReplaysMenu = new MenuList();
    public static MenuList bestBreaksMenu = new MenuList();
    public static MenuList statsMenu = new MenuList();
    /**
     * Two rows: the hiscore title block, four title-font lines high, and hiscoreColumns, which
     * takes the rest of the height.
     */
    public static TableLayout hiscoreLayout = new TableLayout(2);
    /**
     * Holds the rank, score and name columns in that order. showHighScores fixes their widths from
     * sample strings.
     */
    public static TableLayout hiscoreColumns = new TableLayout(1);
    public static TableLayout hiscoreHeader = new TableLayout(1);
    private static TextBlock hiscoreTitle = new TextBlock();
    private static TextBlock rankLabels = new TextBlock();
    private static TextBlock nameLabels = new TextBlock();
    private static TextBlock scoreLabels = new TextBlock();
    private static MenuList languageMenu = new MenuList();
    /**
     * Settings entry that opens languageMenu.
     */
    private static MenuItem languageButton = new MenuItem(languageMenu);
    private static MenuItem languageTitle = new MenuItem(false);
    /**
     * One button per language. The array is created in loadResources once
     * Localization.languageCount is known, so it is null until then.
     */
    private static MenuItem[] languageButtons;
    private static TextScreen instructionsScreen = new TextScreen();
    private static TextScreen tutorialScreen = new TextScreen();
    private static TextScreen rulesScreen = new TextScreen();
    private static TextScreen versionScreen = new TextScreen();
    /**
     * In handleInput, a key in mask 528 on this page clears its text and sets the GameApp state to
     * 3.
     */
    public static TextScreen resultScreen = new TextScreen();
    /**
     * This is a TextBlock, not a TextScreen. update scrolls it on its own and leaves the page when
     * it runs out, instead of using the key-driven scroll that TextScreen pages get.
     */
    public static TextBlock creditsScreen = new TextBlock();

    /**
     * These sprites stay null until loadResources fills them. paint returns early while barSprite
     * is null.
     */
    public static gullBilledTern barSprite;
    public static gullBilledTern stickSprite;
    public static gullBilledTern titleImage;
    public static gullBilledTern chalkSprite;
    public static gullBilledTern leftTriSprite;
    public static gullBilledTern rightTriSprite;

    // Item created but never stored
    static {
        new MenuItem(false);
    }

    public static MenuItem playButton = new MenuItem(true);
    private static MenuItem settingsButton = new MenuItem(settingsMenu);
    private static MenuItem helpMenuButton = new MenuItem(helpMenu);
    private static MenuItem exitButton = new MenuItem(true);
    public static MenuItem modeTitle = new MenuItem(false);
    public static MenuItem classicButton = new MenuItem(true);
    public static MenuItem careerButton = new MenuItem(true);
    public static MenuItem challengeButton = new MenuItem(true);
    public static MenuItem difficultyTitle = new MenuItem(false);
    public static MenuItem easyLevelButton = new MenuItem(true);
    public static MenuItem mediumLevelButton = new MenuItem(true);
    public static MenuItem hardLevelButton = new MenuItem(true);
    public static MenuItem savedGameTitle = new MenuItem(false);
    public static MenuItem continueSavedButton = new MenuItem(true);
    public static MenuItem restartSavedButton = new MenuItem(true);
    public static MenuItem replaysButton = new MenuItem(replaysMenu);
    public static MenuItem replaysTitle = new MenuItem(false);
    public static MenuItem hiscoreShowButton = new MenuItem(true);
    public static MenuItem savedReplaysButton = new MenuItem(savedReplaysMenu);
    public static MenuItem bestBreaksButton = new MenuItem(bestBreaksMenu);
    public static MenuItem savedReplaysTitle = new MenuItem(false);
    public static MenuItem bestBreaksTitle = new MenuItem(false);
    /**
     * Five rows each. When openReplay is called, saved-replay rows map to replay slots 0 to 4 and
     * best-break rows to slots 5 to 9.
     */
    public static MenuItem[] savedReplayEntries = new MenuItem[5];
    public static MenuItem[] bestBreakEntries = new MenuItem[5];

    // Item created but never stored
    static {
        new MenuItem(true);
    }

    public static MenuItem replayHeader = new MenuItem(false);
    public static MenuItem[] hallOfFameEntries = new MenuItem[1];
    private static MenuItem settingsTitle = new MenuItem(false);
    private static MenuItem volumeRow = new MenuItem(true);
    private static MenuItem soundRow = new MenuItem(true);
    /**
     * Both are rebuilt by every setupButtonText call. loadState checks soundIcon for null because
     * it may run before the first build.
     */
    private static TextLabel soundLabel;
    private static IconWidget soundIcon;
    private static MenuItem helpTitle = new MenuItem(false);
    private static MenuItem instructionsButton = new MenuItem(instructionsScreen);
    private static MenuItem tutorialButton = new MenuItem(tutorialScreen);
    private static MenuItem rulesButton = new MenuItem(rulesScreen);
    private static MenuItem creditsPageButton = new MenuItem(creditsScreen);
    private static MenuItem versionButton = new MenuItem(versionScreen);
    /**
     * Created in loadResources before setupButtonText, which reads their widths to lay out the
     * volume row.
     */
    private static IconWidget leftTriButton;
    private static IconWidget rightTriButton;
    public static koreanMagpieViper menuImages;
    public static koreanMagpieViper menubarImages;
    /**
     * barTop is the y where the soft-key bar starts. contentTop and contentHeight are copied into
     * every page's bounds, so all pages share one content area.
     */
    public static short barTop, contentTop, contentHeight;

    /**
     * animTimer gathers frameCost. Once it passes 6553 it resets to 0 and steps animFrame through
     * chalkSprite's frames, wrapping back to the first.
     */
    private static int animTimer = 0;
    private static int animFrame = 0;
    /**
     * One entry per difficulty index 0 to 2, with defaults 2, 1 and 0. updateBestScore only raises
     * an entry, isScoreAtMost compares against it, and saveState writes every entry.
     */
    public static int[] bestLevelFlags;
    /** A second name for bestLevelFlags, the array PlayerSelectScreen reads. */
    public static int[] saveData;
    /**
     * Replay slot picked from the saved replays list while in game, -1 before that.
     * saveReplayToSlot writes to it, either directly or after the overwrite dialog.
     */
    private static int selectedSlot;
    /**
     * Subtracting 1000 whenever it passes 1000 keeps it cycling. The title prompt is drawn only
     * above 500, so it blinks on for half of each cycle.
     */
    public static int idleTimer;

    /**
     * A later construction replaces the stored instance.
     */
    public Game() {
        instance = this;
    }

    /**
     * Starts a new game from the level menu or command 11. Outside career mode it first resets
     * PlayScreen and clears bison.gameOver and bison.enabled. It then sets the turn count from
     * bison.matchFrames before GameApp.game.newGame, opens the level dialog for the chosen skill
     * and switches GameApp to state 2.
     */
    public final void startGame() {
        if (mode != 1) {
            PlayScreen.reset();
            bison.gameOver = false;
        }
        if (mode != 1) {
            bison.enabled = false;
        }
        bison.setTurnCount(bison.matchFrames);
        GameApp.game.newGame();
        bison.showLevelDialog(bison.skillLevel);
        GameApp.setState(2);
    }

    /**
     * One-time setup where order matters. Fonts must exist before setupButtonText builds labels,
     * and menuImages before MenuBase.buttonIcon feeds soundIcon. barSprite must come before
     * softBarHeight and barTop, and the arrow buttons and entry arrays before setupButtonText
     * reads or fills them.
     */
    public final void loadResources() {
        // Fonts
        koreanMagpieViper displayAnims = new koreanMagpieViper("/display-small.is.anim", true, true);
        MenuBase.smallFont = new bahamaPintail(displayAnims, "display-small");
        koreanMagpieViper fontAnims = new koreanMagpieViper("/gamefont.is.anim", true, true);
        // Without a gamefont entry, titleFont falls back to the small font, so it is never left
        // null. Margins are zeroed only on a loaded title font.
        if (fontAnims.get("gamefont") != null) {
            MenuBase.titleFont = new bahamaPintail(fontAnims, "gamefont");
            MenuBase.titleFont.marginX = 0;
            MenuBase.titleFont.marginY = 0;
        } else {
            MenuBase.titleFont = MenuBase.smallFont;
        }
        // Default spacing on fonts
        MenuBase.titleFont.spacing = 0;
        MenuBase.smallFont.spacing = 0;
        // A copy of the small font with spacing -2, used for the blinking title prompt in paint.
        MenuBase.condensedFont = new bahamaPintail(MenuBase.smallFont);
        MenuBase.condensedFont.spacing = -2;
        // Load the menubar images
        menubarImages = new koreanMagpieViper("/menubars.is.anim", true, false);
        barSprite = menubarImages.get("bar");
        // Title image
        titleImage = gullBilledTern.load("/menu-title_00.png");
        // Load the menu images
        menuImages = new koreanMagpieViper("/menu.is.anim", true, false);
        MenuBase.buttonIcon = menuImages.get("button-icon");
        stickSprite = menuImages.get("stick");
        leftTriSprite = menuImages.get("left-tri");
        rightTriSprite = menuImages.get("right-tri");
        chalkSprite = menuImages.get("chalk");
        // Initialize the left & right arrow buttons
        leftTriButton = new IconWidget(leftTriSprite, 0);
        rightTriButton = new IconWidget(rightTriSprite, 0);
        GameEngine.flushImages();
        loadBackground("/slglogo.png");
        // Calculate the dimensions of things
        super.softBarHeight = barSprite.getHeight(0);
        // The menu starts below the title image
        mainMenu.bounds.y = (short) (titleImage.getHeight(0) + 2);
        // and fills the space above the soft key bar
        mainMenu.bounds.height = (short) ((greenFrog.screenHeight - mainMenu.bounds.y) - super.softBarHeight + 4);
        // `contentTop` is the top y of the content area, and every page copies it as `bounds.y`.
        contentTop = mainMenu.bounds.y;
        contentHeight = mainMenu.bounds.height;
        rulesScreen.bounds.y = contentTop;
        tutorialScreen.bounds.y = contentTop;
        instructionsScreen.bounds.y = contentTop;
        versionScreen.bounds.y = contentTop;
        settingsMenu.bounds.y = contentTop;
        helpMenu.bounds.y = contentTop;
        rulesScreen.bounds.height = contentHeight;
        tutorialScreen.bounds.height = contentHeight;
        instructionsScreen.bounds.height = contentHeight;
        versionScreen.bounds.height = contentHeight;
        settingsMenu.bounds.height = contentHeight;
        helpMenu.bounds.height = contentHeight;
        levelMenu.bounds.y = contentTop;
        modeMenu.bounds.y = contentTop;
        savedGameMenu.bounds.y = contentTop;
        levelMenu.bounds.height = contentHeight;
        modeMenu.bounds.height = contentHeight;
        savedGameMenu.bounds.height = contentHeight;
        replaysMenu.bounds.y = contentTop;
        savedReplaysMenu.bounds.y = contentTop;
        bestBreaksMenu.bounds.y = contentTop;
        replaysMenu.bounds.height = contentHeight;
        savedReplaysMenu.bounds.height = contentHeight;
        bestBreaksMenu.bounds.height = contentHeight;
        resultScreen.bounds.y = contentTop;
        resultScreen.bounds.height = contentHeight;
        // Chained assignment gives the hiscore layout and the stats menu the same y and height.
        hiscoreLayout.bounds.y = statsMenu.bounds.y = contentTop;
        hiscoreLayout.bounds.height = statsMenu.bounds.height = contentHeight;
        languageMenu.bounds.y = contentTop;
        languageMenu.bounds.height = contentHeight;
        creditsScreen.bounds.y = contentTop;
        creditsScreen.bounds.height = contentHeight;
        // Same value as textY in paintHud. paintHud centres the hint sprite in the bar from this
        // y.
        barTop = (short) (greenFrog.screenHeight - barSprite.getHeight(0));
        playerSelectScreen = new PlayerSelectScreen();
        // If PlayScreen construction throws, the trace is printed, playScreen stays null and
        // loading carries on.
        try {
            playScreen = new PlayScreen();
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (int i = 0; i < 5; i++) {
            savedReplayEntries[i] = new MenuItem(true);
            bestBreakEntries[i] = new MenuItem(true);
        }
        // Sized from the language count and created before setupButtonText, which gives each entry
        // a label.
        languageButtons = new MenuItem[Localization.languageCount];
        for (int i = 0; i < Localization.languageCount; i++) {
            languageButtons[i] = new MenuItem(true);
        }
        for (int i = 0; i < 1; i++) {
            hallOfFameEntries[i] = new MenuItem(true);
        }
        // Hiscores screen
        hiscoreTitle.align = 3;
        hiscoreTitle.lineHeight = MenuBase.titleFont.getHeight();
        // The title text here is a placeholder. showHighScores clears and refills it before the
        // page is shown.
        hiscoreTitle.append(MenuBase.titleFont, "HISCORES\nDUMMY");
        hiscoreTitle.layout();
        hiscoreLayout.add(hiscoreTitle, MenuBase.titleFont.getHeight() * 4);
        // Example: screenHeight 320, a 30-pixel soft bar and a 12-pixel title font leave the
        // columns 320 - 30 + 4 - 48 = 246 pixels.
        hiscoreLayout.add(hiscoreColumns, (greenFrog.screenHeight - super.softBarHeight + 4) - MenuBase.titleFont.getHeight() * 4);
        rankLabels.align = nameLabels.align = scoreLabels.align = hiscoreTitle.align = 3;
        // Initial split of half, quarter and quarter of the screen width. showHighScores later
        // resets each column width from sample text widths.
        hiscoreColumns.add(rankLabels, greenFrog.screenWidth / 2);
        hiscoreColumns.add(scoreLabels, greenFrog.screenWidth / 4);
        hiscoreColumns.add(nameLabels, greenFrog.screenWidth / 4);

        // Set the text on buttons
        setupButtonText();

        // Main menu
        mainMenu.add(playButton);
        // Item order sets both the on-screen order and the stagger order in onStateChange.
        mainMenu.add(replaysButton);
        mainMenu.add(settingsButton);
        mainMenu.add(helpMenuButton);
        mainMenu.add(versionButton);
        mainMenu.add(exitButton);

        modeMenu.add(modeTitle);
        modeMenu.add(classicButton);
        modeMenu.add(careerButton);
        modeMenu.add(challengeButton);

        savedGameMenu.add(savedGameTitle);
        savedGameMenu.add(continueSavedButton);
        savedGameMenu.add(restartSavedButton);

        levelMenu.add(difficultyTitle);
        levelMenu.add(easyLevelButton);
        levelMenu.add(mediumLevelButton);
        levelMenu.add(hardLevelButton);

        replaysMenu.add(replaysTitle);
        replaysMenu.add(bestBreaksButton);
        replaysMenu.add(savedReplaysButton);

        savedReplaysMenu.add(savedReplaysTitle);
        bestBreaksMenu.add(bestBreaksTitle);
        // Each replay list holds its title at index 0 and its five entries after it.
        for (int i = 0; i < 5; i++) {
            savedReplaysMenu.add(savedReplayEntries[i]);
            bestBreaksMenu.add(bestBreakEntries[i]);
        }

        settingsMenu.add(settingsTitle);
        settingsMenu.add(soundRow);
        settingsMenu.add(languageButton);

        languageMenu.add(languageTitle);
        for (int i = 0; i < Localization.languageCount; i++) {
            languageMenu.add(languageButtons[i]);
        }

        helpMenu.add(helpTitle);
        helpMenu.add(instructionsButton);
        helpMenu.add(tutorialButton);
        helpMenu.add(rulesButton);
        helpMenu.add(creditsPageButton);
    }

    /**
     * Rebuilds every label from the current language. It is called from loadResources and again
     * when a language is chosen. Each call creates new TextLabel objects and new sound and volume
     * rows, so soundLabel and soundIcon then point at the new widgets, with the icon frame taken
     * from soundOn. The StringBuffer chains only turn a localized string into a new String.
     */
    private static void setupButtonText() {
        // Text
        savedGameTitle.content = new TextLabel(MenuBase.smallFont, new StringBuffer().append("").append(Localization.get(7)).append("").toString());
        continueSavedButton.content = new TextLabel(MenuBase.smallFont, new StringBuffer().append("").append(Localization.get(7)).append("").toString());
        restartSavedButton.content = new TextLabel(MenuBase.smallFont, new StringBuffer().append("").append(Localization.get(6)).append("").toString());
        playButton.content = new TextLabel(MenuBase.smallFont, new StringBuffer().append("").append(Localization.get(5)).append("").toString());
        replaysButton.content = new TextLabel(MenuBase.smallFont, new StringBuffer().append("").append(Localization.get(8)).append("").toString());
        settingsButton.content = new TextLabel(MenuBase.smallFont, new StringBuffer().append("").append(Localization.get(9)).append("").toString());
        helpMenuButton.content = new TextLabel(MenuBase.smallFont, new StringBuffer().append("").append(Localization.get(10)).append("").toString());
        exitButton.content = new TextLabel(MenuBase.smallFont, new StringBuffer().append("").append(Localization.get(11)).append("").toString());
        modeTitle.content = new TextLabel(MenuBase.titleFont, new StringBuffer().append("").append(Localization.get(12)).append("").toString());
        classicButton.content = new TextLabel(MenuBase.smallFont, new StringBuffer().append("").append(Localization.get(13)).append("").toString());
        careerButton.content = new TextLabel(MenuBase.smallFont, new StringBuffer().append("").append(Localization.get(14)).append("").toString());
        challengeButton.content = new TextLabel(MenuBase.smallFont, new StringBuffer().append("").append(Localization.get(15)).append("").toString());
        difficultyTitle.content = new TextLabel(MenuBase.titleFont, new StringBuffer().append("").append(Localization.get(17)).append("").toString());
        easyLevelButton.content = new TextLabel(MenuBase.smallFont, new StringBuffer().append("").append(Localization.get(18)).append("").toString());
        mediumLevelButton.content = new TextLabel(MenuBase.smallFont, new StringBuffer().append("").append(Localization.get(19)).append("").toString());
        hardLevelButton.content = new TextLabel(MenuBase.smallFont, new StringBuffer().append("").append(Localization.get(20)).append("").toString());
        hiscoreShowButton.content = new TextLabel(MenuBase.smallFont, new StringBuffer().append("").append(Localization.get(27)).append("").toString());
        replaysTitle.content = new TextLabel(MenuBase.titleFont, new StringBuffer().append("").append(Localization.get(24)).append("").toString());
        savedReplaysButton.content = new TextLabel(MenuBase.smallFont, new StringBuffer().append("").append(Localization.get(25)).append("").toString());
        bestBreaksButton.content = new TextLabel(MenuBase.smallFont, new StringBuffer().append("").append(Localization.get(26)).append("").toString());
        savedReplaysTitle.content = new TextLabel(MenuBase.smallFont, new StringBuffer().append("").append(Localization.get(28)).append("").toString());
        bestBreaksTitle.content = new TextLabel(MenuBase.smallFont, new StringBuffer().append("").append(Localization.get(26)).append("").toString());
        for (int i = 0; i < 5; i++) {
            savedReplayEntries[i].content = new TextLabel(MenuBase.smallFont, new StringBuffer().append("").append(Localization.get(30)).append("").toString());
            // Placeholder rows numbered from 0. loadBestBreaks overwrites them when the best
            // breaks page opens, but only for as many rows as score table 1 holds.
            bestBreakEntries[i].content = new TextLabel(MenuBase.smallFont, new StringBuffer().append("").append(i).append(".REPLAY").toString());
        }
        replayHeader.content = new TextLabel(MenuBase.titleFont, new StringBuffer().append("").append(Localization.get(33)).append("").toString());
        for (int i = 0; i < 1; i++) {
            hallOfFameEntries[i].content = new TextLabel(MenuBase.smallFont, hallOfFameText());
        }
        for (int i = 0; i < Localization.languageCount; i++) {
            // Language names come straight from Localization.languageNames, not from
            // Localization.get.
            languageButtons[i].content = new TextLabel(MenuBase.smallFont, Localization.languageNames[i]);
        }
        languageTitle.content = new TextLabel(MenuBase.titleFont, new StringBuffer().append("").append(Localization.get(36)).append("").toString());
        languageButton.content = new TextLabel(MenuBase.smallFont, new StringBuffer().append("").append(Localization.get(36)).append("").toString());
        settingsTitle.content = new TextLabel(MenuBase.titleFont, new StringBuffer().append("").append(Localization.get(9)).append("").toString());
        // Volume row: left arrow, label, right arrow
        Widget centerLabel = new TextLabel(MenuBase.smallFont, new StringBuffer().append(" ").append(Localization.get(34)).append(" ").toString());
        RowLayout volumeImageRow = new RowLayout(1, false);
        // The label is padded with a space on each side. The second argument is each widget's
        // centre x in the row. Example: 10-pixel arrows and a 40-pixel label give centres 5, 30
        // and 55 and a row width of 60.
        volumeImageRow.add(leftTriButton, leftTriButton.bounds.width / 2);
        volumeImageRow.add(centerLabel, leftTriButton.bounds.width + centerLabel.bounds.width / 2);
        volumeImageRow.add(rightTriButton, leftTriButton.bounds.width + centerLabel.bounds.width + rightTriButton.bounds.width / 2);
        volumeImageRow.bounds.width = (short) (leftTriButton.bounds.width + centerLabel.bounds.width + rightTriButton.bounds.width);
        volumeImageRow.bounds.height = centerLabel.bounds.height;
        volumeImageRow.layout();
        volumeRow.content = volumeImageRow;
        // Sound on/off chooser
        soundLabel = new TextLabel(MenuBase.smallFont, new StringBuffer().append("").append(Localization.get(35)).append(" ").toString());
        // The starting frame follows soundOn: 0 when sound is on, 1 when it is off.
        soundIcon = new IconWidget(MenuBase.buttonIcon, soundOn ? 0 : 1);
        RowLayout soundImageRow = new RowLayout(1, false);
        soundImageRow.add(soundLabel, soundLabel.bounds.width / 2);
        soundImageRow.add(soundIcon, soundLabel.bounds.width + soundIcon.bounds.width / 2);
        soundImageRow.bounds.width = (short) (soundLabel.bounds.width + soundIcon.bounds.width);
        // The row is as tall as the taller of the label and the icon.
        soundImageRow.bounds.height = soundLabel.bounds.height > soundIcon.bounds.height ? soundLabel.bounds.height : soundIcon.bounds.height;
        soundImageRow.layout();
        soundRow.content = soundImageRow;
        // Help menu entries
        helpTitle.content = new TextLabel(MenuBase.titleFont, new StringBuffer().append("").append(Localization.get(10)).append("").toString());
        instructionsButton.content = new TextLabel(MenuBase.smallFont, new StringBuffer().append("").append(Localization.get(42)).append("").toString());
        versionButton.content = new TextLabel(MenuBase.smallFont, new StringBuffer().append("").append(Localization.get(46)).append("").toString());
        instructionsScreen.text.align = 1;
        resultScreen.text.align = 1;
        tutorialScreen.text.align = 1;
        rulesScreen.text.align = 1;
        tutorialButton.content = new TextLabel(MenuBase.smallFont, new StringBuffer().append("").append(Localization.get(43)).append("").toString());
        rulesButton.content = new TextLabel(MenuBase.smallFont, new StringBuffer().append("").append(Localization.get(44)).append("").toString());
        creditsPageButton.content = new TextLabel(MenuBase.smallFont, new StringBuffer().append("").append(Localization.get(45)).append("").toString());
        creditsScreen.align = 1;
        versionScreen.text.align = 1;
    }

    /**
     * In game, Back on the saved replays menu acts as command 20 and returns to play instead of the
     * previous page.
     */
    public final boolean onBack() {
        if (MenuBase.inGame && MenuBase.current == savedReplaysMenu) {
            onCommand(20);
            return true;
        }
        return super.onBack();
    }

    // Fill the version text screen; the version comes from the MIDlet properties
    private static void showVersionText() {
        // Each show method clears its block first, because onSelect calls it on every visit to the
        // page. Without the clear, the text would be appended again each time.
        versionScreen.text.clear();

        versionScreen.text.append(MenuBase.titleFont, new StringBuffer().append("").append(Localization.get(58)).append("").toString());
        versionScreen.text.append(
            MenuBase.smallFont,
            new StringBuffer().append("").append(Localization.get(59)).append("V").append(GameMidlet.instance.getGameProperty("MIDlet-Version", 1)).append("\n\n\n").toString()
        );
        versionScreen.text.append(
                MenuBase.smallFont,
                new StringBuffer().append("").append(Localization.get(60)).append("\n\n").toString()
        );
        versionScreen.text.append(
                MenuBase.smallFont,
                new StringBuffer().append("").append(Localization.get(61)).append("\n\n").toString()
        );
        versionScreen.text.append(
                MenuBase.smallFont,
                new StringBuffer().append("").append(Localization.get(62)).append("\n\n").toString()
        );
        versionScreen.text.append(
                MenuBase.smallFont,
                new StringBuffer().append("").append(Localization.get(63)).append(" ").toString()
        );
        versionScreen.text.append(
                MenuBase.smallFont,
                new StringBuffer().append("").append(Localization.get(64)).append("\n\n\n").toString()
        );
    }

    /**
     * Same clear-then-append pattern: one title-font line, then two small-font paragraphs, each
     * ending in a blank line.
     */
    private static void showInstructionsText() {
        instructionsScreen.text.clear();

        instructionsScreen.text.append(MenuBase.titleFont, new StringBuffer().append("").append(Localization.get(48)).append("").toString());
        instructionsScreen.text.append(MenuBase.smallFont, new StringBuffer().append("").append(Localization.get(49)).append(" \n\n").toString());
        instructionsScreen.text.append(MenuBase.smallFont, new StringBuffer().append("").append(Localization.get(51)).append(" \n\n").toString());
    }

    private static void showTutorialText() {
        tutorialScreen.text.clear();
        tutorialScreen.text.append(MenuBase.titleFont, new StringBuffer().append("").append(Localization.get(54)).append("").toString());
        tutorialScreen.text.append(MenuBase.smallFont, new StringBuffer().append("").append(Localization.get(55)).append("").toString());
        tutorialScreen.text.append(MenuBase.smallFont, new StringBuffer().append("").append(Localization.get(56)).append("").toString());
        tutorialScreen.text.append(MenuBase.smallFont, new StringBuffer().append("").append(Localization.get(57)).append("").toString());
   }

    private static void showRulesText() {
        rulesScreen.text.clear();
        rulesScreen.text.append(MenuBase.titleFont, new StringBuffer().append("").append(Localization.get(44)).append("").toString());
        rulesScreen.text.append(MenuBase.smallFont, new StringBuffer().append("").append(Localization.get(47)).append("").toString());
    }

    private static void showCreditsText() {
        creditsScreen.clear();
        // Blank lines first so the text scrolls in from below
        creditsScreen.append(MenuBase.titleFont, "\n\n\n\n\n\n\n\n\n\n\n");
        creditsScreen.append(MenuBase.smallFont, "***\n\n");
        creditsScreen.append(MenuBase.titleFont, new StringBuffer().append("").append(Localization.get(65)).append("").toString());
        creditsScreen.append(MenuBase.smallFont, "\n\n***\n\n\n");
        creditsScreen.append(MenuBase.smallFont, new StringBuffer().append("").append(Localization.get(66)).append("").toString());
        creditsScreen.append(MenuBase.smallFont, "\n\n\n***\n\n\n\n");
        // Only in game is an extra localized line inserted before the remaining credits.
        if (MenuBase.inGame) {
            creditsScreen.append(MenuBase.smallFont, new StringBuffer().append("").append(Localization.get(72)).append("\n\n").toString());
        }
        creditsScreen.append(MenuBase.titleFont, new StringBuffer().append("").append(Localization.get(45)).append("").append("\n\n\n\n").toString());
        creditsScreen.append(MenuBase.smallFont, new StringBuffer().append("").append(Localization.get(67)).append("\n\n").toString());
        creditsScreen.append(MenuBase.titleFont, "ALEX MORGAN\nSAM TAYLOR\n\n\n\n");
        creditsScreen.append(MenuBase.smallFont, new StringBuffer().append("").append(Localization.get(68)).append("\n\n").toString());
        creditsScreen.append(MenuBase.titleFont, "JORDAN LEE\nDREW 'ACE' PARKER\n\n\n");
        creditsScreen.append(MenuBase.smallFont, new StringBuffer().append("").append(Localization.get(69)).append("\n\n").toString());
        creditsScreen.append(MenuBase.titleFont, "RILEY QUINN\n\n\n\n");
        creditsScreen.append(MenuBase.smallFont, new StringBuffer().append("").append(Localization.get(71)).append("\n\n").toString());
        creditsScreen.append(MenuBase.titleFont, "CASEY BROOKS\n");
        // Trailing blank lines let the last text move up before the scroll stops. update goes back
        // as soon as scroll reports the end.
        creditsScreen.append(MenuBase.smallFont, "\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
    }

    /**
     * Refreshes the five saved-replay rows each time the page opens. A row shows its stored name
     * unless the list is null, too short for the row, or the name starts with EMPTY in any letter
     * case; those rows show localized string 30. onButtonClicked detects empty rows by matching
     * that same string 30, so the two must stay in step. The title uses string 29 in game and 28
     * otherwise.
     */
    private static void loadSavedReplayNames() {
        String[] texts = GameApp.getSaveNames();
        for (int i = 0; i < 5; i++) {
            TextLabel label = (TextLabel) savedReplayEntries[i].content;
            // Example: names {"VS CPU : 120", "empty"} show the first name in row 0. Row 1 shows
            // string 30 because the case-insensitive match succeeds, and rows 2 to 4 show it
            // because the list is too short.
            if (texts != null && i < texts.length && !texts[i].regionMatches(true, 0, "EMPTY", 0, "EMPTY".length())) {
                label.setText(texts[i]);
            } else {
                label.setText(new StringBuffer().append("").append(Localization.get(30)).append("").toString());
            }
        }
        TextLabel label = (TextLabel) savedReplaysTitle.content;
        if (MenuBase.inGame) {
            label.setText(new StringBuffer().append("").append(Localization.get(29)).append("").toString());
        } else {
            label.setText(new StringBuffer().append("").append(Localization.get(28)).append("").toString());
        }
    }

    /**
     * Fills best-break rows from score table 1. A positive score shows string 31, the name, " : "
     * and the score; zero or less shows the empty text 30. Rows past the table's count keep their
     * earlier text. Example: name P2 with score 147 gives string 31 followed by " P2 : 147".
     */
    private static void loadBestBreaks() {
        // Assumes table 1 holds at most 5 entries, because `bestBreakEntries` has only five rows.
        for (int i = 0; i < GameApp.scoreTable.count(1); i++) {
            TextLabel label = (TextLabel) bestBreakEntries[i].content;
            int score = 0;
            if ((score = GameApp.scoreTable.score(1, i)) > 0) {
                label.setText(new StringBuffer().append("").append(Localization.get(31)).append(" ").
                        append(GameApp.scoreTable.name(1, i)).
                        append(" : ").append(score).toString());
            } else {
                label.setText(new StringBuffer().append("").append(Localization.get(30)).append("").toString());
            }
        }
    }

    /**
     * Shared by the hall of fame entry and the hiscore title.
     */
    private static String hallOfFameText() {
        return new StringBuffer().append("").append(Localization.get(32)).append("").toString();
    }

    // Formats a score with comma separated groups of three digits
    private static String formatScore(int score) {
        // Groups come from division: 1234567 gives units 567, thousands 234 and millions 1. A
        // lower group goes through GameEngine.formatNumber with width 3 and pad '0' only when a
        // higher group is non-zero. So 1005 becomes "1," plus the padded units, while 999 stays
        // "999". The top group is always plain decimal.
        int units, thousands, millions;
        units = score % 1000;
        thousands = (score / 1000) % 1000;
        millions = score / 1000000;
        String s = thousands + millions > 0 ? GameEngine.formatNumber(units, 3, '0') : "" + units;
        if (thousands + millions > 0) {
            s = (millions > 0 ? GameEngine.formatNumber(thousands, 3, '0') : "" + thousands) + "," + s;
        }
        if (millions > 0) {
            s = millions + "," + s;
        }
        return s;
    }

    // Short form: millions as "1.2M ", larger thousands as "250K ",
    // anything smaller in full
    private static String formatScoreShort(int score) {
        // Worked cases: 1,250,000 has millions 1 and thousands 250, which is above 99, giving
        // "1.2M " with one truncated decimal. 1,050,000 has thousands 50 and gives "1M ". 250,000
        // gives "250K ". 100,500 has thousands exactly 100, which is not above 100, so it falls
        // through to formatScore.
        int thousands, millions;
        thousands = (score / 1000) % 1000;
        millions = score / 1000000;
        String s = null;
        if (millions > 0) {
            s = millions + (thousands > 99 ? "." + thousands / 100 : "") + "M ";
        } else if (thousands > 100) {
            s = thousands + "K ";
        } else {
            s = formatScore(score);
        }
        return s;
    }

    // Show high scores on the high scores page
    private static void showHighScores(int page) {
        // Rebuilds the hiscore page for one score table; within this class only page 0 is
        // requested. Column widths come from samples sized for two digits, six digits and eleven
        // letters. Rows are 1.5 small-font lines, so a 10-pixel font gives 15-pixel rows. Each
        // score gets a pound-sign prefix and formatScoreShort. Rank labels always read 1 to 5,
        // whatever the table count.
        rankLabels.lineHeight = nameLabels.lineHeight = scoreLabels.lineHeight = MenuBase.smallFont.getHeight() * 3 / 2;
        hiscoreColumns.setColumnWidth(0, MenuBase.smallFont.stringWidth("88"));
        hiscoreColumns.setColumnWidth(1, MenuBase.smallFont.stringWidth("888888"));
        hiscoreColumns.setColumnWidth(2, MenuBase.smallFont.stringWidth("ABCDEFGHIJK"));
        rankLabels.clear();
        nameLabels.clear();
        scoreLabels.clear();
        hiscoreTitle.clear();
        hiscoreTitle.append(MenuBase.titleFont, new StringBuffer().append("\n").append(hallOfFameText()).append("\n").append(Localization.get(33)).append("").toString());
        hiscoreTitle.layout();
        hiscoreHeader.layout();
        String names = "";
        String scores = "";
        for (int i = 0; i < GameApp.scoreTable.count(page); i++) {
            names = names + GameApp.scoreTable.name(page, i) + "\n";
            scores = scores + "\u00a3" + formatScoreShort(GameApp.scoreTable.score(page, i)) + "\n";
        }
        rankLabels.append(MenuBase.smallFont, "1\n2\n3\n4\n5");
        scoreLabels.append(MenuBase.smallFont, scores);
        nameLabels.append(MenuBase.smallFont, names);
        rankLabels.layout();
        nameLabels.layout();
        scoreLabels.layout();
        hiscoreLayout.layout();
    }

    /**
     * Switches to the title screen. It frees cached images and resets audio, drops the menu
     * background before loading the title picture, and sets soft-key mask 4. Once in menu state 1,
     * that mask makes handleInput go back on any key.
     */
    public final void showTitleScreen() {
        GameEngine.flushImages();
        GameEngine.resetAudio();
        backgroundImage = null;
        GameEngine.logMemory();
        loadBackground("/title.png");
        super.backgroundColor = -1;
        super.softKeys = 4;
        super.visible = true;
    }

    /**
     * When the menu is visible, hides it and releases the current page, the title image and the
     * background, collecting garbage before and after. reloadMenuImages reverses this by reloading
     * the images and making the menu visible again.
     */
    public final void onResume() {
        if (super.visible) {
            super.visible = false;
            GameEngine.collectGarbage();
            if (MenuBase.current != null) {
                MenuBase.current.release();
            }

            titleImage.release();
            backgroundImage = null;

            GameEngine.collectGarbage();
        }
    }

    /**
     * Reloads the menu background only if it was dropped, then each sprite sheet that exists. Keys
     * are cleared before visible is set, so keys held from before are dropped before the menu
     * takes input again.
     */
    public final void reloadMenuImages() {
        GameEngine.collectGarbage();
        if (backgroundImage == null) { // Load up the background
            loadBackground("/menu_bg.png");
        }
        // Reload all the menu images
        menuImages.reload();
        if (barSprite != null) {
            barSprite.reload();
        }
        if (titleImage != null) {
            titleImage.reload();
        }
        if (chalkSprite != null) {
            chalkSprite.reload();
        }
        GameEngine.collectGarbage();
        greenFrog.clearKeys();
        super.visible = true;
    }

    /**
     * Marks the player as out of game and shows the main menu on a black background. Track 0
     * restarts only when sound is on and a different track is current.
     */
    public final void showMainMenu() {
        MenuBase.inGame = false;
        super.setMenu(mainMenu);
        super.backgroundColor = 0;
        if (soundOn && MusicPlayer.currentTrack != 0) {
            MusicPlayer.playTrack(0, 0, true);
        }
    }

    /**
     * Restores the same defaults as the static initializer. Command 4 calls it before restarting a
     * career game.
     */
    private static void resetLevelFlags() {
        bestLevelFlags[0] = 2;
        bestLevelFlags[1] = 1;
        bestLevelFlags[2] = 0;
        unlocked = true;
    }

    /**
     * Stores the score only when it is strictly higher than the current entry, and reports whether
     * it did. Example: with entry 1 holding 1, score 3 stores 3 and returns true, while score 1
     * returns false. difficulty must lie in the array's range, 0 to 2.
     */
    public static boolean updateBestScore(int difficulty, int score) {
        if (bestLevelFlags[difficulty] < score) {
            bestLevelFlags[difficulty] = score;
            return true;
        }
        return false;
    }

    /**
     * True when the score does not exceed the stored entry; an equal score counts.
     */
    public static boolean isScoreAtMost(int difficulty, int score) {
        if (score <= bestLevelFlags[difficulty]) {
            return true;
        }
        return false;
    }

    // A page was selected
    public final void onSelect(Page menu) {
        // Runs as a page opens: sets the soft-key mask and refills dynamic text. The checks run in
        // order and later ones override earlier ones. A text page first gets 2 in game or 1
        // otherwise; the version, instructions, rules and tutorial screens are then forced to 1,
        // and credits get 0 in game. In paintHud, bit 2 draws soft key 0 and bit 1 draws soft key
        // 1.
        if (menu == savedGameMenu) {
            TextLabel label = (TextLabel) savedGameTitle.content;
            String text = "UNKNOWN";
            // The title follows subMode, using the same strings as the career (0), classic (1) and
            // challenge (2) buttons. Any other value leaves UNKNOWN.
            switch (subMode) {
                case 0:
                    text = new StringBuffer().append("").append(Localization.get(14)).append("").toString();
                    break;
                case 1:
                    text = new StringBuffer().append("").append(Localization.get(13)).append("").toString();
                    break;
                case 2:
                    text = new StringBuffer().append("").append(Localization.get(15)).append("").toString();
                    break;
            }
            label.setText(text);
        }
        if (menu instanceof MenuList) {
            ((MenuList) menu).selected = -1;
            ((MenuList) menu).resetSelection();
            if (menu == mainMenu) {
                super.softKeys = 2;
            } else {
                super.softKeys = 3;
            }
        }

        if (menu instanceof TextScreen || menu instanceof TextBlock) {
            super.softKeys = MenuBase.inGame ? 2 : 1;
        }

        if (menu == versionScreen || menu == instructionsScreen || menu == rulesScreen || menu == tutorialScreen) {
            super.softKeys = 1;
        }
        if (menu == creditsScreen) {
            super.softKeys = MenuBase.inGame ? 0 : 1;
            showCreditsText();
        }
        if (menu == versionScreen) {
            showVersionText();
        }
        if (menu == instructionsScreen) {
            showInstructionsText();
        }
        if (menu == tutorialScreen) {
            showTutorialText();
        }
        if (menu == rulesScreen) {
            showRulesText();
        }
        if (menu == hiscoreLayout) {
            super.softKeys = 1;
        }
        if (menu == MenuBase.dialog) {
            // A dialog always gets bit 2, and bit 1 only when it has an alternative command.
            // paintHud mirrors this by drawing one key or two.
            super.softKeys = 2 | (MenuBase.dialogAltCommand == -1 ? 0 : 1);
        }
        if (menu == playScreen) {
            // Opening the play screen switches to the career family.
            subMode = 0;
            super.softKeys = 3;
        }
        if (menu == playerSelectScreen) {
            // Bit 1 is dropped in career mode.
            super.softKeys = 2 | (mode != 1 ? 1 : 0);
        }

        if (menu == savedReplaysMenu) {
            loadSavedReplayNames();
        }
        if (menu == bestBreaksMenu) {
            loadBestBreaks();
        }
        if (menu == mainMenu) {
            subMode = -1;
        }

        // Any page opening restarts track 0 if sound is on and another track is playing, the same
        // rule showMainMenu uses.
        if (soundOn) {
            if (MusicPlayer.currentTrack != 0) {
                MusicPlayer.playTrack(0, 0, true);
            }
        }
    }

    /**
     * Nothing happens while the engine is stopped, the menu is hidden or a reset is pending. On
     * the title screen (menu state 0) the key is not forwarded. Instead the menu background is
     * loaded, keys are cleared, the state becomes 1 and a dialog offers commands 17 and 18. In
     * state 1 the base class handles the key first, then the rules below apply. Exceptions are
     * printed and swallowed.
     */
    public final void handleInput(int keyCode) {
        try {

            if (!GameEngine.running || !super.visible || GameEngine.resetTimer) {
                return;
            }
            if (GameApp.menuState != 0) {
                super.handleInput(keyCode);
            }
            if (GameApp.menuState == 0) {
                // Leave the title screen and load the menu background
                backgroundImage = null;
                loadBackground("/menu_bg.png");
                GameApp.prepareMenu();

                greenFrog.clearKeys();
                GameApp.menuState = 1;
                showDialog(new StringBuffer().append("").append(Localization.get(75)).append("").toString(),
                        17, 18, true);
            } else if (GameApp.menuState == 1) {
                // With soft-key bit 4 set, any pressed key goes back, except on the play screen.
                if (((super.softKeys & 4) != 0) && MenuBase.current != playScreen
                        && greenFrog.keyState != 0) {
                    back();
                }
                if (MenuBase.current == resultScreen
                        && (greenFrog.keyState & 528) != 0) {
                    resultScreen.text.clear();
                    GameApp.setState(3);
                }
                if (MenuBase.current == settingsMenu) {
                    if (settingsMenu.getSelected() == volumeRow) {
                        // Volume moves in steps of 10, clamped to 0..100. At 95 an up step gives
                        // 105, stored as 100; at 5 a down step gives -5, stored as 0.
                        if ((greenFrog.keyState & 2) != 0) {
                            int vol = MusicPlayer.volume;
                            MusicPlayer.setVolume(0, ((vol - 10) < 0) ? 0 : ((vol - 10) > 100) ? 100 : (vol - 10));
                        }
                        if ((greenFrog.keyState & 4) != 0) {
                            int vol = MusicPlayer.volume;
                            MusicPlayer.setVolume(0, ((vol + 10) < 0) ? 0 : ((vol + 10) > 100) ? 100 : (vol + 10));
                        }
                    }
                    if (settingsMenu.getSelected() == soundRow) {

                        // A key in mask 6 toggles sound through the same path as clicking the row.
                        if ((greenFrog.keyState & 6) != 0) {
                            onButtonClicked(settingsMenu, soundRow);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends the frame through bison.finishFrame(1) and resets PlayScreen before command 4 starts
     * over.
     */
    private static void restartSession() {
        bison.finishFrame(1);
        PlayScreen.reset();
    }

    /**
     * Starts replay playback: mode 3, frame count zeroed, a fresh game at level 0, then the slot
     * loads. The name label is cut from the row text, ending at the first colon and skipping three
     * characters when the text starts with VS. Example: "VS CPU : 120" has its colon at 7 and
     * gives "CPU ". State 2 and the playback reset follow only when loading succeeds; otherwise
     * the names are set and the menu stays.
     */
    private static void openReplay(int slot, String text) {
        mode = 3;
        spiderMonkey.framesPlayed = 0;
        GameApp.game.newGame();
        bison.showLevelDialog(0);
        boolean playable = GameApp.loadReplay(slot);
        // Work out the text to display, end at the first colon
        int end;
        if ((end = text.indexOf(":")) == -1) {
            end = text.length();
        }
        // Skip the VS at the start of the part to display
        int start = 0;
        if (text.startsWith("VS")) {
            start = 3;
        }
        bison.setNameLabels(text.substring(start, end));
        if (playable) {
            GameApp.setState(2);
            bison.resetPlayback();
        }
    }

    /**
     * Builds the row text from player name 1, " : " and the score, for example "P2 : 87". String
     * 31 is prefixed when there were no penalties and at least five turns. The local copy shadows
     * the static selectedSlot. Both result dialogs send command 20, which returns to play, and
     * have no alternative command.
     */
    private void saveReplayToSlot() {
        int selectedSlot = Game.selectedSlot;
        String text = new StringBuffer().append(bison.playerNames[1]).append(" : ").append(spiderMonkey.score).toString();
        if (spiderMonkey.penalties == 0 && bison.gameState.turn >= 5) {
            text = new StringBuffer().append("").append(Localization.get(31)).append(" ").append(text).toString();
        }
        int res = 0;
        // A non-zero result from `saveSlot` means failure, which shows message 76. On success,
        // message 77 wraps the saved text.
        if ((res = GameApp.saveSlot(text, selectedSlot)) != 0) {
            showDialog(new StringBuffer().append("").append(Localization.get(76)).append("").toString(), 20, -1, true);
        } else {
            showDialog(new StringBuffer().append("").append(Localization.get(77)).append("").append(text).append("").
                    append(Localization.get(78)).append("").toString(), 20, -1, true);
        }
    }

    /**
     * Routes a clicked button by page. In menu state 1, clicks are ignored unless inputState is 1.
     * Mode buttons set mode, subMode and spiderMonkey.gameType before any page opens, because the
     * level menu, the saved-game menu and the start methods read them later.
     */
    public final void onButtonClicked(Page menu, MenuItem button) {
        if (MenuBase.inputState != 1) {
            if (GameApp.menuState == 1) {
                return;
            }
        }

        // Main menu
        if (menu == mainMenu) {
            // Play opens mode selection. Exit asks first, and confirming sends command 2, which
            // shuts the engine down.
            if (button == playButton) {
                show(modeMenu);
            }
            if (button == exitButton) {
                showDialog(new StringBuffer().append("").append(Localization.get(74)).append("").toString(), 2, 3, false);
            }
        }
        // Game mode selection
        if (menu == modeMenu) {
            // Classic and challenge share mode 0 but differ in gameType and subMode, and challenge
            // also resets challengeStage. Either one shows the saved-game page when GameApp
            // reports a save for that subMode, and the level page otherwise.
            if (button == classicButton) {
                spiderMonkey.gameType = 1;
                mode = 0;
                subMode = 1;
                if (GameApp.hasSavedGame(subMode)) {
                    show(savedGameMenu);
                } else {
                    show(levelMenu);
                }
            }
            if (button == challengeButton) {
                spiderMonkey.gameType = 0;
                mode = 0;
                subMode = 2;
                spiderMonkey.challengeStage = 0;
                if (GameApp.hasSavedGame(subMode)) {
                    show(savedGameMenu);
                } else {
                    show(levelMenu);
                }
            }

            // Career skips the level page. Without a save it prepares PlayScreen and opens it
            // directly.
            if (button == careerButton) {
                mode = 1;
                subMode = 0;
                if (GameApp.hasSavedGame(subMode)) {
                    show(savedGameMenu);
                } else {
                    PlayScreen.prepare();
                    show(playScreen);
                }
            }
        }
        // Level selection: easy, medium, hard
        if (menu == levelMenu) {
            // A level button sets skill 0, 1 or 2 and zeroes framesPlayed. Classic (subMode 1)
            // then opens player selection, flagged as coming from the menu. Any other subMode sets
            // gameType 0 and starts at once.
            if (button == easyLevelButton) {
                spiderMonkey.framesPlayed = 0;
                bison.skillLevel = 0;
            } else if (button == mediumLevelButton) {
                spiderMonkey.framesPlayed = 0;
                bison.skillLevel = 1;
            } else if (button == hardLevelButton) {
                spiderMonkey.framesPlayed = 0;
                bison.skillLevel = 2;
            }

            if (subMode == 1) {
                PlayerSelectScreen.fromGame = false;
                PlayerSelectScreen.fromMenu = true;
                show(playerSelectScreen);
            } else {
                spiderMonkey.gameType = 0;
                startGame();
            }
        }

        // Saved game found: continue it or clear it
        if (menu == savedGameMenu) {
            // Restart asks first. Confirming sends command 4, which renews the session and opens a
            // fresh start page.
            if (button == continueSavedButton) {
                startGameFromMenu();
            } else if (button == restartSavedButton) {
                showDialog(new StringBuffer().append("").append(Localization.get(73)).append("").toString(), 4, 3, true);
            }
        }

        if (menu == savedReplaysMenu) {
            // In game, picking a row records its slot. An empty row is saved at once; a used row
            // asks before overwriting, and confirming sends command 21. Out of game, only used
            // rows respond, opening replay slots 0 to 4.
            for (int i = 0; i < 5; i++) {
                if (button == savedReplayEntries[i]) {
                    TextLabel label = (TextLabel) savedReplayEntries[i].content;
                    String emptyText = new StringBuffer().append("").append(Localization.get(30)).append("").toString();
                    // A slot counts as empty when its label starts with the localized empty text,
                    // compared case-insensitively. This must match what `loadSavedReplayNames`
                    // writes.
                    boolean slotEmpty = label.text.regionMatches(true, 0, emptyText, 0, emptyText.length());
                    if (MenuBase.inGame) {
                        selectedSlot = i;
                        if (slotEmpty) {
                            saveReplayToSlot();
                        } else {
                            showDialog(new StringBuffer().append("").append(Localization.get(79)).append("").append(label.text).
                                            append("").append(Localization.get(80)).append("").toString(),
                                    21, 22, true);
                        }
                    } else {
                        if (!slotEmpty) {
                            openReplay(i, label.text);
                        }
                    }
                }
            }
        }
        // Best-break rows open replay slots 5 to 9; empty rows are ignored.
        if (menu == bestBreaksMenu) {
            for (int i = 0; i < 5; i++) {
                if (button == bestBreakEntries[i]) {
                    TextLabel label = (TextLabel) bestBreakEntries[i].content;
                    String emptyText = new StringBuffer().append("").append(Localization.get(30)).append("").toString();
                    if (!label.text.regionMatches(true, 0, emptyText, 0, emptyText.length())) {
                        openReplay(i + 5, label.text);
                    }
                }
            }
        }
        if (menu == replaysMenu) {
            if (button == hiscoreShowButton) {
                showHighScores(0);
                show(hiscoreLayout);
            }
        }

        if (menu == settingsMenu) {
            // Toggles sound, updates the icon and the music enable flag, and restarts track 0 in
            // either direction.
            if (button == soundRow) {
                soundOn = !soundOn;
                soundIcon.frame = soundOn ? 0 : 1;
                MusicPlayer.setEnabled(soundOn);
                MusicPlayer.playTrack(0, 0, true);
            }
        }

        // Choosing a language rebuilds every label through setupButtonText, then goes back to
        // settings.
        if (menu == languageMenu) {
            for (int i = 0; i < Localization.languageCount; i++) {
                if (button == languageButtons[i]) {
                    Localization.setLanguage(i);
                    setupButtonText();
                    back();
                }
            }
        }
    }

    /**
     * Continues the save for the current subMode. Career prepares PlayScreen first and, once it is
     * ready, shows it when spiderMonkey.resumable is set, or enters state 2 when it is not. Other
     * modes enter state 2 only when bison reports a pending turn; otherwise the screen does not
     * change.
     */
    private void startGameFromMenu() {
        if (mode == 1) {
            PlayScreen.prepare();
        }
        GameApp.continueGame(subMode);
        if (mode == 1) {
            if (PlayScreen.ready) {
                if (spiderMonkey.resumable) {
                    show(playScreen);
                } else {
                    GameApp.setState(2);
                }
            }
        } else if (bison.isTurnPending()) {
            GameApp.setState(2);
        }
    }

    /**
     * Scrolls a text screen by key: bit 1 moves the text by the step, bit 8 by its negative, and
     * the scroll bar follows the negated offset. Text that fits its bounds is left alone. The step
     * is 0x800000 (128.0 in 16.16) times speedFactor, then times frameCost, each product shifted
     * down 16 bits. Example: speedFactor 65536 and frameCost 6553 give 8388608, then 128 × 6553 =
     * 838784.
     */
    private static void updateScreenScroll(TextScreen screen) {
        if (screen.text.textBounds.height <= screen.bounds.height) {
            return;
        }
        // Fixed point (16.16) scroll step scaled by the frame time
        int scrollSpeed;
        if (((0x800000 ^ greenFrog.speedFactor) & 0x8000000) != 0) {
            scrollSpeed = -(int) (-8388608L * greenFrog.speedFactor >> 16);
        } else {
            scrollSpeed = (int) (8388608L * greenFrog.speedFactor >> 16);
        }
        int delta = GameEngine.frameCost;
        if (((delta ^ scrollSpeed) & 0x8000000) != 0) {
            scrollSpeed = -(int) ((long) -delta * scrollSpeed >> 16);
        } else {
            scrollSpeed = (int) ((long) delta * scrollSpeed >> 16);
        }

        if ((greenFrog.keyState & 1) != 0) {
            screen.text.scroll(scrollSpeed);
        } else if ((greenFrog.keyState & 8) != 0) {
            screen.text.scroll(-scrollSpeed);
        }

        screen.scrollBar.setPosition(-screen.text.scrollOffset);
    }

    /**
     * Runs each frame after the base update. idleTimer wraps the same way as in tickIdle.
     * TextScreen pages scroll on keys, the play screen scrolls its info screen, and the credits
     * scroll on their own.
     */
    public final void update() {
        super.update();

        idleTimer += GameEngine.frameDelta;
        if (idleTimer > 1000) {
            idleTimer -= 1000;
        }

        if (MenuBase.current instanceof TextScreen) {
            updateScreenScroll((TextScreen) MenuBase.current);
        }
        if (MenuBase.current == playScreen) {
            updateScreenScroll(PlayScreen.infoScreen);
        }
        // The credits step is 0x200000, a quarter of the text-screen step. With the same factors
        // as above it comes to 32 × 6553 = 209696 per frame.
        if (MenuBase.current == creditsScreen) {
            // Scroll the credits automatically, fixed point (16.16) step scaled by the frame time
            TextBlock scroll = (TextBlock) MenuBase.current;
            int scrollSpeed;
            if (((0x200000 ^ greenFrog.speedFactor) & 0x8000000) != 0) {
                scrollSpeed = -(int) (-2097152L * greenFrog.speedFactor >> 16);
            } else {
                scrollSpeed = (int) (2097152L * greenFrog.speedFactor >> 16);
            }
            int delta = GameEngine.frameCost;
            if (((delta ^ scrollSpeed) & 0x8000000) != 0) {
                scrollSpeed = -(int) ((long) -delta * scrollSpeed >> 16);
            } else {
                scrollSpeed = (int) ((long) delta * scrollSpeed >> 16);
            }
            // When scroll returns false the page is left and inGame is cleared, so credits opened
            // in game end out of game.
            if (!scroll.scroll(-scrollSpeed)) {
                back();  // Went past the end
                MenuBase.inGame = false;
            }
        }
    }

    /**
     * Rebuilds subMode from mode and gameType: classic 1, challenge 2, career 0. Any other mode,
     * such as replay mode 3, leaves it unchanged.
     */
    private static void updateMode() {
        if (mode == 0 && spiderMonkey.gameType == 1) {
            subMode = 1;
        } else if (mode == 0) {
            subMode = 2;
        } else if (mode == 1) {
            subMode = 0;
        }
    }

    // Commands from menus and dialogs
    public final void onCommand(int param) {
        // The base command runs first, then the game commands. Dialogs built in this class send 2
        // or 3 from the exit question, 4 or 3 from the restart question, and 17 or 18 from the
        // startup sound question. They send 20 after a save and 21 or 22 from the overwrite
        // question.
        super.onCommand(param);
        switch (param) {

            case 24:
                GameApp.setState(2);
                updateMode();
                break;
            // Ends the frame, restarts PlayScreen, starts GameApp game 0 and shows the play
            // screen, then rebuilds subMode.
            case 25: // Restart
                bison.finishFrame(1);
                PlayScreen.restart(1);
                GameApp.newGame(0);
                GameApp.showScreen(playScreen);
                updateMode();
                break;
            case 23: // Retry
                GameApp.setState(2);
                GameApp.game.restartLevel();
                bison.finished = false;
                updateMode();
                break;
            case 26:
                GameApp.setState(2);
                updateMode();
                break;
            case 11: // Start game
                this.startGame();
                break;
            case 2:
                GameEngine.shutdown();
                break;
            // subMode picks the landing page, and career also resets the level flags. After the
            // session and game are renewed, onBack leaves the saved-game page, and the chosen page
            // is queued as pendingPage and shown.
            case 4:
            {
                Page menuToShow = null;
                switch (subMode) {
                    case 0:
                        menuToShow = playScreen;
                        resetLevelFlags();
                        break;
                    case 1:
                        menuToShow = levelMenu;
                        break;
                    case 2:
                        menuToShow = levelMenu;
                        break;
                }

                restartSession();
                PlayScreen.prepare();
                GameApp.newGame(subMode);
                onBack();
                MenuBase.pendingPage = menuToShow;
                showPending();
            }
            break;
            case 5:
                showMainMenu();
                break;
            case 10: // Back
            {
                back();
                break;
            }
            case 12:
                GameApp.prepareMenu();
                break;
            // Sound on also resets audio, and it reapplies the stored volume after starting track
            // 0.
            case 17: // Sound on
                soundOn = true;
                GameEngine.resetAudio();
                soundIcon.frame = soundOn ? 0 : 1;
                MusicPlayer.setEnabled(soundOn);
                MusicPlayer.playTrack(0, 0, true);
                MusicPlayer.setVolume(0, MusicPlayer.volume);
                showMainMenu();
                break;
            case 18: // Sound off
                soundOn = false;
                soundIcon.frame = soundOn ? 0 : 1;
                MusicPlayer.setEnabled(soundOn);
                showMainMenu();
                break;

            case 19: // go straight to options screen
                PlayerSelectScreen.fromMenu = true;
                PlayerSelectScreen.fromGame = false;
                GameApp.showScreen(playerSelectScreen);
                break;
            // inGame is cleared before onBack, so the override takes the base path instead of
            // sending command 20 again.
            case 20:
                MenuBase.inGame = false;
                // the save list goes: the page under it is the one the table goes back to
                onBack();
                GameApp.setState(2);
                break;
            case 21: // Save the score
                saveReplayToSlot();
                break;
        }
    }

    /**
     * Staggers the item animations of the current list for states 2, 0 and 3; other pages get
     * animation length 0. offset is the step between items, and y is added to the largest step to
     * give the total length.
     */
    public final void onStateChange(int state) {
        super.onStateChange(state);
        // Stagger the item animations of the current menu
        int offset = 75;
        int y = 250;
        switch (state) {
            case 2:
                if (MenuBase.current instanceof MenuList) {
                    MenuList menu = (MenuList) MenuBase.current;
                    menu.layout();

                    // dir is the larger distance from the selection to either end. Each unselected
                    // item gets (dir - distance) × 75, so far items come first. Example: five
                    // items with item 1 selected give dir 4. Items 0, 2, 3 and 4 get 225, 225, 150
                    // and 75, and the length is 4 × 75 + 250 = 550.
                    int dir = menu.selected > menu.items.size() - menu.selected ? menu.selected : menu.items.size() - menu.selected;
                    for (int j = 0; j < menu.items.size(); j++) {
                        MenuItem item = (MenuItem) menu.items.elementAt(j);
                        if (menu.selected != j) {
                            MenuBase.animateItem(item, 33, (dir - ((menu.selected - j < 0) ? -(menu.selected - j) : (menu.selected - j))) * offset, y);
                        }
                    }
                    MenuBase.setAnimationLength(1, dir * offset + y);
                } else {
                    MenuBase.setAnimationLength(1, 0);
                }
                break;
            case 0:
                if (MenuBase.current instanceof MenuList) {
                    MenuList menu = (MenuList) MenuBase.current;
                    menu.layout();

                    // Top to bottom: item j gets j × 75, with type 17 on the main menu and 16
                    // elsewhere. Six main-menu items get 0 to 375 and a length of 5 × 75 + 250 =
                    // 625. An empty list gives -75 + 250 = 175.
                    int j = 0;
                    for (j = 0; j < menu.items.size(); j++) {
                        MenuItem item = (MenuItem) menu.items.elementAt(j);
                        if (menu == mainMenu) {
                            MenuBase.animateItem(item, 17, j * offset, y);
                        } else {
                            MenuBase.animateItem(item, 16, j * offset, y);
                        }
                    }
                    MenuBase.setAnimationLength(1, (j - 1) * offset + y);
                } else if (MenuBase.current == hiscoreLayout) {
                    MenuBase.setAnimationLength(1, 0);
                } else {
                    MenuBase.setAnimationLength(1, 0);
                }
                break;
            case 3:
                if (MenuBase.current instanceof MenuList) {
                    MenuList menu = (MenuList) MenuBase.current;
                    menu.layout();

                    // Bottom to top: the last item gets 0 and the first (size - 1) × 75, with the
                    // same total length as state 0.
                    int j = 0;
                    for (j = 0; j < menu.items.size(); j++) {
                        MenuItem item = (MenuItem) menu.items.elementAt(j);
                        MenuBase.animateItem(item, 32, ((menu.items.size()) - j - 1) * offset, y);
                    }
                    MenuBase.setAnimationLength(1, (j - 1) * offset + y);
                } else if (MenuBase.current == hiscoreLayout) {
                    MenuBase.setAnimationLength(1, 0);
                } else {
                    MenuBase.setAnimationLength(1, 0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * While a background is loaded, it only advances idleTimer with the same wrap as update.
     * Without a background it asks GameApp to prepare the menu.
     */
    public final void tickIdle() {
        if (backgroundImage != null) {
            idleTimer += GameEngine.frameDelta;
            if (idleTimer > 1000) {
                idleTimer -= 1000;
            }
        } else {
            GameApp.prepareMenu();
        }
    }

    /**
     * Draws nothing while hidden or resetting. Outside menu state 1 it draws only the title state:
     * the base paint plus the blinking prompt. In state 1 it needs barSprite from loadResources.
     * It then draws the background, title and list items, then the base layer with pages and
     * dialogs, and the soft-key bar last so it stays on top.
     */
    public final void paint(Graphics g) {
        if (!super.visible || GameEngine.resetTimer) {
            return;
        }

        if (GameApp.menuState != 1) {
            if (GameApp.menuState == 0) {
                super.paint(g);
                // Blinking prompt at the bottom of the title screen
                if (idleTimer > 500) {
                    short w = MenuBase.condensedFont.stringWidth(new StringBuffer().append("").append(Localization.get(2)).append("").toString());
                    // Centred horizontally: a 240-pixel screen and an 80-pixel prompt give x =
                    // (240 - 80) / 2 = 80. y comes from scaleY(290).
                    MenuBase.condensedFont.drawString(g, new StringBuffer().append("").append(Localization.get(2)).append("").toString(), (greenFrog.screenWidth - w) / 2, greenFrog.scaleY(290), greenFrog.textClip);
                }
            }
            return;
        }
        if (barSprite == null) {
            return;
        }

        // Background image or plain color
        if (backgroundImage != null) {
            // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the image's top-left corner sits at
            // the origin.
            g.drawImage(backgroundImage, 0, 0, 20);
        } else {
            g.setColor(super.backgroundColor);
            g.fillRect(0, 0, greenFrog.screenWidth, greenFrog.screenHeight);
        }

        if ((MenuBase.current != null && (MenuBase.current instanceof MenuList))
                || MenuBase.current == versionScreen || MenuBase.current == instructionsScreen
                || MenuBase.current == hiscoreLayout || MenuBase.current == resultScreen
                || MenuBase.current == tutorialScreen || MenuBase.current == rulesScreen
                || MenuBase.current == creditsScreen) {
            titleImage.draw(g, 0, 0, 0);

            // Menu items
            if (MenuBase.current instanceof MenuList) {
                paintMenuItems(g, (MenuList) MenuBase.current);
            }
        }

        // Stuff on top like menu, dialogs etc
        super.paint(g);

        // Soft key bar
        paintHud(g);
    }

    /**
     * Draws a short two-row separator between each visible on-page item and the next visible
     * on-page item, then the animated chalk marker beside the selected item. Example: an item
     * ending at y 100, with the next starting at 110, gets its line at 105. The line spans spaceX
     * on each side of the item's centre.
     */
    public static void paintMenuItems(Graphics g, MenuList menu) {
        Vector m = menu.items;
        animTimer += GameEngine.frameCost;
        if (animTimer > 6553) {
            animTimer = 0;
            animFrame = (animFrame + 1) % chalkSprite.frameCount;
        }

        int spaceX = greenFrog.scale(16);
        // Render separators
        for (int i = 0; i < m.size(); i++) {
            MenuItem menuItem = (MenuItem) m.elementAt(i);
            if (!menuItem.hidden && menuItem.onPage && i < m.size() - 1) {
                // Find the next item below it that is on the page
                int nextIndex = i + 1;
                MenuItem nextItem = (MenuItem) m.elementAt(nextIndex);
                // Skips hidden or off-page items. If the list ends first, nextItem may still be
                // hidden or off-page, and the check below stops the draw.
                while (!(nextItem.onPage && !nextItem.hidden)) {
                    nextIndex++;
                    if (nextIndex >= m.size()) {
                        break;
                    }
                    nextItem = (MenuItem) m.elementAt(nextIndex);
                }
                if (nextItem.onPage && !nextItem.hidden) {
                    int y = ((menuItem.bounds.y + menuItem.bounds.height) + nextItem.bounds.y) >> 1;
                    // While the shared clip flag is set, the clip is widened to twice the screen
                    // size before drawing, and the flag is cleared.
                    if (gullBilledTern.clipDirty) {
                        g.setClip(0, 0, greenFrog.screenWidth * 2, greenFrog.screenHeight * 2);
                        gullBilledTern.clipDirty = false;
                    }
                    int startX = ((menuItem.bounds.x + (menuItem.bounds.width >> 1)) - spaceX);
                    int endX = ((menuItem.bounds.x + (menuItem.bounds.width >> 1)) + spaceX);

                    // Draw effect line, left to right
                    g.setColor(SEPARATOR_LIGHT);
                    g.drawLine(startX, y, endX, y);
                    g.setColor(SEPARATOR_DARK);
                    g.drawLine(startX, y + 1, endX, y + 1);
                }
            }
        }
        for (int i = 0; i < m.size(); i++) {
            // The marker sits scale(5) pixels right of the selected item and is centred on it
            // vertically. A 20-pixel chalk frame beside a 12-pixel item gives y = item y - 4.
            Widget item = (MenuItem) m.elementAt(menu.selected);
            int x = item.bounds.x + item.bounds.width + greenFrog.scale(5);
            int y = item.bounds.y - (chalkSprite.getHeight(0) - item.bounds.height) / 2;
            // Animated marker beside the selected item
            chalkSprite.draw(g, animFrame, x, y);
        }
    }

    // Soft key bar
    private void paintHud(Graphics g) {
        // hintFrame picks the stick sprite. It is 0 on the volume row, 2 on the sound row and
        // other lists, 3 when a text page or the play screen's info screen overflows, and -1
        // otherwise. Dialogs show one or two keys, the play screen follows the softKeys bits, and
        // the result screen and in-game save list have fixed keys. In the default case soft key 0
        // is drawn only when hintFrame is -1 or 2, using string 81 in game and 83 otherwise.
        int hintFrame = -1;
        int textY = greenFrog.screenHeight - barSprite.getHeight(0);

        // Choose the hint sprite for the item in focus
        if (MenuBase.current != null && (MenuBase.current instanceof MenuList)) {
            MenuList menu = (MenuList) MenuBase.current;
            if (menu == settingsMenu) {
                if (menu.getSelected() == volumeRow) {
                    hintFrame = 0;
                }
                if (menu.getSelected() == soundRow) {
                    hintFrame = 2;
                }
            } else {
                hintFrame = 2;
            }
        }

        // Scrollable text
        if (MenuBase.current != null && (MenuBase.current instanceof TextScreen || MenuBase.current == playScreen)) {
            TextScreen screen;
            if (MenuBase.current == playScreen) {
                screen = PlayScreen.infoScreen;
            } else {
                screen = ((TextScreen) MenuBase.current);
            }
            if (screen.text.textBounds.height > screen.bounds.height) {
                hintFrame = 3;
            }
        }

        if (MenuBase.current == MenuBase.dialog) {
            if (MenuBase.dialogAltCommand == -1) {
                MenuBase.drawSoftKey(g, 0, new StringBuffer().append("").append(Localization.get(81)).append("").toString(), textY, 0, 0);
            } else {
                MenuBase.drawSoftKey(g, 0, new StringBuffer().append("").append(Localization.get(84)).append("").toString(), textY, 0, 0);
                MenuBase.drawSoftKey(g, 1, new StringBuffer().append("").append(Localization.get(85)).append("").toString(), textY, 0, 1);
            }
        } else if (MenuBase.current == playScreen) {
            if (super.softKeys == 4) {
                MenuBase.drawSoftKey(g, 0, new StringBuffer().append("").append(Localization.get(81)).append("").toString(), textY, 0, 0);
                MenuBase.drawSoftKey(g, 1, new StringBuffer().append("").append(Localization.get(82)).append("").toString(), textY, 0, 2);
            } else {
                if ((super.softKeys & 2) != 0) {
                    MenuBase.drawSoftKey(g, 0, new StringBuffer().append("").append(Localization.get(81)).append("").toString(), textY, 0, 0);
                }
                if ((super.softKeys & 1) != 0) {
                    MenuBase.drawSoftKey(g, 1, new StringBuffer().append("").append(Localization.get(82)).append("").toString(), textY, 0, 2);
                }
            }
        } else if (MenuBase.current == resultScreen) {
            MenuBase.drawSoftKey(g, 0, new StringBuffer().append("").append(Localization.get(81)).append("").toString(), textY, 0, 0);
        } else if (MenuBase.inGame && MenuBase.current == savedReplaysMenu) {
            MenuBase.drawSoftKey(g, 0, new StringBuffer().append("").append(Localization.get(81)).append("").toString(), textY, 0, 0);
            MenuBase.drawSoftKey(g, 1, new StringBuffer().append("").append(Localization.get(86)).append("").toString(), textY, 0, 2);
        } else {
            if ((super.softKeys & 1) != 0) {
                MenuBase.drawSoftKey(g, 1, new StringBuffer().append("").append(Localization.get(82)).append("").toString(), textY, 0, 2);
            }
            if ((super.softKeys & 2) != 0) {
                if (hintFrame == -1 || hintFrame == 2) {
                    if (MenuBase.inGame) {
                        MenuBase.drawSoftKey(g, 0, new StringBuffer().append("").append(Localization.get(81)).append("").toString(), textY, 0, 0);
                    } else {
                        MenuBase.drawSoftKey(g, 0, new StringBuffer().append("").append(Localization.get(83)).append("").toString(), textY, 0, 0);
                    }
                }
            }
        }

        // Hint sprite centered in the bar
        if (hintFrame != -1) {
            // Centred in the bar: a 240-pixel screen and a 40-pixel frame give x = 100, and y is
            // barTop plus half the height difference.
            if (stickSprite != null) {
                stickSprite.draw(g, hintFrame, ((greenFrog.screenWidth - stickSprite.getWidth(hintFrame)) / 2),
                        (barTop + ((barSprite.getHeight(0) - stickSprite.getHeight(hintFrame)) / 2)));
            }
        }
    }

    static {
        // Runs after the field initializers above it, so bestLevelFlags and saveData are null
        // until this point of class loading. saveData refers to the same array object, so a write
        // through either name is seen through both.
        String[] continueTexts = new String[]{
                new StringBuffer().append("").append(Localization.get(39)).append("").toString(),
                new StringBuffer().append("").append(Localization.get(40)).append("").toString(),
                new StringBuffer().append("").append(Localization.get(41)).append("").toString()
        };
        bestLevelFlags = new int[]{2, 1, 0};
        saveData = bestLevelFlags;
        selectedSlot = -1;
    }

    /**
     * Writes three ints for the flags, then unlocked, volume and saveFlag. With DataOutputStream
     * that is 3 × 4 + 1 + 4 + 1 = 18 bytes. loadState reads the same order, so the two must change
     * together. Errors are printed and swallowed, which can leave a partial record.
     */
    public static void saveState(DataOutputStream ds) {
        try {
            for (int i = 0; i < bestLevelFlags.length; i++) {
                ds.writeInt(bestLevelFlags[i]);
            }
            ds.writeBoolean(unlocked);
            ds.writeInt(MusicPlayer.volume);
            ds.writeBoolean(saveFlag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads into the existing array, so saveData still points at it. soundOn is not stored, so the
     * icon is refreshed from the current value, and only once setupButtonText has built it. If the
     * stream ends part way, fields already read keep their new values, the rest keep their old
     * ones, and the volume is not applied.
     */
    public static void loadState(DataInputStream ds) {
        try {
            for (int i = 0; i < bestLevelFlags.length; i++) {
                bestLevelFlags[i] = ds.readInt();
            }
            unlocked = ds.readBoolean();
            int volume = ds.readInt();
            saveFlag = ds.readBoolean();
            if (soundIcon != null) {
                soundIcon.frame = soundOn ? 0 : 1;
            }
            MusicPlayer.setVolume(0, volume);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
