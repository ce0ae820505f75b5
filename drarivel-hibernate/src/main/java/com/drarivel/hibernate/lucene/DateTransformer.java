/*
 * Maps a date property to Hibernate comparisons by parsing the query text into a Date, choosing
 * the pattern only from the text's length. Only exact terms and ranges are supported: a term
 * yields equality and a range yields a conjunction of lower and upper bounds. Prefix, phrase and
 * multi-term queries throw.
 */
package com.drarivel.hibernate.lucene;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.hibernate.criterion.Conjunction;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

public class DateTransformer extends FieldTransformer {

	/**
	 * Default patterns keyed by character count: 8 characters select yyyyMMdd and 17 select
	 * yyyyMMddHHmmssSSS, while any other length, such as 16, has no pattern and fails.
	 */
	private static final Map<Integer, DateFormat> DATE_FORMATS;

	static {
		Map<Integer, DateFormat> dateFormats = new HashMap<Integer, DateFormat>();
		dateFormats.put(4, new SimpleDateFormat("yyyy"));
		dateFormats.put(6, new SimpleDateFormat("yyyyMM"));
		dateFormats.put(8, new SimpleDateFormat("yyyyMMdd"));
		dateFormats.put(10, new SimpleDateFormat("yyyyMMddHH"));
		dateFormats.put(12, new SimpleDateFormat("yyyyMMddHHmm"));
		dateFormats.put(14, new SimpleDateFormat("yyyyMMddHHmmss"));
		dateFormats.put(17, new SimpleDateFormat("yyyyMMddHHmmssSSS"));
		dateFormats.put(18, new SimpleDateFormat("yyyyMMddHHmmssSSSS"));

		DATE_FORMATS = Collections.unmodifiableMap(dateFormats);
	}

	private Map<Integer, DateFormat> dateFormats;

	/**
	 * A custom map replaces the defaults entirely and must map text length to a format.
	 */
	public DateTransformer(String propertyName, Map<Integer, DateFormat> dateFormats) {
		super(propertyName);
		this.dateFormats = dateFormats;
	}

	public DateTransformer(String propertyName) {
		this(propertyName, DATE_FORMATS);
	}

	@Override
	protected Criterion multiTerm(String text) throws CriterionBuilderException {
		throw new CriterionBuilderException("multi term query not supported");
	}

	@Override
	protected Criterion phrase(String[] texts) throws CriterionBuilderException {
		throw new CriterionBuilderException("phrase query not supported");
	}

	@Override
	protected Criterion prefix(String text) throws CriterionBuilderException {
		throw new CriterionBuilderException("prefix query not supported");
	}

	private Date parseText(String text) throws CriterionBuilderException {
		DateFormat dateFormat = dateFormats.get(text.length());
		if (dateFormat == null) {
			throw new CriterionBuilderException("date format can not be parsed");
		} else {
			try {
				// SimpleDateFormat holds mutable parse state, and the default instances are shared
				// by every transformer and thread, so each parse locks its format.
				synchronized (dateFormat) {
					return dateFormat.parse(text);
				}
			} catch (ParseException e) {
				throw new CriterionBuilderException("unable to parse date format", e);
			}
		}
	}

	@Override
	protected Criterion range(String lowerVal, String upperVal, boolean includeLower, boolean includeUpper) throws CriterionBuilderException {
		Conjunction conjunction = Restrictions.conjunction();

		// A null bound, as an open-ended range supplies, adds no restriction; if both are null,
		// the empty conjunction restricts nothing.
		if (lowerVal != null) {
			Date lower = parseText(lowerVal);

			// includeLower chooses ge over gt, so [x TO y] is inclusive at this end and {x TO y}
			// exclusive.
			if (includeLower) {
				conjunction.add(Restrictions.ge(getPropertyName(), lower));
			} else {
				conjunction.add(Restrictions.gt(getPropertyName(), lower));
			}

		}
		if (upperVal != null) {
			Date upper = parseText(upperVal);

			if (includeUpper) {
				conjunction.add(Restrictions.le(getPropertyName(), upper));
			} else {
				conjunction.add(Restrictions.lt(getPropertyName(), upper));
			}
		}
		return conjunction;
	}

	@Override
	protected Criterion term(String text) throws CriterionBuilderException {
		return Restrictions.eq(getPropertyName(), parseText(text));
	}

}
