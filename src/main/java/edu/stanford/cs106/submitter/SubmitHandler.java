/*
 * Runs the submit command. SubmitDialog fills an empty Submission, which is written only if the
 * dialog closes with OK, and the zip's path is then reported. A SubmitError shows its status in an
 * error dialog instead.
 */
package edu.stanford.cs106.submitter;

import java.io.File;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

/* The "Submit Project..." command: collects a Submission in SubmitDialog and delivers it */
public class SubmitHandler extends AbstractHandler {

	public Object execute(ExecutionEvent event) {
		Shell shell = HandlerUtil.getActiveShell(event);
		Submission sub = new Submission();
		try {
			// Cancelling returns without writing anything.
			if (new SubmitDialog(shell, sub).open() == Window.OK) {
				File zip = sub.submit();
				MessageDialog.openInformation(shell, "Submit Project",
						"Submitted " + sub.project.getName() + " for " +
						sub.assignment.getName() + ":\n" + zip);
			}
		} catch (SubmitError e) {
			// A SubmitError from submit, including one from loading config.xml, is caught here.
			ErrorDialog.openError(shell, "Submit Project", "The project was not submitted.", e.getStatus());
		}
		return null;
	}
}
