/*
 * Loads the course settings from config.xml on the classpath once, on the first getInstance call,
 * and keeps them for the rest of the run. The root element's submissions attribute names the
 * submission folder, and each assignment element gives a name, dir and due. Any read or parse
 * failure becomes a SubmitError.
 */
package edu.stanford.cs106.submitter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/* The course's settings, read once from config.xml at the root of the plug-in */
class Config {
	private static Config instance;
	private Assignment[] assignments;
	private String submissions;

	/**
	 * Synchronized so that concurrent first calls build one instance; if the constructor throws,
	 * instance stays null and the next call reads the file again.
	 */
	public static synchronized Config getInstance() {
		if (instance == null) { instance = new Config(); }
		return instance;
	}

	private Config() {
		try (InputStream in = Config.class.getResourceAsStream("/config.xml")) {
			if (in == null) {
				throw new SubmitError("The course settings file config.xml is missing.");
			}
			Element course = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder().parse(in).getDocumentElement();
			this.submissions = course.getAttribute("submissions");
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			// Finds assignment elements at any depth under the root, in document order, which is
			// the order getAssignments returns.
			NodeList list = course.getElementsByTagName("assignment");
			this.assignments = new Assignment[list.getLength()];
			for (int i = 0; i < list.getLength(); i++) {
				Element a = (Element)list.item(i);
				this.assignments[i] = new Assignment(a.getAttribute("name"),
						a.getAttribute("dir"), format.parse(a.getAttribute("due")));
			}
		} catch (IOException | ParserConfigurationException | SAXException | ParseException e) {
			// One due value that can't be parsed fails the whole load, not just that assignment.
			throw new SubmitError("The course settings file config.xml could not be read.", e);
		}
	}

	/* In the file's order */
	public Assignment[] getAssignments() { return this.assignments; }

	/* The folder that submissions go to, under the user's home unless absolute */
	public File getSubmissionsDir() {
		File dir = new File(this.submissions);
		// user.home is read on every call, so a relative setting follows later changes to that
		// property.
		return dir.isAbsolute() ? dir : new File(System.getProperty("user.home"), this.submissions);
	}
}
