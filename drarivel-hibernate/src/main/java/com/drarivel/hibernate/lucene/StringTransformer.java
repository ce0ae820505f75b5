/*
 * Treats a property as an exact string. Terms require equality, prefixes become a LIKE anchored at
 * the start, wildcards are translated by Utils, phrases match their words in order anywhere in the
 * value, and ranges are rejected.
 */
package com.drarivel.hibernate.lucene;

import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

public class StringTransformer extends FieldTransformer {

	public StringTransformer(String propertyName) {
		super(propertyName);
	}

	@Override
	protected Criterion term(String text) {
		return Restrictions.eq(getPropertyName(), text);
	}

	@Override
	protected Criterion phrase(String[] texts) throws CriterionBuilderException {
		// Words are joined by % and wrapped in %, so [red, car] becomes %red%car%, matching both
		// words in that order with anything between them.
		StringBuilder sb = new StringBuilder();
		for (String text : texts) {
			if (sb.length() > 0) {
				sb.append("%");
			}
			sb.append(text);
		}
		return Restrictions.like(getPropertyName(), "%" + sb.toString() + "%");
	}

	@Override
	protected Criterion prefix(String text) {
		return Restrictions.like(getPropertyName(), text + "%");
	}

	@Override
	protected Criterion multiTerm(String text) {
		return Restrictions.like(getPropertyName(), Utils.multiTermToLike(text));
	}

	@Override
	protected Criterion range(String lowerVal, String upperVal, boolean includeLower, boolean includeUpper) throws CriterionBuilderException {
		throw new CriterionBuilderException("Range queries not supported for strings");
	}

}
