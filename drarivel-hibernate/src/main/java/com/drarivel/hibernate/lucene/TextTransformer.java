/*
 * Treats a property as free text where every match is a substring. Terms, prefixes, phrases and
 * translated wildcards are all wrapped in % for LIKE, so prefix behaves exactly like term, and
 * ranges are rejected.
 */
package com.drarivel.hibernate.lucene;

import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

public class TextTransformer extends FieldTransformer {

	public TextTransformer(String propertyName) {
		super(propertyName);
	}

	@Override
	protected Criterion term(String text) {
		return Restrictions.like(getPropertyName(), "%" + text + "%");
	}

	@Override
	protected Criterion phrase(String[] texts) throws CriterionBuilderException {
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
		return Restrictions.like(getPropertyName(), "%" + text + "%");
	}

	@Override
	protected Criterion multiTerm(String text) {
		// The translated pattern is wrapped again, so a* becomes %a%% and matches a anywhere, not
		// only at the start.
		return Restrictions.like(getPropertyName(), "%" + Utils.multiTermToLike(text) + "%");
	}

	@Override
	protected Criterion range(String lowerVal, String upperVal, boolean includeLower, boolean includeUpper) throws CriterionBuilderException {
		throw new CriterionBuilderException("Range queries not supported for strings");
	}

}
