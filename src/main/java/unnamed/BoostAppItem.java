/*
 * Plain holder created per listed app: the icon, display name and package are fixed at
 * construction, while the checked state is the one mutable field, read back by whatever list
 * renders or filters the items.
 */
package unnamed;

import android.graphics.drawable.Drawable;

/** An app in the app lists and the booster grid. Listed apps start checked. */
public class BoostAppItem {
    private final Drawable icon;
    private final String name;
    private final String packageName;
    private boolean selected = true;

    /**
     * Values are stored as given, with no null checks.
     */
    public BoostAppItem(Drawable icon, String name, String packageName) {
        this.icon = icon;
        this.name = name;
        this.packageName = packageName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setDeletable(boolean deletable) {
    }
}
