/*
 * Adds a string entry point: the text is parsed as Lucene query syntax with the given QueryParser
 * and converted through CriterionBuilder.parse(Query), and syntax errors are reported as
 * CriterionBuilderException.
 */
package com.drarivel.hibernate.lucene;

import java.util.Map;

import org.apache.lucene.analysis.WhitespaceAnalyzer;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.hibernate.criterion.Criterion;

public class QueryParserCriterionBuilder extends CriterionBuilder {

	private QueryParser queryParser;

	public QueryParserCriterionBuilder(Map<String, FieldTransformer> fieldTransformers, String defaultField) {
		// WhitespaceAnalyzer splits only on whitespace and keeps case; terms without a field go to
		// defaultField, which must also be a key in the transformer map.
		this(fieldTransformers, new QueryParser(defaultField, new WhitespaceAnalyzer()));
	}

	public QueryParserCriterionBuilder(Map<String, FieldTransformer> fieldTransformers, QueryParser queryParser) {
		super(fieldTransformers);
		this.queryParser = queryParser;
	}

	public Criterion parse(String queryString) throws CriterionBuilderException {
		try {
			return parse(queryParser.parse(queryString));
		} catch (ParseException e) {
			throw new CriterionBuilderException("Error parsing queryString", e);
		}
	}

}
