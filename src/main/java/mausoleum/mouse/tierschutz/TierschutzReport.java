package mausoleum.mouse.tierschutz;

import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.MyDate;

import mausoleum.inspector.Inspector;
import mausoleum.requester.calendar.CalendarRequester;
import mausoleum.sonderreports.SonderReports;

/**
 * Verteiler der Tierschutz-Berichte (Sonderbericht 84, Modus SONDERREPORT_TIERSCHUTZ). Das
 * Anfrage-Array ist {Modus, Berichtsart, Starttag, Endtag}.
 */
public abstract class TierschutzReport
{
  /**
   * Versuchstiermeldung (Deutschland, Variante 1).
   */
  public static final int REPORT_D1 = 1;

  /**
   * Client: fragt Beginn und Ende des Berichtszeitraums ab; null bei Abbruch.
   */
  public static int[] getReportAndDates(int kind)
  {
    MyDate start = CalendarRequester.getMyDate(Inspector.getInspector(), null, null, Babel.get("REPORT_START_DATE"), null);
    if (start == null)
      return null;
    MyDate end = CalendarRequester.getMyDate(Inspector.getInspector(), start, null, Babel.get("REPORT_END_DATE"), null);
    // Cancelling either date gives null and sends no request.
    if (end == null)
      return null;
    return getRequestArray(kind, start.getTage(), end.getTage());
  }

  /**
   * Das Anfrage-Array; ein vertauschter Zeitraum wird richtig herum gestellt.
   */
  static int[] getRequestArray(int kind, int startDay, int endDay)
  {
    // Start 120 and end 100 give {mode, kind, 100, 120}.
    return new int[] {SonderReports.SONDERREPORT_TIERSCHUTZ, kind, Math.min(startDay, endDay), Math.max(startDay, endDay)};
  }

  /**
   * Server: gibt die Anfrage an den Bericht der eingestellten Variante weiter.
   *
   * @return false, wenn es den Bericht nicht gibt oder er nicht gestartet werden konnte
   */
  public static boolean handleRequest(ObjectRequest or, int[] modeAndDates)
  {
    // Fields 2 and 3 hold the days, so shorter arrays are refused.
    if (modeAndDates == null || modeAndDates.length < 4)
      return false;
    // Only the D1 report is served, and only on installations set to TIERSCHUTZ_DEUTSCH_1; every
    // other kind gives false.
    if (modeAndDates[1] == REPORT_D1 && TierSchutz.cvTierschutz == TierSchutz.TIERSCHUTZ_DEUTSCH_1)
      return TierSchutzReportD1.handleRequest(or, modeAndDates);
    return false;
  }
}
