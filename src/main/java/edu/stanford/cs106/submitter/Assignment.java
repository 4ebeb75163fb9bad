package edu.stanford.cs106.submitter;

import java.util.Date;

/* One assignment of the course, as listed in config.xml */
class Assignment {
	private String name;
	private String dir;
	private Date dueDate;

	public Assignment(String name, String dir, Date dueDate) {
		this.name = name;
		this.dir = dir;
		this.dueDate = dueDate;
	}

	public String getName() { return this.name; }

	/* The folder that its submissions go to, also the name expected for its project */
	public String getDir() { return this.dir; }

	/**
	 * Parsed from the due attribute in the JVM's default time zone.
	 */
	public Date getDueDate() { return this.dueDate; }
}
