package com.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The pack's persistent menu module ("com.game.j"): it draws the pack's name and its games on the
 * canvas screen, moves with up and down and starts the chosen game with fire or 5. It stays cached
 * when a game restarts the pack.
 */
public class j extends GameModule {

   /**
    * Game n of the pack is the session class games[n - 1]: 1 pool, 2 darts.
    */
   private final String[] games = new String[]{"com.slg.j2me.game.GameApp", "Main"};
   private int selected;
   private String message;

   public void start(Object[] args) {
      this.selected = 0;
      this.message = null;
   }

   public void release() {
   }

   public boolean needsCanvas() {
      return true;
   }

   public boolean needsSecondaryScreen() {
      return false;
   }

   public String getScreenName() {
      return "com.spl.f";
   }

   public boolean isStartupModule() {
      return true;
   }

   /**
    * The session class of game number key, or null.
    */
   public Object getValue(byte key) {
      // Game numbers start at 1; 0 or anything past the list gives null. For example, 2 gives
      // "Main".
      return key >= 1 && key <= this.games.length?this.games[key - 1]:null;
   }

   public String getInfo(String key) {
      return GameMidlet.instance.getAppProperty(key);
   }

   public void keyReleased(int keyCode) {
      int action = ((Canvas)GameMidlet.instance.currentScreen.asDisplayable()).getGameAction(keyCode);
      if(action == Canvas.UP) {
         // Adding the length keeps the remainder non-negative, so up from the first game wraps to
         // the last.
         this.selected = (this.selected + this.games.length - 1) % this.games.length;
      } else if(action == Canvas.DOWN) {
         this.selected = (this.selected + 1) % this.games.length;
      } else if(action == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
         this.startGame(this.games[this.selected]);
      }

   }

   /**
    * A second fire while a game is starting does nothing.
    */
   private void startGame(final String className) {
      // message stays set until start runs again, so only the first fire starts a thread.
      if(this.message != null) {
         return;
      }

      this.message = "Loading...";
      (new Thread() {
         public void run() {
            GameMidlet.instance.stopGame();
            GameMidlet.instance.restartGame(className);
         }
      }).start();
   }

   public void paint(Graphics g) {
      Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
      // Each row is the font height plus 8; the bar begins 4 pixels above the text.
      int lineHeight = font.getHeight() + 8;
      g.setColor(0x000000);
      g.fillRect(0, 0, 240, 320);
      g.setFont(font);
      g.setColor(0xFFFFFF);
      g.drawString(GameMidlet.instance.getModuleInfo("Game-Name"), 120, 40, Graphics.TOP | Graphics.HCENTER);

      for(int index = 0; index < this.games.length; ++index) {
         // When the game has no Name property, its class name is shown instead.
         String name = GameMidlet.instance.getGameProperty("Name", index + 1);
         int y = 120 + index * lineHeight;
         if(index == this.selected) {
            g.setColor(0x2060C0);
            g.fillRect(20, y - 4, 200, lineHeight);
         }

         g.setColor(0xFFFFFF);
         g.drawString(name == null?this.games[index]:name, 120, y, Graphics.TOP | Graphics.HCENTER);
      }

      if(this.message != null) {
         g.setColor(0xFFFF00);
         g.drawString(this.message, 120, 260, Graphics.TOP | Graphics.HCENTER);
      }

   }
}
