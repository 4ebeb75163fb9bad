package edu.stanford.cs106;

import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The bundle's activator. Its preference store is the "edu.stanford.cs106" node.
 */
public class CS106Plugin extends AbstractUIPlugin {

    /**
     * getDefault returns null until this constructor has run; each new activator replaces the
     * previous one.
     */
    private static CS106Plugin plugin;

    public CS106Plugin() {
        plugin = this;
    }

    public static CS106Plugin getDefault() {
        return plugin;
    }
}
