package com.github.programmerr47.navigation;

/**
 * Stand-in for the navigation library (see NavigationBuilder): the builder for a screen whose
 * layout the library inflates and puts under the toolbar.
 */
public final class AutoLayoutNavigationBuilder extends NavigationBuilder<AutoLayoutNavigationBuilder> {
    private AutoLayoutNavigationBuilder(int layoutRes) {
        super(layoutRes);
    }

    public static AutoLayoutNavigationBuilder navigation(int layoutRes) {
        return new AutoLayoutNavigationBuilder(layoutRes);
    }

    @Override
    protected AutoLayoutNavigationBuilder self() {
        return this;
    }
}
