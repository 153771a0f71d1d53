package britelor;

import java.io.File;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

/**
 * Die Datenbank: Felder mit Namen und Typ und Zeilen aus Texten. Zugleich das Tabellenmodell
 * des Dateneditors (eine Spalte je Feld).
 */
public class DuraDBModel extends AbstractTableModel {
    public static final int TEXT = 0;
    public static final int IMAGE = 1;
    static ResourceBundle res = DuraDBResourceBundle.getBundle();

    DuraDBWindow window;
    public String DBname = res.getString("unbenannt");
    public boolean modified = false;
    public int rowcount;
    /** Die Datei, aus der geladen bzw. in die gesichert wurde; null bei neuer oder importierter DB. */
    File file;
    ArrayList fieldnames;
    ArrayList fieldtypes;
    ArrayList rows;
    private boolean tracking = false;

    /** Neue Datenbank mit einem Textfeld und einer leeren Zeile. */
    public DuraDBModel(DuraDBWindow window) {
        this(window, new ArrayList(), new ArrayList(), new ArrayList());
        fieldnames.add(res.getString("Feld") + "1");
        fieldtypes.add(TEXT);
        ArrayList row = new ArrayList();
        row.add("");
        rows.add(row);
        rowcount = rows.size();
    }

    DuraDBModel(DuraDBWindow window, ArrayList fieldnames, ArrayList fieldtypes,
            ArrayList rows) {
        this.window = window;
        this.fieldnames = fieldnames;
        this.fieldtypes = fieldtypes;
        this.rows = rows;
        rowcount = rows.size();
    }

    /** Ab jetzt setzt jede Änderung modified und zeigt das im Fenstertitel. */
    public void trackChanges() {
        tracking = true;
    }

    private void changed() {
        if (tracking) {
            modified = true;
            window.setTitle();
        }
    }

    public int getFieldsCount() {
        return fieldnames.size();
    }

    public String getFieldName(int i) {
        return (String)fieldnames.get(i);
    }

    public int getFieldType(int i) {
        return ((Integer)fieldtypes.get(i)).intValue();
    }

    void setFieldName(int i, String name) {
        fieldnames.set(i, name);
        fireTableStructureChanged();
        changed();
    }

    void setFieldType(int i, int type) {
        fieldtypes.set(i, type);
        changed();
    }

    /** Neues Textfeld nach Feld i (bei leerer Datenbank als erstes Feld). */
    public void plusfield(int i) {
        int pos = Math.min(i + 1, fieldnames.size());
        int n = fieldnames.size() + 1;
        while (fieldnames.contains(res.getString("Feld") + n)) n++;
        fieldnames.add(pos, res.getString("Feld") + n);
        fieldtypes.add(pos, TEXT);
        for (Object row : rows) ((ArrayList)row).add(pos, "");
        fireTableStructureChanged();
        changed();
    }

    /** Entfernt die Felder from bis to (einschließlich) samt ihren Werten. */
    public void minusfield(int from, int to) {
        for (int i = to; i >= from; i--) {
            fieldnames.remove(i);
            fieldtypes.remove(i);
            for (Object row : rows) ((ArrayList)row).remove(i);
        }
        fireTableStructureChanged();
        changed();
    }

    /** Neue leere Zeile nach Zeile i (bei leerer Datenbank als erste Zeile). */
    public void plusrow(int i) {
        int pos = Math.min(i + 1, rowcount);
        ArrayList row = new ArrayList();
        for (int c = 0; c < fieldnames.size(); c++) row.add("");
        rows.add(pos, row);
        rowcount = rows.size();
        fireTableRowsInserted(pos, pos);
        changed();
    }

    /** Entfernt die Zeilen from bis to (einschließlich). */
    public void minusrow(int from, int to) {
        for (int i = to; i >= from; i--) rows.remove(i);
        rowcount = rows.size();
        fireTableRowsDeleted(from, to);
        changed();
    }

    public String getValue(int r, int c) {
        return (String)((ArrayList)rows.get(r)).get(c);
    }

    public void setValueAt(Object value, int r, int c) {
        ((ArrayList)rows.get(r)).set(c, (String)value);
        fireTableCellUpdated(r, c);
        changed();
    }

    public int getRows() {
        return rowcount;
    }

    /** Die Zeilen, die gedruckt werden: alle, oder bei PRINTSELECTED die im Dateneditor gewählten. */
    public int getPrintSetLength() {
        if (window.printflag == window.PRINTSELECTED) return window.editor.table.getSelectedRows().length;
        return rowcount;
    }

    /** Wert des Feldes c in Zeile r (ab 0) der zu druckenden Zeilen. */
    public String getValueFromPrintSet(int r, int c) {
        if (window.printflag == window.PRINTSELECTED) r = window.editor.table.getSelectedRows()[r];
        return getValue(r, c);
    }

    public int getRowCount() {
        return rowcount;
    }

    public int getColumnCount() {
        return fieldnames.size();
    }

    public String getColumnName(int c) {
        return (String)fieldnames.get(c);
    }

    public Object getValueAt(int r, int c) {
        return getValue(r, c);
    }

    public boolean isCellEditable(int r, int c) {
        return true;
    }
}
