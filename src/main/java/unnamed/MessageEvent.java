/*
 * Immutable bus message: an int type tag plus a list of BoostAppItem, both stored as given.
 * Receivers switch on getType before reading getData.
 */
package unnamed;

import java.util.List;

/** Bus event; type 13 carries the apps just added to the booster. */
public class MessageEvent {
    private final int type;
    private final List<BoostAppItem> data;

    public MessageEvent(int type, List<BoostAppItem> data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public List<BoostAppItem> getData() {
        return data;
    }
}
