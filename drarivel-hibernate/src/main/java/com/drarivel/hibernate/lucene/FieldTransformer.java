/*
 * Defines how one entity property turns each kind of Lucene leaf query into a Hibernate Criterion.
 * CriterionBuilder looks up a subclass by field name and calls the matching method, and subclasses
 * throw CriterionBuilderException for kinds they reject.
 */
package com.drarivel.hibernate.lucene;

import org.hibernate.criterion.Criterion;

public abstract class FieldTransformer {

	private final String propertyName;

	protected FieldTransformer(String propertyName) {
		this.propertyName = propertyName;
	}

	public String getPropertyName() {
		return propertyName;
	}

	protected abstract Criterion term(String text) throws CriterionBuilderException;

	protected abstract Criterion phrase(String[] texts) throws CriterionBuilderException;

	protected abstract Criterion prefix(String text) throws CriterionBuilderException;

	protected abstract Criterion multiTerm(String text) throws CriterionBuilderException;

	protected abstract Criterion range(String lowerVal, String upperVal, boolean includeLower, boolean includeUpper)
			throws CriterionBuilderException;

}
