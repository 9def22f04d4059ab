/*
 * Describes objects identified by a name string and two list types that look elements up by name.
 * SortedList orders elements by name through Strings.compare and accepts a plain String as the
 * compared value. UnsortedList keeps insertion order and lets indexOf, lastIndexOf and get take a
 * String matched exactly against element names, falling back to ordinary equals lookup for other
 * arguments.
 */
package de.tellara.kup.util;

import java.util.ArrayList;
import java.util.Collection;

public interface NamedObject
{
    public static final NamedObject[] EMPTY_ARRAY = new NamedObject[0];
    
    public String getName();

    public static class SortedList<E extends NamedObject> extends SortedArrayList<E>{
        public SortedList(){
            super();
        }

        public SortedList(int initialCapacity){
            super(initialCapacity);
        }

        public SortedList(SortedList<? extends E> c){
            super(c);
        }
        
        public SortedList(Collection<? extends E> c){
            super(c);
        }
        
        @Override
        protected final int compare(E elem1, Object elem2){
            if(elem1 == elem2) return 0;
            if(elem1 == null) return (elem2 == null) ? 0 : 1;
            if(elem2 == null) return -1;
            String s2;
            if(elem2 instanceof NamedObject)s2 =  ((NamedObject)elem2).getName();
            else s2 = (String)elem2;
            return Strings.compare(elem1.getName(), s2);
        
        }
    }

    public static class UnsortedList<E extends NamedObject> extends ArrayList<E>{
        public UnsortedList(){
            super();
        }

        public UnsortedList(int initialCapacity){
            super(initialCapacity);
        }

        public UnsortedList(SortedList<? extends E> c){
            super(c);
        }
        
        public UnsortedList(Collection<? extends E> c){
            super(c);
        }
        
        /**
         * Overloads get(int) rather than overriding it, and returns null instead of throwing when
         * nothing matches.
         */
        public E get(Object find){
            int idx  = indexOf(find);
            if(idx < 0) return null;
            return get(idx);
        }
        
        @Override
        public int indexOf(Object anObject){
            // A String is matched with exact, case-sensitive equals against each non-null
            // element's name, and the first hit wins. Other arguments use ArrayList's equals-based
            // search.
            if(anObject instanceof String){
                int cnt = this.size();
                String s = (String)anObject;
                for(int i = 0; i < cnt; ++i){
                    E elem = get(i);
                    if(elem != null && s.equals(elem.getName())) return i;
                }
                return -1;
            }
            return super.indexOf(anObject);
        }

        @Override
        public int lastIndexOf(Object anObject){
            if(anObject instanceof String){
                String s = (String)anObject;
                for(int i = this.size() - 1; i >= 0 ; --i){
                    E elem = get(i);
                    if(elem != null && s.equals(elem.getName())) return i;
                }
            }
            // Unlike indexOf, a String that matches no name falls through to ArrayList's
            // lastIndexOf, which compares the String itself against the elements.
            return super.lastIndexOf(anObject);
        }

        /**
         * Move the element at position anIndex anIncrement times higher (positive anIncrement) or lower (negative anIncrement).
         * The element is removed from the list and reinserted at the new position.
         * @param anIndex element index
         * @param anIncrement arbitrary integer
         * @return Index of the new position or -1 if anIndex was out of bounds or anIncrement is 0.
         */
        public int move(int anIndex, int anIncrement){
            // The target index is clamped to the list bounds. In a list of 5, move(1, 10) gives
            // index 4, and the element is removed and reinserted last. move(0, -3) clamps to 0,
            // equals the start, and returns 0 with no change.
            if(anIndex < 0 || anIndex >= this.size() || anIncrement == 0) return -1;
            final int len = this.size();
            int newindex = anIndex + anIncrement;
            if(newindex < 0) newindex = 0;
            else if(newindex >= len) newindex = len - 1;
            if(anIndex == newindex) return anIndex;
            E elem = remove(anIndex);
            add(newindex, elem);
            return newindex;
        }
    }

}
