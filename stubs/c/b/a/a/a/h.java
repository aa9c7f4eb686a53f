/*
 * Stand-in for the analytics library's event builder (c.b.a.a.a.h), which no registry serves:
 * it builds the event's fields into a map for the tracker stand-in, n.
 */
package c.b.a.a.a;

import java.util.HashMap;
import java.util.Map;

public class h {
    private final Map<String, String> fields = new HashMap<String, String>();

    public h setCategory(String category) {
        fields.put("category", category);
        return this;
    }

    public h setAction(String action) {
        fields.put("action", action);
        return this;
    }

    public h setLabel(String label) {
        fields.put("label", label);
        return this;
    }

    public Map<String, String> build() {
        return new HashMap<String, String>(fields);
    }
}
