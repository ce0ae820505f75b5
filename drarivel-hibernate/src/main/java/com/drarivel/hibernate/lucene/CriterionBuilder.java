/*
 * Turns a parsed Lucene Query tree into a Hibernate Criterion. It recurses through boolean queries
 * and hands each leaf query to the FieldTransformer registered under that leaf's field name. The
 * transformer decides which restriction a term, prefix, wildcard, phrase or range becomes, so the
 * same query text can mean exact equality on one field and substring matching on another. Unknown
 * fields and unsupported query types raise CriterionBuilderException instead of being skipped.
 */
package com.drarivel.hibernate.lucene;

import java.util.Map;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.ConstantScoreRangeQuery;
import org.apache.lucene.search.MultiTermQuery;
import org.apache.lucene.search.PhraseQuery;
import org.apache.lucene.search.PrefixQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.hibernate.criterion.Conjunction;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.Restrictions;

public class CriterionBuilder {

	/**
	 * Keyed by Lucene field name; any query on a field missing from this map fails.
	 */
	private Map<String, FieldTransformer> fieldTransformers;

	public CriterionBuilder(Map<String, FieldTransformer> fieldTransformers) {
		this.fieldTransformers = fieldTransformers;
	}

	public Criterion parse(Query query) throws CriterionBuilderException {
		if (query instanceof BooleanQuery) {
			BooleanQuery booleanQuery = (BooleanQuery) query;
			BooleanClause[] booleanClauses = booleanQuery.getClauses();
			Conjunction must = Restrictions.conjunction();
			boolean withMust = false;
			Disjunction should = Restrictions.disjunction();
			boolean withShould = false;
			// MUST and MUST_NOT clauses are AND-ed together, with MUST_NOT negated, and SHOULD
			// clauses are OR-ed, so +a -b c d gives and(conjunction(a, not b), disjunction(c, d)).
			for (BooleanClause booleanClause : booleanClauses) {
				if (booleanClause.getOccur() == BooleanClause.Occur.MUST) {
					must.add(parse(booleanClause.getQuery()));
					withMust = true;
				} else if (booleanClause.getOccur() == BooleanClause.Occur.MUST_NOT) {
					must.add(Restrictions.not(parse(booleanClause.getQuery())));
					withMust = true;
				} else if (booleanClause.getOccur() == BooleanClause.Occur.SHOULD) {
					should.add(parse(booleanClause.getQuery()));
					withShould = true;
				}
			}
			// When both groups exist, at least one SHOULD clause must also match, whereas in
			// Lucene it would only affect scoring; a boolean query with no clauses throws.
			if (withMust && withShould) {
				return Restrictions.and(must, should);
			} else if (withShould) {
				return should;
			} else if (withMust) {
				return must;
			} else {
				throw new CriterionBuilderException("BooleanQuery is empty");
			}
		} else if (query instanceof TermQuery) {
			Term term = ((TermQuery) query).getTerm();
			return getFieldTransformer(term).term(term.text());
		} else if (query instanceof PrefixQuery) {
			Term term = ((PrefixQuery) query).getPrefix();
			return getFieldTransformer(term).prefix(term.text());
		} else if (query instanceof MultiTermQuery) {
			Term term = ((MultiTermQuery) query).getTerm();
			return getFieldTransformer(term).multiTerm(term.text());
		} else if (query instanceof PhraseQuery) {
			Term[] terms = ((PhraseQuery) query).getTerms();
			String[] texts = new String[terms.length];
			for (int i = 0; i < terms.length; i++) {
				texts[i] = terms[i].text();
			}
			// The whole phrase is resolved against the field of its first term only.
			return getFieldTransformer(terms[0]).phrase(texts);
		} else if (query instanceof ConstantScoreRangeQuery) {
			ConstantScoreRangeQuery rangeQuery = (ConstantScoreRangeQuery) query;
			String lowerVal = rangeQuery.getLowerVal();
			String upperVal = rangeQuery.getUpperVal();
			boolean includeLower = rangeQuery.includesLower();
			boolean includeUpper = rangeQuery.includesUpper();
			return getFieldTransformer(rangeQuery.getField()).range(lowerVal, upperVal, includeLower, includeUpper);
		} else {
			throw new CriterionBuilderException("Query of type " + query.getClass() + " not supported");
		}
	}

	private FieldTransformer getFieldTransformer(Term term) throws CriterionBuilderException {
		return getFieldTransformer(term.field());
	}

	private FieldTransformer getFieldTransformer(String field) throws CriterionBuilderException {
		if (fieldTransformers.containsKey(field)) {
			return fieldTransformers.get(field);
		} else {
			throw new CriterionBuilderException("unknown field: " + field);
		}
	}

}
