/*
 * Tests the submitter against the real config.xml on the test classpath: Config's assignment list,
 * the dialog's default choice and widget texts, and the zip that submit writes. The two submit
 * tests point user.home at a temporary folder, since getSubmissionsDir reads it on every call, and
 * each test restores it afterwards. All tests share the Config singleton.
 */
package edu.stanford.cs106.submitter;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SubmitterTest {

	@TempDir
	File home;

	/**
	 * Captured at construction, before any test changes the property.
	 */
	private final String realHome = System.getProperty("user.home");

	@AfterEach
	void restoreHome() { System.setProperty("user.home", realHome); }

	@Test
	void configListsTheFilesAssignmentsInOrder() {
		Assignment[] assignments = Config.getInstance().getAssignments();
		assertEquals(6, assignments.length);
		assertEquals("Assignment 1: Karel the Robot", assignments[0].getName());
		assertEquals("Assignment1", assignments[0].getDir());
		// GregorianCalendar and Config's SimpleDateFormat both use the default time zone, so this
		// match holds on any machine.
		assertEquals(new GregorianCalendar(2026, Calendar.OCTOBER, 9, 17, 0).getTime(), assignments[0].getDueDate());
		assertEquals("Assignment 6: NameSurfer", assignments[5].getName());
	}

	@Test
	void dialogSelectsFirstAssignmentNotYetDue() {
		Submission sub = new Submission();
		// The anonymous subclass exposes the protected getButton to reach the OK button.
		var dialog = new SubmitDialog(null, sub) {
			Button submit() { return getButton(IDialogConstants.OK_ID); }
		};
		// A non-blocking open returns at once so that the widgets can be read; the finally block
		// closes the shell.
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			Assignment expected = null;
			// Mirrors the dialog's choice: the first assignment still due, or the last one if
			// every due date has passed, because the loop then ends without a break.
			for (Assignment a : Config.getInstance().getAssignments()) {
				expected = a;
				if (a.getDueDate().after(new Date())) break;
			}
			assertSame(expected, sub.assignment);
			List<String> texts = new ArrayList<>();
			collectTexts(dialog.getShell(), texts);
			assertTrue(texts.contains(expected.getName()));
			// The dialog shows the due date in this pattern.
			assertTrue(texts.contains(new SimpleDateFormat("EEE, MMM d, yyyy h:mm:ss aa zzz").format(expected.getDueDate())));
			assertTrue(texts.contains(sub.auth.toString()));
			// Submit starts disabled when the dialog opens.
			assertFalse(dialog.submit().isEnabled());
		} finally {
			dialog.close();
		}
	}

	@Test
	void submitZipsEveryFileOfTheProject() throws Exception {
		System.setProperty("user.home", home.getPath());
		File zip = submission(projectWithFiles()).submit();
		// The relative submission folder resolves under the redirected home, and the login is the
		// file name.
		assertEquals(new File(home, "CS106A Submissions/Assignment1/" + System.getProperty("user.name") + ".zip"), zip);
		Set<String> names = new TreeSet<>();
		try (ZipFile file = new ZipFile(zip)) {
			file.stream().forEach(e -> names.add(e.getName()));
		}
		// Hidden files and jars are zipped too, since submit keeps every regular file.
		assertEquals(Set.of(".git/HEAD", "Hello.java", "acm.jar"), names);
	}

	@Test
	void unwritableTargetGivesSubmitError() throws Exception {
		System.setProperty("user.home", home.getPath());
		// A plain file where the submission folder belongs makes directory creation fail, and the
		// test expects the SubmitError's status to carry that cause.
		new File(home, "CS106A Submissions").createNewFile();
		Submission sub = submission(projectWithFiles());
		SubmitError e = assertThrows(SubmitError.class, sub::submit);
		assertNotNull(e.getStatus().getException());
	}

	private File projectWithFiles() throws Exception {
		File dir = new File(home, "Hello");
		new File(dir, ".git").mkdirs();
		Files.writeString(new File(dir, ".git/HEAD").toPath(), "ref: refs/heads/master\n");
		Files.writeString(new File(dir, "Hello.java").toPath(), "class Hello {}");
		Files.writeString(new File(dir, "acm.jar").toPath(), "jar");
		return dir;
	}

	private Submission submission(File projectDir) {
		Submission sub = new Submission();
		sub.assignment = Config.getInstance().getAssignments()[0];
		sub.project = mock(IProject.class);
		// getLocation is all that submit reads from the project.
		when(sub.project.getLocation()).thenReturn(IPath.fromOSString(projectDir.getPath()));
		return sub;
	}

	/**
	 * Recursively gathers label and combo texts from every nested composite.
	 */
	private static void collectTexts(Composite parent, List<String> texts) {
		for (Control c : parent.getChildren()) {
			if (c instanceof Label) texts.add(((Label)c).getText());
			if (c instanceof Combo) texts.add(((Combo)c).getText());
			if (c instanceof Composite) collectTexts((Composite)c, texts);
		}
	}
}
