package britelor;

import java.util.Enumeration;
import java.util.LinkedList;
import java.util.ResourceBundle;

/**
 * Ein Sprachbundle, das schon in statischen Initialisierungen geholt wird, bevor die Sprache
 * bekannt ist. Es fragt die später mit addResourceBundle hinzugefügten Bundles, zuletzt das
 * deutsche Standardbundle.
 */
public class DuraDBResourceBundle extends ResourceBundle {

    private static DuraDBResourceBundle instance = new DuraDBResourceBundle("britelor.Res");

    private final LinkedList bundles = new LinkedList();
    private final String defaultname;

    protected DuraDBResourceBundle(String defaultname) {
        this.defaultname = defaultname;
    }

    public static DuraDBResourceBundle getBundle() {
        return instance;
    }

    public static void addResourceBundle(ResourceBundle bundle) {
        instance.add(bundle);
    }

    /** Das zuletzt hinzugefügte Bundle hat Vorrang. */
    protected void add(ResourceBundle bundle) {
        bundles.addFirst(bundle);
    }

    private LinkedList all() {
        LinkedList result = new LinkedList(bundles);
        result.add(ResourceBundle.getBundle(defaultname));
        return result;
    }

    protected Object handleGetObject(String key) {
        for (Object b : all()) {
            if (((ResourceBundle)b).containsKey(key)) {
                return ((ResourceBundle)b).getObject(key);
            }
        }
        return null;
    }

    public Enumeration getKeys() {
        return ((ResourceBundle)all().getFirst()).getKeys();
    }
}
