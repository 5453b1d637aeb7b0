package com.zalnotor.items;

/**
 * One entry of the theme chooser: its id, the background and title colour resources that preview
 * it, its place in the list, and whether it is the current one or a classic (old) one.
 */
public class Theme {
    public final int themeID;
    public final int bgID;
    public final int titleID;
    /**
     * order gives the place in the chooser list; this class neither checks nor sorts by it.
     */
    public final int order;
    public final String themeName;
    public final boolean currentTheme;
    public final boolean oldTheme;

    /**
     * Every field is final, so changing the current theme means building new Theme objects rather
     * than flipping currentTheme.
     */
    public Theme(int themeID, int bgID, int titleID, int order, String themeName, boolean currentTheme, boolean oldTheme) {
        this.themeID = themeID;
        this.bgID = bgID;
        this.titleID = titleID;
        this.order = order;
        this.themeName = themeName;
        this.currentTheme = currentTheme;
        this.oldTheme = oldTheme;
    }

    public int getThemeID() {
        return themeID;
    }

    public int getBgID() {
        return bgID;
    }

    public int getTitleID() {
        return titleID;
    }

    public int getOrder() {
        return order;
    }

    public String getThemeName() {
        return themeName;
    }

    public boolean isCurrentTheme() {
        return currentTheme;
    }

    public boolean isOldTheme() {
        return oldTheme;
    }
}
