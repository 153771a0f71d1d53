/*
 * Tests that a text frame bound to a database field prints one label per table row, that the start
 * position and the row selection decide which rows are printed and where, that unbinding brings
 * back the frame's own text, and that an image field binds only to a picture frame. The helpers
 * build a DuraDruckGenerator from the current format list and read the texts of the resulting
 * label frames.
 */
package pelvator;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JInternalFrame;

import org.junit.jupiter.api.Test;

import britelor.DuraDBEditor;
import britelor.DuraDBModel;
import britelor.DuraDBViewer;

/** Serienetiketten: ein Etikett je Zeile, verbundene Rahmen zeigen den Wert der Zeile. */
class DuraSerienDruckTest {

    /** die Texte der Etiketten auf der ersten Seite der Vorschau */
    static List<String> texte(DuraHauptfenster h) {
        return texte(new DuraDruckGenerator(h.showingpanel.actualFormatList));
    }

    /**
     * Reads only druckformats[0], which holds the page generated last, so after
     * generateDruckPage(2, ...) it returns the labels of page 2. Every component must be a
     * DuraFormat and every frame must hold a DuraTextPane, or the casts fail.
     */
    static List<String> texte(DuraDruckGenerator gen) {
        List<String> texte = new ArrayList<>();
        for (Component c : gen.druckformats[0].getComponents()) {
            for (JInternalFrame f : ((DuraFormat)c).desktop.getAllFrames()) {
                texte.add(((DuraTextPane)((DuraInnerFrame)f).element).jtextpane.getText());
            }
        }
        return texte;
    }

    static DuraDBEditor editor(Container c) {
        for (Component k : c.getComponents()) {
            // Depth-first search through nested containers; the first editor found wins, and null
            // means there is none in this subtree.
            DuraDBEditor e = k instanceof DuraDBEditor ? (DuraDBEditor)k : k instanceof Container ? editor((Container)k) : null;
            if (e != null) return e;
        }
        return null;
    }

    @Test
    void einEtikettJeZeileUndNurDieGewaehlten() {
        DuraHauptfenster h = new DuraHauptfenster();
        h.datenbank();
        DuraDBModel m = h.dbwindow.model;
        // Two plusrow calls give three rows, so row 2 exists for "Cora".
        m.plusrow(0);
        m.plusrow(1);
        m.setValueAt("Anna", 0, 0);
        m.setValueAt("Bert", 1, 0);
        m.setValueAt("Cora", 2, 0);
        h.actionPerformed(new ActionEvent(h, 0, "text"));
        DuraInnerFrame rahmen = h.showingpanel.actualformat.actualpanel;
        ((DuraTextPane)rahmen.element).changeText("fest");
        // A row is selected before connecting; afterwards the active frame carries the name of
        // field 0.
        h.dbwindow.viewer.table.setRowSelectionInterval(0, 0);
        h.dbwindow.viewer.connect(DuraDBViewer.ACTIVE);
        assertEquals(m.getFieldName(0), rahmen.name);
        assertTrue(rahmen.element.dbConnected());

        assertEquals(List.of("Anna", "Bert", "Cora"), texte(h));
        // ab Position 23 von 24: Seite 2 beginnt mit der dritten Zeile
        h.ersteposition.setText("23");
        h.ersteposition.postActionEvent();
        DuraDruckGenerator gen = new DuraDruckGenerator(h.showingpanel.actualFormatList);
        // Anna and Bert fill places 23 and 24, so Cora needs a second page.
        assertEquals(2, gen.pagecount);
        assertEquals(List.of("Anna", "Bert"), texte(gen));
        gen.generateDruckPage(2, "forpreview");
        assertEquals(List.of("Cora"), texte(gen));
        // Back to position 1, so the later checks again see every label on page 1.
        h.ersteposition.setText("1");
        h.ersteposition.postActionEvent();

        // With PRINTSELECTED, only the rows selected in the editor (1 and 2) become labels.
        h.dbwindow.printflag = h.dbwindow.PRINTSELECTED;
        editor(h.dbwindow.getContentPane()).table.setRowSelectionInterval(1, 2);
        assertEquals(List.of("Bert", "Cora"), texte(h));

        h.disconnect(m.getFieldName(0), DuraDBModel.TEXT);
        assertFalse(rahmen.element.dbConnected());
        h.dbwindow.dispose();
        h.removeDBWindow();
        // Once unbound and with the database window gone, the frame shows its own text as a single
        // label.
        assertEquals(List.of("fest"), texte(h));
    }

    @Test
    void bildfeldNurAnBildrahmen() {
        // Counts the message dialogs; the refused image binding on a text frame must raise exactly
        // one.
        DialogWaechter w = DialogWaechter.starten();
        DuraHauptfenster h = new DuraHauptfenster();
        h.datenbank();
        h.actionPerformed(new ActionEvent(h, 0, "text"));
        h.connect("Bild", DuraDBModel.IMAGE);
        assertNull(h.showingpanel.actualformat.actualpanel.name);
        assertEquals(1, w.meldungen().size());
        h.actionPerformed(new ActionEvent(h, 0, "picture"));
        h.connect("Bild", DuraDBModel.IMAGE);
        assertEquals("Bild", h.showingpanel.actualformat.actualpanel.name);
        h.dbwindow.dispose();
        w.interrupt();
    }
}
