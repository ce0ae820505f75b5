/*
 * Host-service filter that registers one snStartsWith("iqsuite") criterion with its
 * HostServicesFilter base.
 */
package de.cyranix.services.impl.iqsuite;

import de.cyranix.services.host.HostServicesFilter;

public class IQSuiteHostServiceFilter extends HostServicesFilter
{

   public IQSuiteHostServiceFilter()
   {
      super();
      add(snStartsWith("iqsuite"));
   }

}
