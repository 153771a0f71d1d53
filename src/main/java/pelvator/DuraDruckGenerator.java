/*
 * Splits the labels to be printed into pages and builds the preview of the first page. jbInit
 * works out the page count from the start position and the label count, and fills seitenarray with
 * each page's count. When a database window is open and some element is bound to it, the label
 * count is replaced by the print set length while pages are built, and the saved count is put back
 * afterwards. generateDruckPage builds one DuraDruckFormat and hands it to format.makeBook.
 */
package pelvator;

import java.util.LinkedList;
import java.util.ListIterator;

public class DuraDruckGenerator {

    private static final boolean DEBUG = false;
    public DuraFormat format;
    public DuraDruckFormat[] druckformats;
    public int pagecount;
    public int actpageno;

      public LinkedList formatlist;

    /** Anzahl zu druckender Formate */
      protected int anzahlzudrucken;




      /**
       * The Constructor of the class takes the first DuraFormat object
       * from the LinkedList and keeps the list as formatlist
       * @param formatlist LinkedList with all DuraFormat objects.
       */
    public DuraDruckGenerator(LinkedList formatlist) {
      format = (DuraFormat)formatlist.get(0);
      this.formatlist = formatlist;

      try {
      jbInit();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }

    /**
     * Scans each format's frames and returns true at the first element bound to the database.
     */
    private boolean someElementsConnectedToDB(){
      boolean result = false;

      ListIterator iterator = formatlist.listIterator();
      while (iterator.hasNext()) { //check each format one-by-one
          DuraFormat f =(DuraFormat)iterator.next();

          ListIterator frameiterator =f.sortedFrameList.listIterator();
            while(frameiterator.hasNext()){
              DuraInnerFrame dif = (DuraInnerFrame)frameiterator.next();
                if(dif.element.dbConnected()){
                  result = true;
                  break;
                }
            }
            if(result)
              return result;
      }

      return result;
    }

    public void jbInit() throws Exception {
      anzahlzudrucken=format.anzahlzudrucken;
      // The database count is used only when the window is open and at least one element is bound.
      if(this.format.manager.myDuraHauptfenster.dbwindow!=null && someElementsConnectedToDB()){

        format.anzahlzudrucken =
            this.format.manager.myDuraHauptfenster.dbwindow.model.getPrintSetLength();
      }



      // Rounds up: 24 cells, firsttoprint 5 and 40 labels give 1 + 44 / 24 = 2 pages; 44 labels
      // give 48 / 24 + 1 = 3, and the exact fit lowers this to 2.
      pagecount = 1+(format.firsttoprint-1+format.anzahlzudrucken)/(format.inode.reihenanzahl*format.inode.spaltenanzahl);
      if ((format.firsttoprint-1+format.anzahlzudrucken)%(format.inode.reihenanzahl*format.inode.spaltenanzahl) == 0) {
        pagecount--;
      }
      //Einzelformat
      if ((format.inode.reihenanzahl*format.inode.spaltenanzahl) == 1)
        pagecount = format.anzahlzudrucken;
      format.seitenarray = new int[pagecount];
      // With nothing to print there is no page to split or to generate.
      if (pagecount == 0) {
        format.anzahlzudrucken = anzahlzudrucken;
        return;
      }
      //Beim ersten Merker bereits beachten wo genau angefangen wird zu drucken
      format.seitenarray[0]=(format.inode.reihenanzahl*format.inode.spaltenanzahl)-(format.firsttoprint-1);
      if (format.anzahlzudrucken < (format.inode.reihenanzahl*format.inode.spaltenanzahl)-(format.firsttoprint-1))
        format.seitenarray[0]=format.anzahlzudrucken;
      int restanzahl = format.anzahlzudrucken-format.seitenarray[0];

      // Later pages are full, or hold the remainder when fewer than a sheet's cells remain, e.g.
      // 20 left gives seitenarray[1] = 20.
      for (int i=1; i < pagecount; i++){
        if (restanzahl < (format.inode.reihenanzahl*format.inode.spaltenanzahl))
          format.seitenarray[i] = restanzahl % (format.inode.reihenanzahl*format.inode.spaltenanzahl);
        else
          format.seitenarray[i] = (format.inode.reihenanzahl*format.inode.spaltenanzahl);

        restanzahl = restanzahl - (format.seitenarray[i]);

      }

      // Only page 1 is built here, for preview.
      generateDruckPage(1, "forpreview");
    }


    public void generateDruckPage(int pageno, String type) {
      // Each call replaces druckformats with a single new page.
      druckformats = new DuraDruckFormat[1];
      format.manager.DBrownumber=0;
      druckformats[0] = new DuraDruckFormat(formatlist,pageno);
      druckformats[0].prepare(type);
      druckformats[0].setBounds(0, 0, (int)Math.round(format.inode.paperwidth*format.printres), (int)Math.round(format.inode.paperheight*format.printres));
      format.manager.DBrownumber=0;
      // Puts back the saved count once the page is built.
      format.anzahlzudrucken = anzahlzudrucken;
      format.makeBook(druckformats);
    }

}
