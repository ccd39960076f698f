package mausoleum.search.profisearch.panels;

import de.mellerel.netobjects.datalayer.GroupFileManager;

import java.util.HashMap;
import java.util.Vector;

import javax.swing.JFrame;

import mausoleum.util.GeneralSetting;

/**
 * Container-Klasse zum Vorratsspeichern
 * der verfuegbaren Einstellungen.
 */

public abstract class ProSearchSettings
{
    /**
     * Zwischenspeicher fuer die geladenen Suchdefinitionen.
     */

    private final static HashMap SETTINGS = new HashMap();

    /**
     * Each mode key keeps its own group of stored definitions and its own cache entry. Panels pass
     * their own key.
     */
    public final static String MODE_SIMPLE  = "SIMPLE";

    public final static String MODE_COMPLEX = "COMPLEX";
    
    /**
     * Rueckgabe der bestehenden Einstellungen.
     * 
     * @param mode
     *            Modus-Identifikator (siehe MODE-Konstanten)
     */

    public static Vector getSettings(final String mode)
    {
        // The shared SETTINGS map is handed over as a cache. The storage path is looked up again
        // on every call.
        return GeneralSetting.getSettings(SETTINGS, mode, path());
    }

    /**
     * Loeschen einer Einstellung.
     * 
     * @return wahr bei Erfolg
     */

    public static boolean deleteSetting(final String mode, final GeneralSetting toRemove)
    {
        return GeneralSetting.deleteSetting(toRemove, SETTINGS, mode, path());
    }

    /**
     * Speichern der aktuellen Einstellung.
     */

    public static boolean saveAktSetting(final String mode, final JFrame parent,
            final String payloadContent)
    {
        return GeneralSetting.saveAktSetting(parent, payloadContent, SETTINGS,
                mode, path());
    }

    /**
     * @return Ablagepfad der Suchdefinitionen
     */

    private static String path()
    {
        // The path comes from GroupFileManager on each call and is never kept here.
        return GroupFileManager.getMultiDimDefPath();
    }
}
