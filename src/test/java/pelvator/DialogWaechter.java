/*
 * Runs as a daemon thread that checks the open AWT windows every 50 ms and closes each JDialog
 * that is still showing on a second check. Before it closes a dialog, it records the message of
 * the JOptionPane inside it, or an empty string if none is found. Tests start it before the code
 * that opens dialogs, read the collected messages through the copying getter, and interrupt it to
 * end the loop.
 */
package pelvator;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/** Schließt in Tests jeden Dialog, der sich öffnet, und merkt sich seine Meldung. */
public class DialogWaechter extends Thread {

    public final List<String> meldungen = new ArrayList<>();

    /**
     * The daemon flag stops a watcher that is never interrupted from keeping the JVM alive after
     * the tests finish.
     */
    public static DialogWaechter starten() {
        DialogWaechter w = new DialogWaechter();
        w.setDaemon(true);
        w.start();
        return w;
    }

    public void run() {
        List<Window> gesehen = new ArrayList<>();
        // gesehen holds only the dialogs first spotted in the previous pass, so a dialog that is
        // still showing now takes the else branch and is closed.
        while (!isInterrupted()) {
            List<Window> offen = new ArrayList<>();
            for (Window w : Window.getWindows()) {
                // erst beim zweiten Blick geschlossen, wenn der Dialog sicher ganz geöffnet ist
                if (w instanceof JDialog && w.isShowing() && !gesehen.contains(w)) {
                    offen.add(w);
                }
                else if (w instanceof JDialog && w.isShowing()) {
                    JOptionPane pane = finde(w);
                    synchronized (meldungen) {
                        // The list is locked because the test thread reads it through meldungen()
                        // while this thread appends to it.
                        meldungen.add(pane == null ? "" : String.valueOf(pane.getMessage()));
                    }
                    w.dispose();
                }
            }
            // Each pass replaces the set instead of adding to it, so a dialog first seen now is
            // closed on the next pass, 50 ms later.
            gesehen = offen;
            try {
                sleep(50);
            } catch (InterruptedException e) {
                // An interrupt during sleep ends the thread here; an interrupt that arrives at any
                // other point is caught by the loop condition.
                return;
            }
        }
    }

    /**
     * Searches nested containers depth first and returns the first JOptionPane found, or null if
     * there is none.
     */
    private static JOptionPane finde(java.awt.Container c) {
        for (java.awt.Component k : c.getComponents()) {
            if (k instanceof JOptionPane) return (JOptionPane)k;
            if (k instanceof java.awt.Container) {
                JOptionPane p = finde((java.awt.Container)k);
                if (p != null) return p;
            }
        }
        return null;
    }

    public List<String> meldungen() {
        synchronized (meldungen) {
            return new ArrayList<>(meldungen);
        }
    }
}
