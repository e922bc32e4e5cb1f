package com.github.programmerr47.navigation;

import com.github.programmerr47.navigation.menu.MenuActions;

/**
 * Stand-in for the navigation library, which no registry here serves; written from the app's calls.
 * Says which layout a screen shows and whether a toolbar, with its title, navigation icon and menu,
 * stands above it. NavigationFragment lays the screen out from it.
 */
public abstract class NavigationBuilder<T extends NavigationBuilder<T>> {
    final int layoutRes;
    boolean toolbar;
    String title;
    int navigationIcon;
    int menuRes;
    MenuActions menuActions;

    protected NavigationBuilder(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    protected abstract T self();

    public T includeToolbar() {
        toolbar = true;
        return self();
    }

    public T excludeToolbar() {
        toolbar = false;
        return self();
    }

    public T toolbarTitle(String title) {
        this.title = title;
        return self();
    }

    /** 0 shows no navigation icon. */
    public T toolbarNavigationIcon(int iconRes) {
        navigationIcon = iconRes;
        return self();
    }

    public T menuRes(int menuRes, MenuActions menuActions) {
        this.menuRes = menuRes;
        this.menuActions = menuActions;
        return self();
    }
}
