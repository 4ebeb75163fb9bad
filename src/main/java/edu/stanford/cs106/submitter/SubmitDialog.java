/*
 * Modal dialog that fills in the shared Submission: the assignment combo writes sub.assignment
 * through updateAssignment, and the Choose button writes sub.project through chooseProject. The
 * dialog itself listens for both widgets' selection events and dispatches them by source in
 * widgetSelected. Submit stays disabled until a project is picked, and okPressed may ask for
 * confirmation before letting the dialog close.
 */
package edu.stanford.cs106.submitter;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.model.WorkbenchLabelProvider;

class SubmitDialog extends TitleAreaDialog implements SelectionListener {
	
	private Submission sub;
	private Combo assignment;
	private Label dueDate;
	private Label login;
	private Label project;	
	private Button projectButton;
	
	/* Constructor */
	public SubmitDialog(Shell parent_shell, Submission sub) {
		super(parent_shell);
		this.sub = sub;
	}

	public void widgetDefaultSelected(SelectionEvent e) { }

	public void widgetSelected(SelectionEvent e) {
		if (e.getSource() == this.assignment) {
			this.updateAssignment();
		} else if (e.getSource() == this.projectButton) {
			this.chooseProject();
		} else {
			// Only the combo and the Choose button register this listener, so any other source is
			// reported as an error.
			throw new SubmitError("An unexpected error occurred.\n" +
					"Unrecognized event source.");
		}
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		Control button_bar = super.createButtonBar(parent);
		// Submit starts disabled, and only chooseProject enables it, so the dialog cannot close
		// with OK while sub.project is unset.
		this.setOkEnabled(false);
		this.getButton(IDialogConstants.OK_ID).setText("Submit");
		return button_bar;
	}

	/* Build the dialog contents */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite)super.createDialogArea(parent);
		Composite contents = new Composite(area, SWT.NONE);
		contents.getShell().setText("Submit Project");

		this.setTitle("Submit Project");
		this.setMessage("Select the assignment and project to submit.");

		contents.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Three columns: a caption, a value, and a third cell that only the project row fills,
		// with its button; the other value labels span two columns instead.
		contents.setLayout(new GridLayout(3, false));
		
		this.addLogin(contents);
		this.addAssignment(contents);
		this.addProject(contents);
		
		return area;
	}

	@Override
	protected void okPressed() {
		String text = this.project.getText();
		// A project whose name matches, ignoring case, the directory of an assignment other than
		// the chosen one triggers a warning; a match on the chosen assignment, or no match,
		// submits at once.
		for (Assignment a : Config.getInstance().getAssignments()) {
			if (a.getDir().equalsIgnoreCase(text)) {
				if (a != this.sub.assignment) {
					MessageDialog warning = new MessageDialog(this.getShell(), 
							"Submit Project", null,
							"It looks like you're trying to submit " +
							a.getName() + ", but you chose " +
							this.sub.assignment.getName() + ".\n\n" +
							"Do you want to continue?",
							MessageDialog.WARNING,
							new String[] { "Yes", "No" }, 1);
					// Index 0 is "Yes". "No", which is also the default, or closing the warning
					// returns without super.okPressed, so the main dialog stays open.
					if (warning.open() != 0) { return; }
				}
				break;
			}
		}
		super.okPressed();
	}
	
	/* Add assignment drop-down to dialog contents */
	private void addAssignment(Composite parent) {
		new Label(parent, SWT.NONE).setText("Assignment:");

		this.assignment = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
		this.assignment.addSelectionListener(this);
		GridData assignmentData = new GridData(GridData.FILL_HORIZONTAL);
		assignmentData.horizontalSpan = 2;
		this.assignment.setLayoutData(assignmentData);

		// Preselects the first assignment whose due date is still ahead. For due dates past,
		// future, future, index 0 is recorded, then index 1 sets foundActive, so 1 is selected. If
		// every date has passed, the last index is selected.
		int activeIndex = -1;
		boolean foundActive = false;
		Date current = new Date();
		Assignment[] assignments = Config.getInstance().getAssignments();
		for (int i = 0; i < assignments.length; i++) {
			Assignment a = assignments[i];
			this.assignment.add(a.getName());
			if (!foundActive) activeIndex = i;
			if (current.compareTo(a.getDueDate()) < 0) {
				foundActive = true;
			}
		}
		this.assignment.select(activeIndex);

		/* Add assignment due date */
		new Label(parent, SWT.NONE).setText("Due:");
		this.dueDate = new Label(parent, SWT.NONE);
		this.setBold(this.dueDate);
		this.dueDate.setLayoutData(assignmentData);
		
		// Must run after dueDate exists, because it writes that label. The combo's selection index
		// matches the config array, since both are filled in the same order.
		this.updateAssignment();
	}

	/* Add the user's login info to the dialog contents */
	private void addLogin(Composite parent) {
		new Label(parent, SWT.NONE).setText("Logged in as:");
		this.login = new Label(parent, SWT.NONE);
		this.setBold(this.login);
		GridData loginData = new GridData(GridData.FILL_HORIZONTAL);
		loginData.horizontalSpan = 2;
		this.login.setLayoutData(loginData);
		this.login.setText(this.sub.auth.toString());
	}
	
	private void addProject(Composite parent) {
		new Label(parent, SWT.NONE).setText("Project:");
		this.project = new Label(parent, SWT.NONE);
		GridData projectData = new GridData(GridData.FILL_HORIZONTAL);
		this.project.setLayoutData(projectData);
		this.setBold(this.project);
		this.project.setText("<None selected>");		
		this.projectButton = new Button(parent, SWT.PUSH);
		this.projectButton.addSelectionListener(this);
		this.projectButton.setText("Choose...");	
	}
	
	private void chooseProject() {
		ElementListSelectionDialog dlg =
			new ElementListSelectionDialog(this.getShell(),
					new WorkbenchLabelProvider());
		
		dlg.setTitle("Select Project");
		dlg.setMessage("Select the Eclipse project to submit.");
		
		IProject[] projects = 
			ResourcesPlugin.getWorkspace().getRoot().getProjects();
		dlg.setElements(projects);
		
		// Cancelling leaves the previous project, its label and the Submit state as they were.
		if (dlg.open() != Window.OK) { return; }
		
		// The first selected element is stored directly on the shared Submission, then shown by
		// name.
		this.sub.project = (IProject)dlg.getFirstResult();
		this.project.setText(this.sub.project.getName());
		this.setOkEnabled(true);
	}
	
	/* Set the given label's font to bold */
	private void setBold(Label label) {
		FontDescriptor fd = FontDescriptor.createFrom(label.getFont()).setStyle(SWT.BOLD);
		Font font = fd.createFont(label.getDisplay());
		label.setFont(font);
		// The font was made for this label alone, so it goes when the label does
		label.addDisposeListener(e -> font.dispose());
	}
	
	/**
	 * Only valid once createButtonBar has created the OK button.
	 */
	private void setOkEnabled(boolean enabled) {
		this.getButton(IDialogConstants.OK_ID).setEnabled(enabled);
	}
	
	private void updateAssignment() {
		this.sub.assignment = Config.getInstance().getAssignments()[this.assignment.getSelectionIndex()];
		// Shows the due date as day name, month, day, year, 12-hour time with AM/PM, and time
		// zone.
		SimpleDateFormat format = new SimpleDateFormat("EEE, MMM d, yyyy h:mm:ss aa zzz");
		this.dueDate.setText(format.format(this.sub.assignment.getDueDate()));
	}

}
