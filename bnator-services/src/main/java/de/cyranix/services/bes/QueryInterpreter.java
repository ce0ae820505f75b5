/*
 * Translates a Lucene query tree into a Hibernate Criterion by recursing over its node types.
 * Term, prefix and wildcard terms become whole-word LIKE matches on the term's field, built by
 * word. A boolean query becomes an AND of its required and negated clauses plus one OR group of
 * its optional clauses. Any other query type raises IllegalArgumentException carrying its class.
 */
package de.cyranix.services.bes;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.MultiTermQuery;
import org.apache.lucene.search.PrefixQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.hibernate.criterion.Conjunction;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.Restrictions;

class QueryInterpreter
{

    /**
     * The hyphen comes first so the bracket class reads it as a literal character rather than as a
     * range.
     */
    private static final String WORD_CHARACTERS = "-a-zA-Z0-9";

    Criterion parse(Query query)
    {
        if (query instanceof TermQuery)
        {
            Term term = ((TermQuery) query).getTerm();
            String field = term.field();
            String text = term.text();
            return word(field, text);
        }
        else if (query instanceof BooleanQuery)
        {
            BooleanQuery booleanQuery = (BooleanQuery) query;
            BooleanClause[] clauses = booleanQuery.getClauses();
            Conjunction conj = Restrictions.conjunction();
            Disjunction disj = Restrictions.disjunction();
            for (BooleanClause clause : clauses)
            {
                if (clause.getOccur() == BooleanClause.Occur.MUST)
                {
                    conj.add(parse(clause.getQuery()));
                }
                else if (clause.getOccur() == BooleanClause.Occur.MUST_NOT)
                {
                    conj.add(Restrictions.not(parse(clause.getQuery())));
                }
                else if (clause.getOccur() == BooleanClause.Occur.SHOULD)
                {
                    disj.add(parse(clause.getQuery()));
                }
            }
            // The optional clauses sit as one OR group inside the AND. For example, +a -b c d
            // gives a AND NOT b AND (c OR d).
            conj.add(disj);
            return conj;
        }
        else if (query instanceof PrefixQuery)
        {
            // This branch must stay ahead of the MultiTermQuery one, because PrefixQuery is a
            // MultiTermQuery subclass and would otherwise take the wildcard path.
            Term term = ((PrefixQuery) query).getPrefix();
            String field = term.field();
            String text = term.text();
            // The % after the prefix lets the word continue with any characters, up to the end of
            // the column.
            return word(field, text + "%");
        }
        else if (query instanceof MultiTermQuery)
        {
            Term term = ((MultiTermQuery) query).getTerm();
            String field = term.field();
            String text = term.text();
            String replaced = text;
            // Lucene wildcards map to LIKE ones, * to % and ? to _. For example, te?t* becomes
            // te_t% before word wraps it.
            replaced = replaced.replace("*", "%");
            replaced = replaced.replace("?", "_");
            return word(field, replaced);
        }
        else
        {
            throw new IllegalArgumentException("" + query.getClass());
        }
    }

    /**
     * Matches text as a whole word: for "foo" the pattern is %[^-a-zA-Z0-9]foo[^-a-zA-Z0-9]%. The
     * bracket classes are a SQL Server LIKE feature; the start and end of the column also count
     * as delimiters through the further patterns.
     */
    private static Criterion word(String field, String text)
    {
        String delimiter = "[^" + WORD_CHARACTERS + "]";
        // For foo, the column "foo bar" matches the second pattern and "x foo" matches the third.
        // "foo-bar" matches none, because the hyphen is a word character.
        return Restrictions.disjunction()
                .add(Restrictions.like(field, "%" + delimiter + text + delimiter + "%"))
                .add(Restrictions.like(field, text + delimiter + "%"))
                .add(Restrictions.like(field, "%" + delimiter + text))
                .add(Restrictions.like(field, text));
    }

}
