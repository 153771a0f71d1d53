/*
 * Shows the fields of a DuraDBModel as a two-column table of name and type, editable in place,
 * with changes written straight to the model. The inner Felder model reads names and types from
 * DuraDBModel and listens to it. connect() passes the selected field to the print template of the
 * model's window.
 */
package britelor;

import java.awt.Color;
import java.util.ResourceBundle;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

/**
 * Die Struktur der Datenbank: eine Tabelle der Felder mit Name und Typ, beide editierbar.
 */
public class DuraDBViewer extends JScrollPane {
    /** connect(ACTIVE) verknüpft das gewählte Feld mit dem aktiven Rahmen der Druckvorlage. */
    public static final int ACTIVE = 0;
    static ResourceBundle res = DuraDBResourceBundle.getBundle();

    DuraDBModel model;
    public JTable table;

    public DuraDBViewer(DuraDBModel model) {
        this.model = model;
        jbInit();
    }

    private void jbInit() {
        table = new JTable(new Felder());
        JComboBox typen = new JComboBox(new String[] {res.getString("Text"), res.getString("Bild")});
        // Types are edited with a combo box of the localized labels for Text and Bild; setValueAt
        // maps the chosen label back to a type.
        table.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(typen));
        getViewport().setBackground(Color.white);
        setViewportView(table);
    }

    public void connect(int mode) {
        int i = table.getSelectedRow();
        // Does nothing when no field row is selected.
        if (mode == ACTIVE && i != -1) {
            model.window.druckvorlage.connect(model.getFieldName(i), model.getFieldType(i));
        }
    }

    /** Eine Zeile je Feld; folgt dem Modell, wenn Felder hinzukommen oder wegfallen. */
    class Felder extends AbstractTableModel implements TableModelListener {
        /**
         * Field count last seen, used to decide in tableChanged whether rows were added or
         * removed.
         */
        int anzahl = model.getFieldsCount();

        Felder() {
            model.addTableModelListener(this);
        }

        public int getRowCount() {
            return model.getFieldsCount();
        }

        public int getColumnCount() {
            return 2;
        }

        public String getColumnName(int c) {
            return res.getString(c == 0 ? "Feldname" : "Feldtyp");
        }

        public boolean isCellEditable(int r, int c) {
            return true;
        }

        public Object getValueAt(int r, int c) {
            if (c == 0) return model.getFieldName(r);
            return res.getString(model.getFieldType(r) == DuraDBModel.IMAGE ? "Bild" : "Text");
        }

        public void setValueAt(Object value, int r, int c) {
            // Any label other than the localized "Bild" stores TEXT.
            if (c == 0) model.setFieldName(r, (String)value);
            else model.setFieldType(r, res.getString("Bild").equals(value) ? DuraDBModel.IMAGE : DuraDBModel.TEXT);
        }

        public void tableChanged(TableModelEvent e) {
            // Only a change in the number of fields refreshes this table. Events that keep the
            // count, such as cell edits in the data editor, are ignored.
            if (anzahl != model.getFieldsCount()) {
                anzahl = model.getFieldsCount();
                fireTableDataChanged();
            }
        }
    }
}
