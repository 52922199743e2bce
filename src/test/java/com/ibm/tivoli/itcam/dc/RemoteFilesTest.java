/*
 * Builds a small folder tree and a jar under the collector's home, then browses them through the
 * command agent and through RemoteFileSystem directly. The listings are compared as sorted name
 * sets, built by names() and navigated with child(). The tests check class path roots, listing
 * depth, MD5 sums, jar entries, a missing path and name filters.
 */
package com.ibm.tivoli.itcam.dc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.TreeSet;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.BeforeClass;
import org.junit.Test;

import com.welnomex.command.cai;
import com.welnomex.command.runtime.RemoteFile;
import com.welnomex.command.runtime.RemoteFileSystem;

/** J6: the managing server browses the server's files: class path entries, folders to a depth, MD5 sums, jar entries. */
public class RemoteFilesTest {
	/**
	 * Command agent looked up once the collector has started; shared by every test.
	 */
	static cai agent;
	/** dir: a.txt, lib.jar (META-INF/x.properties, p/Q.class), sub/b.txt, sub/deeper/c.txt */
	static File dir;

	@BeforeClass
	public static void startCollector() throws Exception {
		CollectorRun.start("ENABLED=1\n");
		CollectorRun.waitFor("PPEPROBE", true);
		agent = (cai) CollectorRun.lookup("PPEPROBE");
		// Canonical, so the paths built from dir match the absolute paths the agent reports.
		dir = new File(CollectorRun.home, "j6").getCanonicalFile();
		new File(dir, "sub/deeper").mkdirs();
		write("a.txt", "alpha\n");
		write("sub/b.txt", "beta\n");
		write("sub/deeper/c.txt", "gamma\n");
		JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(dir, "lib.jar")));
		jar.putNextEntry(new ZipEntry("META-INF/x.properties"));
		jar.write("x=1\n".getBytes());
		jar.putNextEntry(new ZipEntry("p/Q.class"));
		// Three bytes stand in for the class body; only the entry name is ever checked.
		jar.write(new byte[] { 1, 2, 3 });
		jar.close();
	}

	/**
	 * Writes the text to a path relative to dir; the subfolders must already exist.
	 */
	static void write(String name, String text) throws Exception {
		FileWriter out = new FileWriter(new File(dir, name));
		out.write(text);
		out.close();
	}

	static String md5sum(File file) throws Exception {
		// Runs the system md5sum command, so it has to be on the PATH; the output starts with the
		// hex sum followed by a space, so the first token of the split is the sum.
		InputStream out = new ProcessBuilder("md5sum", file.getPath()).start().getInputStream();
		return new String(out.readAllBytes()).split(" ")[0];
	}

	/** The names of the file's children, sorted; null when it has none listed. */
	static String names(RemoteFile file) {
		// Returning null keeps "not listed" (depth exhausted or missing path) apart from an empty
		// folder, which gives "[]".
		if (file.getFiles() == null)
			return null;
		// Sorting makes the result independent of the server's listing order, e.g. "[a.txt,
		// lib.jar, sub]".
		TreeSet names = new TreeSet();
		for (int i = 0; i < file.getFiles().length; i++)
			names.add(file.getFiles()[i].getFileName());
		return names.toString();
	}

	static RemoteFile child(RemoteFile file, String name) {
		// The caller must pass a file that was listed, since getFiles() is dereferenced without a
		// null check; an absent name gives null.
		for (int i = 0; i < file.getFiles().length; i++)
			if (file.getFiles()[i].getFileName().equals(name))
				return file.getFiles()[i];
		return null;
	}

	@Test
	public void browsesTheServersFiles() throws Exception {
		// The root binaries are expected to be exactly the class path entries; both sides are
		// canonicalized sets, so order and links do not matter.
		ArrayList roots = agent.getRootBinaries(0);
		TreeSet paths = new TreeSet(), classPath = new TreeSet();
		for (int i = 0; i < roots.size(); i++)
			paths.add(((RemoteFile) roots.get(i)).getAbsolutePath());
		String[] entries = System.getProperty("java.class.path").split(File.pathSeparator);
		for (int i = 0; i < entries.length; i++)
			classPath.add(new File(entries[i]).getCanonicalPath());
		assertEquals(classPath, paths);

		// Depth 2 lists dir and sub but not deeper, whose getFiles() stays null; depth -1 lists
		// every level, so c.txt appears.
		RemoteFile tree = agent.getRemoteFile(dir.getPath(), 2);
		assertEquals("[a.txt, lib.jar, sub]", names(tree));
		assertEquals("[b.txt, deeper]", names(child(tree, "sub")));
		assertNull(child(child(tree, "sub"), "deeper").getFiles());
		assertEquals("[META-INF/x.properties, p/Q.class]", names(child(tree, "lib.jar")));
		assertEquals("[c.txt]", names(child(child(agent.getRemoteFile(dir.getPath(), -1), "sub"), "deeper")));

		File a = new File(dir, "a.txt");
		// The file is fetched at depth 0 and then requested again with the MD5 flag; its length of
		// 6 is the bytes of "alpha\n".
		RemoteFile summed = agent.getRemoteFile(agent.getRemoteFile(a.getPath(), 0), 0, true);
		assertEquals(md5sum(a), summed.getMD5String());
		assertEquals(a.getPath(), summed.getAbsolutePath());
		assertEquals(6, summed.getLength());
	}

	@Test
	public void answersForAMissingPath() throws Exception {
		String missing = new File(dir, "no/such").getPath();
		// A missing path still yields an object that echoes the path, does not exist, has no
		// listing and has no sum.
		RemoteFile none = agent.getRemoteFile(missing, -1);
		assertFalse(none.exists());
		assertEquals(missing, none.getAbsolutePath());
		assertNull(none.getFiles());
		assertNull(agent.getRemoteFile(none, 0, true).getMD5String());
	}

	@Test
	public void leavesOutTheFilteredNamesAtEachDepth() throws Exception {
		// A bare name filters at the top level and "sub:b.txt" filters b.txt inside sub, so sub
		// lists only deeper.
		String[] filters = { "a.txt", "sub:b.txt" };
		assertEquals("[lib.jar, sub]", names(RemoteFileSystem.getRemoteFile(dir.getPath(), 1, filters)));
		assertEquals("[deeper]", names(child(RemoteFileSystem.getRemoteFile(dir.getPath(), 2, filters), "sub")));
	}
}
