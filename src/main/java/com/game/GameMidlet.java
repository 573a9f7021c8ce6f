/*
 * Runs the game's MIDlet lifecycle and acts as a hub for the rest of the game. It loads GameModule
 * classes by name through reflection and caches them in a table capped at ten entries. It can also
 * walk the fixed moduleNames list one module at a time. Starting a module creates the shared
 * canvas and secondary screens when they are first needed, switches the display to the screen the
 * module names, and then starts it. A GameSession, loaded by class name in restartGame and dropped
 * in stopGame, receives start, pause, hide and show calls while running is set.
 */
package com.game;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

public class GameMidlet extends MIDlet implements GameConstants, EventListener {

   /**
    * Set in the constructor. Other classes, such as f, reach the MIDlet through it, and
    * getDisplay, getGameProperty and openPlatformUrl also go through it.
    */
   public static GameMidlet instance;
   /**
    * Nulled by destroyApp and restartGame; initModule creates a new one whenever it finds it null.
    */
   public ResourceManager loader;
   /**
    * Cleared only after the first startup module's start call returns, so isFirstModuleRunning can
    * be true only during that call.
    */
   private boolean firstLaunch = true;
   private final String recordStorePrefix = "SRS";
   /**
    * Part of every record store name: readRecord and writeRecord build "SRS", then this id, then
    * "." and the short name.
    */
   private final int recordStoreId = 27190;
   private final byte defaultMode = 1;
   private GameSession session;
   /**
    * Cache of loaded modules keyed by class name, holding at most maxModules entries. A repeated
    * name therefore yields the same instance.
    */
   private Hashtable modules;
   private final byte maxModules = 10;
   /**
    * The running module; currentModuleName is its cache key, which initModule uses to drop it from
    * the cache when it is replaced.
    */
   private GameModule currentModule;
   private String currentModuleName;
   /**
    * Position in moduleNames of the next name nextModule will try. Only nextModule and
    * skipPastPersistentModule change it, and both only move it forward.
    */
   private int moduleIndex = 0;
   /**
    * Fixed start-up order walked by nextModule. Names may repeat, and a repeated name reuses the
    * cached module.
    */
   public final String[] moduleNames;
   /**
    * The ScreenView last shown through switchScreen. showDisplayable sets it to null while another
    * Displayable is on screen, which also stops f from painting.
    */
   public ScreenView currentScreen;
   private ScreenView secondaryScreen;
   private ScreenView canvasScreen;
   /**
    * Read by startApp and pauseApp and written by restartGame and stopGame, hence volatile. The
    * session only gets lifecycle calls while this is set.
    */
   public volatile boolean running;
   private String localeProperty = "Skinner-Force-Locale";
   private String localeSystemProperty = "microedition.locale";
   private String autoPrefix = "auto-";
   private String menuLocale = "menu";
   private final String wapMode = "wap";
   private final String wapStaticMode = "wapstatic";
   private final String staticMode = "static";
   private final String offMode = "off";
   private final String skinnerProperty = "Skinner_MG_Impl";


   /**
    * Stores the singleton before anything else, then hands itself to a Starter run on a new
    * thread, so the constructor returns without waiting for that work.
    */
   public GameMidlet() {
      this.moduleNames = new String[]{"com.game.r", "com.game.w", "com.game.t", "com.game.n", "com.game.n", "com.game.o", "com.game.p", "com.game.q", "com.game.v", "com.game.bm", "com.game.ex", "com.game.j", "com.game.n", "com.game.p"};
      instance = this;
      this.loader = new ResourceManager();
      this.modules = new Hashtable();
      (new Thread(new Starter(this))).start();
   }

   /**
    * Instantiates a screen by class name through its public no-argument constructor. Returns null
    * if the class is missing or cannot be instantiated.
    */
   private ScreenView createScreen(String className) {
      Object screen = null;


      try {
         Class screenClass = Class.forName(className);
         ScreenView created = (ScreenView)screenClass.newInstance();
         if(created != null) {
            screen = created;
         }
      } catch (ClassNotFoundException e) {
         ;
      } catch (InstantiationException e) {
         ;
      } catch (IllegalAccessException e) {
         ;
      }

      return (ScreenView)screen;
   }

   /**
    * Forwards to the session only after restartGame has set running and loaded a session; before
    * that it does nothing.
    */
   public void startApp() {
      if(this.running && this.session != null) {
         this.session.start();
      }

   }

   public void pauseApp() {
      if(this.running && this.session != null) {
         this.session.pause();
      }

   }

   /**
    * Drops the screen and loader references; initModule creates new ones if a module is started
    * again.
    */
   public void destroyApp(boolean unconditional) {
      this.canvasScreen = null;
      this.secondaryScreen = null;
      this.loader = null;
   }

   /**
    * Tries names from moduleIndex onward until one loads, leaving moduleIndex just past the name
    * returned. Example: from index 0, if "com.game.r" fails and "com.game.w" loads, the index ends
    * at 2. Returns null once the list is used up.
    */
   private GameModule nextModule() {
      GameModule module = null;
      if(this.moduleIndex >= this.moduleNames.length) {
         return module;
      } else {
         while((module = this.loadModule(this.moduleNames[this.moduleIndex++])) == null) {
            if(this.moduleIndex >= this.moduleNames.length) {
               return module;
            }
         }

         return module;
      }
   }

   /**
    * Moves moduleIndex just past the first "com.game.j" at or after the current index. If there is
    * none, the index stays as it is.
    */
   private void skipPastPersistentModule() {
      for(int index = this.moduleIndex; index < this.moduleNames.length; ++index) {
         if(this.moduleNames[index].equals("com.game.j")) {
            this.moduleIndex = index + 1;
            break;
         }
      }

   }

   /**
    * True once the walk has passed "com.game.j", i.e. it appears among the names before
    * moduleIndex.
    */
   public boolean persistentModuleReached() {
      for(int index = 0; index < this.moduleIndex && index < this.moduleNames.length; ++index) {
         if(this.moduleNames[index].equals("com.game.j")) {
            return true;
         }
      }

      return false;
   }

   /**
    * Can stop the running session before fetching a module; the module is only loaded, not
    * started.
    */
   public GameModule loadModuleAndReset(String className, boolean stopFirst) {
      if(stopFirst) {
         this.stopGame();
      }

      return this.loadModule(className);
   }

   /**
    * A cached module is returned as it is. A new name is instantiated only while the cache holds
    * fewer than maxModules entries, and only a GameModule result is cached and returned. Any
    * failure gives null.
    */
   public GameModule loadModule(String className) {
      Object module = null;


      try {
         Object cached = this.modules.get(className);
         if(cached != null) {
            return (GameModule)cached;
         }

         // With ten entries cached, any uncached name returns null instead of growing the table.
         if(this.modules.size() == this.maxModules) {
            return (GameModule)module;
         }

         Object created = Class.forName(className).newInstance();
         if(created instanceof GameModule) {
            module = created;
            this.modules.put(className, module);
         }
      } catch (ClassNotFoundException e) {
         ;
      } catch (Exception e) {
         ;
      }

      return (GameModule)module;
   }

   /**
    * Logs each cached module's toString, in hash table order.
    */
   public void printModules() {
      StringBuffer buffer = new StringBuffer("Modules:");
      Enumeration keys = this.modules.keys();

      while(keys.hasMoreElements()) {
         buffer.append(this.modules.get(keys.nextElement())).append(" ");
      }

      this.log(buffer.toString(), "CoreMIDlet");
   }

   public Display getDisplay() {
      return Display.getDisplay(instance);
   }

   /**
    * Returns what the display shows only when it is not the current ScreenView, so callers get
    * null while a game screen is in front.
    */
   public Displayable getCurrentDisplayable() {
      Displayable current = this.getDisplay().getCurrent();
      if(this.currentScreen != null && current == this.currentScreen.asDisplayable()) {
         current = null;
      }

      return current;
   }

   /**
    * Shows a plain Displayable in place of the game screens; null input does nothing.
    */
   public void showDisplayable(Displayable displayable) {
      if(displayable != null) {
         // Clearing currentScreen first stops f.paint from drawing modules, and makes switchScreen
         // treat any selected screen as a change.
         this.currentScreen = null;
         // The collection and the 200 ms pauses before and after setCurrent give the display time
         // around the switch.
         System.gc();

         try {
            Thread.sleep(200L);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }

         Display display = this.getDisplay();
         if(this.session != null) {
            // Remembered on the session so restoreDisplayable can put it back.
            this.session.savedDisplayable = displayable;
         }

         display.setCurrent(displayable);
         Thread.yield();

         try {
            Thread.sleep(200L);
         } catch (InterruptedException e) {
            ;
         }
      }

   }

   /**
    * Requires a session. Puts back the Displayable last saved by showDisplayable, unless stopGame
    * has cleared it.
    */
   public void restoreDisplayable() {
      if(this.session.savedDisplayable != null) {
         this.getDisplay().setCurrent(this.session.savedDisplayable);
      }

   }

   /**
    * Requires currentScreen to be set; calls onHide, then onPause, on it.
    */
   public void restartScreen() {
      this.currentScreen.onHide();
      this.currentScreen.onPause();
   }

   /**
    * Only the keys "com.spl.g" and "com.spl.f" select a screen, and only one that has already been
    * created. The display changes only when that screen differs from currentScreen; any other name
    * leaves it as it is. restartScreen runs in every case, so currentScreen must already be set
    * when nothing is selected.
    */
   public void switchScreen(String screenName) {
      ScreenView next = null;
      if(screenName.equals("com.spl.g") && this.secondaryScreen != null) {
         if(this.currentScreen != this.secondaryScreen) {
            next = this.secondaryScreen;
         }
      } else if(screenName.equals("com.spl.f") && this.canvasScreen != null && this.currentScreen != this.canvasScreen) {
         next = this.canvasScreen;
      }

      if(next != null) {
         next.show(this.getDisplay());
         this.currentScreen = next;
      }

      this.restartScreen();
   }

   /**
    * With a null className, takes the next loadable name from moduleNames and exits the MIDlet
    * when none remains. Otherwise it loads the named module. Returns false when no module loads
    * and true after it has been started.
    */
   public synchronized boolean startModule(String className, Object[] args, boolean replaceCurrent) {
      GameModule module = null;
      if(className == null) {
         module = this.nextModule();
         if(module == null) {
            this.exitApp();
            return false;
         }

         // nextModule left the index one past the name it loaded, so this recovers that name to
         // use as the cache key.
         className = this.moduleNames[this.moduleIndex - 1];
      } else {
         module = this.loadModule(className);
      }

      if(module == null) {
         return false;
      } else {
         this.initModule(module, className, args, replaceCurrent);
         return true;
      }
   }

   /**
    * With replaceCurrent, the old module is dropped from the cache before release. A later load
    * therefore creates a fresh instance instead of reusing the released one. A module that
    * replaces itself (a repeated name, returned from the cache) is kept and started again.
    */
   private void initModule(GameModule module, String className, Object[] args, boolean replaceCurrent) {
      if(this.currentModule != null && replaceCurrent && this.currentModule != module) {
         this.modules.remove(this.currentModuleName);
         this.currentModule.release();
         this.currentModule = null;
      }

      // restartGame and destroyApp null the loader, so a module started afterwards gets a new one.
      if(this.loader == null) {
         this.loader = new ResourceManager();
      }

      System.gc();

      try {
         Thread.sleep(100L);
      } catch (InterruptedException e) {
         ;
      }

      // Screens are created the first time a module asks for them. They are then kept for later
      // modules until restartGame or destroyApp drops them.
      if(this.canvasScreen == null && module.needsCanvas()) {
         this.canvasScreen = this.createScreen("com.game.f");
      }

      if(this.secondaryScreen == null && module.needsSecondaryScreen()) {
         this.secondaryScreen = this.createScreen("com.spl.g");
      }

      System.gc();

      try {
         Thread.sleep(100L);
      } catch (InterruptedException e) {
         ;
      }

      if(this.modules == null) {
         this.modules = new Hashtable();
      }

      // Set before switchScreen and start, so f paints and forwards keys to the new module from
      // its first frame.
      this.currentModule = module;
      this.currentModuleName = className;
      System.gc();

      try {
         Thread.sleep(100L);
      } catch (InterruptedException e) {
         ;
      }

      // Selects and shows the screen the module names before the module is started.
      instance.switchScreen(module.getScreenName());
      this.currentModule.start(args);
      if(this.currentModule.isStartupModule() && this.firstLaunch) {
         this.firstLaunch = false;
      }

   }

   /**
    * Requires a module to have been started. True only while the first startup module is inside
    * its own start call.
    */
   public boolean isFirstModuleRunning() {
      return this.currentModule.isStartupModule() && this.firstLaunch;
   }

   public GameModule getCurrentModule() {
      return this.currentModule;
   }

   /**
    * Instantiates the session class by name. Any failure, or a class that is not a GameSession,
    * gives null.
    */
   private GameSession loadGame(String className) {
      Object session = null;


      try {
         Class sessionClass = Class.forName(className);
         Object created = sessionClass.newInstance();
         if(created instanceof GameSession) {
            session = created;
         }
      } catch (Exception e) {
         ;
      }

      return (GameSession)session;
   }

   /**
    * Only runs while stopped. It tears down screens, the loader, the registry and every cached
    * module except "com.game.j", which survives restarts. Then it loads the session named by
    * className and sets running before starting it.
    */
   public synchronized void restartGame(String className) {
      // Does nothing while running is set, so stopGame must come first for a restart to take
      // effect.
      if(!this.running) {
         try {
            Thread.sleep(1000L);
            // Later sequence walks resume after "com.game.j" rather than repeating the modules
            // before it.
            this.skipPastPersistentModule();
            // Needs currentScreen set, since restartScreen calls into it.
            this.restartScreen();
            if(this.secondaryScreen != null) {
               // Each screen gets onShow before it is dropped; for f this runs onPause, then
               // onHide.
               this.secondaryScreen.onShow();
            }

            this.secondaryScreen = null;
            if(this.canvasScreen != null) {
               this.canvasScreen.onShow();
            }

            this.canvasScreen = null;
            // Empties the loader and the Registry before the loader reference is dropped;
            // initModule creates a new loader later.
            this.loader.clear();
            this.loader = null;
            Registry.getInstance().clear();
            Enumeration keys = this.modules.keys();

            // Every loaded module except com.game.j is released.
            while(keys.hasMoreElements()) {
               String key = (String)keys.nextElement();
               if(!key.equals("com.game.j")) {
                  Object removed = this.modules.remove(key);
                  if(removed != null) {
                     ((GameModule)removed).release();
                     removed = null;
                  }
               }
            }

            // Collects and pauses twice, 600 ms in all, before the new session is created.
            System.gc();
            Thread.sleep(100L);
            System.gc();
            Thread.sleep(500L);
            this.session = this.loadGame(className);
            // Set even when loadGame returned null, so a later restartGame does nothing until
            // stopGame clears it. Exceptions from start are swallowed.
            this.running = true;
            if(this.session != null) {
               try {
                  this.session.start();
               } catch (Exception e) {
                  ;
               }
            }

            Thread.sleep(50L);
         } catch (InterruptedException e) {
            ;
         }

      }
   }

   /**
    * Clears running before stopping the session, so startApp and pauseApp stop forwarding to it.
    * The session and its saved Displayable are dropped even when not running, and the call ends
    * with a one-second pause.
    */
   public synchronized void stopGame() {
      if(this.running) {
         this.running = false;

         try {
            this.session.stop(false);
         } catch (Exception e) {
            ;
         }
      }

      if(this.session != null) {
         this.session.savedDisplayable = null;
         this.session = null;
      }

      System.gc();

      try {
         Thread.sleep(1000L);
      } catch (InterruptedException e) {
         ;
      }

   }

   /**
    * Builds the attribute name from the game number and key and returns that application property,
    * or null. Example: key "Name" with 2 gives "Game2-Name".
    */
   public String getGameProperty(String key, int gameNumber) {
      String propertyName = (new StringBuffer()).append("Game").append(gameNumber).append("-").append(key).toString();
      return instance.getAppProperty(propertyName);
   }

   /**
    * Keeps only the text after the last '.' (char 46) in name, so "com.game.j" becomes "j" and the
    * store "SRS27190.j" is opened or created. Returns record 1 as trimmed text, or null when the
    * store cannot be opened, is empty, or reading fails. The store is closed whenever it was
    * opened.
    */
   public String readRecord(String name) {
      boolean opened = false;
      byte[] data = null;
      String result = null;
      int dot = name.lastIndexOf(46);
      if(dot != -1) {
         name = name.substring(dot + 1, name.length());
      }

      RecordStore store = null;

      try {
         store = RecordStore.openRecordStore((new StringBuffer()).append("SRS").append(this.recordStoreId).append(".").append(name).toString(), true);
         opened = true;
      } catch (Exception e) {
         ;
      }

      try {
         if(opened && store != null && store.getNumRecords() > 0) {
            data = store.getRecord(1);
            if(data != null) {
               String text = new String(data);
               result = text.trim();
            }
         }
      } catch (Exception e) {
         ;
      }

      try {
         if(store != null) {
            store.closeRecordStore();
         }
      } catch (Exception e) {
         ;
      }

      return result;
   }

   /**
    * Uses the same store name as readRecord and keeps the value in record 1, encoded by getBytes
    * with the platform default encoding.
    */
   public void writeRecord(String name, String value) {
      boolean opened = false;
      int dot = name.lastIndexOf(46);
      if(dot != -1) {
         name = name.substring(dot + 1, name.length());
      }

      RecordStore store = null;

      try {
         store = RecordStore.openRecordStore((new StringBuffer()).append("SRS").append(this.recordStoreId).append(".").append(name).toString(), true);
         opened = true;
      } catch (Exception e) {
         ;
      }

      if(opened && store != null) {
         try {
            byte[] bytes = value.getBytes();

            byte exists;
            try {
               // getRecord throws InvalidRecordIDException when record 1 is absent, which chooses
               // between overwriting and adding. A store's first added record receives ID 1.
               store.getRecord(1);
               exists = 1;
            } catch (InvalidRecordIDException e) {
               exists = 0;
            }

            if(exists != 0) {
               store.setRecord(1, bytes, 0, bytes.length);
            } else {
               store.addRecord(bytes, 0, bytes.length);
            }
         } catch (Exception e) {
            ;
         }
      }

      try {
         if(store != null) {
            store.closeRecordStore();
         }
      } catch (Exception e) {
         ;
      }

   }

   /**
    * May create and cache the module if it is not loaded yet; returns null when loading fails.
    */
   public Object getModuleValue(String className, byte key) {
      GameModule module = this.loadModule(className);
      return module == null?null:module.getValue(key);
   }

   /**
    * "Game-Name" is answered with fixed text; any other key needs a current module.
    */
   public String getModuleInfo(String key) {
      return key.equals("Game-Name")?"World champions pack":this.currentModule.getInfo(key);
   }

   /**
    * Returns an index into GameConstants.LANGUAGES, or -1 when nothing matches. The forced
    * property defaults to "auto-" when absent.
    */
   public byte detectLocale() {
      String forced = this.getAppProperty(this.localeProperty);
      if(null == forced) {
         forced = this.autoPrefix;
      }

      // The system language is the first two lowercase letters of microedition.locale, or empty if
      // that property is missing or shorter.
      String systemLocale = System.getProperty(this.localeSystemProperty);

      String systemLanguage = "";
      try {
         systemLanguage = systemLocale.toLowerCase().trim().substring(0, 2);
      } catch (Exception e) {
         ;
      }

      String language;
      byte index;
      // In auto mode the system language is tried first and the two letters after "auto-" are the
      // fallback. For example, "auto-de" tries the system language, then "de".
      if(forced.startsWith(this.autoPrefix)) {
         language = systemLanguage;

         for(index = 0; index < GameConstants.LANGUAGES.length; ++index) {
            if(language.equals(GameConstants.LANGUAGES[index])) {
               return index;
            }
         }

         language = "";

         try {
            language = forced.substring(5, 7);
         } catch (Exception e) {
            ;
         }

         for(index = 0; index < GameConstants.LANGUAGES.length; ++index) {
            if(language.equals(GameConstants.LANGUAGES[index])) {
               return index;
            }
         }
      } else if(!forced.equals(this.menuLocale)) {
         language = "";

         try {
            language = forced.substring(0, 2);
         } catch (Exception e) {
            ;
         }

         // "cs" is matched under the code "cz".
         if("cs".equals(language)) {
            language = "cz";
         }

         for(index = 0; index < GameConstants.LANGUAGES.length; ++index) {
            if(language.equals(GameConstants.LANGUAGES[index])) {
               return index;
            }
         }

         language = systemLanguage;

         for(index = 0; index < GameConstants.LANGUAGES.length; ++index) {
            if(language.equals(GameConstants.LANGUAGES[index])) {
               return index;
            }
         }
      }

      return -1;
   }

   public void notifyGameHidden() {
      if(this.session != null) {
         this.session.onHidden();
      }

   }

   public void notifyGameShown() {
      if(this.session != null) {
         this.session.onShown();
      }

   }

   /**
    * Maps the Skinner_MG_Impl property: "wap" gives 0, "wapstatic" 1, "static" 2, and every other
    * value, including missing, empty and "off", gives 3.
    */
   public byte getSkinnerMode() {
      String value = instance.getAppProperty("Skinner_MG_Impl");
      byte mode;
      if(value != null && !value.equals("")) {
         if(!value.equals("static") && !value.equals("wap") && !value.equals("wapstatic")) {
            mode = 3;
         } else {
            mode = 3;
            if(value.equals("off")) {
               mode = 3;
            } else if(value.equals("wap")) {
               mode = 0;
            } else if(value.equals("wapstatic")) {
               mode = 1;
            } else if(value.equals("static")) {
               mode = 2;
            }
         }
      } else {
         mode = 3;
      }

      return mode;
   }

   /**
    * Pauses a second on each side of the platform request, then exits the MIDlet whether or not
    * the request could be handled.
    */
   public void openPlatformUrl(String url) {
      System.gc();

      try {
         Thread.sleep(1000L);
      } catch (InterruptedException e) {
         ;
      }

      try {
         instance.platformRequest(url);
      } catch (ConnectionNotFoundException e) {
         ;
      }

      try {
         Thread.sleep(1000L);
      } catch (Exception e) {
         ;
      }

      instance.exitApp();
   }

   /**
    * notifyDestroyed ends the MIDlet without destroyApp being called.
    */
   public void exitApp() {
      this.notifyDestroyed();
   }

   /**
    * Writes to standard output in the form "Thread: <name>, Class: <source>, Out: <message>".
    */
   public void log(String message, String source) {
      System.out.println((new StringBuffer()).append("Thread: ").append(Thread.currentThread().getName()).append(", ").append("Class: ").append(source).append(", ").append("Out: ").append(message).toString());
   }

   /**
    * Maps a type code and a short name to a class through Class.forName, testing the pairs in
    * order. The first match wins, and null is returned when none fits. Any Throwable from loading
    * escapes unchecked through rethrow.
    */
   public Class resolveClass(String name, int type) {
      try {
         if(type == 2 && "null".equals(name)) {
            return Class.forName("com.spl.z");
         }
         if(type == 2 && "a".equals(name)) {
            return Class.forName("bbea");
         }
         if(type == 2 && "c".equals(name)) {
            return Class.forName("bbda");
         }
         if(type == 2 && "j".equals(name)) {
            return Class.forName("bbca");
         }
         if(type == 2 && "f".equals(name)) {
            return Class.forName("bbba");
         }
         if(type == 2 && "i".equals(name)) {
            return Class.forName("bbaa");
         }
         if(type == 2 && "null".equals(name)) {
            return Class.forName("Main");
         }
         if(type == 2 && "m".equals(name)) {
            return Class.forName("bza");
         }
         if(type == 2 && "h".equals(name)) {
            return Class.forName("bya");
         }
         if(type == 2 && "e".equals(name)) {
            return Class.forName("bxa");
         }
         if(type == 2 && "k".equals(name)) {
            return Class.forName("bwa");
         }
         if(type == 2 && "d".equals(name)) {
            return Class.forName("bva");
         }
         if(type == 2 && "g".equals(name)) {
            return Class.forName("bua");
         }
         if(type == 2 && "l".equals(name)) {
            return Class.forName("bta");
         }
         if(type == 2 && "b".equals(name)) {
            return Class.forName("bsa");
         }
         if(type == 1 && "null".equals(name)) {
            return Class.forName("ex.woodchuck");
         }
         if(type == 1 && "null".equals(name)) {
            return Class.forName("ex.wildTurkey");
         }
         if(type == 1 && "null".equals(name)) {
            return Class.forName("ex.taylorsCantil");
         }
         if(type == 1 && "null".equals(name)) {
            return Class.forName("ex.tasmanianWolf");
         }
         if(type == 1 && "null".equals(name)) {
            return Class.forName("ex.t");
         }
         if(type == 1 && "null".equals(name)) {
            return Class.forName("ex.swampWallaby");
         }
         if(type == 1 && "null".equals(name)) {
            return Class.forName("ex.spiderMonkey");
         }
         if(type == 1 && "null".equals(name)) {
            return Class.forName("ex.smoothBilledAni");
         }
         if(type == 1 && "null".equals(name)) {
            return Class.forName("ex.seminoleBat");
         }
         if(type == 1 && "null".equals(name)) {
            return Class.forName("ex.scarletTanager");
         }
         if(type == 1 && "null".equals(name)) {
            return Class.forName("ex.rufousHummingbird");
         }
         if(type == 1 && "null".equals(name)) {
            return Class.forName("ex.retriever");
         }
         if(type == 1 && "null".equals(name)) {
            return Class.forName("ex.redSquirrel");
         }
         if(type == 1 && "null".equals(name)) {
            return Class.forName("ex.redHindGrouper");
         }
         if(type == 1 && "null".equals(name)) {
            return Class.forName("ex.redheadDuck");
         }
         if(type == 1 && "null".equals(name)) {
            return Class.forName("ex.purpleCappedLory");
         }
         if(type == 1 && "null".equals(name)) {
            return Class.forName("ex.oldEnglishSheepdog");
         }
         if(type == 1 && "null".equals(name)) {
            return Class.forName("ex.narrowWingedMantis");
         }
         if(type == 1 && "null".equals(name)) {
            return Class.forName("ex.marmot");
         }
         if(type == 1 && "null".equals(name)) {
            return Class.forName("ex.lesserParapolybiaPaperWasp");
         }
         if(type == 1 && "null".equals(name)) {
            return Class.forName("ex.koreanMagpieViper");
         }
         if(type == 1 && "null".equals(name)) {
            return Class.forName("ex.koreanAlpineGrasshopper");
         }
         if(type == 1 && "null".equals(name)) {
            return Class.forName("ex.kingVulture");
         }
         if(type == 1 && "null".equals(name)) {
            return Class.forName("ex.kingCheetah");
         }
         if(type == 1 && "null".equals(name)) {
            return Class.forName("ex.jumpingSpider");
         }
         if(type == 1 && "null".equals(name)) {
            return Class.forName("ex.javanRhinoceros");
         }
         if(type == 1 && "null".equals(name)) {
            return Class.forName("ex.jackdaw");
         }
         if(type == 1 && "null".equals(name)) {
            return Class.forName("ex.hognoseSnake");
         }
         if(type == 1 && "null".equals(name)) {
            return Class.forName("ex.highBrownFritillaryButterfly");
         }
         if(type == 1 && "null".equals(name)) {
            return Class.forName("ex.gullBilledTern");
         }
         if(type == 1 && "null".equals(name)) {
            return Class.forName("ex.greenFrog");
         }
         if(type == 1 && "null".equals(name)) {
            return Class.forName("ex.fishingCat");
         }
         if(type == 1 && "null".equals(name)) {
            return Class.forName("ex.deinonychus");
         }
         if(type == 1 && "null".equals(name)) {
            return Class.forName("ex.chipmunk");
         }
         if(type == 1 && "null".equals(name)) {
            return Class.forName("ex.capuchin");
         }
         if(type == 1 && "null".equals(name)) {
            return Class.forName("ex.capePetrel");
         }
         if(type == 1 && "null".equals(name)) {
            return Class.forName("ex.butterfly");
         }
         if(type == 1 && "null".equals(name)) {
            return Class.forName("ex.blackMaskedLovebird");
         }
         if(type == 1 && "null".equals(name)) {
            return Class.forName("ex.bison");
         }
         if(type == 1 && "null".equals(name)) {
            return Class.forName("ex.bandedShrimp");
         }
         if(type == 1 && "null".equals(name)) {
            return Class.forName("ex.bahamaPintail");
         }
         if(type == 1 && "null".equals(name)) {
            return Class.forName("ex.aquaticLeech");
         }
         if(type == 1 && "null".equals(name)) {
            return Class.forName("ex.alligatorSnappingTurtle");
         }
         if(type == 1 && "null".equals(name)) {
            return Class.forName("ex.alaskaJingle");
         }
         if(type == 1 && "null".equals(name)) {
            return Class.forName("com.spl.z");
         }
         if(type == 1 && "null".equals(name)) {
            return Class.forName("com.slg.j2me.game.GameApp");
         }
         return null;
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   // Rethrows any throwable without declaring it.
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The cast to T is unchecked, so a checked exception such as ClassNotFoundException passes
      // through without a throws clause.
      throw (T) thrown;
   }

}
