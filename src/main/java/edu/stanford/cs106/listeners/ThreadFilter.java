package edu.stanford.cs106.listeners;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.ui.AbstractDebugView;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Hides the threads of a debugged program other than the one named main in every Debug view.
 */
class ThreadFilter extends ViewerFilter implements PartIdListener.PartHandler {

    static void init() {
        PartIdListener.listen(IDebugUIConstants.ID_DEBUG_VIEW, new ThreadFilter());
    }

    /**
     * The cast fails if the Debug view's viewer is not a StructuredViewer.
     */
    @Override
    public void handlePart(IWorkbenchPart part) {
        ((StructuredViewer) ((AbstractDebugView) part).getViewer()).addFilter(this);
    }

    @Override
    public boolean select(Viewer viewer, Object parentElement, Object element) {
        // Non-thread elements pass, so the main thread still shows its stack frames.
        if (!(element instanceof IThread)) {
            return true;
        }
        try {
            // Exact, case-sensitive match; a thread whose name is null is hidden.
            return "main".equals(((IThread) element).getName());
        } catch (DebugException e) {
            // A thread whose name can't be read is left visible.
            return true;
        }
    }
}
