/*
 * Calls a handler with each workbench part whose id matches a given one, both for parts already
 * open when it starts and for parts opened later. The constructor walks every open window, each
 * window's pages and each page's views. It then registers itself as a window, page and part
 * listener, so later openings reach partOpened by the same route. Closing a window or page only
 * removes the listener from it.
 */
package edu.stanford.cs106.listeners;

import edu.stanford.cs106.CS106Plugin;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPageListener;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;

class PartIdListener implements IPageListener, IPartListener2, IWindowListener {
    public interface PartHandler {
        void handlePart(IWorkbenchPart part);
    }
    
    private PartHandler handler;
    private String id;
    
    public PartIdListener(String id, PartHandler handler) {
        this.handler = handler;
        this.id = id;
        IWorkbench wb = CS106Plugin.getDefault().getWorkbench();
        // Existing windows go through windowOpened, so they get the same treatment as windows
        // opened later.
        for (IWorkbenchWindow window : wb.getWorkbenchWindows()) {
            windowOpened(window);
        }
        wb.addWindowListener(this);
    }    
    
    /**
     * Makes the listener on the UI thread, since it reads the workbench and earlyStartup runs on
     * a worker thread.
     */
    static void listen(final String id, final PartHandler handler) {
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                new PartIdListener(id, handler);
            }
        });
    }
    
    @Override
    public void pageClosed(IWorkbenchPage page) {
        page.removePartListener(this);
    }

    @Override
    public void pageOpened(IWorkbenchPage page) {
        // Only view references are walked here, so editors already open in the page never reach
        // the handler through this loop.
        for (IViewReference view : page.getViewReferences()) {
            partOpened(view);
        }
        page.addPartListener(this);
    }

    @Override
    public void windowClosed(IWorkbenchWindow window) {
        window.removePageListener(this);
    }

    @Override
    public void windowOpened(IWorkbenchWindow window) {
        for (IWorkbenchPage page : window.getPages()) {
            pageOpened(page);
        }
        window.addPageListener(this);
    }

    @Override
    public void partOpened(IWorkbenchPartReference partRef) {
        if (!id.equals(partRef.getId())) {
            return;
        }
        // getPart(true) creates the part if it does not exist yet; the handler then runs later on
        // the UI thread instead of inside the listener callback.
        final IWorkbenchPart part = partRef.getPart(true);
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                handler.handlePart(part);
            }
        });
    }

    @Override
    public void pageActivated(IWorkbenchPage page) {}

    @Override
    public void partActivated(IWorkbenchPartReference partRef) {}

    @Override
    public void partBroughtToTop(IWorkbenchPartReference partRef) {}

    @Override
    public void partClosed(IWorkbenchPartReference partRef) {}

    @Override
    public void partDeactivated(IWorkbenchPartReference partRef) {}

    @Override
    public void partHidden(IWorkbenchPartReference partRef) {}

    @Override
    public void partInputChanged(IWorkbenchPartReference partRef) {}

    @Override
    public void partVisible(IWorkbenchPartReference partRef) {}

    @Override
    public void windowActivated(IWorkbenchWindow window) {}

    @Override
    public void windowDeactivated(IWorkbenchWindow window) {}

}
