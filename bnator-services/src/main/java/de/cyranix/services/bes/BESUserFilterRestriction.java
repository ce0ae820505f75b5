/*
 * Builds restrictions for BESUserFilter through static factories, each returning a concrete
 * subclass whose getters expose its operands; the subclass constructors are package-private, so
 * code in other packages must use the factories. Field-based kinds share FieldRestriction, which
 * holds the Field, while hasApplication and search carry only a string. OrRestriction nests any
 * restrictions, including further OrRestrictions.
 */
package de.cyranix.services.bes;

import de.cyranix.services.bes.BESUserFilter.Field;

public class BESUserFilterRestriction {

	/**
	 * Private base for restrictions tied to one Field; its subclasses add a value where the
	 * comparison needs one.
	 */
	private static abstract class FieldRestriction extends BESUserFilterRestriction {
		private Field field;

		FieldRestriction(Field field) {
			this.field = field;
		}

		public Field getField() {
			return field;
		}
	}

	public static class EqualsRestriction extends FieldRestriction {
		/**
		 * The value is an untyped Object and is not checked against the Field here.
		 */
		private Object value;

		EqualsRestriction(Field field, Object value) {
			super(field);

			this.value = value;
		}

		public Object getValue() {
			return value;
		}
	}

	public static class NotEqualsRestriction extends FieldRestriction {
		private Object value;

		NotEqualsRestriction(Field field, Object value) {
			super(field);

			this.value = value;
		}

		public Object getValue() {
			return value;
		}
	}

	public static class LessThanRestriction extends FieldRestriction {
		private Object value;

		LessThanRestriction(Field field, Object value) {
			super(field);

			this.value = value;
		}

		public Object getValue() {
			return value;
		}
	}

	/**
	 * Needs no value, only the field.
	 */
	public static class IsNullRestriction extends FieldRestriction {
		IsNullRestriction(Field field) {
			super(field);
		}
	}

	public static class IsNotNullRestriction extends FieldRestriction {
		IsNotNullRestriction(Field field) {
			super(field);
		}
	}

	public static class HasApplicationRestriction extends BESUserFilterRestriction {
		private String appName;

		HasApplicationRestriction(String appName) {
			this.appName = appName;
		}

		public String getAppName() {
			return appName;
		}
	}

	public static class LikeRestriction extends FieldRestriction {
		private Object value;

		LikeRestriction(Field field, Object value) {
			super(field);

			this.value = value;
		}

		public Object getValue() {
			return value;
		}
	}

	public static class SearchRestriction extends BESUserFilterRestriction {
		private String searchTerm;

		SearchRestriction(String searchTerm) {
			this.searchTerm = searchTerm;
		}

		public String getSearchTerm() {
			return searchTerm;
		}
	}

	public static class OrRestriction extends BESUserFilterRestriction {
		private BESUserFilterRestriction[] restrictions;

		/**
		 * Keeps the varargs array itself, so an explicitly passed array that the caller later
		 * changes shows through getRestrictions; or() with no arguments yields an empty array.
		 */
		OrRestriction(BESUserFilterRestriction... restrictions) {
			this.restrictions = restrictions;
		}

		public BESUserFilterRestriction[] getRestrictions() {
			return restrictions;
		}
	}

	public static EqualsRestriction eq(Field field, Object value) {
		return new EqualsRestriction(field, value);
	}

	public static NotEqualsRestriction ne(Field field, Object value) {
		return new NotEqualsRestriction(field, value);
	}

	public static LessThanRestriction lt(Field field, Object value) {
		return new LessThanRestriction(field, value);
	}

	public static LikeRestriction like(Field field, Object value) {
		return new LikeRestriction(field, value);
	}

	public static IsNullRestriction isNull(Field field) {
		return new IsNullRestriction(field);
	}

	public static IsNotNullRestriction isNotNull(Field field) {
		return new IsNotNullRestriction(field);
	}

	public static HasApplicationRestriction hasApplication(String appName) {
		return new HasApplicationRestriction(appName);
	}

	public static SearchRestriction search(String searchTerm) {
		return new SearchRestriction(searchTerm);
	}

	/**
	 * Example: or(isNull(Field.PIN), isNull(Field.IMEI)) returns one OrRestriction whose
	 * getRestrictions array has length two.
	 */
	public static OrRestriction or(BESUserFilterRestriction... restrictions) {
		return new OrRestriction(restrictions);
	}
}
