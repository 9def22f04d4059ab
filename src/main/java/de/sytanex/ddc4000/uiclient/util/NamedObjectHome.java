/*
 * Holds named objects in a sorted vector and resolves names through a chain of parent homes.
 * Subclasses add objects with addObject and find them with getObject, which searches this home
 * first and then, if asked, each parent in turn. The vector's disposal callback is routed to the
 * overridable disposeObject hook.
 */
package de.sytanex.ddc4000.uiclient.util;

import de.tellara.kup.util.SortedQuickVector;

import java.util.Enumeration;

/**
 * NamedObjectHome
 * 
 * base Class for a Home of NamedObject's
 * 
 * this class has lookup methods that search in his "aggregated" objects and in his parents
 */

public abstract class NamedObjectHome {

    protected final NamedObjectHome parent;

    protected SortedQuickVector objects;

    protected NamedObjectHome(NamedObjectHome parent, int maxObjects) {
        this.parent = parent;
        objects = new SortedQuickVector(maxObjects) {
            // Orders by name; the second operand may be a bare String, so a lookup can compare a
            // name directly against stored objects.
            public int compare(Object o1, Object o2) {
                String s1 = ((NamedObject) o1).getName();
                String s2 = o2 instanceof String ? (String) o2 : ((NamedObject) o2).getName();
                return s1.compareTo(s2);
            }

            protected void disposeObject(Object obj) {
                NamedObjectHome.this.disposeObject((NamedObject) obj);
            }
        };
    }

    protected void disposeObject(NamedObject no) {
    }

    public synchronized void init() {
        objects.setSize(0);
    }

    /**
     * After this, objects is null, so any further call on this home throws NullPointerException.
     */
    public synchronized void dispose() {
        init();
        objects = null;
    }

    protected final int getCapacity() {
        return objects.capacity();
    }

    protected final int getSize() {
        return objects.size();
    }

    protected final Object[] copyInto(Object[] anArray) {
        return objects.copyInto(anArray);
    }

    /**
     * Recurses up the parent chain, so the nearest home holding the name wins and a local object
     * hides a parent's object of the same name.
     */
    protected NamedObject getObject(String name, boolean withParent) {
        int idx = objects.indexOf(name);
        if (idx >= 0) {
            return (NamedObject) objects.elementAt(idx);
        }
        if (withParent && parent != null) {
            return parent.getObject(name, true);
        }
        return null;
    }

    protected boolean addObject(NamedObject no) {
        if (no == null || no.getName() == null) {
            throw new IllegalArgumentException("NamedObject not set");
        }
        return objects.addElementUnique(no);
    }

    protected Enumeration elements() {
        return objects.elements();
    }
}
