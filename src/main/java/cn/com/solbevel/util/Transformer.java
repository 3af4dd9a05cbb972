/*
 * An abstract one-argument function, with helpers that apply it across collections, arrays and
 * list iterators. Each helper calls transform once per element, in iteration order. The static
 * forms forward to the matching instance form on the given transformer. Result containers come
 * from reflection on the input's class, from a collection the caller passes in, or from
 * Array.newInstance. The filter helpers treat a null Boolean as false. The in-place forms write
 * through the list iterator or the array, so callers see the changes.
 */
package cn.com.solbevel.util;

import cn.com.solbevel.ProjectLogger;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public abstract class Transformer<P,R> {

	public abstract R transform(P input);
	
	/**
	 * A single shared instance. identity casts it to any T, which works because it never inspects
	 * its input.
	 */
	private final static Transformer<Object,Object> IDENTITY = new IdentityTransformer();
	
	@SuppressWarnings("unchecked")
	public static <T> Transformer<T,T> identity() {
		return (Transformer<T,T>)IDENTITY;
	}

	public static <P,R> Transformer<P,R> constant(R value) {
		return new ConstantTransformer(value);
	}
	
	public static <T,R,C extends Collection<? super R>> C mapCollection(Collection<? extends T> input, Transformer<T,R> t) {
		return t.mapCollection(input);
	}

	@SuppressWarnings("unchecked")
	public <C extends Collection<? super R>> C mapCollection(Collection<? extends P> input) {
		assert(input != null);

		Collection<? super R> output;
		try {
			// The output is a new instance of the input's own class, made through its no-argument
			// constructor. A class without an accessible one, such as the list returned by
			// Arrays.asList, makes this throw a RuntimeException.
			output = input.getClass().newInstance();
		} catch (Exception e) {
			throw new RuntimeException("Unable to instantiate " + input.getClass().getName() + " with a zero-argument constructor", e);
		}
		
		return (C)mapIterable(input, output);
	}

	public static <T,R,C extends Collection<? super R>> C mapIterable(Iterable<? extends T> input, C output, Transformer<? super T,R> t) {
		return t.mapIterable(input, output);
	}
	
	public <C extends Collection<? super R>> C mapIterable(Iterable<? extends P> input, C output) {
		assert(input != null);
		assert(output != null);
	
		for (P e : input) {
			R et = transform(e);
			output.add(et);
		}

		return output;
	}
	
	public static <T,R> Collection<R> mapList(Collection<T> input, Transformer<T,R> t) {
		return t.mapList(input);
	}
	
	/**
	 * The reflectively made collection is cast to ArrayList. If instantiation fails or the cast
	 * throws, the failure is logged at fine level and a plain ArrayList is used. For example, a
	 * HashSet input gives an ArrayList result.
	 */
	public Collection<R> mapList(Collection<P> input) {
		ArrayList<R> output;
		try {
			@SuppressWarnings("unchecked")
			ArrayList<R> tmp = (ArrayList<R>)input.getClass().newInstance();
			output = tmp;
		} catch (Exception e) {
			ProjectLogger.fine("Unable to create new instance of collection, using ArrayList", e);
			output = new ArrayList<R>();
		}

		for (P e : input) {
			R et = transform(e);
			output.add(et);
		}

		return output;
	}
	
	@SuppressWarnings("unchecked")
	public static <T> T[] mapArray(T[] input, Transformer<T,T> t) {
		// The output array has the input's runtime component type, so each result must be an
		// instance of it or the store throws ArrayStoreException.
		T[] output = (T[])Array.newInstance(input.getClass().getComponentType(), input.length);
		for (int i = 0; i < input.length; i++) {
			output[i] = t.transform(input[i]);
		}
		
		return output;
	} 
	
	public static <P,R> R[] mapArray(P[] input, Transformer<P,R> t, Class<R> resultTypeClass) {
		return t.mapArray(input, resultTypeClass);
	}

	@SuppressWarnings({"unchecked", "boxing"})
	public R[] mapArray(P[] input, Class<R> resultTypeClass) {
		R[] output = (R[])Array.newInstance(resultTypeClass, input.length);
		for (int i = 0; i < input.length; i++) {
			P et = input[i];
			output[i] = transform(et);
		}

		return output;
	}

	public static <T> void transformInPlace(List<T> coll, Transformer<T,T> t) {
		transformInPlace(coll.listIterator(), t);
	}
	
	/**
	 * Replaces each element with iter.set, so the list must support set. A fixed-size list from
	 * Arrays.asList works, but an unmodifiable one throws.
	 */
	public static <T> void transformInPlace(ListIterator<T> iter, Transformer<T,T> t) {
		while(iter.hasNext()) {
			T tt = t.transform(iter.next());
			iter.set(tt);
		}
	}
	
	
	public static <T> void transformArrayInPlace(T[] coll, Transformer<T,T> t) {
		for(int i = 0 ; i < coll.length ; i++) {
			T tt = t.transform(coll[i]);
			coll[i] = tt;
		}
	}
	
	public static <T> Collection<T> filterCollection(Collection<T> lst, Transformer<T,Boolean> t) {
		Collection<T> output;
		try {
			// The same cast to ArrayList applies here, so a LinkedList or a set falls back to a
			// new ArrayList holding the kept elements.
			@SuppressWarnings("unchecked")
			ArrayList<T> tmp = (ArrayList<T>)lst.getClass().newInstance();
			output = tmp;
		} catch (Exception e) {
			ProjectLogger.fine("Unable to create new instance of collection, using ArrayList", e);
			output = new ArrayList<T>();
		}
		
		for (T e : lst) {
			Boolean b = t.transform(e);
			assert(b != null);

			if (b != null && b) {
				output.add(e);
			}
		}
		
		return output;
	}

	@SuppressWarnings({"boxing", "unchecked"})
	public static <T> T[] filterArray(T[] lst, Transformer<T,Boolean> t) {
		ArrayList<T> tl = new ArrayList<T>(lst.length);
		for (T e : lst) {
			Boolean b = t.transform(e);
			assert(b != null);

			if (b != null && b) {
				tl.add(e);
			}
		}
		
		// The kept elements are copied into an array of the input's component type, sized exactly
		// to them. For example, 5 inputs of which 2 pass give an array of length 2.
		T[] output = (T[])Array.newInstance(lst.getClass().getComponentType(), tl.size());
		tl.toArray(output);
		
		return output;
	}
	
	/**
	 * Removes each element whose result is null or false through the iterator's remove, so the
	 * Iterable must support removal.
	 */
	public static <T> void filterInPlace(Iterable<T> elems, Transformer<T,Boolean> t) {
		Iterator<T> it = elems.iterator();
		while (it.hasNext()) {
			Boolean b = t.transform(it.next());
			if (b == null || !b) {
				it.remove();
			}
		}
	}
}
