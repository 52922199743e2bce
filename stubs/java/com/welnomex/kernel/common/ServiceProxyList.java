// Stand-in for the managing server kernel's ServiceProxyList: the services found by a lookup, walked with
// first/hasNext/next.
package com.welnomex.kernel.common;

import java.util.Vector;

public class ServiceProxyList {
	private Vector proxies;
	private int next;

	ServiceProxyList(Vector proxies) {
		this.proxies = proxies;
	}

	public int size() {
		return proxies.size();
	}

	public void first() {
		next = 0;
	}

	public boolean hasNext() {
		return next < proxies.size();
	}

	public ServiceProxy next() {
		return (ServiceProxy) proxies.get(next++);
	}
}
