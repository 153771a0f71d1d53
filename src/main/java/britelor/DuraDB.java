package britelor;

import javax.swing.SwingUtilities;

/** Startet das Datenbankfenster allein (standalone: Schließen beendet das Programm). */
public class DuraDB {
    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                new DuraDBWindow().setVisible(true);
            }
        });
    }
}
