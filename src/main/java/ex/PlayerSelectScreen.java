/*
 * Lets the user pick a player and then an opponent: selectedIndex and opponentIndex are positions
 * in PLAYER_IDS, and each id picks a row of PLAYER_NAMES. handleKeys moves whichever index is
 * active within a range capped by Game.saveData[0], and confirmSelection first stores the player's
 * id and switches to the opponent, then sets the opponent and starts the game. The selection
 * fields are static and outlive the screen; show resets them outside mode 1, refreshLabels copies
 * them into the labels, and paint draws blinking arrows beside the label being changed.
 */
package ex;

import javax.microedition.lcdui.Graphics;

public final class PlayerSelectScreen extends MenuScreen {

    // set while the screen is shown
    private static boolean shown = false;

    // vertical layout positions
    public int layoutTop;
    public int playerNameY;
    public int rowY;
    public int panelY;
    public int scoreboardY;  // Y position of the scoreboard
    public int gap;          // vertical gap between elements (from Viewport.spacing(4))
    public int portraitHeight; // portrait height plus gaps

    // portrait animation
    public static gullBilledTern portraitSprite;   // loaded portrait frames
    public static koreanMagpieViper animations;           // cached animation resource

    // labels (kept as named references for layout and title updates)
    public TextLabel titleLabel;
    public TextLabel leftLabel;   // player's name (empty when locked)
    public TextLabel vsLabel;     // "VS" text between portraits
    public TextLabel rightLabel;  // opponent's name
    public Widget scoreboard;

    // label font height plus padding
    public int statRowHeight;

    // player and opponent selection indices
    public static int selectedIndex = 0;
    public static int opponentIndex = 0;
    public static boolean choosingOpponent = false;
    public static boolean matchLocked = false;
    /**
     * Holds ids, not names: position 0 gives id 2, so the first choice is the third entry of
     * PLAYER_NAMES, and position 9 gives id 0. Id 1 and ids above 10 are not offered on this
     * screen.
     */
    public static final int[] PLAYER_IDS = {
        2, 3, 4, 5, 6, 7, 8, 9, 10, 0
    };

    // player name lists
    public static final String PLAYER_NAMES[] = {
        "Ronnie O'Sullivan", "REFEREE", "Umar Machine",
        "Frankie Hutch", "Kaz Mo D", "Ray Jones",
        "Aamar Ranaway", "Piotr Kempowski", "Nicky Nicholson", "Bob Bailey",
        "Merk Lunchski",
        "1990_SCN1", "1990_SCN2", "1991_SCN1", "1991_SCN2",
        "1993_SCN1", "1993_SCN2", "1993_SCN3",
        "2000_SCN1", "2000_SCN2",
        "2001_SCN1", "2001_SCN2", "2001_SCN3",
        "2002_SCN1",
        "2004_SCN1", "2004_SCN2", "2004_SCN3",
        "2007_SCN1", "2007_SCN2",
    };

    // abbreviated names, matched by indexOfName
    public static final String PLAYER_SHORT_NAMES[] = {
        "O'SULLIVAN", "REF", "UMAR", "FRANKIE",
        "KAZ", "JONES", "AAMAR", "PIOTR", "TRICKY", "BAILEY",
        "LUNCHSKI",
        "1990_SCN1", "1990_SCN2", "1991_SCN1", "1991_SCN2",
        "1993_SCN1", "1993_SCN2", "1993_SCN3", "2000_SCN1", "2000_SCN2",
        "2001_SCN1", "2001_SCN2", "2001_SCN3", "2002_SCN1",
        "2004_SCN1", "2004_SCN2", "2004_SCN3",
        "2007_SCN1", "2007_SCN2"
    };
    // Stat values, four per row
    public static final int[][] PLAYER_STATS = {
        {95, 95, 100, 95},
        { 0,  0,   0,  0},
        {15, 20,  20, 50},
        {20, 25,  25, 55},
        {25, 30,  30, 40},
        {35, 40,  30, 70},
        {50, 50,  50, 80},
        {60, 60,  40, 70},
        {70, 70,  50, 80},
        {75, 80,  80, 90},
        {80, 85,  85, 85},
        {20, 20,  20, 20},
        {30, 30,  30, 20},
        {30, 30,  30, 20},
        {35, 35,  35, 20},
        {40, 40,  20, 30},
        {40, 40,  20, 35},
        {20, 40,  20, 80},
        {50, 40,  40, 40},
        {70, 40,  70, 50},
        {70, 50,  70, 50},
        {70, 70,  70, 70},
        {75, 70,  70, 70},
        {85, 70,  80, 70},
        {85, 70,  80, 70},
        {85, 70,  80, 70},
        {95, 80,  95, 80},
        {95, 90,  95, 90},
    };

    static {
        // results unused
        String[] unusedText = { "" + Localization.get(13) + "" };
        String[] unusedTexts = {
            "" + Localization.get(93) + "",
            "" + Localization.get(94) + "",
            "" + Localization.get(95) + "",
            "" + Localization.get(96) + ""
        };
        int[] unusedFractions = { 21845, 43690, 65536 };
    }

    /**
     * Same as statAt; row is a row of PLAYER_STATS and stat a column from 0 to 3, and out-of-range
     * values throw ArrayIndexOutOfBoundsException.
     */
    public static int getStat(int row, int stat) {
        return statAt(row, stat);
    }

    public static int statAt(int row, int stat) {
        return PLAYER_STATS[row][stat];
    }

    // animation
    private int animFrame = 0;
    private int animTimer = 200;

    public PlayerSelectScreen() {
        super(2, true);

        animations = new koreanMagpieViper("/portraits.is.anim", false, false);
        // The animation resource and portrait sprite are static, so each new screen replaces those
        // of the last.
        portraitSprite = animations.getSprite("portrait");

        // create the title panel (top)
        bahamaPintail labelFont = MenuBase.smallFont;
        titleLabel = new TextLabel(MenuBase.titleFont, "" + Localization.get(87) + "");
        // Both name labels start with short names, but refreshLabels at the end of the constructor
        // replaces them with full names from PLAYER_NAMES.
        leftLabel = new TextLabel(labelFont, PLAYER_SHORT_NAMES[defaultLeftIndex()]);
        vsLabel = new TextLabel(MenuBase.titleFont, "VS");
        rightLabel = new TextLabel(labelFont, PLAYER_SHORT_NAMES[opponentPlayerId()]);

        // layout: vertical regions
        gap = greenFrog.spacing(4);
        portraitHeight = (portraitSprite != null)
                ? (portraitSprite.getHeight(0) + gap * 2) : 0;
        statRowHeight = MenuBase.smallFont.getHeight() + 2 + 2;
        short barH = Game.barSprite.getHeight(0);
        layoutTop = greenFrog.margin(2) + barH / 2;
        playerNameY = layoutTop + barH + barH / 2;
        // With layoutTop 14, barH 20, gap 6 and portraitHeight 60: playerNameY = 14+20+10 = 44, rowY =
        // 14+40+6+60+10 = 130, and panelY on the next line is 150.
        rowY = layoutTop + barH * 2 + gap + portraitHeight + barH / 2;
        panelY = layoutTop + barH * 3 + gap + portraitHeight + barH / 2;
        scoreboardY = panelY + greenFrog.spacing(2);

        // create the scoreboard
        scoreboard = new Scoreboard(this);
        scoreboard.init();

        // add components
        addWidget(titleLabel, barH / 2);
        addWidget(leftLabel, playerNameY);
        // Halfway between the two name rows: 87 with playerNameY 44 and rowY 130.
        addWidget(vsLabel, playerNameY + (rowY - playerNameY) / 2);
        addWidget(rightLabel, rowY);
        addWidget(scoreboard, scoreboardY + scoreboard.bounds.height / 2);

        refreshLabels();
    }

    private static void pauseAnimations() {
        try { animations.pause(); } catch (Exception ex) { ex.printStackTrace(); }
    }

    private static void resumeAnimations() {
        try { animations.resume(); } catch (Exception ex) { ex.printStackTrace(); }
    }

    // ---- lifecycle ----

    public final void show() {
        // reset the selection outside mode 1: the player is chosen first again
        if (Game.mode != 1) {
            // Outside mode 1 each showing restarts at player position 0, and the opponent starts
            // at Game.saveData[0] capped at the last position, e.g. 4 stays 4 while 12 becomes 9.
            selectedIndex = 0;
            choosingOpponent = false;
            updateLeftName(0);
            opponentIndex = (Game.saveData[0] < PLAYER_IDS.length - 1) ? Game.saveData[0] : PLAYER_IDS.length - 1;
        }

        if (Game.subMode == -1 && Game.mode == 0) {
            Game.subMode = 1;
        }

        // Track 1 loops; if it is already loaded it is rewound rather than reloaded.
        MusicPlayer.playTrack(0, 1, true);
        pauseAnimations();
        refreshLabels();
        super.show();

        MenuBase.animateItem(titleLabel, 18, 7 * 100, 3 * 100);
        MenuBase.animateItem(vsLabel, 18, 8 * 100, 3 * 100);
        MenuBase.animateItem(leftLabel, 16, 9 * 100, 3 * 100 + 50);
        MenuBase.animateItem(rightLabel, 17, 12 * 100, 3 * 100 + 50);
        MenuBase.animateItem(scoreboard, 19, 12 * 100, 7 * 100 + 50);
        // Set only after super.show and the item animations are started, so paint draws nothing
        // before then.
        shown = true;
    }

    public final void hide() {
        shown = false;
        super.hide();
        // Animations paused while the screen is shown are resumed after the base class hides it.
        resumeAnimations();
    }

    // ---- helpers ----

    private static int defaultLeftIndex() {
        return 0;
    }

    public static int indexOfId(int id) {
        for (int i = 0; i < PLAYER_IDS.length; i++) {
            // Returns the id's position, e.g. id 0 gives 9; an unknown id gives 0, the same as id
            // 2.
            if (id == PLAYER_IDS[i]) return i;
        }
        return 0;
    }

    public static int indexOfName(String name) {
        // Compared case-insensitively against the start of the trimmed name, so "Jones senior"
        // finds "JONES" at 5 and "Referee" finds "REF" at 1. The first match wins and no match
        // returns 0, like "O'SULLIVAN"; a null name throws from trim().
        name = name.trim();
        for (int i = 0; i < PLAYER_SHORT_NAMES.length; i++) {
            if (name.regionMatches(true, 0, PLAYER_SHORT_NAMES[i], 0, PLAYER_SHORT_NAMES[i].length()))
                return i;
        }
        return 0;
    }

    public static int opponentPlayerId() {
        return PLAYER_IDS[opponentIndex];
    }

    public final void refreshLabels() {
        super.refreshLabels();
        // In mode 1 the title changes only once the match is locked; otherwise it shows one text
        // while choosing the player and another while choosing the opponent.
        if (Game.mode == 1) {
            if (matchLocked) titleLabel.setText("" + Localization.get(88) + "");
        } else {
            String title;
            if (choosingOpponent) {
                title = "" + Localization.get(92) + "";
            } else {
                title = "" + Localization.get(88) + "";
            }
            titleLabel.setText(title);
        }
        // A locked match hides the player's name, while the right label always shows the opponent
        // at opponentIndex.
        if (matchLocked) leftLabel.setText("");
        else leftLabel.setText(PLAYER_NAMES[PLAYER_IDS[selectedIndex]]);
        rightLabel.setText(PLAYER_NAMES[opponentPlayerId()]);
        int h = 0;
    }

    public final void paint(Graphics g) {
        if (!shown) return;
        // toggle the arrow frame every 200 ms
        animTimer -= GameEngine.frameDelta;
        // At 20 ms per frame the timer first drops below zero on the eleventh paint, at -20, and
        // refills to 180, so the arrow frame flips about every 200 ms.
        if (animTimer < 0) {
            animTimer += 200;
            animFrame = 1 - animFrame;
        }
        super.paint(g);

        // arrows beside the label currently being changed
        if (Game.mode == 0 || Game.mode == 2 || matchLocked) {
            // Arrows appear in modes 0 and 2 or on a locked match, the cases in which handleKeys
            // moves the selection; they flank the opponent label while choosing the opponent or
            // when locked, else the player label.
            TextLabel active = (matchLocked|| choosingOpponent) ? rightLabel : leftLabel;
            // Each arrow is centred vertically on the label and kept 2 px clear of its edge.
            short arrowY = active.bounds.y;
            // left arrow at the label's left edge
            Game.leftTriSprite.draw(g, animFrame, active.bounds.x - Game.leftTriSprite.getWidth(0) - 2,
                    arrowY + active.bounds.height / 2 - Game.leftTriSprite.getHeight(0) / 2);
            // right arrow at the label's right edge
            Game.rightTriSprite.draw(g, animFrame, active.bounds.x + active.bounds.width + 2,
                    arrowY + active.bounds.height / 2 - Game.rightTriSprite.getHeight(0) / 2);
        }

    }

    private void confirmSelection() {
        // A locked match ignores confirmation.
        if (matchLocked) return;
        if (!choosingOpponent) {
            // lock player, move to opponent
            choosingOpponent = true;
            spiderMonkey.playerId = PLAYER_IDS[selectedIndex];
            updateRightName(opponentIndex); // setup opponent panel
            refreshLabels();
        } else {
            // lock opponent, start match
            int opponentId = PLAYER_IDS[opponentIndex];
            spiderMonkey.setOpponent(opponentId);
            // Only outside mode 1 is the turn count set to 1 before the game starts.
            if (Game.mode != 1) {
                bison.setTurnCount(1);
            }
            Game.instance.startGame();
        }
    }

    // name swapping on movement

    private void updateRightName(int newIndex) {
        int id = PLAYER_IDS[newIndex];
        rightLabel.setText(PLAYER_NAMES[id]);
        refreshLabels();
    }

    private void updateLeftName(int newIndex) {
        int id = PLAYER_IDS[newIndex];
        leftLabel.setText(PLAYER_NAMES[id]);
        refreshLabels();
    }

    // ---- input ----

    // bit 2 steps back, bit 4 steps forward, 0x210 confirms
    public final boolean handleKeys(int keyPressed, int keyReleased) {
        // Movement works only in modes 0 and 2 or on a locked match in mode 1, while confirmation
        // below is checked in every mode; both directions can apply in one call, back first.
        if (Game.mode == 0 || Game.mode == 2 || (Game.mode == 1 && matchLocked)) {
            if ((keyPressed & 2) != 0) {
                if (choosingOpponent) {
                    // Same as the larger of index - 1 and 0, so position 0 stays put.
                    opponentIndex = (opponentIndex - 1 > 0) ? (opponentIndex - 1) : 0;
                    updateRightName(opponentIndex);
                } else {
                    selectedIndex = (selectedIndex - 1 > 0) ? (selectedIndex - 1) : 0;
                    updateLeftName(selectedIndex);
                }
            }
            if ((keyPressed & 4) != 0) {
                if (choosingOpponent) {
                    // A forward step stops at Game.saveData[0] and then at the last position, 9;
                    // with saveData[0] at 3, index 2 moves to 3 and 3 stays 3.
                    opponentIndex = (opponentIndex + 1 < Game.saveData[0]) ? (opponentIndex + 1) : Game.saveData[0];
                    opponentIndex = opponentIndex < PLAYER_IDS.length - 1 ? opponentIndex : PLAYER_IDS.length - 1;
                    updateRightName(opponentIndex);
                } else {
                    selectedIndex = (selectedIndex + 1 < Game.saveData[0]) ? (selectedIndex + 1) : Game.saveData[0];
                    selectedIndex = selectedIndex < PLAYER_IDS.length - 1 ? selectedIndex : PLAYER_IDS.length - 1;
                    updateLeftName(selectedIndex);
                }
            }
        }
        if ((keyPressed & 0x210) != 0) {
            confirmSelection();
        }
        return true;
    }
}
