/*
 * Drives MenuList, TextBlock and MenuBase through key codes and timed updates, checking selection,
 * scrolling, the page stack, dialogs and item slides. Menus records each clicked item, and each
 * command as an Integer, so a test reads the latest hook call from heard. MenuBase keeps current,
 * dialog and inputState in statics, and a page change shows only after an update, so key presses
 * and run calls alternate.
 */
package ex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import com.game.PackHost;

/** The menu toolkit's rules: selection, scrolling, the page stack, dialog commands, item moves. */
public class MenuToolkitTest {
    private static final int UP = 50, DOWN = 56, FIRE = 53, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /** A menu screen that notes what reaches its hooks. */
    static final class Menus extends MenuBase {
        final Vector heard = new Vector();

        Menus() {
            visible = true;
            softKeys = 3;
        }

        public void onButtonClicked(Page page, MenuItem item) {
            heard.addElement(item);
        }

        public void onCommand(int command) {
            // super runs first, so the record follows whatever MenuBase does with the command.
            super.onCommand(command);
            heard.addElement(new Integer(command));
        }
    }

    @BeforeClass
    public static void host() throws Exception {
        PackHost.start();
        // Both fonts are one bahamaPintail built from the koreanMagpieViper at "/none.is.anim";
        // the layout sizes follow from its getHeight.
        MenuBase.smallFont = MenuBase.titleFont = new bahamaPintail(new koreanMagpieViper("/none.is.anim", false, false), "none");
    }

    private static MenuItem item(boolean selectable) {
        MenuItem item = new MenuItem(selectable);
        item.content = new TextLabel(MenuBase.smallFont, "ITEM");
        return item;
    }

    private static MenuList list(MenuItem[] items) {
        MenuList list = new MenuList();
        for (int i = 0; i < items.length; i++) {
            list.add(items[i]);
        }
        // resetSelection after the adds moves the selection to the first selectable item, index 1
        // in the first test.
        list.resetSelection();
        return list;
    }

    private static void press(MenuBase menus, int keyCode) {
        menus.handleKeyPress(keyCode);
        menus.handleKeyRelease(keyCode);
    }

    private static void run(MenuBase menus, int ms) {
        GameEngine.frameDelta = ms;
        menus.update();
    }

    @Test
    public void selectionSkipsCaptionsAndHiddenItemsAndWrapsRound() {
        MenuItem[] items = { item(false), item(true), item(true), item(true) };
        items[2].hidden = true;
        MenuList list = list(items);
        assertEquals(1, list.selected);
        // handleKeys(8, 0) steps forward past the hidden item 2 to 3, and the next step wraps
        // round to 1; handleKeys(1, 0) steps back from 1, skipping the caption at 0, to 3.
        list.handleKeys(8, 0);
        assertSame(items[3], list.getSelected());
        list.handleKeys(8, 0);
        assertEquals(1, list.selected);
        list.handleKeys(1, 0);
        assertEquals(3, list.selected);
        // refresh moves off an item that became hidden
        items[3].hidden = true;
        list.refresh();
        assertEquals(1, list.selected);
    }

    @Test
    public void listsAndTextScrollToKeepInSightAndStopAtTheirEnds() {
        MenuItem[] items = new MenuItem[12];
        for (int i = 0; i < items.length; i++) {
            items[i] = item(true);
        }
        MenuList list = list(items);
        list.bounds.height = (short) (MenuBase.smallFont.getHeight() * 4);
        list.layout();
        assertTrue(items[0].onPage);
        assertFalse(items[11].onPage);
        // Stepping back from the first item wraps to the last, and the list scrolls so item 11 is
        // on the page and item 0 is not.
        list.handleKeys(1, 0);
        assertEquals(11, list.selected);
        assertTrue(items[11].onPage);
        assertFalse(items[0].onPage);

        TextBlock text = new TextBlock();
        text.bounds.width = 60;
        text.bounds.height = 40;
        text.append(MenuBase.smallFont, "ONE TWO THREE FOUR FIVE SIX SEVEN EIGHT\n\nNINE");
        text.layout();
        // end is the most negative scroll offset, the box height minus the laid-out text height,
        // here more than one line below zero.
        int end = 40 - text.textBounds.height;
        assertTrue(end < -MenuBase.smallFont.getHeight());
        // scroll takes 16.16 amounts, so -0x10000 moves one pixel and returns true; a huge step is
        // clamped at end or at 0 and returns false.
        assertTrue(text.scroll(-0x10000));
        assertEquals(-1, text.scrollOffset);
        assertFalse(text.scroll(-1000 << 16));
        assertEquals(end, text.scrollOffset);
        assertFalse(text.scroll(1000 << 16));
        assertEquals(0, text.scrollOffset);
    }

    @Test
    public void linksOpenPagesThatBackLeavesAndItemsReachTheHooks() {
        Menus menus = new Menus();
        MenuList sub = list(new MenuItem[] { item(true) });
        MenuItem link = new MenuItem(sub);
        link.content = new TextLabel(MenuBase.smallFont, "LINK");
        MenuItem plain = item(true);
        MenuList main = list(new MenuItem[] { link, plain });
        menus.setMenu(main);
        assertEquals(0, MenuBase.inputState);
        // keys wait until the page has come in
        press(menus, DOWN);
        assertEquals(0, main.selected);
        run(menus, 20);
        press(menus, FIRE);
        // FIRE on the link sets inputState 2 but leaves current on main; the switch to sub comes
        // with the next update.
        assertEquals(2, MenuBase.inputState);
        assertSame(main, MenuBase.current);
        run(menus, 20);
        assertSame(sub, MenuBase.current);
        run(menus, 20);
        press(menus, RIGHT_SOFT);
        run(menus, 20);
        assertSame(main, MenuBase.current);
        run(menus, 20);
        // nothing under the first page: it stays
        menus.back();
        run(menus, 20);
        assertSame(main, MenuBase.current);
        run(menus, 20);
        // DOWN reaches plain and the left soft key clicks it, which onButtonClicked records.
        press(menus, DOWN);
        press(menus, LEFT_SOFT);
        assertSame(plain, menus.heard.lastElement());
        // play coming back to a page under the one shown drops those above it
        menus.show(sub);
        run(menus, 20);
        // showScreen on a page that lies under sub returns to it at once and drops sub, so onBack
        // finds nothing to go back to.
        menus.showScreen(main);
        assertSame(main, MenuBase.current);
        assertFalse(menus.onBack());
    }

    @Test
    public void dialogsEndInTheirCommandsAndReturnToThePage() {
        Menus menus = new Menus();
        MenuList main = list(new MenuItem[] { item(true) });
        menus.setMenu(main);
        // The right soft key ends this dialog with command 3 and returns to main with no update in
        // between.
        menus.showDialog("SURE?", 4, 3, true);
        run(menus, 20);
        assertSame(MenuBase.dialog, MenuBase.current);
        press(menus, RIGHT_SOFT);
        assertEquals(new Integer(3), menus.heard.lastElement());
        assertSame(main, MenuBase.current);
        // With -1 as the right command, the right soft key does nothing and the dialog stays; FIRE
        // then ends it with 20.
        menus.showDialog("DONE", 20, -1, false);
        run(menus, 20);
        press(menus, RIGHT_SOFT);
        assertSame(MenuBase.dialog, MenuBase.current);
        press(menus, FIRE);
        assertEquals(new Integer(20), menus.heard.lastElement());
        assertSame(main, MenuBase.current);
        assertFalse(menus.onBack());
    }

    @Test
    public void itemsSlideInFromTheirSideAndOutOfIt() {
        Menus menus = new Menus();
        MenuItem a = item(true);
        menus.setMenu(list(new MenuItem[] { a }));
        // The item starts a full screen width to the left and reaches 0 after 110 ms, past the 100
        // passed in.
        MenuBase.animateItem(a, 0x10, 0, 100);
        assertEquals(-greenFrog.screenWidth, a.offsetX);
        run(menus, 50);
        assertTrue(a.offsetX < 0 && a.offsetX > -greenFrog.screenWidth);
        run(menus, 60);
        assertEquals(0, a.offsetX);
        // Run for 200 ms, this second slide leaves the item a full screen height down.
        MenuBase.animateItem(a, 0x23, 10, 100);
        run(menus, 200);
        assertEquals(greenFrog.screenHeight, a.offsetY);
    }
}
