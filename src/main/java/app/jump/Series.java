/*
 * Collects Double samples in insertion order under a fixed integer series id.
 */
package app.jump;

import java.util.ArrayList;

public final class Series {

    public final ArrayList<Double> values = new ArrayList<>();
    public final Integer seriesId;

    public Series(int id) {
        this.seriesId = id;
    }

    public final void add(Double d) {
        this.values.add(d);
    }
}
