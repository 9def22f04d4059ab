/*
 * Collects status entries at three severities (OK for info, WARNING, ERROR) along with an overall
 * state that only rises until clear. Entries stay grouped as errors, then warnings, then infos,
 * and two boundary indices make counts and group access constant-time. A ModelState can be dumped
 * through Logger or printed to a stream. A static, synchronized registry of SourceDescriber
 * objects turns entry sources into readable text, and a fixed instance rejects all changes.
 */
package de.tellara.kup.util;

import java.io.PrintStream;
import java.util.ArrayList;

/**
 * This class encapsulates a model state.
 *
 */
public final class ModelState {
	public static interface Entry{
		public int getState();
		public Object getSource();
		public String getSourceDescription();
		public String getText();
		public boolean isVisible();
	}
	
	public static interface SourceDescriber {
		public String getSourceDescription(Object aSource);
	}

	/**
	 * Immutable entry. Its state must lie between OK and ERROR inclusive, or the constructor
	 * throws IllegalArgumentException.
	 */
	public static final class StaticEntry implements Entry{
		private final int state;
		private final Object source;
		private final String sourceDescription;
		private final String text;
		
		public StaticEntry(int aState, Object aSource, String aText){
			this(aState, aSource, null, aText);
		}
		
		public StaticEntry(int aState, Object aSource, String aSourceDescription, String aText){
            if(aState < OK || aState > ERROR) throw new IllegalArgumentException();
			state = aState;
			source = aSource;
			sourceDescription = aSourceDescription;
			text = aText;
		}
		
		@Override
		public int getState() {
			return state;
		}
		
		@Override
		public Object getSource() {
			return source;
		}

		@Override
		public String getSourceDescription() {
			// With no explicit description, the registered describers are asked each time this is
			// called, so registry changes affect existing entries.
			if(sourceDescription == null) return ModelState.getSourceDescription(source);
			return sourceDescription;
		}

		@Override
		public String getText() {
			return text;
		}

		@Override
		public boolean isVisible() {
			// Uses an identity comparison, so only the HIDDEN_TEXT constant itself hides an entry;
			// an equal string built at runtime stays visible.
			if(text != HIDDEN_TEXT) return true;
			return false;
		}
	}
	
	/**
	 * Created already fixed, so any add or clear on this shared instance throws
	 * IllegalStateException.
	 */
	public static final ModelState EMPTY_MODELSTATE = new ModelState(true);

	public static final String HIDDEN_TEXT = "!HIDDEN!";
	
	public static final int OK = 0;
	public static final int WARNING = 1;
	public static final int ERROR = 2;

    // Sourcedescriber for translating from source objects to descriptions
    private static final ArrayList<SourceDescriber> sourceDescribers = new ArrayList<ModelState.SourceDescriber>();
    /**
     * Lazily rebuilt snapshot of the registry, cleared on every add or remove. Lookups then
     * iterate the array without holding the lock.
     */
    private static SourceDescriber[] cachedSourceDescribers = null;
    
	private final ArrayList<Entry> entries = new ArrayList<Entry>();

	private int state = OK;

	/**
	 * Layout rule: indices [0, firstWarningIndex) hold errors, [firstWarningIndex, firstInfoIndex)
	 * hold warnings, and [firstInfoIndex, size) hold infos. Every insertion must keep both indices
	 * in step.
	 */
	private int firstWarningIndex;
	private int firstInfoIndex;
	private boolean fixed;
	
	private ModelState(boolean aFixed) {
		fixed = aFixed;
	}
	
	public ModelState(){
	}
 
	/**
	 * Raises the overall state to the entry's state, then inserts the entry at the end of its
	 * group, so order within a group is kept. For example, with [W1, I1] (0, 1), adding an error
	 * inserts it at 0, giving [E1, W1, I1] with indices (1, 2). A custom Entry whose state matches
	 * none of the three constants raises state but is not stored.
	 */
	public void add(Entry anEntry){
		if(fixed) throw new IllegalStateException();
		if(anEntry == null) return;
		if(anEntry.getState() > state) state = anEntry.getState();
		switch (anEntry.getState()) {
			case OK:
				entries.add(anEntry);
				break;
			case WARNING:
				entries.add(firstInfoIndex++, anEntry);
				break;
			case ERROR:
				entries.add(firstWarningIndex++, anEntry);
				firstInfoIndex++;
				break;
		}
	}

	/**
	 * Takes the other state even when it holds no entries. Its Entry objects are re-inserted one
	 * by one with the same grouping rules and are shared, not copied.
	 */
	public void add(ModelState aModelState){
		if(fixed) throw new IllegalStateException();
		if(aModelState == null) return;
		if(aModelState.state > state) state = aModelState.state;

		for(Entry e: aModelState.entries){
			switch(e.getState()){
				case OK:
					entries.add(e);
					break;
				case WARNING:
					entries.add(firstInfoIndex++, e);
					break;
				case ERROR:
					entries.add(firstWarningIndex++, e);
					firstInfoIndex++;
					break;
			}
		}
	}

    public void add(int aState, Object aSource, String aText){
    	add(new StaticEntry(aState, aSource, aText));
    }

    public void addError(Object aSource, String aText){
		if(fixed) throw new IllegalStateException();
    	if(state < ERROR) state = ERROR;
    	// The state is raised before this check, so a call with both arguments null leaves
    	// getState at ERROR while getErrorCount stays unchanged.
    	if(aSource == null && aText == null) return;
    	entries.add(firstWarningIndex++, new StaticEntry(ERROR, aSource, aText));
    	firstInfoIndex++;
    }

    public void addInfo(Object aSource, String aText){
		if(fixed) throw new IllegalStateException();
    	// Infos never change the overall state, and a null text is dropped even when a source is
    	// given.
    	if(aText == null) return;
        entries.add(new StaticEntry(OK, aSource, aText));
    }

    public void addWarning(Object aSource, String aText){
		if(fixed) throw new IllegalStateException();
    	if(state < WARNING) state = WARNING;
    	if(aSource == null && aText == null) return;
    	entries.add(firstInfoIndex++, new StaticEntry(WARNING, aSource, aText));
    }
    
	/**
	 * Resets entries, state and both boundaries together so the layout rule holds again.
	 */
	public void clear(){
		if(fixed) throw new IllegalStateException();
        entries.clear();
        state = OK;
        firstWarningIndex = 0;
        firstInfoIndex = 0;
	}
	
	public void setFixed(){
		// One-way: nothing shown can unfix an instance.
		fixed = true;
	}

	public void dumpToLogger(){
		dumpTo(Logger.getLogPrinter());
	}
	
	public void dumpTo(LogPrinter aLogPrinter){
		// The printer only decides between Logger output and stdout. Entries are then sent through
		// Logger's static methods and reach Logger's own printer, not aLogPrinter. Severity is
		// shifted down one step: errors log as warning, warnings as info, and the rest as fine.
		if(getEntryCount() <= 0) return;
		if(aLogPrinter == null) {
			dumpToSysout();
			return;
		}

		for(Entry e: entries){
			if(e.getText() == HIDDEN_TEXT) continue;
			String txt = null;
			if(e.getSource() instanceof DescribedObject && 
				!(e.getSource() instanceof Disposable && ((Disposable)e.getSource()).isDisposed())){
				txt = String.format("%s: %s", ((DescribedObject)e.getSource()).getDescription(), e.getText());
			}
			
			if(txt == null && e.getSource() instanceof String) txt = String.format("%s: %s", e.getSource(), e.getText());
			
			if(txt == null) txt = e.getText();
			
			switch(e.getState()){
		        case WARNING:
		        	Logger.info(txt);
		            break;
		        case ERROR: 
		        	Logger.warning(txt);
		            break;
		        default:
		        	Logger.fine(txt);
		            break;
			}
		}
	}

	public void dumpToSysout(){
		dumpTo(System.out);
	}

	/**
	 * Prints lines such as "ERROR in X: text". The source text comes from registered describers
	 * first, then from a live DescribedObject's description, then from toString, and finally from
	 * a fixed fallback text for a null source.
	 */
	public void dumpTo(PrintStream aPrintStream){
		if(getEntryCount() <= 0) return;
		if(aPrintStream == null) aPrintStream = System.out;
		
		for(Entry e: entries){
			if(e.getText() == HIDDEN_TEXT) continue;
			String statetxt;
			switch(e.getState()){
		        case WARNING:
		            statetxt = "Warning";
		            break;
		        case ERROR: 
		            statetxt = "ERROR";
		            break;
		        default:
		        	statetxt = "Info";
		            break;
			}
			String srctxt = getSourceDescription(e.getSource());
			if(srctxt == null && e.getSource() instanceof DescribedObject && 
				!(e.getSource() instanceof Disposable && ((Disposable)e.getSource()).isDisposed())){
				srctxt = ((DescribedObject)e.getSource()).getDescription();
			}

			if(srctxt == null) srctxt = (e.getSource() != null) ? e.getSource().toString() : "Unknonwn Source";
			aPrintStream.printf("%s in %s: %s\n", statetxt, srctxt, e.getText());
		}
	}

	public Entry getEntry(int anIndex){
        return entries.get(anIndex);
	}

    public int getEntryCount(){
        return entries.size();
    }
   
	public int getErrorCount(){
		// Counts come straight from the boundary indices, so they cost nothing to read.
		return firstWarningIndex;
	}
	
	public Entry getErrorEntry(int anIndex){
		// Only the upper bound is checked here; a negative index is rejected by ArrayList.
		if(anIndex >= firstWarningIndex) throw new IndexOutOfBoundsException();
        return entries.get(anIndex);
	}

	public String getFirstErrorText(){
		// Skips null and hidden texts and returns the first error text left, or null.
		for(int i = 0; i < firstWarningIndex; ++i){
			String s = entries.get(i).getText();
			if(s != null && s != HIDDEN_TEXT) return s;
		}
		return null;
    }

	public int getInfoCount(){
		return entries.size() - firstInfoIndex;
	}
	
	public Entry getInfoEntry(int anIndex){
		// The upper end is checked only by ArrayList through the offset into the info group.
		if(anIndex < 0) throw new IndexOutOfBoundsException();
        return entries.get(firstInfoIndex + anIndex);
	}

	public int getNonInfoCount(){
		return firstInfoIndex;
	}
	
	public int getState(){
		return state;
	}
	
	public int getWarningCount(){
		return firstInfoIndex - firstWarningIndex;
	}

	public Entry getWarningEntry(int anIndex){
        if(anIndex < 0 || anIndex >= getWarningCount()) throw new IndexOutOfBoundsException();
		return entries.get(firstWarningIndex + anIndex);
	}
	
	public boolean hasErrorEntries(){
		if(firstWarningIndex > 0) return true;
		return false;
	}

	public boolean hasWarningEntries(){
		if(firstWarningIndex < firstInfoIndex) return true;
		return false;
	}
	
	public boolean hasErrorEntries(Object aSource){
		for(int i = 0; i < firstWarningIndex; ++i){
			// Sources are matched by identity, not equals.
			if(entries.get(i).getSource() == aSource) return true;
		}
		return false;
	}
	
	public boolean hasWarningEntries(Object aSource){
		for(int i = firstWarningIndex; i < firstInfoIndex; ++i){
			if(entries.get(i).getSource() == aSource) return true;
		}
		return false;
	}

	public static String getSourceDescription(Object aSource){
		// Describers are asked in registration order, and the first non-null answer wins; a null
		// source gets null at once.
		if(aSource == null) return null;
		SourceDescriber[] sds;

		// The lock is held only to read or rebuild the snapshot, and describers are called outside
		// it.
		synchronized (sourceDescribers) {
			if(cachedSourceDescribers == null){
				cachedSourceDescribers = sourceDescribers.toArray(new SourceDescriber[sourceDescribers.size()]);
			}
			sds = cachedSourceDescribers;
        }

		final int cnt = sds.length;
        for(int i = 0; i < cnt; ++i){
        	String s = sds[i].getSourceDescription(aSource);
        	if(s != null) return s;
        }

        return null;
	}

    public static void addSourceDescriber(SourceDescriber aSourceDescriber){
    	if(aSourceDescriber == null) return;
        synchronized (sourceDescribers) {
        	final int cnt = sourceDescribers.size();
        	for(int i = 0; i < cnt; ++i){
        		// A describer already registered (same instance) is ignored, so each appears at
        		// most once.
        		if(sourceDescribers.get(i) == aSourceDescriber) return;
        		
        	}
        	sourceDescribers.add(aSourceDescriber);
        	cachedSourceDescribers = null;
        }
    }
    
    public static void removeSourceDescriber(SourceDescriber aSourceDescriber){
    	if(aSourceDescriber == null) return;
        synchronized (sourceDescribers) {
        	final int cnt = sourceDescribers.size();
        	for(int i = 0; i < cnt; ++i){
        		if(sourceDescribers.get(i) == aSourceDescriber){
        			sourceDescribers.remove(i);
        			cachedSourceDescribers = null;
        			return;
        		}
        	}
        }
    }
    
}
