// Stand-in for the IBM toolkit's weak-keyed map (bcm utility). Keys are held through weak references and matched
// by identity, never by equals/hashCode. A key put as a ReferenceObject is itself the entry's weak reference;
// putWithToken wraps the key with a token and the value as data object. When a key is collected, its entry goes
// and every registered listener is told the entry's token and data object; collected keys are taken from the
// reference queue whenever the map is used. entrySet is a copy of the live entries, keyed by the keys themselves.
package com.ibm.tivoli.itcam.toolkit.ai.bcm.utility;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class WeakRefHashMap {
	public static class ReferenceObject extends WeakReference {
		private final int hash;
		private final long token;
		private Object dataObject;
		private Object value;

		public ReferenceObject(Object referent) {
			this(referent, null, 0, null);
		}

		public ReferenceObject(Object referent, ReferenceQueue queue, long token, Object dataObject) {
			super(referent, queue);
			this.hash = System.identityHashCode(referent);
			this.token = token;
			this.dataObject = dataObject;
		}

		public void setDataObject(Object dataObject) {
			this.dataObject = dataObject;
		}
	}

	private final ReferenceQueue queue = new ReferenceQueue();
	// identity hash of the key -> Vector of ReferenceObject
	private final HashMap buckets = new HashMap();
	private final Vector listeners = new Vector();
	private int size;

	public void registerListener(WeakReferenceDeleteListener listener) {
		listeners.add(listener);
	}

	public ReferenceQueue getReferenceQueue() {
		return queue;
	}

	public synchronized Object get(Object key) {
		ReferenceObject ref = find(key);
		return ref == null ? null : ref.value;
	}

	public synchronized Object put(Object key, Object value) {
		return put(key instanceof ReferenceObject ? (ReferenceObject) key : new ReferenceObject(key, queue, 0, null),
				value);
	}

	public synchronized Object putWithToken(Object key, Object value, long token) {
		return put(new ReferenceObject(key, queue, token, value), value);
	}

	public synchronized Object remove(Object key) {
		ReferenceObject ref = find(key);
		if (ref == null) {
			return null;
		}
		unlink(ref);
		return ref.value;
	}

	public synchronized int size() {
		expunge();
		return size;
	}

	public synchronized Set entrySet() {
		expunge();
		Set entries = Collections.newSetFromMap(new IdentityHashMap());
		for (Iterator b = buckets.values().iterator(); b.hasNext();) {
			for (Iterator i = ((Vector) b.next()).iterator(); i.hasNext();) {
				ReferenceObject ref = (ReferenceObject) i.next();
				Object key = ref.get();
				if (key != null) {
					entries.add(new AbstractMap.SimpleImmutableEntry(key, ref.value));
				}
			}
		}
		return entries;
	}

	private Object put(ReferenceObject ref, Object value) {
		Object old = remove(ref.get());
		ref.value = value;
		Integer hash = Integer.valueOf(ref.hash);
		Vector bucket = (Vector) buckets.get(hash);
		if (bucket == null) {
			bucket = new Vector();
			buckets.put(hash, bucket);
		}
		bucket.add(ref);
		size++;
		return old;
	}

	private ReferenceObject find(Object key) {
		expunge();
		Vector bucket = (Vector) buckets.get(Integer.valueOf(System.identityHashCode(key)));
		for (int i = 0; bucket != null && i < bucket.size(); i++) {
			ReferenceObject ref = (ReferenceObject) bucket.get(i);
			if (ref.get() == key) {
				return ref;
			}
		}
		return null;
	}

	private boolean unlink(ReferenceObject ref) {
		Integer hash = Integer.valueOf(ref.hash);
		Vector bucket = (Vector) buckets.get(hash);
		if (bucket == null || !bucket.remove(ref)) {
			return false;
		}
		if (bucket.isEmpty()) {
			buckets.remove(hash);
		}
		size--;
		return true;
	}

	private void expunge() {
		for (ReferenceObject ref; (ref = (ReferenceObject) queue.poll()) != null;) {
			if (unlink(ref)) {
				for (Iterator i = listeners.iterator(); i.hasNext();) {
					((WeakReferenceDeleteListener) i.next()).notifyKeyDeleted(ref.token, ref.dataObject);
				}
			}
		}
	}
}
