/*
 * At workbench start-up, hides the welcome screen, turns on the thread and resource filters when
 * their preferences are set, and registers one GitListener with both the workspace and the launch
 * manager. Using the same instance for both means the launches it counts show up in the commits it
 * makes. PrefDefaults makes both filter preferences true by default, and PrefPage lets the user
 * change them. The values are read only in earlyStartup, hence the restart note.
 */
package edu.stanford.cs106.listeners;

import edu.stanford.cs106.CS106Plugin;

import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.intro.IIntroManager;

public class Startup implements IStartup {

    @Override
    public void earlyStartup() {
        closeIntro();
        
        // getPref falls back to false only when no scope holds a value; with the defaults from
        // PrefDefaults in place, both filters are on unless turned off.
        if (getPref("threadFiltering")) {
            ThreadFilter.init();
        }
        if (getPref("resourceFiltering")) {
            ResourceFilter.init();
        }
        
        GitListener git = new GitListener();
        // Only POST_CHANGE events are requested, which matches the check at the top of
        // GitListener.resourceChanged.
        ResourcesPlugin.getWorkspace().addResourceChangeListener(git, IResourceChangeEvent.POST_CHANGE);
        DebugPlugin.getDefault().getLaunchManager().addLaunchListener(git);
    }
    
    /* 
     * Make sure the welcome screen is hidden.
     */
    private void closeIntro() {
        // Deferred to the UI thread, because the intro manager belongs to the workbench UI and
        // earlyStartup is not called on that thread.
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                IIntroManager manager = CS106Plugin.getDefault().getWorkbench().getIntroManager();
                if (manager.getIntro() != null) {
                    manager.closeIntro(manager.getIntro());
                }
            }
        });
    }
    
    private boolean getPref(String s) {
        IPreferencesService prefs = Platform.getPreferencesService();
        // The qualifier must match the node name that PrefDefaults writes its defaults to.
        return prefs.getBoolean("edu.stanford.cs106", s, false, null);
    }

    public static class PrefDefaults extends AbstractPreferenceInitializer {
        @Override
        public void initializeDefaultPreferences() {
            IEclipsePreferences defaults = DefaultScope.INSTANCE.getNode("edu.stanford.cs106");
            defaults.putBoolean("threadFiltering", true);
            defaults.putBoolean("resourceFiltering", true);
        }
    }
    
    public static class PrefPage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

        @Override
        public void init(IWorkbench workbench) {}

        @Override
        protected void createFieldEditors() {
            setMessage("NOTE: You need to restart Eclipse for these preferences to take effect.");
            addField(new BooleanFieldEditor("threadFiltering", "Enable filtering of non-main threads", getFieldEditorParent()));
            addField(new BooleanFieldEditor("resourceFiltering", "Enable filtering of advanced resources (e.g. included external jars)", getFieldEditorParent()));
        }

        protected IPreferenceStore doGetPreferenceStore() {
            return CS106Plugin.getDefault().getPreferenceStore();
        }
    }
    
}
