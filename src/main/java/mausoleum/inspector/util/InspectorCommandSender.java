package mausoleum.inspector.util;

import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.util.Log;
import de.mellerel.netobjects.util.RequestManager;

import java.awt.Cursor;

import mausoleum.inspector.Inspector;
import mausoleum.inspector.InspectorPanel;

/**
 * Die Klasse dient zum Senden von Kommandos. Während der Kommunikation wird der Wartecursor angezeigt.
 */
public class InspectorCommandSender
{


    /**
     * Log source class, filled in on the first error and reused afterwards.
     */
    static Class senderClass;


    /**
     * Führt Kommando durch.
     * @param com der schlüssel in der com map auf die zu verwendende Routine
     * @param pGruppe die pGruppe von dem zu bearbeitenden object.
     * @return wurde das Commando erfolgreich abgearbeitet.
     */
    public static boolean executeCommand(String com, String pGruppe)
    {
      return executeCommand(com, null , pGruppe, null);
    }

    /**
     * Führt Kommando durch.
     * @param com der schlüssel in der com map auf die zu verwendende Routine
     * @param pGruppe die pGruppe von dem zu bearbeitenden object.
     * @return die Antwort, falls das Commando erfolgreich abgearbeitet wurde, sonst null.
     */
    public static ObjectRequest executeCommandAndGetAnswer(String com, String pGruppe)
    {
      ObjectRequest []resret = new ObjectRequest[1];
      // A one-element array receives the answer. It is passed on only when the command counts as
      // successful.
      return executeCommand(com, null , pGruppe, resret ) ? resret[0] : null;
    }


    public static boolean executeCommand(String com, Object extraData, String pGruppe)
    {
      return executeCommand(com, extraData, pGruppe, null);
    }
    /**
     * Führt Kommando durch.
     * @param com der schlüssel in der com map auf die zu verwendende Routine
     * @param pGruppe die pGruppe von dem zu bearbeitenden object.
     * @return wurde das Commando erfolgreich abgearbeitet.
     */
    public static boolean executeCommand(String com, Object extraData, String pGruppe, ObjectRequest []resultReturn)
    {
        boolean res = false;

        // A null or empty command sends nothing, leaves the cursor alone and returns false.
        if ((com != null) && (com.length() != 0))
        {
            Inspector.getInspector().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            // The panel is read once, so the same panel is locked and unlocked even if cvActPanel
            // changes during the request.
            InspectorPanel ip = Inspector.cvActPanel;
            try
            {
                //Felder während des Sendens sperren
                if (ip != null)
                {
                    ip.passiviereFelder();
                }

                // Waits for the answer, and the fields stay passivated until then.
                ObjectRequest or = RequestManager.sendCommandRequestAndGetAnswer(com, pGruppe, extraData);

                //Felder wieder freigeben
                if (ip != null)
                {
                    ip.deblockiereFelder();
                    // After every command the Set button is disabled.
                    ip.getSetButton().setEnabled(false);
                }

                // Success needs an answer that is finished. An unfinished answer is still handed
                // to resultReturn.
                res = or != null && or.isFinished();
                if (resultReturn != null)
                  resultReturn[0] = or;
            }
            catch (Exception e)
            {
              // Only Exceptions are caught, and the error is logged under this class.
              Class c = senderClass;
              if (c == null)
                senderClass = c = InspectorCommandSender.class;
              Log.error("Problem while sending command >"+com+"<",e,c);
              if (ip != null)
                ip.deblockiereFelder();
            }




            // Also reached after a caught exception, so the wait cursor is reset in both cases.
            Inspector.getInspector().setCursor(Cursor.getDefaultCursor());

        }

        return res;
    }
    /**
     * Führt mehrere Kommandos durch, alle mit demselben Zusatzobjekt (null = keines).
     */
    public static boolean executeCommand(String[] coms, String extraData, String[] groups, ObjectRequest[] resultReturn)
    {
        Object[] extras = null;
        if (extraData != null && coms != null)
        {
            extras = new Object[coms.length];
            for (int i = 0; i < extras.length; i++)
                extras[i] = extraData;
        }
        return executeCommand(coms, extras, groups, resultReturn);
    }

    /**
     * Führt Kommando durch.
     * @param coms der schlüssel in der command map auf die zu verwendende Routine
     * @return wurde das Commando erfolgreich abgearbeitet.
     */
    public static boolean executeCommand(String[] coms,
                                      Object[] extraObjects, String[] groups,
                                      ObjectRequest[] resultReturn)
    {
        boolean res = false;

        // All commands go in one request, with groups and extraObjects passed alongside. An empty
        // array returns false.
        if ( (coms != null) && (coms.length != 0))
        {
            Inspector.getInspector().setCursor(Cursor.getPredefinedCursor(
                    Cursor.WAIT_CURSOR));

            InspectorPanel ip = Inspector.cvActPanel;
            try
            {
                //Felder während des Sendens sperren
                if (ip != null)
                {
                    ip.passiviereFelder();
                }

                ObjectRequest or = RequestManager.
                                   sendCommandRequestAndGetAnswer(coms, groups,
                        extraObjects);

                //Felder wieder freigeben
                if (ip != null)
                {
                    ip.deblockiereFelder();
                    ip.getSetButton().setEnabled(false);
                }

                res = or != null && or.isFinished();
                if (resultReturn != null)
                {
                    resultReturn[0] = or;
                }
            }
            catch (Exception e)
            {
                Class c = senderClass;
                if (c == null)
                    senderClass = c = InspectorCommandSender.class;
                Log.error("Problem while sending command", e, c);
                if (ip != null)
                {
                    ip.deblockiereFelder();
                }
            }
            // Also runs after a caught exception.
            Inspector.getInspector().setCursor(Cursor.getDefaultCursor());

        }

        return res;
    }


}
