/*
 * Detects repeated texts, keeping plain names apart from titles per Language. check answers 0 for
 * a text not seen before, 1 for its first repeat and -1 for any later repeat, so calling
 * check("x") three times gives 0, 1, -1.
 */
package de.tellara.kup.util;

import java.util.HashSet;

public final class DuplicateSet {

	private HashSet<String> names;
	private HashSet<String> dupNames;
	
	private LanguageMap<HashSet<String>> titles;
	private LanguageMap<HashSet<String>> dupTitles;
	
	public int check(String aText) {
		return check(null, aText);
	}
	
	public int check(Language aLanguage, String aText) {
		
		// A null text returns 0 and is not recorded.
		if (aText == null) return 0;
		
		HashSet<String> nset;
		HashSet<String> dset;
		
		if (aLanguage == null) {
			if (this.names == null) {
				this.names = new HashSet<>();
				this.dupNames = new HashSet<>();
			}
			
			nset = this.names;
			dset = this.dupNames;
			
		} else {
			if (this.titles == null) {
				this.titles = new LanguageMap<>();
				this.dupTitles = new LanguageMap<>();
			}
			
			nset = this.titles.get(aLanguage);
			dset = this.dupTitles.get(aLanguage);
			
			// A language's two sets are created together, so dset is never null once nset exists.
			if (nset == null) {
				nset = new HashSet<>();
				this.titles.put(aLanguage, nset);
				dset = new HashSet<>();
				this.dupTitles.put(aLanguage, dset);
			}
		}
		
		if (!nset.contains(aText)) {
			nset.add(aText);
			return 0;
		}
		
		if (!dset.contains(aText)) {
			dset.add(aText);
			return 1;
		}
		
		return -1;
	}
}
