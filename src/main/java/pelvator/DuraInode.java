package pelvator;

import java.io.Serializable;

/**
 * Die Daten eines Formats aus der Formatdatei. Maße in Punkten (1/72 Zoll).
 */
public class DuraInode implements Serializable, Cloneable {

    public int artno, zweiteartno, hauptgruppe, untergruppe;
    public double randoben, randlinks;
    public int formatheight, formatwidth, posklapper, distrechts, distunten;
    public int paperheight, paperwidth, programmorientation, noprintstart, noprintend;
    public int colourcolcount, spaltenanzahl, reihenanzahl;
    public String paperorientation = "", picseite = "", piceinzel = "", piceinzelrot = "",
        piceinzelgelb = "", piceinzelgruen = "", piceinzelblau = "", piceinzelschwarz = "",
        picrueckseite = "", beschreibung = "";

    public DuraInode copyInode() {
        try {
            return (DuraInode)clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    /**
     * Ein Deckblatt ist ein einziges Format über das ganze Blatt. Läuft bei jeder Abfrage und
     * ändert beim zweiten Mal nichts mehr.
     */
    public void prepareDeckblatt() {
        formatwidth = paperwidth;
        formatheight = paperheight;
        spaltenanzahl = 1;
        reihenanzahl = 1;
        randoben = 0;
        randlinks = 0;
        distrechts = 0;
        distunten = 0;
    }
}
