/*
 * Runs each request's remaining filter chain from inside PersistenceWrapper.doWork, using the
 * service registry read from the servlet context in init. doWork declares no checked exceptions,
 * so an IOException or ServletException thrown further down the chain is wrapped in one of two
 * private unchecked carriers. The code around work unwraps it again, so callers get the original
 * exception type, as long as work lets runtime exceptions pass through.
 */
package com.drarivel.hibernate.j2ee;

import com.drarivel.hibernate.utils.PersistenceWrapper;
import com.drarivel.serviceregistry.ServiceRegistry;
import com.drarivel.serviceregistry.j2ee.Utils;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * The TransactionFilter runs the rest of the filter chain inside a
 * {@link PersistenceWrapper}.
 */
public class TransactionFilter implements Filter {

	private ServiceRegistry serviceRegistry;

	@Override
	public void init(FilterConfig conf) throws ServletException {
		// Looked up once here and reused for every request, so doFilter relies on init having run
		// first.
		serviceRegistry = Utils.getServiceRegistry(conf.getServletContext());

	}

	@Override
	public void destroy() {
		// do nothing
	}

	/**
	 * Carries an IOException out of doWork, whose signature cannot throw it; doFilter casts the
	 * cause back before rethrowing.
	 */
	private class TransactionFilterIOException extends RuntimeException {
		private static final long serialVersionUID = 7072374244728516156L;

		public TransactionFilterIOException(Throwable cause) {
			super(cause);
		}
	}

	private class TransactionFilterServletException extends RuntimeException {
		private static final long serialVersionUID = 1150387550493245977L;

		public TransactionFilterServletException(Throwable cause) {
			super(cause);
		}
	}

	@Override
	public void doFilter(final ServletRequest req, final ServletResponse resp, final FilterChain chain) throws IOException, ServletException {

		try {
			new PersistenceWrapper<Void>() {

				@Override
				protected Void doWork() {

					try {
						chain.doFilter(req, resp);
						return null;
					} catch (IOException e) {
						throw new TransactionFilterIOException(e);
					} catch (ServletException e) {
						throw new TransactionFilterServletException(e);
					}

				};

			}.work(serviceRegistry);
		} catch (TransactionFilterIOException e) {
			throw (IOException) e.getCause();
		} catch (TransactionFilterServletException e) {
			throw (ServletException) e.getCause();
		}

	}
}
