package com.talrira.fsadsdk.advertising;

import com.talrira.fsadsdk.advertising.providers.AdProvider;
import com.talrira.fsadsdk.advertising.providers.Interstitials.InterstitialProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Orders providers by the place of their name in a comma separated priority
 * string. Names the string does not list keep their added order after the
 * listed ones.
 */
public class Comparators {

	private static abstract class PriorityComparator<T> implements Comparator<T> {
		private final List<String> priorities = new ArrayList<String>();

		PriorityComparator(String priorities) {
			for (String name : priorities.split(",")) {
				this.priorities.add(name.trim());
			}
		}

		protected abstract String nameOf(T provider);

		private int rank(T provider) {
			int index = priorities.indexOf(nameOf(provider));
			return index < 0 ? Integer.MAX_VALUE : index;
		}

		@Override
		public int compare(T first, T second) {
			return Integer.compare(rank(first), rank(second));
		}

		/** Sorts a copy; the sort is stable, so unlisted names keep their order. */
		public List<T> sort(List<T> providers) {
			List<T> sorted = new ArrayList<T>(providers);
			Collections.sort(sorted, this);
			return sorted;
		}
	}

	public static class AdProviderComparator extends PriorityComparator<AdProvider> {
		public AdProviderComparator(String priorities) {
			super(priorities);
		}

		@Override
		protected String nameOf(AdProvider provider) {
			return provider.getName();
		}
	}

	public static class InterstitialProviderComparator extends PriorityComparator<InterstitialProvider> {
		public InterstitialProviderComparator(String priorities) {
			super(priorities);
		}

		@Override
		protected String nameOf(InterstitialProvider provider) {
			return provider.getName();
		}
	}
}
