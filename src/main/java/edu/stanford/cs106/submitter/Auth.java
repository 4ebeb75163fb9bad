package edu.stanford.cs106.submitter;

/* The login of the user who submits: the account logged in on this machine */
class Auth {
	/**
	 * Fixed when the Auth is created; it becomes the zip's file name.
	 */
	private String login = System.getProperty("user.name");

	@Override
	public String toString() { return this.login; }
}
