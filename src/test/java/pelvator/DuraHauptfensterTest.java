/*
 * Builds the main window directly on the test thread and checks the following: start-up with the
 * first format of the format file, copying labels onto sheets, navigation, zoom and rotation,
 * preview colours by position, the cover-sheet format, reading the format file, and the language
 * taken from prnjust.ini. Two tests run a DialogWaechter, so error dialogs close on their own and
 * their messages can be checked.
 */
package pelvator;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** Start, Formate, Bogen-Navigation, Kopieren, Zoom und Drehen im Hauptfenster. */
class DuraHauptfensterTest {

    @Test
    void startMitErstemFormatNavigationKopierenZoomUndDrehen() {
        DuraHauptfenster h = new DuraHauptfenster();
        // file_ok reports that formate.xml was read and accepted at start-up.
        assertTrue(h.inodeparser.file_ok);
        assertEquals(4701, h.showingpanel.actualformat.artno);
        assertEquals("/1", h.naviInfo.getText());

        h.kopierenbutton.doClick();   // copyAll: füllt den Bogen mit 3 x 8 Etiketten
        assertEquals(24, h.showingpanel.actualFormatList.size());
        assertEquals("/24", h.naviInfo.getText());
        // After copying, the first label's count to print equals the number of labels in the list.
        assertEquals(24, ((DuraFormat)h.showingpanel.actualFormatList.getFirst()).anzahlzudrucken);

        h.vorbutton.doClick();
        // actualIdx counts from 1: after one step forward it is 2, and typing 10 below selects
        // list index 9.
        assertEquals(2, h.showingpanel.actualformat.actualIdx);
        h.naviToInput.setText("10");
        // postActionEvent fires the field's action as Enter would.
        h.naviToInput.postActionEvent();
        assertSame(h.showingpanel.actualFormatList.get(9), h.showingpanel.actualformat);

        DuraFormat f = h.showingpanel.actualformat;
        h.actionPerformed(new ActionEvent(h, 0, "zoomplus"));
        // At 125% the zoom label turns red.
        assertEquals("Zoom: 125%", h.zoominfo.getText());
        assertEquals(Color.red, h.zoominfo.getForeground());
        f.setCoordinfo(90, 180);      // 90 Punkte bei Zoom 1,25 sind 72 Punkte = 25 mm
        // Y works the same way as X: 180 / 1.25 = 144 points, 144 * 25.4 / 72 = 50.8, shown as 51.
        assertEquals("X: 25 Y: 51 mm", h.coordinfo.getText());

        h.actionPerformed(new ActionEvent(h, 0, "drehen"));
        assertEquals(90, f.winkel);
        // The rotation swaps the sides: width 105 * 1.25 = 131.25 becomes 131, and height 198 *
        // 1.25 = 247.5 becomes 248.
        assertEquals(Math.round(105 * 1.25), f.desktopwidth);
        assertEquals(Math.round(198 * 1.25), f.desktopheight);

        // Verkleinern endet bei 25 %, dort lässt sich drehen, Vergrößern erreicht wieder 100 %
        for (int z = 0; z < 6; z++) {
            // From 125%, four steps reach 25%, and the two extra steps stay there.
            h.actionPerformed(new ActionEvent(h, 0, "zoomminus"));
        }
        assertEquals("Zoom: 25%", h.zoominfo.getText());
        h.actionPerformed(new ActionEvent(h, 0, "drehen"));
        // The second turn makes the label wide again: height 105 * 0.25 = 26.25, rounded to 26.
        assertEquals(Math.round(105 * 0.25), f.desktopheight);
        for (int z = 0; z < 3; z++) {
            // Three steps from 25% reach 100%, and the desktop is back to the unrotated 198 x 105.
            h.actionPerformed(new ActionEvent(h, 0, "zoomplus"));
        }
        assertEquals("Zoom: 100%", h.zoominfo.getText());
        assertEquals(198, f.desktopwidth);
        assertEquals(105, f.desktopheight);
    }

    @Test
    void kopierenMitAnzahlUndFalscherZahl() {
        DialogWaechter w = DialogWaechter.starten();
        DuraHauptfenster h = new DuraHauptfenster();
        h.copyAll.setSelected(false);
        h.anzahlZuKopieren.setText("x");
        // With copyAll off, the count comes from anzahlZuKopieren; x is not a number, so nothing
        // is added and one dialog appears.
        h.kopierenbutton.doClick();
        assertEquals(1, h.showingpanel.actualFormatList.size());
        assertEquals(1, w.meldungen().size());
        h.copyAll.setSelected(false);
        h.anzahlZuKopieren.setText("5");
        h.kopierenbutton.doClick();
        // Five copies added to the original give 6.
        assertEquals(6, h.showingpanel.actualFormatList.size());
        // erste Position 20: Bogen 1 hält 5, Bogen 2 eines; copyAll füllt Bogen 2
        h.ersteposition.setText("20");
        h.ersteposition.postActionEvent();
        h.kopierenbutton.doClick();
        // copyAll adds 23 labels so that sheet 2 also holds 24, taking the list from 6 to 29.
        assertEquals(29, h.showingpanel.actualFormatList.size());
        w.interrupt();
    }

    @Test
    void farbbildNachPositionUndDeckblatt() {
        DuraHauptfenster h = new DuraHauptfenster();
        h.neuesFormat(h.inodeparser.getInode(4741));
        assertEquals(0, h.showingpanel.actualformat.picIdxView);      // Position 1: rot
        h.copyAll.setSelected(false);
        h.anzahlZuKopieren.setText("11");
        h.kopierenbutton.doClick();
        h.naviToInput.setText("7");
        h.naviToInput.postActionEvent();
        assertEquals(1, h.showingpanel.actualformat.picIdxView);      // 7. Position: gelb
        h.naviToInput.setText("11");
        h.naviToInput.postActionEvent();
        assertEquals(-1, h.showingpanel.actualformat.picIdxView);     // dritte Reihe: piceinzel

        // Deckblatt: jede Abfrage macht es wieder zu einem Format über das ganze Blatt; die zweite
        // Artikelnummer findet das Format
        DuraInode deckblatt = h.inodeparser.getInode(4743);
        deckblatt.spaltenanzahl = 3;
        deckblatt.formatwidth = 100;
        // getInode returns the same shared object, overwriting the fields set just before, so the
        // changed column count and width do not survive a lookup.
        assertSame(deckblatt, h.inodeparser.getInode(4743));
        assertEquals(1, deckblatt.spaltenanzahl * deckblatt.reihenanzahl);
        assertEquals(deckblatt.paperwidth, deckblatt.formatwidth);
        // getSecondInode(7042) resolves to the format with article number 4702.
        assertEquals(4702, h.inodeparser.getSecondInode(7042).artno);
    }

    @Test
    void formatdateiMitFalschemCodeGiltNichtUmlauteInLatin1() throws Exception {
        File f = File.createTempFile("formate", ".xml");
        // Replacing the first code attribute with 12 must make the parser reject the file, while
        // the unchanged file is accepted.
        Files.writeString(f.toPath(), Files.readString(new File("formate.xml").toPath()).replaceFirst("code=\"\\d+\"", "code=\"12\""));
        assertFalse(new DuraInodeXMLParser(f.getPath()).file_ok);
        assertTrue(new DuraInodeXMLParser("formate.xml").file_ok);
        // die Formatdatei ist ISO-8859-1, gleich mit welchem Zeichensatz die Plattform liest
        Files.writeString(f.toPath(), Files.readString(new File("formate.xml").toPath()).replace("Etiketten 70", "Etiketten für"),
                java.nio.charset.StandardCharsets.ISO_8859_1);
        // The replaced text puts a ü stored as one Latin-1 byte into the description, and the
        // parser must read it back as ü.
        assertEquals("Etiketten für x 37 mm, A4, 24 je Bogen", new DuraInodeXMLParser(f.getPath()).getInode(4701).beschreibung);
        f.delete();
    }

    @Test
    void spracheAusDerFuenftenZeileVonPrnjust() throws Exception {
        File ini = new File("prnjust.ini");
        // The test will not run if a prnjust.ini already exists, because it writes and then
        // deletes that file.
        assertFalse(ini.exists(), "prnjust.ini im Arbeitsverzeichnis");
        Files.writeString(ini.toPath(), "[justify]\nx=25\ny=20\n[language]\nlocale=en\n");
        try {
            DuraHauptfenster h = new DuraHauptfenster();
            assertEquals(25.0, h.man.justified_x);
            // locale=en in the [language] section switches the menus to English; x=25 in [justify]
            // is read as justified_x.
            assertEquals("File", h.menubar.getMenu(0).getText());
            // Without a [register] section, the register item heads the help menu; after
            // registration, DuraRegisterTest finds the support item there.
            assertSame(h.menubar.registeritem, h.menubar.helpmenu.getItem(0));
        } finally {
            ini.delete();
        }
        // With the ini file gone, a new window starts in German.
        assertEquals("Datei", new DuraHauptfenster().menubar.getMenu(0).getText());
    }
}
