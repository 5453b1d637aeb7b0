package com.zalnotor.items;

import java.util.List;

/**
 * A group of the meanings lists: its heading (key), whether it is shown expanded the first time,
 * and its rows (vals), whose element type differs between the screens.
 */
public class ListItem {
    public String key;
    public boolean firstTime;
    /**
     * Raw List: each screen casts the rows to its own type, so a wrong element type fails only
     * when read.
     */
    public List vals;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isFirstTime() {
        return firstTime;
    }

    public void setFirstTime(boolean firstTime) {
        this.firstTime = firstTime;
    }

    public List getVals() {
        return vals;
    }

    public void setVals(List vals) {
        this.vals = vals;
    }
}
