package com.yy.skymedia;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SkyMedia SDK's list of an effect's inputs; commit applies a changed list.
 */
public class SkyInputList {
    private final List<Item> mItems = new ArrayList<>();
    private List<Item> mCommitted = new ArrayList<>();

    public static class Item {
        private boolean mBackground;

        public void setAsBackground() {
            mBackground = true;
        }

        public boolean isBackground() {
            return mBackground;
        }
    }

    /** Grows the list to at least number inputs. */
    public void ensureNumber(int number) {
        while (mItems.size() < number) {
            mItems.add(new Item());
        }
    }

    public int getNumber() {
        return mItems.size();
    }

    public Item getItemAt(int index) {
        return index >= 0 && index < mItems.size() ? mItems.get(index) : null;
    }

    public void commit() {
        mCommitted = new ArrayList<>(mItems);
    }

    public List<Item> getCommitted() {
        return mCommitted;
    }
}
