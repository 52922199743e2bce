// Stand-in for the IBM toolkit's directory searcher (bcm utility): properties files, and the configuration folders
// below given roots, from the general one (the root itself) to the platform-specific ones (its subfolders, at any
// depth), and the files in them whose names match a mask ('*' matching any run of characters).
package com.ibm.tivoli.itcam.toolkit.ai.bcm.utility;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Vector;

public class DirectorySearcher {
	public static Properties loadPropsFromFile(InputStream in) throws IOException {
		Properties props = new Properties();
		props.load(in);
		return props;
	}

	public static File[] getDirectoriesMatchingPlatformSet(String[] roots) {
		Vector dirs = new Vector();
		for (int i = 0; i < roots.length; i++) {
			addDirectories(new File(roots[i]), dirs);
		}
		return (File[]) dirs.toArray(new File[dirs.size()]);
	}

	private static void addDirectories(File dir, Vector dirs) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		dirs.add(dir);
		for (int i = 0; i < files.length; i++) {
			addDirectories(files[i], dirs);
		}
	}

	public static File[] getFilesMatchingMasks(File[] dirs, String mask) {
		ExcludableSortableMaskCollection.ExcludableSortableStringMask nameMask =
				new ExcludableSortableMaskCollection.ExcludableSortableStringMask(mask, true, false);
		Vector found = new Vector();
		for (int i = 0; i < dirs.length; i++) {
			File[] files = dirs[i].listFiles();
			for (int j = 0; files != null && j < files.length; j++) {
				if (files[j].isFile() && nameMask.matches(files[j].getName())) {
					found.add(files[j]);
				}
			}
		}
		return (File[]) found.toArray(new File[found.size()]);
	}
}
