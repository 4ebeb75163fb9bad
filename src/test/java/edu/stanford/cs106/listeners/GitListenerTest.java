/*
 * Sends GitListener resource-change events built from mocked deltas over a temporary folder that
 * serves as the project's location, then reads that folder's Git repository with JGit. The first
 * test expects one commit per change, with a JSON message giving the change type and the run
 * count. The second expects no repository when the project has no acm.jar member.
 */
package edu.stanford.cs106.listeners;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GitListenerTest {

    /**
     * A fresh folder for each test, used both as the project location and as the repository.
     */
    @TempDir
    File dir;

    private final GitListener listener = new GitListener();

    @Test
    void addedThenRemovedClassIsCommittedWithItsSource() throws Exception {
        IProject project = project(true);
        // Written before the event so that the commit can include the source.
        Files.writeString(new File(dir, "Foo.java").toPath(), "class Foo {}");
        // The expected message counts this single call as one run, although the array is empty.
        listener.launchesAdded(new ILaunch[0]);
        listener.resourceChanged(event(project, IResourceDelta.ADDED));
        try (Git git = Git.open(dir)) {
            // log lists the newest commit first.
            RevCommit commit = git.log().call().iterator().next();
            assertEquals("{\"types\":\"A\",\"runs\":1}", commit.getFullMessage());
            // The event names only Foo.class, yet Foo.java must be in the commit's tree.
            assertNotNull(TreeWalk.forPath(git.getRepository(), "Foo.java", commit.getTree()));

            listener.resourceChanged(event(project, IResourceDelta.REMOVED));
            commit = git.log().call().iterator().next();
            assertEquals("{\"types\":\"R\",\"runs\":1}", commit.getFullMessage());
            // findEntry returning -1 means Foo.java is no longer in the index.
            assertEquals(-1, git.getRepository().readDirCache().findEntry("Foo.java"));
        }
    }

    @Test
    void projectWithoutCourseJarGetsNoRepository() {
        // findMember is unstubbed, so the mock returns null for acm.jar.
        listener.resourceChanged(event(project(false), IResourceDelta.ADDED));
        assertFalse(new File(dir, ".git").exists());
    }

    private IProject project(boolean withAcmJar) {
        IProject project = mock(IProject.class);
        // getAdapter answers with the project itself, so adapting a delta's resource to IProject
        // works.
        when(project.getAdapter(IProject.class)).thenReturn(project);
        when(project.getLocation()).thenReturn(IPath.fromOSString(dir.getPath()));
        if (withAcmJar) {
            when(project.findMember("acm.jar")).thenReturn(mock(IResource.class));
        }
        return project;
    }

    /* A POST_CHANGE event in which Foo.class of the project has the given kind of change */
    private IResourceChangeEvent event(IProject project, int kind) {
        IResource classFile = mock(IResource.class);
        when(classFile.getLocation()).thenReturn(IPath.fromOSString(new File(dir, "Foo.class").getPath()));
        // The nesting runs from a root with no resource, to the project, to Foo.class. Both outer
        // levels are CHANGED, so only the leaf carries the kind under test.
        IResourceDelta root = delta(null, IResourceDelta.CHANGED,
                delta(project, IResourceDelta.CHANGED, delta(classFile, kind)));
        IResourceChangeEvent event = mock(IResourceChangeEvent.class);
        when(event.getType()).thenReturn(IResourceChangeEvent.POST_CHANGE);
        when(event.getDelta()).thenReturn(root);
        return event;
    }

    /**
     * A leaf delta gets an empty children array from the varargs.
     */
    private IResourceDelta delta(IResource resource, int kind, IResourceDelta... children) {
        IResourceDelta delta = mock(IResourceDelta.class);
        when(delta.getResource()).thenReturn(resource);
        when(delta.getKind()).thenReturn(kind);
        when(delta.getAffectedChildren()).thenReturn(children);
        return delta;
    }
}
