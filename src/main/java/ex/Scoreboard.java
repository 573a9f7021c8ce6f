/*
 * Sizes itself in init to seven eighths of the screen width and four stat rows tall; paint reads
 * PlayerSelectScreen's static choice each time, so the bars follow the current choice without a
 * new layout.
 */
package ex;

import javax.microedition.lcdui.Graphics;

/**
 * The four stats (texts 93 to 96) of the player being chosen on the player-select screen, each as
 * a bar filled to its value out of 100.
 */
public final class Scoreboard extends Widget {
    private final PlayerSelectScreen screen;

    public Scoreboard(PlayerSelectScreen screen) {
        this.screen = screen;
    }

    public void init() {
        bounds.width = (short) (greenFrog.screenWidth * 7 / 8);
        bounds.height = (short) (screen.statRowHeight * 4);
    }

    public void paint(Graphics g) {
        // Shows the opponent's stats while one is being chosen or the match is locked, else those
        // of the player picked.
        boolean opponent = PlayerSelectScreen.choosingOpponent || PlayerSelectScreen.matchLocked;
        int id = PlayerSelectScreen.PLAYER_IDS[opponent ? PlayerSelectScreen.opponentIndex : PlayerSelectScreen.selectedIndex];
        bahamaPintail font = MenuBase.smallFont;
        int row = screen.statRowHeight;
        int labels = 0;
        for (int k = 0; k < 4; k++) {
            labels = Math.max(labels, font.stringWidth(Localization.get(93 + k)));
        }
        // Every bar starts 4 pixels past the widest of the four labels, so the bars line up and
        // end at the right edge of the bounds.
        int barX = bounds.x + labels + 4;
        int barW = bounds.x + bounds.width - barX;
        for (int k = 0; k < 4; k++) {
            int y = bounds.y + k * row;
            font.drawString(g, Localization.get(93 + k), bounds.x, y + (row - font.getHeight()) / 2, greenFrog.screenClip);
            // drawString set the screen clip; the full screen clip is taken back before the bars
            // are filled.
            resetClip(g);
            int barY = y + row / 4;
            g.setColor(0x404040);
            g.fillRect(barX, barY, barW, row / 2);
            g.setColor(0xffcc00);
            // A stat of 50 on a 100-pixel bar fills 50 pixels; each bar is half a row tall, a
            // quarter row below the row's top.
            g.fillRect(barX, barY, barW * PlayerSelectScreen.getStat(id, k) / 100, row / 2);
        }
    }
}
