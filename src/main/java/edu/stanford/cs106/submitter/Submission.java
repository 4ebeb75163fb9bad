/*
 * Holds the login, the chosen assignment and the project for one submission, and writes it out.
 * submit zips every regular file under the project's folder into the assignment's folder under the
 * submission folder, names the zip after the login, and turns I/O failures into SubmitError.
 */
package edu.stanford.cs106.submitter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.resources.IProject;

/* What is submitted, filled in by SubmitDialog, and its delivery */
class Submission {
	Auth auth = new Auth();
	Assignment assignment;
	IProject project;

	/* Zip every file under the project's folder into <submissions>/<assignment folder>/<login>.zip */
	public File submit() {
		// assignment and project must be set before this call.
		File dir = new File(Config.getInstance().getSubmissionsDir(), this.assignment.getDir());
		File zip = new File(dir, this.auth + ".zip");
		Path root = this.project.getLocation().toFile().toPath();
		// Errors met during the walk arrive from the lazy stream as UncheckedIOException, so the
		// catch takes both kinds.
		try (Stream<Path> files = Files.walk(root)) {
			Files.createDirectories(dir.toPath());
			// An earlier zip for the same login is overwritten.
			try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
				for (Iterator<Path> it = files.filter(Files::isRegularFile).iterator(); it.hasNext(); ) {
					Path file = it.next();
					// Entry names are relative to the project and use '/', so root/src/A.java
					// becomes src/A.java on any platform.
					out.putNextEntry(new ZipEntry(root.relativize(file).toString().replace(File.separatorChar, '/')));
					Files.copy(file, out);
					out.closeEntry();
				}
			}
		} catch (IOException | UncheckedIOException e) {
			throw new SubmitError("The project could not be written to " + zip + ".", e);
		}
		return zip;
	}
}
