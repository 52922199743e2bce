// Stand-in for the IBM toolkit's mask collection (bcm utility): a list of name masks, '*' matching any run of
// characters, separated by commas, semicolons or blanks; a leading '!' makes a mask exclude. A name is found when
// an including mask matches it and no excluding one does. Subclasses make the masks through createMask.
package com.ibm.tivoli.itcam.toolkit.ai.bcm.utility;

import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Pattern;

public class ExcludableSortableMaskCollection {
	public interface ExcludableSortableStringMaskIntf {
		boolean matches(Object s);
	}

	public static class ExcludableSortableStringMask implements ExcludableSortableStringMaskIntf {
		private final Pattern pattern;

		// whether the mask excludes is kept by the collection that made it
		public ExcludableSortableStringMask(String mask, boolean caseSensitive, boolean excluded) {
			pattern = Pattern.compile("\\Q" + mask.replace("*", "\\E.*\\Q") + "\\E",
					caseSensitive ? 0 : Pattern.CASE_INSENSITIVE);
		}

		public boolean matches(Object s) {
			return pattern.matcher(String.valueOf(s)).matches();
		}
	}

	private final Vector included = new Vector();
	private final Vector excluded = new Vector();

	public void addMasks(String masks) {
		for (StringTokenizer t = new StringTokenizer(masks, ",; \t"); t.hasMoreTokens();) {
			String mask = t.nextToken();
			boolean exclude = mask.startsWith("!");
			if (exclude) {
				mask = mask.substring(1);
			}
			(exclude ? excluded : included).add(createMask(mask, true, exclude));
		}
	}

	public ExcludableSortableStringMaskIntf createMask(String mask, boolean caseSensitive, boolean excluded) {
		return new ExcludableSortableStringMask(mask, caseSensitive, excluded);
	}

	// resultIfNoMask: the answer when no mask matches the name at all
	public boolean findMatchingMask(String name, boolean resultIfNoMask) {
		if (matchesAny(excluded, name)) {
			return false;
		}
		return matchesAny(included, name) || resultIfNoMask;
	}

	private static boolean matchesAny(Vector masks, String name) {
		for (Iterator i = masks.iterator(); i.hasNext();) {
			if (((ExcludableSortableStringMaskIntf) i.next()).matches(name)) {
				return true;
			}
		}
		return false;
	}
}
