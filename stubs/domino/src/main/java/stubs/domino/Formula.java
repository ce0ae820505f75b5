package stubs.domino;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lotus.domino.DateTime;
import lotus.domino.NotesException;

/**
 * Stand-in for the Notes formula language, as far as the monitor's searches and evaluations use
 * it: "text" literals (\" and \\ escaped), numbers, item names (a missing item is ""), the
 * operators = != &lt; &gt; &lt;= &gt;= &amp; | ! and parentheses, and @TextToTime, @IsNull,
 * @LowerCase, @Modified and @Now. A value is a list; a comparison holds when it holds for any
 * pair of values of one kind (text, number, date-time); true is 1, false 0.
 */
class Formula {
	/**
	 * There is no token for the : + * / operators or for {} text, so formulas that build lists or
	 * do arithmetic, which Notes allows, fail here as formula errors.
	 */
	private static final Pattern TOKEN = Pattern.compile("\\s*(\"(?:[^\"\\\\]|\\\\.)*\"|-?\\d+(?:\\.\\d+)?|@?[\\w$.]+|!=|<>|<=|>=|[=<>&|!();])");

	private final List<String> tokens = new ArrayList<String>();
	private final FolderSession session;
	private FolderDocument document;
	private int position;

	Formula(String formula, FolderSession session) throws NotesException {
		this.session = session;
		Matcher matcher = TOKEN.matcher(formula);
		int end = 0;
		while (matcher.lookingAt()) {
			tokens.add(matcher.group(1));
			end = matcher.end();
			matcher.region(end, formula.length());
		}
		if (formula.substring(end).trim().length() > 0) {
			throw new NotesException(FolderSession.ERROR, "Formula error at: " + formula.substring(end));
		}
	}

	List<Object> evaluate(FolderDocument document) throws NotesException {
		this.document = document;
		position = 0;
		// A leading SELECT keyword, which Domino accepts in search formulas, is read here as an
		// item name, so the leftover tokens then raise a formula error.
		List<Object> result = or();
		if (position < tokens.size()) {
			throw new NotesException(FolderSession.ERROR, "Formula error at: " + tokens.get(position));
		}
		return result;
	}

	boolean isTrue(FolderDocument document) throws NotesException {
		return isTrue(evaluate(document));
	}

	private static boolean isTrue(List<Object> value) {
		return !value.isEmpty() && value.get(0) instanceof Double && (Double) value.get(0) != 0;
	}

	private static List<Object> bool(boolean value) {
		return Collections.<Object>singletonList(value ? 1.0 : 0.0);
	}

	private boolean accept(String token) {
		if (position < tokens.size() && tokens.get(position).equals(token)) {
			position++;
			return true;
		}
		return false;
	}

	private String next() throws NotesException {
		if (position >= tokens.size()) {
			throw new NotesException(FolderSession.ERROR, "Formula error: unexpected end");
		}
		return tokens.get(position++);
	}

	private void expect(String token) throws NotesException {
		if (!accept(token)) {
			throw new NotesException(FolderSession.ERROR, "Formula error: " + token + " expected");
		}
	}

	private List<Object> or() throws NotesException {
		List<Object> value = and();
		while (accept("|")) {
			boolean right = isTrue(and());
			value = bool(isTrue(value) || right);
		}
		return value;
	}

	private List<Object> and() throws NotesException {
		List<Object> value = not();
		while (accept("&")) {
			boolean right = isTrue(not());
			value = bool(isTrue(value) && right);
		}
		return value;
	}

	private List<Object> not() throws NotesException {
		return accept("!") ? bool(!isTrue(not())) : comparison();
	}

	private List<Object> comparison() throws NotesException {
		List<Object> left = primary();
		for (String operator : new String[] { "=", "!=", "<>", "<=", ">=", "<", ">" }) {
			if (accept(operator)) {
				List<Object> right = primary();
				for (Object a : left) {
					for (Object b : right) {
						Integer order = compare(a, b);
						if (order != null && holds(operator, order)) {
							return bool(true);
						}
					}
				}
				return bool(false);
			}
		}
		return left;
	}

	/**
	 * Values of different kinds give null, so that pair is skipped and the comparison can end
	 * false, whereas Notes reports an incorrect data type error.
	 */
	private static Integer compare(Object a, Object b) throws NotesException {
		if (a instanceof DateTime && b instanceof DateTime) {
			return ((DateTime) a).toJavaDate().compareTo(((DateTime) b).toJavaDate());
		}
		if (a instanceof Double && b instanceof Double || a instanceof String && b instanceof String) {
			return ((Comparable) a).compareTo(b);
		}
		return null;
	}

	private static boolean holds(String operator, int order) {
		switch (operator) {
			case "=": return order == 0;
			case "<": return order < 0;
			case ">": return order > 0;
			case "<=": return order <= 0;
			case ">=": return order >= 0;
			default: return order != 0;
		}
	}

	private List<Object> primary() throws NotesException {
		String token = next();
		if (token.equals("(")) {
			List<Object> value = or();
			expect(")");
			return value;
		}
		if (token.startsWith("\"")) {
			return Collections.<Object>singletonList(token.substring(1, token.length() - 1).replaceAll("\\\\(.)", "$1"));
		}
		if (FolderDocument.value(token) instanceof Double) {
			return Collections.<Object>singletonList(Double.valueOf(token));
		}
		if (token.startsWith("@")) {
			return function(token);
		}
		List<Object> values = document == null ? new ArrayList<Object>() : new ArrayList<Object>(document.getItemValue(token));
		return values.isEmpty() ? Collections.<Object>singletonList("") : values;
	}

	private List<Object> function(String name) throws NotesException {
		if (name.equalsIgnoreCase("@Now")) {
			return Collections.<Object>singletonList(new FolderDateTime(session.now()));
		}
		if (name.equalsIgnoreCase("@Modified")) {
			if (document == null) {
				throw new NotesException(FolderSession.ERROR, "@Modified needs a document");
			}
			return Collections.<Object>singletonList(document.getRevision());
		}
		expect("(");
		List<Object> argument = or();
		expect(")");
		List<Object> result = new ArrayList<Object>();
		if (name.equalsIgnoreCase("@IsNull")) {
			boolean isNull = true;
			for (Object value : argument) {
				isNull &= "".equals(value);
			}
			return bool(isNull);
		} else if (name.equalsIgnoreCase("@LowerCase")) {
			for (Object value : argument) {
				result.add(value instanceof String ? ((String) value).toLowerCase() : value);
			}
		} else if (name.equalsIgnoreCase("@TextToTime")) {
			for (Object value : argument) {
				DateTime dateTime = value instanceof DateTime ? (DateTime) value : FolderDateTime.parse(value.toString());
				if (dateTime != null) {
					result.add(dateTime);
				}
			}
		} else {
			throw new NotesException(FolderSession.ERROR, "Unknown function " + name);
		}
		return result;
	}
}
