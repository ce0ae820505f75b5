package de.cyranix.services;

import org.hibernate.Criteria;

/**
 * adds parameters to a given {@link Criteria}
 *
 */
public interface CriteriaAdder {
	
	/**
	 * The implementation adds its restrictions to the given Criteria, changing that object in
	 * place.
	 */
	void addCriteria (Criteria criteria);
	
}
