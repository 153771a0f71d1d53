package britelor;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Der Dateneditor: eine Tabelle der Zeilen, eine Spalte je Feld.
 */
public class DuraDBEditor extends JScrollPane {
    DuraDBModel model;
    public JTable table;
    /**
     * Zeile und Spalte der Zelle, bei der die Auswahl begann, -1 solange keine Zelle gedrückt
     * wurde; ein Druck mit Shift oder Strg erweitert nur die Auswahl.
     */
    public int pressedrownumber = -1;
    public int pressedcolnumber = -1;

    public DuraDBEditor(DuraDBModel model) {
        this.model = model;
        jbInit();
    }

    private void jbInit() {
        table = new JTable(model);
        table.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                if (e.isShiftDown() || e.isControlDown()) return;
                int r = table.rowAtPoint(e.getPoint());
                int c = table.columnAtPoint(e.getPoint());
                pressedrownumber = (c == -1) ? -1 : r;
                pressedcolnumber = (r == -1) ? -1 : c;
            }
        });
        getViewport().setBackground(Color.white);
        setViewportView(table);
    }
}
