package com.github.programmerr47.navigation.menu;

/**
 * Stand-in for the navigation library (see NavigationBuilder): what the toolbar's menu items do.
 * The app builds it empty and sets its menu items' listeners itself, so it holds nothing.
 */
public final class MenuActions {
    private MenuActions() {
    }

    public static final class Builder {
        public MenuActions build() {
            return new MenuActions();
        }
    }
}
