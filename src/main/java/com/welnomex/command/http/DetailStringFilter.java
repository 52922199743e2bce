package com.welnomex.command.http;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * DetailStringFilter is a data filter implementation implements matching of Strings against a pattern in which
 * <code>*</code> stands for any characters. The pattern is provided by
 * {@link DetailFilter#apply(Object data, Map inputs)} under the filter name; no pattern, an empty one or
 * <code>*</code> lets everything pass.
 */
class DetailStringFilter implements DetailFilter {

	String filterName;

	DetailStringFilter(String filterName) {
		this.filterName = filterName;
	}

	public boolean apply(Object data, Map inputs) {
		return matches(String.valueOf(data), (String) inputs.get(filterName));
	}

	static boolean matches(String value, String pattern) {
		if (pattern == null || pattern.length() == 0 || pattern.equals("*")) {
			return true;
		}
		if (value == null) {
			return false;
		}
		StringBuffer regex = new StringBuffer();
		int start = 0;
		int star;
		while ((star = pattern.indexOf('*', start)) != -1) {
			regex.append(Pattern.quote(pattern.substring(start, star))).append(".*");
			start = star + 1;
		}
		regex.append(Pattern.quote(pattern.substring(start)));
		return Pattern.matches(regex.toString(), value);
	}
}
