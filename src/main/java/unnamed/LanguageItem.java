/*
 * Value object for one language row: flag and name are resource ids fixed at construction, and the
 * code is compared against the stored language. The selected flag is the one mutable field, set by
 * LanguageAdapter on taps and in setData.
 */
package unnamed;

/**
 * One row of the language picker: flag drawable, name string, selection and language code.
 */
public class LanguageItem {
    private final int flag;
    private final int name;
    private boolean selected;
    private final String code;

    public LanguageItem(int flag, int name, boolean selected, String code) {
        this.flag = flag;
        this.name = name;
        this.selected = selected;
        this.code = code;
    }

    public int getFlag() {
        return flag;
    }

    public int getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getCode() {
        return code;
    }
}
