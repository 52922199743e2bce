package com.ibm.tivoli.itcam.dc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletRequest;

import com.ibm.tivoli.itcam.toolkit.ai.aspectmanager.AspectManager;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ThreadContextStore;
import com.ibm.tivoli.itcam.toolkit.arm.common.Arm4EventInterface;

/**
 * Fires ARM transactions as the toolkit's instrumentation does: the transaction is entered in the thread context
 * store, started and stopped on every ARM listener registered with the aspect manager, and left.
 */
public class Arm {
	/** Runs body inside the transaction (application "shop", identity user=u1); a failure marks it failed (status 2). */
	public static void fire(short tranId, String family, Object context0, String txn, String[] names, String[] values,
			Throwable failure, Runnable body) {
		ThreadContextStore tcs = ThreadContextStore.getInstance();
		// The transaction is entered before the start events and left only after the stop events,
		// so listeners find it in both.
		tcs.startTransaction(tranId, family, new Object[] {context0});
		Object[] listeners = AspectManager.getInstance().getListeners(Arm4EventInterface.class);
		for (int i = 0; i < listeners.length; i++) {
			((Arm4EventInterface) listeners[i]).armStartEvent("shop", txn, null, new String[] {"user"},
					new String[] {"u1"}, names, values, null, null);
		}
		if (body != null) {
			body.run();
		}
		if (failure != null) {
			// Set after the body and before the stop events, so the stop side sees the failure.
			tcs.setException(failure);
		}
		for (int i = 0; i < listeners.length; i++) {
			((Arm4EventInterface) listeners[i]).armStopEvent("shop", txn, null, new String[] {"user"},
					new String[] {"u1"}, names, values, null, null, failure == null ? 0 : 2, null);
		}
		tcs.stopTransaction();
	}

	/** A servlet request (tran id 1) for the URI, handled by com.shop.CartServlet.doGet. */
	public static void servlet(String uri, Runnable body) {
		// QueryString is null: the request has no query.
		fire((short) 1, "SERVLET", request(uri), uri, new String[] {"ClassName", "MethodName", "URL", "URI", "QueryString"},
				new String[] {"com.shop.CartServlet", "doGet", "http://127.0.0.1" + uri, uri, null}, null, body);
	}

	/** An HttpServletRequest for the URI; other methods answer null, 0 or false. */
	public static HttpServletRequest request(final String uri) {
		return (HttpServletRequest) Proxy.newProxyInstance(Arm.class.getClassLoader(),
				new Class[] {HttpServletRequest.class}, new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) {
						String name = m.getName();
						Class type = m.getReturnType();
						if (name.equals("equals")) {
							// Identity equality, so the proxy only equals itself and can serve as
							// a map key.
							return Boolean.valueOf(proxy == args[0]);
						}
						if (name.equals("hashCode")) {
							return Integer.valueOf(System.identityHashCode(proxy));
						}
						// toString gives the URI, so messages naming the request are readable.
						if (name.equals("getRequestURI") || name.equals("toString")) {
							return uri;
						}
						if (type == boolean.class) {
							return Boolean.FALSE;
						}
						// Primitive return types need a wrapper; a null there would throw
						// NullPointerException on unboxing.
						return type == int.class ? (Object) Integer.valueOf(0) : type == long.class ? (Object) Long.valueOf(0) : null;
					}
				});
	}
}
