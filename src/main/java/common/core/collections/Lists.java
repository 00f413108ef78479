package common.core.collections;

import java.util.List;

public class Lists {
	/**
	 * Tells whether the element in {@link #value} is the one looked for.
	 */
	public static abstract class Matcher<T> {
		protected T value;

		protected abstract boolean matches();
	}

	/**
	 * @return the index of the first element matched, -1 when none is
	 */
	public static <T> int indexOf(List<T> list, Matcher<T> matcher) {
		for (int i = 0; i < list.size(); i++) {
			// The matcher keeps state between calls, so one matcher serves one search at a time.
			matcher.value = list.get(i);
			if (matcher.matches()) return i;
		}
		return -1;
	}

	public static <T> T find(List<T> list, Matcher<T> matcher) {
		int i = indexOf(list, matcher);
		// A null element that matched looks the same as no match.
		return i == -1 ? null : list.get(i);
	}
}
