/*
 * Print preview window for a list of formats. One DuraDruckGenerator is built over the list.
 * Paging calls nextPage, which generates the requested page with "forpreview" and then hands over
 * to zeigeSeite. zeigeSeite swaps the generator's first page component into the scrolled panel and
 * updates the page label and the paging buttons. currentPage records the page shown, so a reprint
 * can return to it.
 */
package pelvator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.LinkedList;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Druckvorschau: zeigt die Seiten, die DuraDruckGenerator für den Bogen erzeugt ("forpreview"),
 * eine Seite auf einmal, mit Blättern, Drucken und Schließen.
 */
public class PelvaTorPreview extends Frame {

    static ResourceBundle res = DuraResourceBundle.getBundle();

    public int currentPage = 1;

    DuraHauptfenster hauptfenster;
    LinkedList formatlist;
    DuraDruckGenerator druckgen;

    JPanel contentpanel = new JPanel();
    JPanel buttonpanel = new JPanel();
    JPanel seitenpanel = new JPanel();
    JScrollPane scrollpane = new JScrollPane(seitenpanel);
    JButton zurueckbutton = new JButton(res.getString("preview_zurueck"));
    JButton vorbutton = new JButton(res.getString("preview_vor"));
    JButton druckbutton = new JButton(res.getString("preview_drucken"));
    JLabel seitenlabel = new JLabel();

    public PelvaTorPreview(DuraHauptfenster hauptfenster, LinkedList formatlist) {
        super(res.getString("preview_title"));
        this.hauptfenster = hauptfenster;
        this.formatlist = formatlist;
        try {
            jbInit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    void jbInit() throws Exception {
        // Die Seite (A4 in Punkten) passt in die Höhe, soweit der Bildschirm reicht.
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        // The width is fixed at 720. The height is at most 900 and never more than the screen.
        // Example: on a screen 768 high, the window is 768 high.
        setSize(720, Math.min(900, screen.height));
        // Aligns with the main window but clamps Y, so the bottom edge stays on screen. Example:
        // screen 768, window 768, main window at y 100 gives min(100, 0) = 0.
        setLocation(hauptfenster.getX(), Math.max(0, Math.min(hauptfenster.getY(), screen.height - getHeight())));
        contentpanel.setLayout(new BorderLayout());
        buttonpanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        seitenpanel.setLayout(new FlowLayout(FlowLayout.CENTER, 20, 20));
        seitenpanel.setBackground(Color.lightGray);
        scrollpane.getVerticalScrollBar().setUnitIncrement(20);

        zurueckbutton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                nextPage(currentPage - 1);
            }
        });
        vorbutton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                nextPage(currentPage + 1);
            }
        });
        druckbutton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // DuraDruckThread zeigt danach die aktuelle Seite wieder über nextPage(currentPage).
                ((DuraFormat)formatlist.get(0)).startPrintJob(PelvaTorPreview.this);
            }
        });
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                dispose();
            }
        });

        buttonpanel.add(zurueckbutton);
        buttonpanel.add(vorbutton);
        buttonpanel.add(seitenlabel);
        buttonpanel.add(druckbutton);
        contentpanel.add(buttonpanel, BorderLayout.NORTH);
        contentpanel.add(scrollpane, BorderLayout.CENTER);
        add(contentpanel, BorderLayout.CENTER);

        // Der Generator baut Seite 1 schon im Konstruktor.
        druckgen = new DuraDruckGenerator(formatlist);
        zeigeSeite(1);
    }

    /**
     * Zeigt Seite page (ab 1); eine Seite außerhalb von 1 bis pagecount wird übergangen.
     */
    public void nextPage(int page) {
        // The paging buttons pass currentPage ± 1, so the checks here also stop paging past either
        // end.
        if (page < 1 || page > druckgen.pagecount)
            return;
        druckgen.generateDruckPage(page, "forpreview");
        zeigeSeite(page);
    }

    void zeigeSeite(int page) {
        currentPage = page;
        seitenpanel.removeAll();
        // The generator renders the current page into druckformats[0], which is why only that
        // entry is shown. With zero pages, the panel stays empty.
        if (druckgen.pagecount > 0) seitenpanel.add(druckgen.druckformats[0]);
        // Shows the page as "n / total". With zero pages this reads 1 / 0.
        seitenlabel.setText(res.getString("preview_seite") + " " + page + " / " + druckgen.pagecount);
        zurueckbutton.setEnabled(page > 1);
        // With a single page, or with none, both paging buttons are disabled.
        vorbutton.setEnabled(page < druckgen.pagecount);
        seitenpanel.revalidate();
        seitenpanel.repaint();
    }
}
