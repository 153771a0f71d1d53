/*
 * Lets the user pick a GIF, JPEG or PNG file for an image field and returns its absolute path.
 */
package britelor;

import java.awt.Component;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Dateiauswahl für Bilder eines Bildfeldes.
 */
public class DuraDBImageChooser {
    /** Der Pfad des gewählten Bildes, "" bei Abbruch. */
    public static String chooseImage(Component parent) {
        JFileChooser chooser = new JFileChooser(".");
        chooser.setFileFilter(new FileNameExtensionFilter(DuraDBResourceBundle.getBundle().getString("Bilder"),
                "gif", "jpg", "jpeg", "png"));
        // Cancelling returns "" instead of null.
        if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) return "";
        return chooser.getSelectedFile().getAbsolutePath();
    }
}
