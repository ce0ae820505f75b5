/*
 * Collects restrictions, paging and ordering for a user query and exposes them through
 * package-private getters. Each restriction is turned into a Hibernate Criterion as soon as it is
 * added, except HasApplicationRestriction, which only records an application name. Every filter
 * starts with a criterion excluding users whose deleted flag is true. Activity and traffic
 * ordering sort by the SQL sum of several columns through a custom Order.
 */
package de.cyranix.services.impl.bes;

import de.cyranix.services.bes.BESUserFilter;
import de.cyranix.services.bes.BESUserFilterRestriction;

import java.util.LinkedList;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.criterion.CriteriaQuery;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

/**
 * Default implementation of the {@code BESUserFilter} interface.
 * 
 *
 */
class BESUserFilterImpl implements BESUserFilter {

	private List<Criterion> criteria;
	private Order order;
	private int firstResult;
	private int maxResults;
	private String appName;

	BESUserFilterImpl() {
		criteria = new LinkedList<Criterion>();
		// In SQL, rows whose deleted column is NULL also fail a not-equal test, so those rows are
		// excluded as well.
		criteria.add(Restrictions.ne("deleted", true));
		firstResult = 0;
		maxResults = -1;
	}

	/**
	 * Maps one restriction to a Criterion by its runtime type. OrRestriction recurses, so nested
	 * ORs become nested disjunctions. An unrecognised type, including HasApplicationRestriction,
	 * yields null.
	 */
	private Criterion getCriterion(BESUserFilterRestriction filterRestriction) {
		if (filterRestriction instanceof BESUserFilterRestriction.EqualsRestriction) {
			BESUserFilterRestriction.EqualsRestriction restriction = (BESUserFilterRestriction.EqualsRestriction) filterRestriction;
			return Restrictions.eq(restriction.getField().getProperty(),
					restriction.getValue());
		} else if (filterRestriction instanceof BESUserFilterRestriction.NotEqualsRestriction) {
			BESUserFilterRestriction.NotEqualsRestriction restriction = (BESUserFilterRestriction.NotEqualsRestriction) filterRestriction;
			return Restrictions.ne(restriction.getField().getProperty(),
					restriction.getValue());
		} else if (filterRestriction instanceof BESUserFilterRestriction.LessThanRestriction) {
			BESUserFilterRestriction.LessThanRestriction restriction = (BESUserFilterRestriction.LessThanRestriction) filterRestriction;
			return Restrictions.lt(restriction.getField().getProperty(),
					restriction.getValue());
		} else if (filterRestriction instanceof BESUserFilterRestriction.LikeRestriction) {
			BESUserFilterRestriction.LikeRestriction restriction = (BESUserFilterRestriction.LikeRestriction) filterRestriction;
			return Restrictions.like(restriction.getField().getProperty(),
					restriction.getValue());
		} else if (filterRestriction instanceof BESUserFilterRestriction.IsNullRestriction) {
			BESUserFilterRestriction.IsNullRestriction restriction = (BESUserFilterRestriction.IsNullRestriction) filterRestriction;
			return Restrictions.isNull(restriction.getField().getProperty());
		} else if (filterRestriction instanceof BESUserFilterRestriction.IsNotNullRestriction) {
			BESUserFilterRestriction.IsNotNullRestriction restriction = (BESUserFilterRestriction.IsNotNullRestriction) filterRestriction;
			return Restrictions.isNotNull(restriction.getField().getProperty());
		} else if (filterRestriction instanceof BESUserFilterRestriction.SearchRestriction) {
			BESUserFilterRestriction.SearchRestriction restriction = (BESUserFilterRestriction.SearchRestriction) filterRestriction;
			// Matches the term anywhere in any of six properties; with term 123, a user whose pin
			// contains 123 matches, and so does one whose IMEI contains it. The term is inserted
			// as is, so % or _ inside it act as wildcards.
			return Restrictions.disjunction()
					.add(Restrictions.like("displayName", "%" + restriction.getSearchTerm() + "%"))
					.add(Restrictions.like("userName", "%" + restriction.getSearchTerm() + "%"))
					.add(Restrictions.like("pin", "%" + restriction.getSearchTerm() + "%"))
					.add(Restrictions.like("mailboxSMTPAddress", "%" + restriction.getSearchTerm() + "%"))
					.add(Restrictions.like("PhoneNumber", "%" + restriction.getSearchTerm() + "%"))
					.add(Restrictions.like("IMEI", "%" + restriction.getSearchTerm() + "%"));
		} else if (filterRestriction instanceof BESUserFilterRestriction.OrRestriction) {
			BESUserFilterRestriction.OrRestriction restriction = (BESUserFilterRestriction.OrRestriction) filterRestriction;
			Disjunction disjunction = Restrictions.disjunction();
			for (BESUserFilterRestriction r : restriction.getRestrictions()) {
				disjunction.add(getCriterion(r));
			}
			return disjunction;
		}
		return null;
	}

	/**
	 * A later HasApplicationRestriction replaces the earlier app name; every other restriction is
	 * appended to the criteria list.
	 */
	public void add(BESUserFilterRestriction filterRestriction) {
		if (filterRestriction instanceof BESUserFilterRestriction.HasApplicationRestriction) {
			BESUserFilterRestriction.HasApplicationRestriction restriction =
				(BESUserFilterRestriction.HasApplicationRestriction) filterRestriction;
			appName = restriction.getAppName();
		} else {
			criteria.add(getCriterion(filterRestriction));
		}
	}

	public void add(BESUserFilterRestriction... restrictions) {
		for (BESUserFilterRestriction restriction : restrictions) {
			add(restriction);
		}
	}

	public void setFirstResult(int firstResult) {
		this.firstResult = firstResult;
	}

	public void setMaxResults(int maxResults) {
		this.maxResults = maxResults;
	}

	/**
	 * Orders by the sum of several mapped columns instead of one property. toSqlString is
	 * overridden, so the name passed to the superclass takes no part in the SQL fragment produced
	 * here.
	 */
	private class SumOrder extends Order {
		private static final long serialVersionUID = -305742339204958041L;
		private String[] properties;
		private boolean ascending;

		protected SumOrder(String[] properties, boolean ascending) {
			super(properties.toString(), ascending);
			this.properties = properties;
			this.ascending = ascending;
		}

		@Override
		public String toSqlString(Criteria criteria, CriteriaQuery criteriaQuery)
		throws HibernateException {
			// Each property is resolved to its column through criteriaQuery. For {msgsForwarded,
			// msgsSent} ascending, this gives the two columns joined by "+" followed by " asc".
			StringBuilder fragment = new StringBuilder();
			for (String property : properties) {
				if (fragment.length() > 0) {
					fragment.append("+");
				}
				fragment.append(criteriaQuery.getColumn(criteria, property));
			}
			fragment.append(ascending ? " asc" : " desc");
			return fragment.toString();
		}
	}

	/**
	 * desc is inverted into the ascending flag for the sum orders; any other field orders by its
	 * single property.
	 */
	public void setOrder(Field field, boolean desc) {
		if (field == Field.ACTITIVITY) {
			order = new SumOrder(new String[]{"msgsForwarded", "msgsSent"}, !desc);
		} else if (field == Field.TRAFFIC) {
			order = new SumOrder(new String[]{"CICALTO", "CICALFROM", "CMIMETO",
					"CMIMEFROM", "MDSTO", "MDSFROM", "OTASYNCTO", "OTASYNCFROM",
					"MISCTO", "MISCFROM"}, !desc);
		} else {
			order = desc ? Order.desc(field.getProperty()) :
				Order.asc(field.getProperty());
		}
	}

	/**
	 * Returns a copy, so callers can add criteria without changing this filter.
	 */
	List<Criterion> getCriteria() {
		List<Criterion> criteria = new LinkedList<Criterion>();
		criteria.addAll(this.criteria);
		return criteria;
	}

	int getFirstResult() {
		return firstResult;
	}

	int getMaxResults() {
		return maxResults;
	}

	Order getOrder() {
		return order;
	}

	String getAppName() {
		return appName;
	}
}
