/*
 * Drives the label designer as a user would. One main window is shown once on the event thread,
 * and each test starts a fresh label from the first entry of the format file. Elements are added
 * with menu commands passed straight to actionPerformed. The tests then check the active frame and
 * its controls, the frame geometry after dragging, resizing, rotating and zooming, and that
 * display and print copies keep every element setting. Every Swing step runs through edt, so an
 * assertion failure on the event thread reaches the JUnit thread.
 */
package pelvator;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.swing.DesktopManager;
import javax.swing.SwingUtilities;
import javax.swing.text.StyleConstants;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Die Elemente im Designer, über das Hauptfenster und DuraFormat, wie der Benutzer sie anlegt. */
class DuraElementeTest {

    static DuraHauptfenster fenster;
    DuraFormat format;
    @TempDir
    Path tmp;

    /**
     * Like Runnable, but allowed to throw checked exceptions, so steps can do file and image I/O.
     */
    interface Schritt {
        void run() throws Exception;
    }

    /** Swing-Arbeit auf dem Event-Thread; Fehler und Assertions kommen zurück in den Test. */
    static void edt(Schritt s) throws Throwable {
        try {
            SwingUtilities.invokeAndWait(() -> {
                try {
                    s.run();
                }
                catch (Exception e) {
                    // Checked exceptions are wrapped so they can leave the Runnable; an
                    // AssertionError is an Error and passes through unwrapped.
                    throw new RuntimeException(e);
                }
            });
        }
        catch (InvocationTargetException e) {
            // invokeAndWait wraps whatever the step threw, so rethrowing the cause fails the test
            // with the original assertion or with the RuntimeException around a checked exception.
            throw e.getCause();
        }
    }

    @BeforeAll
    static void start() throws Throwable {
        edt(() -> {
            fenster = new DuraHauptfenster();
            fenster.setVisible(true);
        });
    }

    /** das erste Format der Formatdatei: 198 x 105, breiter als hoch */
    @BeforeEach
    void neuesEtikett() throws Throwable {
        edt(() -> {
            // format is read only after neuesFormat, so it refers to the label now shown and not
            // to the previous test's label.
            fenster.neuesFormat((DuraInode)fenster.inodeparser.getInodeList().getFirst());
            format = fenster.showingpanel.actualformat;
        });
    }

    /**
     * Sends the command with id 0 straight to the window's handler, without going through a menu
     * item.
     */
    void menue(String befehl) {
        fenster.actionPerformed(new ActionEvent(fenster, 0, befehl));
    }

    DuraInnerFrame rahmen(int i) {
        // The tests rely on frames appearing in sortedFrameList in the order they were added.
        return (DuraInnerFrame)format.sortedFrameList.get(i);
    }

    /** Kopien für den Druck haben keine Rahmenliste, ihre Rahmen liegen nur auf dem Desktop */
    static DuraInnerFrame rahmenIn(DuraFormat d, String typ) {
        // Returns the first desktop child whose content type matches, or null if none matches.
        for (int i = 0; i < d.desktop.getComponentCount(); i++) {
            if (d.desktop.getComponent(i) instanceof DuraInnerFrame && typ.equals(((DuraInnerFrame)d.desktop.getComponent(i)).getContentType())) {
                return (DuraInnerFrame)d.desktop.getComponent(i);
            }
        }
        return null;
    }

    /** die Fläche des Elements auf dem Desktop, ohne Rand und Griff */
    static Rectangle flaeche(DuraInnerFrame f) {
        // rand() gives the border and grip insets; subtracting them on every side leaves the
        // element's own area in desktop coordinates.
        Insets i = f.rand();
        return new Rectangle(f.getX() + i.left, f.getY() + i.top, f.getWidth() - i.left - i.right, f.getHeight() - i.top - i.bottom);
    }

    @Test
    void elementeAnlegenBewegenDrehenUndKopieren() throws Throwable {
        File bild = tmp.resolve("logo.png").toFile();
        // A blank 20 x 10 PNG gives the picture element a real file to load and gives its copy a
        // path to keep.
        ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", bild);
        edt(() -> {
            String[] typen = {"text", "picture", "gradient", "barcode", "geom"};
            // Each command adds a frame of that type and makes it active, so after the loop
            // indexes 0 to 4 hold text, picture, gradient, barcode and geom.
            for (int i = 0; i < typen.length; i++) {
                menue(typen[i]);
                assertEquals(typen[i], format.actualpanel.getContentType());
                // die Controls des neuen, aktiven Rahmens stehen unter dem naviPanel
                assertSame(fenster.naviPanel, fenster.workingpanel.getComponent(0));
                assertSame(format.actualpanel.element, format.actualControl);
            }
            DuraGeom geom = (DuraGeom)rahmen(4).element;
            // The geom frame was added last and is still active, so its controls sit at index 1 of
            // the working panel.
            assertSame(geom.control, fenster.workingpanel.getComponent(1));

            // ein Klick in den Text aktiviert ihn und zeigt seine Controls
            DuraTextPane text = (DuraTextPane)rahmen(0).element;
            // A synthetic MOUSE_PRESSED at 5,5 with a click count of 1 reaches the text pane as a
            // real click would.
            text.jtextpane.dispatchEvent(new java.awt.event.MouseEvent(text.jtextpane, java.awt.event.MouseEvent.MOUSE_PRESSED,
                    0, 0, 5, 5, 1, false));
            assertSame(rahmen(0), format.actualpanel);
            assertSame(text.control, fenster.workingpanel.getComponent(1));
            // The text contains < and & so the escaping in the copy's toXML can be checked further
            // down.
            text.changeText("Preis < 5 & mehr");
            text.control.fett.doClick();
            text.control.ausrichtung.setSelectedIndex(StyleConstants.ALIGN_CENTER);
            StyleConstants.setForeground(text.style, Color.red);
            ((DuraPicLabel)rahmen(1).element).loadImage(bild.getPath());
            ((DuraFarbverlauf)rahmen(2).element).firstcolor = Color.green;
            DuraBarcode bc = (DuraBarcode)rahmen(3).element;
            bc.showControls();
            bc.control.code.setText("4006381333931");
            bc.control.typ.setSelectedIndex(2);
            geom.control.form.setSelectedIndex(1);
            geom.control.staerke.setValue(Double.valueOf(2.5));

            // mit der Maus verschieben und die Größe ändern, wie es der DesktopManager tut
            DuraInnerFrame f = rahmen(4);
            Insets i = f.rand();
            DesktopManager dm = format.desktop.getDesktopManager();
            dm.beginDraggingFrame(f);
            dm.dragFrame(f, 60, 30);
            dm.endDraggingFrame(f);
            // After the drag to 60,30, the stored original position is the frame location plus the
            // left and top insets, which is where the element area starts.
            assertEquals(60 + i.left, f.originalxpos);
            assertEquals(30 + i.top, f.originalypos);
            dm.beginResizingFrame(f, 0);
            dm.resizeFrame(f, 60, 30, 80 + i.left + i.right, 50 + i.top + i.bottom);
            dm.endResizingFrame(f);
            // Resizing at 60,30 to 80 x 50 plus insets gives 63,39,80,50; the drag check above
            // implies a left inset of 3 and a top inset of 9 here.
            assertEquals(new Rectangle(63, 39, 80, 50), new Rectangle(f.originalxpos, f.originalypos, f.originalwidth, f.originalheight));

            // drehen und auf 200 % zoomen: die Originalwerte bleiben, der Rahmen dreht im Uhrzeigersinn
            menue("drehen");
            // Starting from zoom 1.0, these four steps end at 2.0, which the zoom check below
            // confirms.
            for (int z = 0; z < 4; z++) {
                menue("zoomplus");
            }
            assertEquals(90, format.winkel);
            assertEquals(2.0, format.zoom);
            assertEquals(new Rectangle(63, 39, 80, 50), new Rectangle(f.originalxpos, f.originalypos, f.originalwidth, f.originalheight));
            // A clockwise quarter turn in the 198 x 105 label maps x to 105 - y - height and y to
            // x, and the sides swap; at zoom 2 that gives x = 2 * (105 - 39 - 50) = 32, y = 2 * 63
            // = 126, and a size of 100 x 160.
            assertEquals(new Rectangle(2 * (105 - 39 - 50), 2 * 63, 100, 160), flaeche(f));
            // der im ungedrehten Etikett geschriebene Text steht jetzt gedreht und wird gemalt
            assertNotSame(text, text.jtextpane.getParent());

            // The display copy has its own frame list, so each element is compared by index with
            // the settings made above.
            DuraFormat kopie = format.copyForShowing(true, true);
            DuraTextPane kt = (DuraTextPane)((DuraInnerFrame)kopie.sortedFrameList.get(0)).element;
            // toXML turns < and & into entities.
            assertEquals("Preis &lt; 5 &amp; mehr", kt.toXML());
            assertTrue(kt.bold);
            assertEquals(StyleConstants.ALIGN_CENTER, kt.paragraphalignment);
            assertEquals(Color.red, kt.sc.getForeground(kt.style));
            DuraPicLabel kp = (DuraPicLabel)((DuraInnerFrame)kopie.sortedFrameList.get(1)).element;
            assertEquals(bild.getPath(), kp.imagepfad);
            assertNotNull(kp.bild);
            assertEquals(Color.green, ((DuraFarbverlauf)((DuraInnerFrame)kopie.sortedFrameList.get(2)).element).firstcolor);
            DuraBarcode kb = (DuraBarcode)((DuraInnerFrame)kopie.sortedFrameList.get(3)).element;
            assertEquals("4006381333931", kb.bc.code);
            assertEquals(2, kb.bartype);
            DuraInnerFrame kg = (DuraInnerFrame)kopie.sortedFrameList.get(4);
            assertEquals("ellipse", ((DuraGeom)kg.element).shapename);
            assertEquals(2.5, ((DuraGeom)kg.element).linesize);
            // The display copy takes over rotation and zoom, so its geom frame has exactly the
            // bounds the original has now.
            assertEquals(f.getBounds(), kg.getBounds());

            // die Druckkopie ist ungedreht, ohne Rand und Griff, um printres vergrößert
            DuraFormat druck = format.copy(false, true, -1);
            DuraInnerFrame dg = rahmenIn(druck, "geom");
            double p = format.printres;
            // The print bounds come from the unrotated original values, each multiplied by
            // printres and rounded separately.
            assertEquals(new Rectangle((int)Math.round(63 * p), (int)Math.round(39 * p), (int)Math.round(80 * p), (int)Math.round(50 * p)), dg.getBounds());
            // 2.5 times printres is 10.0, so the print factor here is 4.
            assertEquals(10.0, ((DuraGeom)dg.element).linesize);
            DuraTextPane dt = (DuraTextPane)rahmenIn(druck, "text").element;
            assertEquals(50, dt.fontsize);
            // The print copy holds the plain text, not its escaped XML form.
            assertEquals("Preis < 5 & mehr", dt.jtextpane.getText());
        });
    }

    @Test
    void rahmenDrehtWieDerHintergrundUndZurueck() throws Throwable {
        // ein Hintergrund in der Größe des Etiketts mit einer roten Fläche bei 20, 10, 30 x 15
        BufferedImage hg = new BufferedImage(198, 105, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = hg.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 198, 105);
        g.setColor(Color.red);
        g.fillRect(20, 10, 30, 15);
        g.dispose();
        File datei = tmp.resolve("hg.png").toFile();
        ImageIO.write(hg, "png", datei);
        edt(() -> {
            // setImage takes a URL string, hence toURI().toURL().
            format.setImage(datei.toURI().toURL().toString());
            menue("geom");
            DuraInnerFrame f = format.actualpanel;
            // The frame's original area is placed exactly over the red patch in the background.
            f.setOriginalLocation(20, 10);
            f.setOriginalSize(30, 15);
            // Checks 90, 180 and 270 degrees, each at zoom 2.
            for (int w = 90; w < 360; w += 90) {
                format.transform(w, 2.0);
                // The test expects the background returned after transform to be rotated and
                // scaled the same way as the frame.
                BufferedImage bg = (BufferedImage)format.GetImage().getImage();
                Rectangle r = flaeche(f);
                int rot = Color.red.getRGB(), weiss = Color.white.getRGB();
                // Points two pixels inside opposite corners of the frame area must be red, and
                // points just outside must be white, so the frame and the patch line up to within
                // a couple of pixels.
                assertEquals(rot, bg.getRGB(r.x + 2, r.y + 2), "Winkel " + w);
                assertEquals(rot, bg.getRGB(r.x + r.width - 3, r.y + r.height - 3), "Winkel " + w);
                assertEquals(weiss, bg.getRGB(r.x - 2, r.y - 2), "Winkel " + w);
                assertEquals(weiss, bg.getRGB(r.x + r.width + 1, r.y + r.height + 1), "Winkel " + w);
                // Undoing with the complementary angle, such as 270 after 90, must restore the
                // exact original rectangle, so every round starts from the same values.
                f.untransform((360 - w) % 360);
                assertEquals(new Rectangle(20, 10, 30, 15), new Rectangle(f.originalxpos, f.originalypos, f.originalwidth, f.originalheight));
            }
        });
    }

    @Test
    void loeschenAktiviertDenLetztenRahmen() throws Throwable {
        edt(() -> {
            menue("text");
            menue("geom");
            // Deleting the active geom frame makes the remaining text frame active and selected,
            // and its controls take the place of the geom controls.
            menue("loeschen");
            DuraTextPane text = (DuraTextPane)rahmen(0).element;
            assertSame(rahmen(0), format.actualpanel);
            assertTrue(rahmen(0).isSelected());
            assertSame(text.control, fenster.workingpanel.getComponent(1));
            menue("loeschen");
            // Once no frame is left, actualpanel is null and only the navigation panel remains in
            // the working panel.
            assertNull(format.actualpanel);
            assertEquals(1, fenster.workingpanel.getComponentCount());
        });
    }

    @Test
    void barcodeLehntFalschenEanAb() throws Throwable {
        edt(() -> {
            menue("barcode");
            DuraBarcode bc = (DuraBarcode)format.actualpanel.element;
            // falsche Prüfziffer: Meldung, der alte Barcode bleibt
            bc.control.code.setText("4006381333932");
            bc.control.typ.setSelectedIndex(2);
            assertEquals(DuraElement.res.getString("elem_barcode_fehler"), bc.control.meldung.getText());
            assertEquals("12345678", bc.bc.code);
            assertEquals(0, bc.bartype);
            bc.control.code.setText("4006381333931");
            // postActionEvent acts like Enter in the code field and applies the now valid code,
            // which resets the message to a single space.
            bc.control.code.postActionEvent();
            assertEquals("4006381333931", bc.bc.code);
            assertEquals(" ", bc.control.meldung.getText());
        });
    }
}
