// Stand-in for the host server's resource cache: its filter and query language (in memory).
package standin.host;

import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import java.util.Collection;
import java.util.function.Predicate;
import java.util.regex.Pattern;

/**
 * Compiles a filter or query string into a test on resources. Grammar (recursive descent):
 * <pre>
 * or    := and (('||' | OR) and)*
 * and   := unary (('&amp;&amp;' | AND) unary)*
 * unary := '(' or ')' | Name '=' value | Name LIKE value | Name array-contains value
 * value := 'text' ('' inside is a quote)
 * </pre>
 * A term compares with the string form of the property; a missing property never matches.
 */
final class Query {
	private final String text;
	private int pos;

	private Query(String text) {
		this.text = text;
	}

	/** Compiles a query; a null or blank query matches everything. */
	static Predicate<ResourceInstance> parse(String text) {
		if (text == null || text.isBlank()) {
			return r -> true;
		}
		Query q = new Query(text);
		Predicate<ResourceInstance> p = q.or();
		q.skipSpace();
		if (q.pos < text.length()) {
			throw q.error("unexpected text");
		}
		return p;
	}

	private Predicate<ResourceInstance> or() {
		Predicate<ResourceInstance> p = and();
		while (symbol("||") || keyword("OR")) {
			p = p.or(and());
		}
		return p;
	}

	private Predicate<ResourceInstance> and() {
		Predicate<ResourceInstance> p = unary();
		while (symbol("&&") || keyword("AND")) {
			p = p.and(unary());
		}
		return p;
	}

	private Predicate<ResourceInstance> unary() {
		if (symbol("(")) {
			Predicate<ResourceInstance> p = or();
			if (!symbol(")")) {
				throw error("')' expected");
			}
			return p;
		}
		String name = name();
		if (symbol("=")) {
			String v = value();
			return r -> v.equals(stringValue(r, name));
		}
		if (keyword("LIKE")) {
			Pattern like = like(value());
			return r -> {
				String s = stringValue(r, name);
				return s != null && like.matcher(s).matches();
			};
		}
		if (keyword("array-contains")) {
			String v = value();
			return r -> contains(r.getProperty(name), v);
		}
		throw error("operator expected after " + name);
	}

	private String name() {
		skipSpace();
		int start = pos;
		while (pos < text.length() && isWordChar(text.charAt(pos))) {
			pos++;
		}
		if (start == pos) {
			throw error("property name expected");
		}
		return text.substring(start, pos);
	}

	private String value() {
		skipSpace();
		if (pos < text.length() && text.charAt(pos) == '\'') {
			StringBuilder sb = new StringBuilder();
			for (pos++; pos < text.length(); pos++) {
				char c = text.charAt(pos);
				if (c != '\'') {
					sb.append(c);
				} else if (pos + 1 < text.length() && text.charAt(pos + 1) == '\'') {
					sb.append('\'');
					pos++;
				} else {
					pos++;
					return sb.toString();
				}
			}
			throw error("unterminated literal");
		}
		throw error("quoted value expected");
	}

	private boolean symbol(String s) {
		skipSpace();
		if (text.startsWith(s, pos)) {
			pos += s.length();
			return true;
		}
		return false;
	}

	private boolean keyword(String word) {
		skipSpace();
		int end = pos + word.length();
		if (text.regionMatches(true, pos, word, 0, word.length())
				&& (end == text.length() || !isWordChar(text.charAt(end)))) {
			pos = end;
			return true;
		}
		return false;
	}

	private void skipSpace() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
			pos++;
		}
	}

	private IllegalArgumentException error(String message) {
		return new IllegalArgumentException("Bad query (" + message + " at " + pos + "): " + text);
	}

	private static boolean isWordChar(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '-';
	}

	private static String stringValue(ResourceInstance r, String name) {
		Property p = r.getProperty(name);
		return p == null ? null : p.getValue();
	}

	private static boolean contains(Property p, String v) {
		if (p == null) {
			return false;
		}
		Object o = p.getValueObject();
		if (o instanceof Object[] array) {
			for (Object e : array) {
				if (v.equals(String.valueOf(e))) {
					return true;
				}
			}
			return false;
		}
		if (o instanceof Collection<?> list) {
			return list.stream().anyMatch(e -> v.equals(String.valueOf(e)));
		}
		return v.equals(p.getValue());
	}

	private static Pattern like(String pattern) {
		StringBuilder regex = new StringBuilder();
		StringBuilder literal = new StringBuilder();
		for (char c : pattern.toCharArray()) {
			if (c == '%' || c == '_') {
				if (literal.length() > 0) {
					regex.append(Pattern.quote(literal.toString()));
					literal.setLength(0);
				}
				regex.append(c == '%' ? ".*" : ".");
			} else {
				literal.append(c);
			}
		}
		if (literal.length() > 0) {
			regex.append(Pattern.quote(literal.toString()));
		}
		return Pattern.compile(regex.toString(), Pattern.DOTALL);
	}
}
