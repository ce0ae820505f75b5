package com.drarivel.hibernate.lucene;

/**
 * Signals a query that cannot be turned into a criterion; constructors are protected so only this
 * package raises it.
 */
public class CriterionBuilderException extends Exception {

	private static final long serialVersionUID = 2810280360897035824L;

	/**
	 * <p>Constructor for CriterionBuilderException.</p>
	 */
	protected CriterionBuilderException() {
		super();
	}

	/**
	 * <p>Constructor for CriterionBuilderException.</p>
	 *
	 * @param message a {@link java.lang.String} object.
	 * @param cause a {@link java.lang.Throwable} object.
	 */
	protected CriterionBuilderException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * <p>Constructor for CriterionBuilderException.</p>
	 *
	 * @param message a {@link java.lang.String} object.
	 */
	protected CriterionBuilderException(String message) {
		super(message);
	}

	/**
	 * <p>Constructor for CriterionBuilderException.</p>
	 *
	 * @param cause a {@link java.lang.Throwable} object.
	 */
	protected CriterionBuilderException(Throwable cause) {
		super(cause);
	}

}
