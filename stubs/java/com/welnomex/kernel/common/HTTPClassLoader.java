// Stand-in for the managing server kernel's HTTPClassLoader: loads classes from the kernel's codebase, a
// space-separated list of URLs, handing on to the JDK's URLClassLoader.
package com.welnomex.kernel.common;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.StringTokenizer;

public class HTTPClassLoader extends URLClassLoader {
	public HTTPClassLoader(String codebase, ClassLoader parent) throws MalformedURLException {
		super(toURLs(codebase), parent);
	}

	private static URL[] toURLs(String codebase) throws MalformedURLException {
		StringTokenizer st = new StringTokenizer(codebase == null ? "" : codebase);
		URL[] urls = new URL[st.countTokens()];
		for (int i = 0; i < urls.length; i++) {
			urls[i] = new URL(st.nextToken());
		}
		return urls;
	}
}
