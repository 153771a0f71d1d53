/*
 * Reads and writes the database shown in a DuraDBWindow and replaces window.model after each
 * successful load or import. load() and importDB() first call window.close() and continue only
 * when it returns true. They read the chosen file completely into name, type and row lists, then
 * hand them to setModel(), which installs a new DuraDBModel and starts change tracking. save() and
 * saveAs() go through write(), which stores the model's fields and rows. On success write()
 * records the file, clears modified and refreshes the window title. A read or write error shows a
 * message and leaves the current model as it was.
 */
package britelor;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Öffnen, Sichern und Import der Datenbank des Fensters.
 * Dateiformat (UTF-8, eine Zeile je Datensatz, Werte durch Tabulatoren getrennt): die erste Zeile
 * nennt die Felder als name:text bzw. name:image, jede weitere Zeile ist eine Zeile der Datenbank.
 * Backslash, Tabulator, Zeilenvorschub und Wagenrücklauf werden als \\ \t \n \r geschrieben.
 */
public class DuraDBFileManager {
    static ResourceBundle res = DuraDBResourceBundle.getBundle();
    DuraDBWindow window;

    public DuraDBFileManager(DuraDBWindow window) {
        this.window = window;
    }

    /** Öffnet eine Datenbankdatei; fragt vorher nach, wenn die offene Datenbank geändert wurde. */
    public void load() {
        // The chooser starts in the working directory; cancelling it keeps the open database.
        if (!window.close()) return;
        JFileChooser chooser = new JFileChooser(".");
        if (chooser.showOpenDialog(window) != JFileChooser.APPROVE_OPTION) return;
        File file = chooser.getSelectedFile();
        ArrayList names = new ArrayList();
        ArrayList types = new ArrayList();
        ArrayList rows = new ArrayList();
        // Files.newBufferedReader decodes UTF-8, the same charset Files.newBufferedWriter uses in
        // write().
        try (BufferedReader in = Files.newBufferedReader(file.toPath())) {
            String line = in.readLine();
            // A missing or empty header gives a database with no fields, so every later line
            // becomes an empty row.
            if (line != null && !line.equals("")) {
                for (String f : line.split("\t", -1)) {
                    // The type is read after the last colon, so names may contain colons:
                    // "Ort:alt:image" gives name "Ort:alt" and type IMAGE. A field with no colon
                    // makes k -1, substring throws, and the catch below reports the load error.
                    // Any type other than "image" becomes TEXT.
                    int k = f.lastIndexOf(':');
                    names.add(unescape(f.substring(0, k)));
                    types.add(f.substring(k + 1).equals("image") ? DuraDBModel.IMAGE : DuraDBModel.TEXT);
                }
            }
            while ((line = in.readLine()) != null) {
                String[] values = line.split("\t", -1);
                ArrayList row = new ArrayList();
                // Each row is fitted to the header: missing values become "" and extra values are
                // dropped.
                for (int c = 0; c < names.size(); c++) row.add(c < values.length ? unescape(values[c]) : "");
                rows.add(row);
            }
        } catch (IOException | RuntimeException e) {
            JOptionPane.showMessageDialog(window, res.getString("Fehler_Laden") + file);
            return;
        }
        // The model is replaced only after the whole file was read, so any exception above leaves
        // window.model untouched.
        setModel(new DuraDBModel(window, names, types, rows), file);
    }

    /** Liest eine CSV-Datei (Komma oder Semikolon), deren erste Zeile die Felder nennt. */
    public void importDB() {
        if (!window.close()) return;
        JFileChooser chooser = new JFileChooser(".");
        if (chooser.showOpenDialog(window) != JFileChooser.APPROVE_OPTION) return;
        File file = chooser.getSelectedFile();
        ArrayList types = new ArrayList();
        ArrayList rows = new ArrayList();
        ArrayList names;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line = in.readLine();
            if (line == null) line = "";
            // The header alone decides the separator: "Name;Ort,PLZ" gives ';', and "Name,Ort"
            // gives ','. Later lines are split with the same character.
            char separator = line.indexOf(';') != -1 ? ';' : ',';
            names = splitCSV(line, separator);
            for (int c = 0; c < names.size(); c++) types.add(DuraDBModel.TEXT);
            while ((line = in.readLine()) != null) {
                // Blank lines are skipped and do not become empty rows; other rows are padded with
                // "" or cut to the number of header fields.
                if (line.equals("")) continue;
                ArrayList row = splitCSV(line, separator);
                while (row.size() < names.size()) row.add("");
                while (row.size() > names.size()) row.remove(row.size() - 1);
                rows.add(row);
            }
        } catch (IOException e) {
            JOptionPane.showMessageDialog(window, res.getString("Fehler_Laden") + file);
            return;
        }
        // The imported model gets no file, so the next save() asks for one through saveAs().
        // DBname is set afterwards because setModel() only takes the name from a file.
        setModel(new DuraDBModel(window, names, types, rows), null);
        window.model.DBname = file.getName();
    }

    /** Sichert in die Datei der Datenbank, ohne Datei wie saveAs(). false bei Abbruch oder Fehler. */
    public boolean save() {
        if (window.model.file == null) return saveAs();
        return write(window.model.file);
    }

    public boolean saveAs() {
        JFileChooser chooser = new JFileChooser(".");
        if (chooser.showSaveDialog(window) != JFileChooser.APPROVE_OPTION) return false;
        return write(chooser.getSelectedFile());
    }

    /**
     * Writes the header as escaped names with a ":image" or ":text" suffix, then one tab-separated
     * line per row up to rowcount. The file, name and modified state change only when writing
     * succeeded.
     */
    private boolean write(File file) {
        DuraDBModel model = window.model;
        try (BufferedWriter out = Files.newBufferedWriter(file.toPath())) {
            for (int c = 0; c < model.getFieldsCount(); c++) {
                if (c > 0) out.write('\t');
                out.write(escape(model.getFieldName(c)) + (model.getFieldType(c) == DuraDBModel.IMAGE ? ":image" : ":text"));
            }
            out.write('\n');
            for (int r = 0; r < model.rowcount; r++) {
                for (int c = 0; c < model.getFieldsCount(); c++) {
                    if (c > 0) out.write('\t');
                    out.write(escape(model.getValue(r, c)));
                }
                out.write('\n');
            }
        } catch (IOException e) {
            JOptionPane.showMessageDialog(window, res.getString("Fehler_Speichern") + file);
            return false;
        }
        model.file = file;
        model.DBname = file.getName();
        model.modified = false;
        window.setTitle();
        return true;
    }

    /**
     * A new model starts with modified false. Tracking is turned on only after it is installed, so
     * later edits set modified and update the window title.
     */
    private void setModel(DuraDBModel model, File file) {
        model.file = file;
        if (file != null) model.DBname = file.getName();
        window.model = model;
        model.trackChanges();
    }

    /**
     * Backslashes are doubled first so the backslashes added by the later replacements stay
     * single: a tab becomes the two characters \t, while a literal \t becomes \\t.
     */
    static String escape(String s) {
        return s.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n").replace("\r", "\\r");
    }

    static String unescape(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // A backslash followed by t, n or r turns back into tab, newline or carriage return,
            // and any other following character is taken as is (so \\ gives \). A lone backslash
            // at the end is kept.
            if (c == '\\' && i + 1 < s.length()) {
                c = s.charAt(++i);
                c = c == 't' ? '\t' : c == 'n' ? '\n' : c == 'r' ? '\r' : c;
            }
            b.append(c);
        }
        return b.toString();
    }

    /** Teilt eine CSV-Zeile; Werte in "..." dürfen das Trennzeichen enthalten, "" steht für ". */
    static ArrayList splitCSV(String line, char separator) {
        ArrayList result = new ArrayList();
        StringBuilder b = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            // Inside quotes a doubled quote gives one quote, and any other quote toggles quoting.
            // For example 'a;"b;c";"d""e"' with ';' gives a, b;c and d"e.
            if (c == '"' && quoted && i + 1 < line.length() && line.charAt(i + 1) == '"') {
                b.append('"');
                i++;
            } else if (c == '"') {
                quoted = !quoted;
            } else if (c == separator && !quoted) {
                result.add(b.toString());
                b.setLength(0);
            } else {
                b.append(c);
            }
        }
        // The last value is added after the loop, so an empty line yields one empty value, and
        // "a;" yields "a" and "".
        result.add(b.toString());
        return result;
    }
}
