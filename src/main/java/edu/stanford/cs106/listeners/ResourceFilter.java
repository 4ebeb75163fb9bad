package edu.stanford.cs106.listeners;

import org.eclipse.core.resources.IFile;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.internal.ui.packageview.PackageFragmentRootContainer;
import org.eclipse.jdt.ui.IPackagesViewPart;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Hides advanced resources in every Package Explorer: the build path's jars, whether shown as
 * libraries or as files, and the library containers (JRE System Library, Referenced Libraries).
 */
class ResourceFilter extends ViewerFilter implements PartIdListener.PartHandler {

    /**
     * One shared instance is added to every Package Explorer passed to handlePart.
     */
    static void init() {
        PartIdListener.listen(JavaUI.ID_PACKAGES, new ResourceFilter());
    }

    /**
     * The cast holds only for parts with the JavaUI.ID_PACKAGES id that init registers for.
     */
    @Override
    public void handlePart(IWorkbenchPart part) {
        ((IPackagesViewPart) part).getTreeViewer().addFilter(this);
    }

    @Override
    public boolean select(Viewer viewer, Object parentElement, Object element) {
        // Hiding a container also hides everything under it, so its children are never checked.
        if (element instanceof PackageFragmentRootContainer) {
            return false;
        }
        if (element instanceof IPackageFragmentRoot && ((IPackageFragmentRoot) element).isArchive()) {
            return false;
        }
        // Only the lowercase extension matches, so X.JAR stays visible; a file with no extension
        // is kept.
        return !(element instanceof IFile && "jar".equals(((IFile) element).getFileExtension()));
    }
}
