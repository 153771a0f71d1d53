/*
 * Links the display panel, working panel and main window, and holds print offsets, a locale and a
 * registration flag read from prnjust.ini. Construction stores the references, wraps the display
 * panel in a new scroll pane and then loads the settings. Printing and preview both act on the
 * display panel's current format list, and resetDisplay rebuilds the main window's navigation
 * area.
 */
package pelvator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.print.PrinterException;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class DuraManager implements Serializable {

    /**
     * Loaded once for the class; resetDisplay takes the zoom label text from it.
     */
    static ResourceBundle res=DuraResourceBundle.getBundle();
    
    DuraAnzeigepanel showingpanel;
    JPanel workingpanel;
    JScrollPane showingscrollpane;
    DuraDruckFormat druckformat;
    DuraHauptfenster myDuraHauptfenster;
    DuraInodeXMLParser inodeXMLParser;
    public PelvaTorPreview preview = null;

    /**
     * The 0.0 start values are replaced by 20 or the file's values during construction.
     */
    double justified_x = 0.0;
    double justified_y = 0.0;

    /**
     * Kept as "de" unless prnjust.ini supplies a locale.
     */
    String loc = "de";
    boolean registered = false;

    public int DBrownumber = -1;

    /**
     * Any exception during setup is printed and swallowed, so a failure inside getJustifyValues
     * keeps only the settings read up to that point.
     */
    public DuraManager(DuraAnzeigepanel showingpanel, JPanel workingpanel, DuraHauptfenster aDuraHauptfenster) {
        try {
            this.showingpanel = showingpanel;
            this.workingpanel = workingpanel;
            this.myDuraHauptfenster = aDuraHauptfenster;
            this.showingscrollpane = new JScrollPane(this.showingpanel);
            this.getJustifyValues();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception {
    }

    /**
     * Checks only that a current format exists, then prints the first entry of the format list, so
     * that list must not be empty.
     */
    void druck(ActionEvent e) throws PrinterException {
        if (this.showingpanel.actualformat != null) {
            ((DuraFormat)showingpanel.actualFormatList.get(0)).startPrintJob(myDuraHauptfenster);
        }
    }

    /**
     * Requires showingpanel.actualformat to be set, since its zoom is read without a null check;
     * navigation goes back to page 1 of 1 and copy mode to all.
     */
    public void resetDisplay() {
        this.myDuraHauptfenster.workingpanel.removeAll();
        this.myDuraHauptfenster.naviToInput.setText("1");
        this.myDuraHauptfenster.naviInfo.setText("/1");
        this.myDuraHauptfenster.copyType = 0;
        this.myDuraHauptfenster.copyAll.setSelected(true);
        this.myDuraHauptfenster.anzahlZuKopieren.setText("");
        // Red marks any zoom other than 1; otherwise the coordinate label's colour is reused.
        if ( this.myDuraHauptfenster.showingpanel.actualformat.zoom != 1 ) 
          this.myDuraHauptfenster.zoominfo.setForeground( Color.red );
        else
          this.myDuraHauptfenster.zoominfo.setForeground( this.myDuraHauptfenster.coordinfo.getForeground() );
        // Zoom is shown rounded to whole percent, e.g. 1.25 gives 125% and 0.333 gives 33%.
        this.myDuraHauptfenster.zoominfo.setText(new StringBuffer(res.getString(".zoominfo_Text")).append(Math.round( this.myDuraHauptfenster.showingpanel.actualformat.zoom*100 ) ).append("%").toString());
        // Added back after removeAll, so the navigation panel is the working panel's only child.
        this.myDuraHauptfenster.workingpanel.add(this.myDuraHauptfenster.naviPanel);
    }

    /**
     * Each call builds a new preview window and replaces the stored reference.
     */
    void  preview() {
        preview = new  PelvaTorPreview( this.myDuraHauptfenster , showingpanel.actualFormatList );
        preview.show();
    }

    void showFenster(ActionEvent e) {
        // packFrame is always false, so the frame is validated, not packed.
        boolean packFrame = false;
        JFrame frame = new JFrame();
        if (packFrame) {
            frame.pack();
        }
        else {
            frame.validate();
        }
        Dimension screenSize     = Toolkit.getDefaultToolkit().getScreenSize();    

        // The 800 by 600 size is clamped to the screen and centred; a 1920 by 1080 screen puts it
        // at (560, 240).
        frame.setSize(800, 600);    
        Dimension frameSize = frame.getSize();
        if ( frameSize.height > screenSize.height ) {
            frameSize.height = screenSize.height;
        }
        if ( frameSize.width > screenSize.width ) {
            frameSize.width = screenSize.width;
        }
        frame.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
        JPanel contentPane = (JPanel)frame.getContentPane();
        contentPane.setLayout(new BorderLayout());
        frame.setVisible(true);
    }

    /**
     * Offsets default to 20 before reading, so a missing file gives 20 and 20 with only a message
     * printed. Lines are counted from 0: x= is read at 1, y= at 2, locale= at 4 and registered= at
     * 6, and other content there is ignored.
     */
    public void getJustifyValues() {
        FileReader fr = null;
        BufferedReader in = null;

        // line number in prnjust.ini; each setting is expected on a fixed line
        int cnt = 0; 
        this.justified_x = 20;
        this.justified_y = 20;
        try {
            // Resolved against the working directory and read with the platform default charset.
            fr = new FileReader("prnjust.ini");
            in = new BufferedReader(fr);
            String line;
            cnt=0;
            while ((line = in.readLine()) != null) {
                try {
                    // On a checked index, a line shorter than the prefix makes substring throw
                    // StringIndexOutOfBoundsException; neither catch handles it, so it leaves the
                    // method and reaches the constructor's catch.
                    if (cnt == 1 && line.substring(0,2).equals("x=")) {
                        this.justified_x = Double.parseDouble(line.substring(2,line.length()));
                    }
                    if (cnt == 2 && line.substring(0,2).equals("y=")) {
                        this.justified_y = Double.parseDouble(line.substring(2,line.length()));
                    }
                    if (cnt == 4 && line.substring(0,7).equals("locale=")) {
                        this.loc = line.substring(7,line.length());
                    }
                    if (cnt == 6 && line.substring(0,11).equals("registered=")) {
                        if (line.substring(11,line.length()).startsWith("pelvator_registered")) {   // special built in value
                            this.registered = true;
                        } 
                    }
                    // Skipped when parseDouble throws, so after a bad number the next line is
                    // checked against the same index.
                    cnt++;
                } catch (NumberFormatException exc) {
                }
            }
        } catch (FileNotFoundException fe) {
            System.out.println("File not found!" + String.valueOf(fe));
        } catch (IOException ioexc) {
            System.out.println("File not found!" + String.valueOf(ioexc));
        } finally {
            if(in != null) {
                try { in.close(); in=null; } catch (Exception ignore) { }
            }
            if(fr != null) {
                try { fr.close(); fr = null; } catch (Exception ignore) { }
            }
        }    
    }

}
