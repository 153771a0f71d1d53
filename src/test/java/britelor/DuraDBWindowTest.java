/*
 * Tests DuraDBWindow through its button handlers and its model: fields and rows, saving and
 * reopening, CSV import, filling down and the confirmation questions. A handler that opens a modal
 * dialog blocks the test thread. So each test first calls answer, which starts a background thread
 * to find the next showing dialog and act on it. find, option and file build those actions from
 * the dialog's JOptionPane or JFileChooser.
 */
package britelor;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DuraDBWindowTest {
    @TempDir
    File dir;
    /**
     * A fresh window per test. It is disposed after each test, so no dialogs or windows carry
     * over.
     */
    DuraDBWindow window = new DuraDBWindow();

    @AfterEach
    void schliessen() {
        window.dispose();
    }

    @Test
    void felderUndZeilenUeberDieKnoepfe() {
        // An unsaved-change marker " *" is appended to the title once the model changes.
        assertFalse(window.getTitle().endsWith("*"));
        window.plusrowbutton_actionPerformed(null);
        assertEquals(2, window.model.getFieldsCount());
        assertEquals(2, window.editor.table.getColumnCount());
        assertTrue(window.getTitle().endsWith(" *"));
        window.tabbedpane.setSelectedComponent(window.editor);
        window.plusrowbutton_actionPerformed(null);
        assertEquals(2, window.model.rowcount);
        window.editor.table.setRowSelectionInterval(0, 1);
        // The YES answer is queued before the call, because the delete asks for confirmation and
        // waits modally.
        answer(option(JOptionPane.YES_OPTION));
        window.minusrowbutton_actionPerformed(null);
        assertEquals(0, window.model.rowcount);
    }

    @Test
    void sichernUndOeffnen() {
        // Covers a line break, a tab and a literal backslash-n, all of which must come back
        // unchanged from the saved file.
        String text = "Zeile 1\nZeile 2\tTab; \\n Ende";
        window.model.plusfield(0);
        // Setting the type cell of field 1 in the viewer to the localized "Bild" makes it an IMAGE
        // field. The check after loading relies on this.
        window.viewer.table.setValueAt(DuraDBWindow.res.getString("Bild"), 1, 1);
        window.model.setValueAt(text, 0, 0);
        File f = new File(dir, "adressen.db");
        answer(file(f));
        assertTrue(window.filemanager.save());
        assertFalse(window.getTitle().endsWith("*"));

        DuraDBModel alt = window.model;
        answer(file(f));
        window.loadDB();
        DuraDBModel m = window.model;
        assertNotSame(alt, m);
        assertSame(m, window.editor.table.getModel());
        assertEquals("adressen.db", m.DBname);
        assertEquals(alt.getFieldName(1), m.getFieldName(1));
        assertEquals(DuraDBModel.IMAGE, m.getFieldType(1));
        assertEquals(1, m.rowcount);
        assertEquals(text, m.getValue(0, 0));
        m.setValueAt("x.gif", 0, 1);
        assertTrue(window.getTitle().endsWith(" *"));
    }

    @Test
    void csvImport() throws Exception {
        File f = new File(dir, "kunden.csv");
        // Semicolon-separated, with a quoted field holding a semicolon and doubled quotes, an
        // empty line, and a short last row. Two data rows are expected, and the missing Ort cell
        // comes back as "".
        Files.writeString(f.toPath(), "Name;Ort\nMüller;\"Bonn; \"\"Rhein\"\"\"\n\nSchmidt\n");
        answer(file(f));
        window.importDB();
        DuraDBModel m = window.model;
        assertEquals("kunden.csv", m.DBname);
        assertEquals("Ort", m.getFieldName(1));
        assertEquals(2, m.rowcount);
        assertEquals("Bonn; \"Rhein\"", m.getValue(0, 1));
        assertEquals("", m.getValue(1, 1));
        // An imported file counts as unchanged until it is edited.
        assertFalse(m.modified);
    }

    @Test
    void ausfuellenMitShiftKlickKopiertDieErsteZelle() {
        DuraDBModel m = window.model;
        m.plusrow(0);
        m.plusrow(1);
        m.setValueAt("x", 0, 0);
        javax.swing.JTable t = window.editor.table;
        t.setSize(200, 100);
        t.doLayout();
        for (int r = 0; r < 3; r += 2) {
            java.awt.Rectangle zelle = t.getCellRect(r, 0, false);
            // A plain press on row 0 and then a Shift press on row 2 select the range that
            // fill-out copies the first cell into.
            t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_PRESSED, 0, r == 0 ? 0 : InputEvent.SHIFT_DOWN_MASK,
                    zelle.x + 2, zelle.y + 2, 1, false));
        }
        t.setRowSelectionInterval(0, 2);
        window.filloutbutton_actionPerformed(null);
        assertEquals("x", m.getValue(2, 0));
    }

    @Test
    void fehlgeschlagenesSichernOderSchliessfeldHaeltDasFensterOffen() {
        window.model.plusrow(0);
        // Three answers in order: yes to saving, a path in a folder that does not exist so the
        // save fails, and OK on the error message.
        answer(option(JOptionPane.YES_OPTION), file(new File(dir, "fehlt/x.db")), option(JOptionPane.OK_OPTION));
        assertFalse(window.close());
        assertTrue(window.model.modified);
        // die Nachfrage über ihr Schließfeld geschlossen: das Fenster bleibt ebenso offen
        answer(d -> d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING)));
        assertFalse(window.close());
    }

    @Test
    void oeffnenFragtVorDemVerwerfen() {
        DuraDBModel m = window.model;
        m.plusrow(0);
        answer(option(JOptionPane.CANCEL_OPTION));
        window.loadDB();
        assertSame(m, window.model);
    }

    /** Beantwortet die nächsten Dialoge der Reihe nach, je eine Aktion pro Dialog. */
    @SafeVarargs
    static void answer(Consumer<JDialog>... actions) {
        // Each action waits for its own dialog in turn, so one thread can answer a chain of
        // dialogs opened by a single call.
        Thread t = new Thread(() -> {
            for (Consumer<JDialog> action : actions) {
                JDialog d = null;
                // Polls every 20 ms, up to 500 times, which is about 10 s. If no dialog shows, the
                // action is skipped.
                for (int i = 0; d == null && i < 500; i++) {
                    pause();
                    for (Window w : Window.getWindows()) if (w instanceof JDialog && w.isShowing()) d = (JDialog)w;
                }
                JDialog dialog = d;
                // erst nach 100 ms und dann wiederholt: ein zu frühes Schließen kann der Dialog
                // beim Öffnen noch zurücksetzen oder übergehen
                for (int i = 1; dialog != null && dialog.isShowing(); i++) {
                    // Acts only on every fifth 20 ms pause, so the first try comes after 100 ms.
                    // It runs on the event thread and repeats until the dialog is gone.
                    if (i % 5 == 0) SwingUtilities.invokeLater(() -> action.accept(dialog));
                    pause();
                }
            }
        });
        // A daemon thread does not keep the JVM running if a dialog never appears or never closes.
        t.setDaemon(true);
        t.start();
    }

    static void pause() {
        try { Thread.sleep(20); } catch (InterruptedException e) { }
    }

    static Consumer<JDialog> option(int value) {
        // Setting the value of a JOptionPane shown by its own dialog closes that dialog and
        // returns the value to the waiting caller.
        return d -> find(d, JOptionPane.class).setValue(value);
    }

    static Consumer<JDialog> file(File f) {
        return d -> {
            JFileChooser c = find(d, JFileChooser.class);
            c.setSelectedFile(f);
            c.approveSelection();
        };
    }

    static <T> T find(Container c, Class<T> type) {
        if (type.isInstance(c)) return type.cast(c);
        for (java.awt.Component k : c.getComponents()) {
            // Depth-first search that returns the first component of the given type, or null if
            // the tree has none.
            if (k instanceof Container && find((Container)k, type) != null) return find((Container)k, type);
        }
        return null;
    }
}
