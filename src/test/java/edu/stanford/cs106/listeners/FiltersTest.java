/*
 * Calls each filter's select directly with a null viewer and parent, since neither select reads
 * them. The elements are Mockito mocks whose only stubbed answers are the thread name, isArchive
 * and the file extension.
 */
package edu.stanford.cs106.listeners;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import org.eclipse.core.resources.IFile;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.internal.ui.packageview.PackageFragmentRootContainer;
import org.junit.jupiter.api.Test;

class FiltersTest {

    @Test
    void threadFilterHidesThreadsNotNamedMain() throws Exception {
        ThreadFilter filter = new ThreadFilter();
        IThread main = mock(IThread.class);
        when(main.getName()).thenReturn("main");
        IThread worker = mock(IThread.class);
        when(worker.getName()).thenReturn("worker");
        // Only the exact name main stays visible, and worker is hidden.
        assertTrue(filter.select(null, null, main));
        assertFalse(filter.select(null, null, worker));
    }

    @Test
    void resourceFilterHidesJarsAndLibraryContainers() {
        ResourceFilter filter = new ResourceFilter();
        IPackageFragmentRoot jar = mock(IPackageFragmentRoot.class);
        when(jar.isArchive()).thenReturn(true);
        IFile jarFile = mock(IFile.class);
        when(jarFile.getFileExtension()).thenReturn("jar");
        assertFalse(filter.select(null, null, jar));
        assertFalse(filter.select(null, null, jarFile));
        // A container is hidden by its type alone, so an unstubbed mock is enough.
        assertFalse(filter.select(null, null, mock(PackageFragmentRootContainer.class)));

        IFile source = mock(IFile.class);
        when(source.getFileExtension()).thenReturn("java");
        // An unstubbed isArchive returns false, so a root that is not an archive, such as a source
        // folder, stays visible.
        assertTrue(filter.select(null, null, mock(IPackageFragmentRoot.class)));
        assertTrue(filter.select(null, null, source));
    }
}
