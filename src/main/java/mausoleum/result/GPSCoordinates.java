/*
 * Holds a position as unsigned latitude and longitude in decimal degrees, with two flags for the
 * hemispheres. It can be built from degrees, minutes and seconds, from decimal values, or by
 * parsing text such as "N48.7+E9.1". getTableString turns the values back into degrees, minutes
 * and seconds through getGMS. getAddrString writes the decimal form with the letter after each
 * number, unlike the form the String constructor reads. showMap puts that text into the _ADDR_
 * placeholder of a map URL template and opens it in the browser.
 */
package mausoleum.result;

import de.mellerel.netobjects.tools.FileManager;
import de.mellerel.netobjects.tools.StringHelper;

import java.io.Serializable;

import mausoleum.helper.BrowserLauncher;

public class GPSCoordinates implements Serializable
{
  private static final long serialVersionUID = 2928699989179217548L;

  /**
   * URL template used when the file-based template is missing or blank; showMap replaces _ADDR_
   * with the getAddrString text.
   */
  private static String DEFAULT_GOOGLE_MAPS_ADDRESS = "http://maps.google.de/maps?saddr=_ADDR_&z=15&t=h";

  /**
   * Read once when the class loads. If this is null or blank (a missing file gives ""), showMap
   * falls back to DEFAULT_GOOGLE_MAPS_ADDRESS.
   */
  private static String cvGoogleMapsAddress = FileManager.getStringFromFile("data/googlemaps.txt");

  /**
   * The hemisphere is kept in the two flags below rather than as a sign of these values, and both
   * formatters print the values next to the letter without a sign.
   */
  public double ivBreite = 0, ivLaenge = 0;

  public boolean ivIstNorden = true, ivIstOsten = true;

//****************************************************************************
	public static void main (String[] args)
	{
	  // Each call opens a browser with the map for one coordinate, so running this opens three map
	  // pages.
	  GPSCoordinates untererGrund = new GPSCoordinates (true, 48, 44, 16, true, 9, 6, 51);
	  untererGrund.showMap ();
	  GPSCoordinates akLEO = new GPSCoordinates (true, 48, 46, 29, true, 9, 1, 32);
	  akLEO.showMap ();
	  GPSCoordinates daheim = new GPSCoordinates (true, 48, 51, 44, true, 8, 51, 41);
	  daheim.showMap ();
	}

//**************************************************************************
  public GPSCoordinates (boolean istNord, int bGrad, int bMinuten, int bSekunden, boolean istOst, int lGrad, int lMinuten, int lSekunden)
  {
    ivIstNorden = istNord;
    ivIstOsten = istOst;
    // Minutes and seconds are divided by 60.0 and 3600.0 so the parts stay fractional; 48, 44, 16
    // gives 48 + 0.7333 + 0.00444 = 48.73778.
    ivBreite = bGrad + (bMinuten / 60.0) + (bSekunden / 3600.0);
    ivLaenge = lGrad + (lMinuten / 60.0) + (lSekunden / 3600.0);
  }

//**************************************************************************
  public GPSCoordinates (double breite, double laenge, boolean istNorden, boolean istOsten)
  {
    ivBreite = breite;
    ivLaenge = laenge;
    ivIstNorden = istNorden;
    ivIstOsten = istOsten;
  }

//**************************************************************************
  public GPSCoordinates (String s)
  {
    // Splits at the first '+': the latitude part comes before it, the longitude part after it, and
    // both are trimmed. Text with no '+' throws IllegalArgumentException without a message.
    int ind = s.indexOf ("+");
    if (ind == -1)
    	throw new IllegalArgumentException ();
    String breiteS = s.substring (0, ind).trim ();
    String laengeS = s.substring (ind + 1, s.length ()).trim ();

    // Only an uppercase N or S as the first character is accepted; anything else, including an
    // empty part, is rejected.
    if (breiteS.startsWith ("N"))
      ivIstNorden = true;
    else if (breiteS.startsWith ("S"))
      ivIstNorden = false;
    else
    	throw new IllegalArgumentException ();
    // The number after the hemisphere letter is parsed. Text like "N" alone or "Nabc" fails, and
    // the failure is turned into the same bare IllegalArgumentException.
    try
    {
      ivBreite = Double.parseDouble (breiteS.substring (1, breiteS.length ()));
    }
    catch (Exception ex)
    {
    	throw new IllegalArgumentException ();
    }

    if (laengeS.startsWith ("E"))
      ivIstOsten = true;
    else if (laengeS.startsWith ("W"))
      ivIstOsten = false;
    else
    	throw new IllegalArgumentException ();

    try
    {
      ivLaenge = Double.parseDouble (laengeS.substring (1, laengeS.length ()));
    }
    catch (Exception ex)
    {
    	throw new IllegalArgumentException ();
    }
  }

//**************************************************************************
  @Override
	public boolean equals (Object obj)
  {
    // Compares the doubles exactly, so the same place built from degrees, minutes and seconds and
    // from parsed decimal text can differ in the last bit and not be equal.
    if (obj == null || (obj instanceof GPSCoordinates) == false)
      return false;
    GPSCoordinates g = (GPSCoordinates) obj;
    if (ivBreite != g.ivBreite || ivLaenge != g.ivLaenge || ivIstNorden != g.ivIstNorden || ivIstOsten != g.ivIstOsten)
      return false;
    return true;
  }

//**************************************************************************
	public String getTableString ()
	{
		// Example: latitude 48.73778 N and longitude 9.11417 E give "N 48°44'16''  E 9°6'51'' ".
		StringBuffer msb = new StringBuffer ();
		if (ivIstNorden)
			msb.append ("N");
		else msb.append ("S");
		int[] gms = getGMS (ivBreite);
		msb.append (" ").append (gms[0]).append ("\u00B0").append (gms[1]).append ("'").append (gms[2]).append ("'' ");
		// Together with the trailing space of the latitude part, this leaves two spaces before the
		// longitude letter.
		msb.append (" ");
		if (ivIstOsten)
			msb.append ("E");
		else msb.append ("W");
		gms = getGMS (ivLaenge);
		msb.append (" ").append (gms[0]).append ("\u00B0").append (gms[1]).append ("'").append (gms[2]).append ("'' ");
		return msb.toString ();
	}

//**************************************************************************
	public String getAddrString ()
	{
  	// Appending a double uses Double.toString, so 48.5 N and 9.25 E give "48.5N+9.25E", and a
  	// value below 0.001 comes out in exponent form such as "1.0E-4".
  	StringBuffer msb = new StringBuffer ();
		msb.append (ivBreite);
		if (ivIstNorden)
			msb.append ("N");
		else msb.append ("S");
		msb.append ("+");
		msb.append (ivLaenge);
		if (ivIstOsten)
			msb.append ("E");
		else msb.append ("W");
		return msb.toString ();
	}

//*************************************************************************
	public void showMap ()
	{
		// Trimming removes a trailing newline that a template read from a file may carry.
		String address = cvGoogleMapsAddress;
		if (address == null || address.trim ().length () == 0)
			address = DEFAULT_GOOGLE_MAPS_ADDRESS;
		address = address.trim ();
		address = StringHelper.gSub (address, "_ADDR_", getAddrString ());
		// Any Exception from opening the browser is swallowed, so the caller gets no sign that the
		// map did not open.
		try
		{
			BrowserLauncher.openURL (address);
		}//end try
		catch (Exception ex)
		{}//end catch
	}

//**************************************************************************
  private static int[] getGMS (double val)
  {
    // Splits decimal degrees into whole degrees, minutes and seconds of the value rounded to whole
    // seconds, so 50.936111 gives 50, 56, 10 (cut part by part it gave 9 seconds).
    int sec = (int) Math.round (val * 3600);
    // Because the whole value is rounded to seconds first, 59.99999 gives 60, 0, 0 rather than 59,
    // 59, 60.
    return new int[] {sec / 3600, sec / 60 % 60, sec % 60};
  }

}
