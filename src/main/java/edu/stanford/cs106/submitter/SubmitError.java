/*
 * Unchecked Error carrying a message and optional cause, also wrapped as an error-severity Eclipse
 * Status for reporting.
 */
package edu.stanford.cs106.submitter;

import org.eclipse.core.runtime.Status;

class SubmitError extends Error {
	private static final long serialVersionUID = 1L;
	private Status status;
	
	public SubmitError(String msg) { this(msg, null); }
	
	public SubmitError(String msg, Throwable cause) {
		super(msg, cause);
		this.status = new Status(Status.ERROR, "edu.stanford.cs106", msg, cause);
	}
	
	public Status getStatus() { return this.status; }
}
