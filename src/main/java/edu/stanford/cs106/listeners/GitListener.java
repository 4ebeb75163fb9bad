/*
 * Mirrors the compiles of any project holding acm.jar or karel.jar into a git repository in that
 * project's own .git folder. For every added, changed or removed .class file it stages the
 * matching .java file, then makes one commit per project per workspace event. resourceChanged
 * walks the top-level deltas, processDelta recurses through each one to collect change-kind flags
 * and call updateRepo, and commitProject turns the flags into a commit. The launch count kept by
 * launchesAdded is written into each commit message.
 */
package edu.stanford.cs106.listeners;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchesListener;
import org.eclipse.jgit.api.AddCommand;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.dircache.DirCache;
import org.eclipse.jgit.dircache.DirCacheEditor;
import org.eclipse.jgit.internal.storage.file.FileRepository;
import org.eclipse.jgit.lib.Repository;

/**
 * Records changes to compiled classes of Stanford projects as commits in a
 * per-project git repository, together with the number of launches so far.
 */
class GitListener implements ILaunchesListener, IResourceChangeListener {
    
    /**
     * Size limit in bytes, 10 * 1024 * 1024 = 10485760; once the .git folder grows past it,
     * getRepo returns null and the project is no longer recorded.
     */
    private static final int MAX_REPO_SIZE = 10 * 1024 * 1024;

    /**
     * Bit flags ORed together across a project's deltas, so one commit can report several kinds of
     * change.
     */
    private static final int ADDED   = 0x1;
    private static final int CHANGED = 0x2;
    private static final int REMOVED = 0x4;
    
    /**
     * Launch batches seen so far; kept only in memory, so it starts at zero for each new listener.
     */
    private int numRuns = 0;

    public GitListener() {
    }

    @Override
    public void launchesAdded(ILaunch[] launches) {
        numRuns++;
    }

    @Override
    public void launchesChanged(ILaunch[] launches) {}

    @Override
    public void launchesRemoved(ILaunch[] launches) {}

    @Override
    public void resourceChanged(IResourceChangeEvent event) {
        if (event.getType() != IResourceChangeEvent.POST_CHANGE) {
            return;
        }
        // last, flags and repo carry one project's state across loop passes; when the project
        // changes, the previous one is committed before the new one starts, and the final one is
        // committed after the loop.
        IProject last = null;
        int flags = 0;
        Repository repo = null;
        for (IResourceDelta delta : event.getDelta().getAffectedChildren()) {
            IProject proj = delta.getResource().getAdapter(IProject.class);
            if (proj == null) {
                continue;
            }
            if (!isStanfordProject(proj)) {
                continue;
            }
            if (!proj.equals(last)) {
                commitProject(repo, last, flags);
                last = proj;
                flags = 0;
                // commitProject closed that repository, so it is not closed again if getRepo throws
                repo = null;
            }
            try {
                repo = getRepo(proj);
                if (repo == null) {
                    continue;
                }
                flags |= processDelta(repo, proj, delta);
            } catch (GitAPIException | IOException e) {
                e.printStackTrace();
            }
        }
        // Commits whatever the last project collected; if no Stanford project was seen, last is
        // null and nothing is done.
        commitProject(repo, last, flags);
        
    }

    private void commitProject(Repository repo, IProject proj, int flags) {
        // When nothing was staged (flags == 0), no empty commit is created, but the repository that
        // getRepo opened is still closed.
        if (repo == null || proj == null || flags == 0) {
            if (repo != null) {
                repo.close();
            }
            return;
        }
        StringBuilder types = new StringBuilder();
        // Example: flags 5 (ADDED | REMOVED) gives types "AR", and with numRuns 3 the message is
        // {"types":"AR","runs":3}.
        if ((flags & ADDED) != 0) {
            types.append("A");
        }
        if ((flags & CHANGED) != 0) {
            types.append("C");
        }
        if ((flags & REMOVED) != 0) {
            types.append("R");
        }
        String msg = new StringBuilder("{\"types\":\"")
                .append(types.toString())
                .append("\",\"runs\":")
                .append(numRuns)
                .append("}")
                .toString();
        try {
            Git git = new Git(repo);
            git.commit()
                .setAuthor("S", "s")
                .setCommitter("S", "s")
                .setMessage(msg)
                .call();
            git.close();
        } catch (GitAPIException e) {
            e.printStackTrace();
        }
        repo.close();
    }
    
    /**
     * Sums file lengths through all subfolders; File.length returns 0 for a path that does not
     * exist, so a project with no .git yet counts as empty.
     */
    private long getDirSize(File f) {
        if (!f.isDirectory()) {
            return f.length();
        }
        long total = 0;
        for (File child : f.listFiles()) {
            total += getDirSize(child);
        }
        return total;
    }
    
    /**
     * Any missing link from delta to file location yields null, which the caller's "class".equals
     * check treats as not a class file.
     */
    private String getExtension(IResourceDelta delta) {
        if (delta == null) {
            return null;
        }
        IResource res = delta.getResource();
        if (res == null) {
            return null;
        }
        IPath path = res.getLocation();
        if (path == null) {
            return null;
        }
        return path.getFileExtension();
    }
    
    /**
     * Opens the project's .git folder, creating a non-bare repository there on first use;
     * commitProject closes what this returns.
     */
    private Repository getRepo(IProject project) throws IOException {
        File repoDir = new File(project.getLocation().toFile(), ".git");
        long dirSize = getDirSize(repoDir);
        if (dirSize > MAX_REPO_SIZE) {
            return null;
        }
        Repository repo = new FileRepository(repoDir);
        try {
            repo.create(false /* bare? */);
        } catch (IllegalStateException e) {
            // Ignore, it means the repo already exists
        }
        return repo;
    }
    
    private boolean isStanfordProject(IProject project) {
        if (project.findMember("acm.jar") != null) {
            return true;
        }
        if (project.findMember("karel.jar") != null) {
            return true;
        }
        return false;
    }

    /**
     * Walks the delta tree depth first: each .class delta adds its kind's bit and is staged, and
     * every descendant's bits are ORed in, so a project-level call reports all change kinds below
     * it. A kind outside the three cases adds no bit, but the file is still staged.
     */
    private int processDelta(Repository repo, IProject project, IResourceDelta delta) throws GitAPIException, IOException {
        int flags = 0;
        if ("class".equals(getExtension(delta))) {
            switch (delta.getKind()) {
            case IResourceDelta.ADDED:
                flags |= ADDED;
                break;
            case IResourceDelta.REMOVED:
                flags |= REMOVED;
                break;
            case IResourceDelta.CHANGED:
                flags |= CHANGED;
                break;
            }
            updateRepo(repo, project, delta);
        }
        for (IResourceDelta child : delta.getAffectedChildren()) {
            flags |= processDelta(repo, project, child);
        }
        return flags;
    }
    
    private void updateRepo(Repository repo, IProject project, IResourceDelta delta) throws GitAPIException, IOException {
        // Example: project /w/p and class file /w/p/bin/Foo.class give relPath "bin/Foo.class",
        // then "bin/Foo.java"; the + 1 drops the separator after the project path.
        String absPath = delta.getResource().getLocation().toFile().getAbsolutePath();
        String projPath = project.getLocation().toFile().getAbsolutePath();
        String relPath = absPath.substring(projPath.length() + 1);
        // Track the source file that corresponds to the changed class file
        relPath = relPath.substring(0, relPath.length() - ".class".length()) + ".java";
        // Git paths always use '/', whatever the platform's separator is
        relPath = relPath.replace(File.separatorChar, '/');
        
        // A removed class has its path deleted from the index through a locked DirCache edit, and
        // commit writes the index and releases the lock; any other kind stages the file's current
        // content.
        if (delta.getKind() == IResourceDelta.REMOVED) {
            DirCache dirCache = repo.lockDirCache();
            DirCacheEditor dce = dirCache.editor();
            dce.add(new DirCacheEditor.DeletePath(relPath));
            dce.commit();        
        } else {
            new AddCommand(repo).addFilepattern(relPath).call();
        }
    }
    
}
