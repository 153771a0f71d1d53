package pelvator;

import java.util.ResourceBundle;

import britelor.DuraDBResourceBundle;

/**
 * Das Sprachbundle des Designers, gebaut wie britelor.DuraDBResourceBundle: getBundle() gilt schon
 * vor dem Lesen der Sprache, die gewählte Sprache kommt mit addResourceBundle hinzu.
 */
public class DuraResourceBundle extends DuraDBResourceBundle {

    private static DuraResourceBundle instance = new DuraResourceBundle();

    DuraResourceBundle() {
        super("pelvator.Res");
    }

    public static DuraDBResourceBundle getBundle() {
        return instance;
    }

    public static void addResourceBundle(ResourceBundle bundle) {
        instance.add(bundle);
    }
}
