/*
 * Writes one HTML file, tables.html, that joins the HTML descriptions of twenty table models in a
 * fixed order. Process type and initialization are set first, then each model is created and its
 * description appended. Any exception is passed to the log.
 */
package mausoleum.extras;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.util.Log;

import java.io.FileWriter;

import mausoleum.main.ProcessDefinition;
import mausoleum.tables.models.MTCage;
import mausoleum.tables.models.MTCohort;
import mausoleum.tables.models.MTExperiment;
import mausoleum.tables.models.MTLicense;
import mausoleum.tables.models.MTLine;
import mausoleum.tables.models.MTLocus;
import mausoleum.tables.models.MTMailReceived;
import mausoleum.tables.models.MTMailSent;
import mausoleum.tables.models.MTMouse;
import mausoleum.tables.models.MTOwnerGroup;
import mausoleum.tables.models.MTRack;
import mausoleum.tables.models.MTResultInExperimentInspector;
import mausoleum.tables.models.MTResultInMouseInspector;
import mausoleum.tables.models.MTRoom;
import mausoleum.tables.models.MTStandardTask;
import mausoleum.tables.models.MTStrain;
import mausoleum.tables.models.MTTask;
import mausoleum.tables.models.MTUser;
import mausoleum.tables.models.MTUserGroup;
import mausoleum.tables.models.MTWedding;

public class TableDescriptor
{

	public static void main(String[] args)
	{
		// These three calls come before any model is created, so every constructor below runs
		// after them.
		ProcessDefinition.setProcessType(4);
		IDObject.init();
		Log.init();
		try
		{
			// The relative name places the file in the current working directory, and FileWriter
			// replaces any existing content.
			FileWriter fw = new FileWriter("tables.html");
			// Descriptions are written one after another with no enclosing markup, in the order of
			// these lines.
			fw.write(new MTCage().getHTMLDescription());
			fw.write(new MTCohort().getHTMLDescription());
			fw.write(new MTExperiment().getHTMLDescription());
			fw.write(new MTLicense().getHTMLDescription());
			fw.write(new MTLine().getHTMLDescription());
			fw.write(new MTLocus().getHTMLDescription());
			fw.write(new MTMailSent().getHTMLDescription());
			fw.write(new MTMailReceived().getHTMLDescription());
			fw.write(new MTMouse().getHTMLDescription());
			fw.write(new MTOwnerGroup().getHTMLDescription());
			fw.write(new MTRack().getHTMLDescription());
			fw.write(new MTResultInExperimentInspector().getHTMLDescription());
			fw.write(new MTResultInMouseInspector().getHTMLDescription());
			fw.write(new MTStandardTask().getHTMLDescription());
			fw.write(new MTStrain().getHTMLDescription());
			fw.write(new MTTask().getHTMLDescription());
			fw.write(new MTUser().getHTMLDescription());
			fw.write(new MTUserGroup().getHTMLDescription());
			fw.write(new MTWedding().getHTMLDescription());
			fw.write(new MTRoom().getHTMLDescription());
			// If any constructor or write throws, the models after it are skipped, close is not
			// reached, and the error is logged.
			fw.close();
		}
		catch (Exception e)
		{
			Log.error("Problem", e, TableDescriptor.class);
		}
	}

}
