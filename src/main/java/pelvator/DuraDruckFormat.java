/*
 * Builds one printable sheet of labels by placing copies of DuraFormat panels in a grid of rows
 * and columns, and paints that sheet for the Java print system. The constructor picks the formats
 * that belong to page pageno from the shared list, using the per-page counts in seitenarray, and
 * then calls preparePage to build the PageFormat. prepare, usually called through
 * changeDruckFormat, lays the cells out either in paper units for preview or scaled by printres
 * for print. Layout shares state with the manager: DBrownumber is set from the earlier pages'
 * counts, advanced per filled cell in database mode, and reset to 0 afterwards.
 */
package pelvator;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.JPanel;
import javax.swing.RepaintManager;
import javax.swing.border.LineBorder;

/**
* The class generates a pelvaTor page.
* It uses pelvaTor's DuraFormat class.
* Each instance of this class is a printable page.
*/

public class DuraDruckFormat extends JPanel
                             implements Printable {
  private static final boolean DEBUG = false;

  private Component comp;

  public double scaleFactor=0.0, originX=72, originY=72;

  /**
   * Formats for this page in print order, sized to seitenarray[pageno-1]; with a database window
   * open only slot 0 is filled.
   */
  private DuraFormat[] formatarray;
  /**
   * First list entry; its inode, seitenarray and manager hold the layout and state used for every
   * page.
   */
  private DuraFormat infoformat;
  public PageFormat pageFormat;

  public int pageno;

  public int formatheight;
  public int formatwidth;
  /**
   * Grid cells per sheet, columns times rows, e.g. 3 columns by 8 rows gives 24.
   */
  int anzahlproseite;
  /**
   * Number of labels with content on this page, taken from seitenarray.
   */
  int anzahlaufseite;

  public String[] picturelist = new String[5];

  /**
  * @param formatlist The Format classes for this DuraDruckFormat
  * @param pageno The page number
  */
  public DuraDruckFormat(LinkedList formatlist,
                       int pageno) {
    // The list must not be empty and pageno must be between 1 and the length of seitenarray, or
    // these lookups throw.
    infoformat = (DuraFormat)formatlist.get(0);
    anzahlproseite= infoformat.inode.spaltenanzahl * infoformat.inode.reihenanzahl;
    anzahlaufseite = infoformat.seitenarray[pageno-1];
    this.pageno = pageno;
    ListIterator iter = formatlist.listIterator();
    int i = 0, j=0;
    formatarray = new DuraFormat[infoformat.seitenarray[pageno-1]];
    int sumprev = 0;
    // Labels on earlier pages, e.g. seitenarray {20, 24, 5} and page 3 give sumprev 44.
    for (int m = 0; m < (pageno-1); m++) {
      sumprev += infoformat.seitenarray[m];
    }

    // In database mode the labels are copies of the manager's shown format, so only infoformat is
    // stored here.
    if(infoformat.manager.myDuraHauptfenster.dbwindow!=null)
    {
      formatarray[0] = infoformat;
    }
    else
    {
      // take the formats belonging to this page
      while (iter.hasNext()){
        // j counts every list position: the first sumprev entries are skipped and the next
        // seitenarray[pageno-1] are kept in order.
        if (j>=sumprev&&i<infoformat.seitenarray[pageno-1]){
          formatarray[i] = (DuraFormat)iter.next();
          i++;
        }else{
          iter.next();
        }
        j++;

      }
    }
    if (formatarray[0]!=null)
    {
      // Group 41 takes its five pictures from infoformat's inode and restarts the picture index at
      // the first one.
      if (formatarray[0].inode.untergruppe==41)
      {
        // picture order: rot, gelb, gruen, blau, schwarz
      	formatarray[0].picturelist = new String[5];
        formatarray[0].picturelist[0] = infoformat.inode.piceinzelrot;
        formatarray[0].picturelist[1] = infoformat.inode.piceinzelgelb;
        formatarray[0].picturelist[2] = infoformat.inode.piceinzelgruen;
        formatarray[0].picturelist[3] = infoformat.inode.piceinzelblau;
        formatarray[0].picturelist[4] = infoformat.inode.piceinzelschwarz;
        formatarray[0].actPicIdx=0;
      }
    }
    setBackground(Color.lightGray);
    // Every cell in prepare gets this one size.
    formatwidth = formatarray[0].inode.formatwidth;
    formatheight = formatarray[0].inode.formatheight;
    setBackground(Color.white);
    // Must run after formatarray is filled, because preparePage reads formatarray[0].
    preparePage();

  }

  /**
  * Shows this page on the screen by adding the duraform panels to it.
  * @param flag is "forpreview" if currently shown on screen,
  * otherwise prepares it for printing onto paper
  */
  public void prepare(String flag){
    // Clears earlier cells so preview and print passes do not stack panels; the null layout keeps
    // the bounds set below.
    removeAll();
    setLayout(null);

        Dimension dim;
        // Preview is sized in paper units; any other flag takes the print branch and multiplies by
        // printres.
        if (flag.equals("forpreview")) {
            setBorder(new LineBorder(Color.black));
            dim = new Dimension(
              formatarray[0].inode.paperwidth,
              formatarray[0].inode.paperheight);
        } else {
            setBorder(null);
            dim = new Dimension(
              (int)Math.round(formatarray[0].inode.paperwidth * formatarray[0].printres),
              (int)Math.round(formatarray[0].inode.paperheight * formatarray[0].printres));
        }

        // The database row starts after the labels of the earlier pages; with start position 5 and
        // 24 labels per sheet, page 2 starts at row 20. It is reset to 0 when the layout is done.
        infoformat.manager.DBrownumber= 0;
        for (int m = 0; m < (pageno-1); m++) infoformat.manager.DBrownumber += infoformat.seitenarray[m];
        setPreferredSize(dim);
        setMaximumSize(dim);
        setMinimumSize(dim);

        // formatcount counts cells given content and indexes formatarray; zaehler counts every
        // grid cell visited.
        int formatcount = 0;
        int zaehler = 0;
        int erstesFormat = 0; /* index of the first format actually printed */
        // Only page 1 honours the start position: firsttoprint 5 gives erstesFormat 4, so cells 0
        // to 3 get empty labels.
        if (pageno==1)
          erstesFormat = formatarray[0].firsttoprint-1;

        // Each layout pass starts again at the first colour picture.
        if(formatarray[0].inode.untergruppe== 41)
          formatarray[0].actPicIdx=0;

        for (int reihennummer=0; reihennummer < formatarray[0].inode.reihenanzahl; reihennummer++) {
            for (int spaltennummer=0; spaltennummer <formatarray[0].inode.spaltenanzahl; spaltennummer++){

              if (zaehler < anzahlproseite){ //keine umbrueche
                DuraFormat df;

                // A cell gets content from erstesFormat on until the page count is used up, e.g.
                // 24 cells, start 4, count 20 fills cells 4 to 23; the other cells get copies with
                // the second argument false.
                if ((zaehler>=erstesFormat) &&
                    (formatcount < anzahlaufseite)) {

                  // Each filled cell in database mode advances DBrownumber by one after its copy
                  // is made.
                  if(infoformat.manager.myDuraHauptfenster.dbwindow!=null)
                  {
                    df=infoformat.manager.showingpanel.actualformat.copy(flag.equals("forpreview"), true, formatarray[0].actPicIdx);
                    infoformat.manager.DBrownumber++;
                  }
                  else
                    df = formatarray[formatcount].copy(flag.equals("forpreview"), true, formatarray[0].actPicIdx);
                  ++formatcount;

                } else { /* empty format: only lines, no text */

                  if(infoformat.manager.myDuraHauptfenster.dbwindow!=null)
                  {
                    df=infoformat.manager.showingpanel.actualformat.copy(flag.equals("forpreview"), false, formatarray[0].actPicIdx);
                  }
                  else
                  df = formatarray[0].copy(flag.equals("forpreview"),
                                          false, formatarray[0].actPicIdx);

                }


                // The picture index cycles 0, 1, 2, 3, 4, then back to 0 after the fifth cell.
                if(formatarray[0].inode.untergruppe==41){
                     formatarray[0].actPicIdx++;
                  if(formatarray[0].actPicIdx == 5)
                     formatarray[0].actPicIdx = 0;

                  // zaehler divided by the column count is the cell's row, so with 3 columns and
                  // colourcolcount 2, cell 6 (row 2) gets the single piceinzel background.
                  // Failures are printed and layout goes on.
                  if ((zaehler/formatarray[0].inode.spaltenanzahl) >= formatarray[0].inode.colourcolcount){

                    try
                    {
                       df.bgimagename=formatarray[0].inode.piceinzel;
                       df.setImage(df.picurl + df.bgimagename);
                       df.backimagelabel.setIcon(df.getImage());
                    }catch(Exception e){System.out.println("setImage: "+e);}
                  }

                }

                //Set the formats bounds
                double sum_width = (formatarray[0].inode.formatwidth + formatarray[0].inode.distrechts/1000);
                // Pitch between cells is the label size plus the gap, with the gap divided by
                // 1000.
                double sum_height = (formatarray[0].inode.formatheight + formatarray[0].inode.distunten/1000);

                // Cell at column c and row r starts at margin plus c (or r) times the pitch; for
                // print the position and the size are both multiplied by printres.
                if (flag.equals("forpreview")) {
                  df.setBounds(
                      (int) Math.round(formatarray[0].inode.randlinks+(spaltennummer)*sum_width),
                      (int) Math.round(formatarray[0].inode.randoben+(reihennummer)*sum_height),
                      formatwidth,
                      formatheight);
                } else {/* preparing for print: scaling */
                  df.setBounds(
                      (int) Math.round((formatarray[0].inode.randlinks+(spaltennummer)*sum_width) * df.printres),
                      (int) Math.round((formatarray[0].inode.randoben+(reihennummer)*sum_height) * df.printres),
                      (int) Math.round(formatwidth * df.printres),
                      (int) Math.round(formatheight * df.printres));
                }
                // Only the exact flag "forprint" strips the border here.
                if (flag.equals("forprint")) {
                  df.setBorder(null);
                  df.setBackground(Color.white);
                }
                add(df);
                zaehler++;
              }
          }
        }
        // Later code sees row 0 again once this layout is done.
        infoformat.manager.DBrownumber=0;
  }

  /**
   * pageIndex is not read; every call paints this one sheet and returns PAGE_EXISTS.
   */
  public int print(Graphics g, PageFormat pageFormat, int pageIndex)
  throws PrinterException {

     // justification offset in mm converted to points
     int diff_x = (int)Math.round((infoformat.manager.justified_x-20)*72/25.4);

     // Offsets are in mm relative to 20, converted to points: 30 mm gives 10 * 72 / 25.4 = 28.35,
     // rounded to 28.
     int diff_y = (int)Math.round((infoformat.manager.justified_y-20)*72/25.4);

    // Positive offsets shift the whole sheet up and to the left.
    g.translate(-diff_x,-diff_y);
    Graphics2D g2 = (Graphics2D)g;

    AffineTransform tf = g2.getTransform();
    // The copy is restored after painting, so the caller's Graphics keeps its transform.
    AffineTransform oldTF = new AffineTransform(tf);

    // Both rotations run only when the transform's diagonal is zero, as in a transform already
    // turned by 90 degrees.
    boolean gedreht = tf.getScaleX()==0 && tf.getScaleY()==0;

    // if PageFormat.LANDSCAPE, then rotate by 90 degrees
    if(PageFormat.LANDSCAPE==pageFormat.getOrientation())
    {
      if(gedreht)

      tf.rotate( Math.PI / 2.0 );

    }
    // Shrinks the printres-scaled layout, e.g. 1000 units become 240.
    tf.scale( 0.24, 0.24 );

    // if PageFormat.LANDSCAPE, then rotate by -90 degrees
    if(PageFormat.LANDSCAPE==pageFormat.getOrientation() && gedreht)
    {
      tf.rotate( -Math.PI / 2.0 );
    }

    g2.setTransform(tf);
    RepaintManager currentManager = RepaintManager.currentManager(this);
    // Double buffering is switched off so components draw straight onto the printer Graphics, then
    // switched back on.
    currentManager.setDoubleBufferingEnabled(false);
    paint(g2);
    currentManager.setDoubleBufferingEnabled(true);

    g2.setTransform(oldTF);

    System.gc();
    return Printable.PAGE_EXISTS;
  }

  /**
   * Builds pageFormat with a Paper sized from formatarray[0].
   */
  public void preparePage()
  {
    Paper p;
    pageFormat = new PageFormat();

    p = pageFormat.getPaper();

    // With a manager the imageable area is the paper size in points; a width of 612 selects the US
    // Letter size 612 by 792, any other width the A4 size 595 by 842.
    if (formatarray[0].manager!=null)
    {
        p.setImageableArea(0, 0, formatarray[0].inode.paperwidth, formatarray[0].inode.paperheight);
        if (formatarray[0].inode.paperwidth==612)
          p.setSize(612, 792);
        else
          p.setSize(595, 842);
    }
    else
    {
      // Without a manager the area and the A4 size are both multiplied by printres.
      p.setImageableArea(
              0, 0,
              (int) Math.round(formatarray[0].inode.paperwidth* formatarray[0].printres),
              (int) Math.round(formatarray[0].inode.paperheight* formatarray[0].printres));
    p.setSize(
              (int) Math.round(595* formatarray[0].printres),
              (int) Math.round(842* formatarray[0].printres));
    }

    // getPaper returns a copy, so the changes take effect only when it is set back.
    pageFormat.setPaper(p);

  }



  /**
   * Rebuilds the cells through prepare, then sets each cell's border and background picture for
   * the chosen flag.
   */
  public void changeDruckFormat(String flag) {

    boolean oneformat = false;

    if (flag.equals("forpreview")) {
      setBorder(null);
      prepare(flag);
      for (int i=0; i < getComponentCount(); i++) {
        // The exact class-name check skips labels, borders and other components, and would skip
        // subclasses too.
        if (getComponent(i).getClass().getName().equals("pelvator.DuraFormat") ){

          DuraFormat df = (DuraFormat)getComponent(i);
          df.setBackground(Color.white);
          // Groups 42, 43, 999, 72 and 73 get no border; all other groups get a black line.
          if (df.inode.untergruppe!=42 && df.inode.untergruppe!=43
              && df.inode.untergruppe!=999 && df.inode.untergruppe!=72
              && df.inode.untergruppe!=73){
            df.setBorder(new LineBorder(Color.black));
            oneformat = false;
          }else{
            df.setBorder(null);
            oneformat = true;
          }

          // Preview reloads the background picture from picurl plus bgimagename.
          df.setImage(df.picurl + df.bgimagename);
          df.backimagelabel.setIcon(df.getImage());
        }
      }
    }

    if (flag.equals("forprint")) {

      prepare(flag);

      for (int i=0; i < getComponentCount(); i++) {
        if (getComponent(i).getClass().getName().equals("pelvator.DuraFormat") ){
          DuraFormat df = (DuraFormat)getComponent(i);
          df.setBackground(Color.white);
          df.setBorder(null);
          // Print removes the background icon so the picture is not painted onto paper.
          df.backimagelabel.setIcon(null);
        }
      }
      setBorder(null);
    }
  }

}
