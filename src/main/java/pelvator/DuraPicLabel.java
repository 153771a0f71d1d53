/*
 * Shows an image file scaled to fit its frame, centred, with its aspect ratio kept. loadImage is
 * the single way a path becomes an image: the loader, the text field and the file chooser all go
 * through it. It stores the path, mirrors it into the control panel, and reports a file that could
 * not be read. paintComponent draws the stored image inside the rotated area. In the designer,
 * where manager is set, it draws a crossed-out box when there is no image.
 */
package pelvator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Ein Bild aus einer Datei, in den Rahmen eingepasst (Seitenverhältnis bleibt, mittig). Ohne Bild
 * zeigt der Designer ein durchgekreuztes Feld; Vorschau und Druck zeigen dann nichts.
 */
public class DuraPicLabel extends DuraElement {

    public String imagepfad = "";
    /** immer vorhanden: copyInnerFrame liest control.pfad auch auf Kopien */
    public Control control;
    BufferedImage bild;

    public DuraPicLabel(DuraFormat format, DuraManager manager) {
        super(format, manager);
        control = new Control();
    }

    /** lädt das Bild; ist die Datei nicht lesbar, bleibt das Feld leer und die Controls sagen es */
    public void loadImage(String pfad) {
        // A null path, as from a missing attribute, is treated like an empty one, meaning no
        // image.
        imagepfad = pfad == null ? "" : pfad;
        control.pfad.setText(imagepfad);
        // Cleared before loading, so a failed load never keeps showing the previous image.
        bild = null;
        try {
            if (imagepfad.length() > 0) {
                // ImageIO.read throws IOException for a file it cannot read, and returns null for
                // a format it cannot decode. Both cases leave bild null.
                bild = ImageIO.read(new File(imagepfad));
            }
        }
        catch (IOException e) {
        }
        // The error text appears only when a path was given and no image resulted. Otherwise the
        // label holds a single space, so it keeps one line of height instead of collapsing.
        control.meldung.setText(imagepfad.length() > 0 && bild == null ? res.getString("elem_bild_fehler") : " ");
        repaint();
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // Works on a copy of the graphics, so the rotation set up by drehe does not leak into
        // other painting. The copy is disposed at the end.
        Graphics2D g2 = (Graphics2D)g.create();
        Dimension d = drehe(g2);
        if (bild != null) {
            // The smaller of the two ratios makes the whole image fit. Example: a 200×100 area and
            // a 400×100 image give f = min(0.5, 1.0) = 0.5, so the image is drawn at 200×50
            // starting at (0, 25).
            double f = Math.min((double)d.width / bild.getWidth(), (double)d.height / bild.getHeight());
            int w = (int)Math.round(bild.getWidth() * f);
            int h = (int)Math.round(bild.getHeight() * f);
            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g2.drawImage(bild, (d.width - w) / 2, (d.height - h) / 2, w, h, null);
        }
        else if (manager != null) {
            g2.setColor(Color.gray);
            g2.drawRect(0, 0, d.width - 1, d.height - 1);
            g2.drawLine(0, 0, d.width - 1, d.height - 1);
            g2.drawLine(0, d.height - 1, d.width - 1, 0);
        }
        g2.dispose();
    }

    public void showControls() {
        initControls();
        zeigeControls(control);
    }

    public void initControls() {
        control.pfad.setText(imagepfad);
    }

    public void transform() {
        repaint();
    }

    /** Pfad des Bildes mit Dateiauswahl */
    public class Control extends JPanel {
        public JTextField pfad = new JTextField(30);
        public JButton suchen = new JButton(res.getString("elem_durchsuchen"));
        public JLabel meldung = new JLabel(" ");

        Control() {
            try {
                jbInit();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        void jbInit() throws Exception {
            meldung.setForeground(Color.red);
            // A JTextField fires its action on Enter, so typing a path and pressing Enter loads
            // it.
            pfad.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    loadImage(pfad.getText());
                }
            });
            suchen.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    suche();
                }
            });
            baueControl(this, "elem_bild_titel", new Object[][] {{"elem_pfad", pfad, suchen}, {meldung}});
        }

        void suche() {
            // Opens in the folder of the current image. With no path it opens in the chooser's
            // default directory. The filter offers only the suffixes ImageIO can read.
            JFileChooser chooser = new JFileChooser(imagepfad.length() > 0 ? new File(imagepfad).getParentFile() : null);
            chooser.setFileFilter(new FileNameExtensionFilter(res.getString("elem_bilder"), ImageIO.getReaderFileSuffixes()));
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                loadImage(chooser.getSelectedFile().getPath());
            }
        }
    }
}
