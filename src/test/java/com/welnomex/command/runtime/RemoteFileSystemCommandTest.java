/*
 * Writes a jar with the single entry x.properties into a temp directory and takes its MD5 from the
 * system md5sum tool. It then runs RemoteFileSystem.main on the jar's path with System.out
 * redirected to a buffer. The printed text must list the jar and its entry, each with a Name line
 * and an MD5 line in the fixed label layout.
 */
package com.welnomex.command.runtime;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.Test;

/** J6: the RemoteFileSystem command line prints the tree of a path, with MD5 sums, in a process without a collector. */
public class RemoteFileSystemCommandTest {
	@Test
	public void printsAJarWithItsEntriesAndSums() throws Exception {
		File jar = new File(Files.createTempDirectory("j6cli").toFile(), "t.jar");
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
		out.putNextEntry(new ZipEntry("x.properties"));
		out.write("x=1\n".getBytes());
		out.close();
		// md5sum prints the hex sum, a space, then the file name, so the first field is the sum.
		String md5 = new String(new ProcessBuilder("md5sum", jar.getPath()).start().getInputStream().readAllBytes()).split(" ")[0];

		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// Restored in finally, so a failing main does not leave System.out redirected for later
		// tests.
		System.setOut(new PrintStream(printed, true));
		try {
			RemoteFileSystem.main(new String[] { jar.getPath() });
		} finally {
			System.setOut(stdout);
		}
		String text = printed.toString();
		assertTrue(text, text.indexOf("Name          : t.jar\n") >= 0 && text.indexOf("MD5           : " + md5 + "\n") >= 0);
		// printf 'x=1\n' | md5sum
		assertTrue(text, text.indexOf("Name          : x.properties\n") >= 0 && text.indexOf("MD5           : f968f33f844c98de1d3b4fe70f2e1a0f\n") >= 0);
	}
}
