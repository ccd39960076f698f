package de.mellerel.netobjects.datalayer;

import de.mellerel.netobjects.objectstore.IDObject;

import java.util.Vector;

/**
 * Schnittstelle für Objekte die ein selectStatement ersetzen, allerdings mehr
 * Erweiterungen bieten, als ein selectStatement
 * <p>
 * Soll den Suchauftrag formulieren,
 * 
 */

public interface SearchObject {

    /**
     * @return IDType des zu durchsuchenden Objektstyps
     */
    public int getType();

    /**
     * @return die Gruppe in der gesucht werden soll. null, überall
     */
    public String getGroup();

    public boolean wantsAllObjects();

    public boolean wantsOnlyActualObjects();

    public boolean wantsOnlyDeadObjects();

    public boolean wantsOnlyCount();

    /**
     * Gibt zurück, ob das Objekt in die Ergebnisliste aufgenommen werden soll
     */
    public boolean includeObject(IDObject obj);

    // Sagt der Suche, dass sie jetzt gleich startet. Eventuelle Initialisierungen
    // können jetzt stattfinden. Vorher nicht!!!
    // Danach wird nicht mehr damit gerechnet, dass jemand was an den Wheres
    // drehen will
    public void prepareForSearch(boolean gleich);

    /**
     * This is called after the search, with the same kind of flag as prepareForSearch.
     */
    public void searchFinished(boolean gleich);

    // Soll eine Abfrage ausfuehren, ob das Objekt zu diesem Namen und dieser
    // ID genommen werden soll. Das ist das einzige Auswahlkriterium, das
    // greift, so lange der Index noch zutrifft
    public boolean checkWithIndex(String groupstr, Long id);

    // Soll eine Abfrage ausfuehren, ob das Objekt genommen werden soll.
    // Dies ist das einzige Auswahlkriterium, das greift, nachdem schon einmal
    // der Index geprueft wurde
    // Guckt, ob das Objekt auf die Wheres passt
    // Muss im Zweifelsfall auec checkAllWheres starten
    public boolean checkAfterIndex(Object obj);

    public boolean afterIndexCheckNecessary();

    /**
     * Wheres must be added before prepareForSearch. After that call, they are no longer expected
     * to change.
     */
    public void addWheres(Vector wheres, Vector zeils);
}
