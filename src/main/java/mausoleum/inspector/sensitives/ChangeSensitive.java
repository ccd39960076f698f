package mausoleum.inspector.sensitives;

import java.util.Vector;

/**
 * Schnittstelle fuer aenderungssensitive Elemente mit einem aktuellen Status
 * und einem Changed-Status.
 */
public interface ChangeSensitive {

    /**
     * Status values are negative and distinct from the ASTATE values, which are positive.
     */
    int ST_UNSET = -1;
    int ST_MUTIPLE = -2;
    int ST_SET = -3;
    int ST_IRRELEVANT = -4;
    int ASTATE_ACTIVE = 1;
    int ASTATE_PASSIVE = 2;
    int ASTATE_NOT_APPLIC = 3;

    /**
     * Wenn der Wert vom Nutzer geaendert wurde.
     *
     * @return true wenn der Wert geaendert wurde.
     */
    boolean didYouChange();

    ////////////////////////
    // Die Panel Methoden //
    ////////////////////////

    /**
     * Ab jetzt reagiert das Feld auf EIngaben.
     */
    void setToActive();

    /**
     * Ab jetzt reagiert das Feld nicht auf Eingaben.
     */
    void setToPassive();

    /**
     * Ab jetzt ist das Feld nicht anwendbar und reagiert nicht auf Eingaben.
     */
    void setToNonApplicable();

    /**
     * Passt das Feld an die uebergebenen Objekte an.
     *
     * @param v Vektor von IDObjecten.
     */
    void adaptToVector(Vector v);

    /**
     * Holt den Text Prefix
     *
     * @return String des Prefixes
     */
    String getPrefixText();

    /**
     * Holt den Text des Values
     *
     * @return String des Values
     */
    String getValueText();

    /**
     * Liefert den aktuellen Status.
     *
     * @return int-Wert.
     */
    int getStatus();

    /**
     * Setzt den Status des Feldes
     *
     * @param state TRUE = ACTIVE
     */
    void setState(boolean state);

    /**
     * Liefert den Status des Feldes
     *
     * @return TRUE = ACTIVE
     */
    boolean isActive();

    /**
     * Liefert den Status des Feldes
     *
     * @return TRUE = NOT_APPLIC
     */
    boolean isNonApplicable();

    /**
     * Liefert, ob das Feld passiv ist (weder aktiv noch nicht anwendbar).
     *
     * @return TRUE = PASSIVE
     */
    default boolean isPassive() {
        return !isActive() && !isNonApplicable();
    }

    /**
     * Bekommt den Vector aller Objekte und liefert die Objekte, die durch
     * dieses Feld geaendert werden sollen.
     *
     * @param selectedObjects Vector aller Objekte
     * @return der Vector mit der zu aendernden Menge.
     */
    Vector getAffecteds(Vector selectedObjects);
}
