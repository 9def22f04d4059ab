/*
 * Counts how often each color occurs, keyed by its packed RGB int, and reports the most frequent
 * one. Entries live in a SortedQuickVector whose compare orders them by that int. Both addColor
 * overloads look up an existing entry and increment it, or else add a new entry with count 1.
 */
package de.tellara.kup.util;

import java.awt.Color;

@SuppressWarnings({"serial"})
public final class ColorCounter {

    private static final class Entry {
        int color, count;
        Entry(Color aColor) {color = aColor.getRGB(); count = 1;}
        Entry(int aColor) {color = aColor; count = 1;}
    }

    // Reused as the lookup key for addColor(int), so a lookup does not allocate an Entry.
    private final Entry searchEntry = new Entry(0);
    private final SortedQuickVector entries;
    
    public ColorCounter(int aMaxColors) {
        
        entries = new SortedQuickVector(aMaxColors) {
            
            @Override
            public int compare(Object anEntry1,Object anElement2) {
                int color1 = ((Entry)anEntry1).color;
                int color2;
                // The first argument is always an Entry; the second is an Entry or a Color,
                // matching the two addColor lookups.
                if (anElement2 instanceof Entry) {
                    color2 = ((Entry)anElement2).color;
                } else {
                    color2 = ((Color)anElement2).getRGB();
                }
                if (color1 < color2)  return -1;
                if (color1 > color2)  return 1;
                return 0;
            }
        };
    }
    
    public void clear() {
        entries.setSize(0);
    }

    public void addColor(Color aColor) {
        if (aColor == null) return;
        
        int idx = entries.indexOf(aColor);
        if (idx >= 0) {
            ((Entry)entries.elementAt(idx)).count++;
        } else {
            entries.addElement(new Entry(aColor));
        }
    }

    public void addColor(int aRGB) {
        searchEntry.color = aRGB;
        int idx = entries.indexOf(searchEntry);
        if (idx >= 0) {
            ((Entry)entries.elementAt(idx)).count++;
        } else {
            entries.addElement(new Entry(aRGB));
        }
    }
    
    // Returns 0 when nothing was counted. The strict '>' keeps the earliest of equal counts, so
    // counts 3, 5, 5 yield the first 5.
    public int getMostUsedRGB() {
        if (entries.isEmpty()) return 0;

        Entry found = (Entry)entries.firstElement(), e;
        int cnt = entries.size();
        for (int i=1; i<cnt; i++) {
            e = (Entry)entries.elementAt(i);
            if (e.count > found.count) found = e;
        }
        return found.color;
    }
    
}
