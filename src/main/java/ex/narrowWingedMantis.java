package ex;

/** Hears of what happens on a page: a link that opens another page, an item chosen. */
public interface narrowWingedMantis {
    /**
     * Called when a link opens another page, with the page to make active.
     */
    void setActiveMenu(Page menu);

    void onMenuItemSelected(Page menu, MenuItem item);
}
