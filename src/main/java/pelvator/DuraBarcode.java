package pelvator;
/** SKELETON (elements helper replaces it) */
public class DuraBarcode extends DuraElement {
    public String bctext = "";
    public int bartype;
    public Code bc = new Code();
    public static class Code { public String code = ""; }
    public DuraBarcode(DuraFormat format, DuraManager manager) {}
    public DuraBarcode(DuraFormat format, DuraManager manager, String text, int type) { bctext = text; bartype = type; }
    public void makeBarcode(String code, boolean forprint) throws Exception { bc.code = code; }
    public void showControls() {}
    public void initControls() {}
    public void twix() {}
}
