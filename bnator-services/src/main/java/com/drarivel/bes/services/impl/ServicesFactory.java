/*
 * Supplies a single service, the MDS push client, to the registry.
 */
package com.drarivel.bes.services.impl;

import com.drarivel.bes.services.MDSPushService;
import com.drarivel.serviceregistry.ServiceFactory;
import com.drarivel.serviceregistry.ServiceRegistry;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Registers the MDS push client.
 */
public class ServicesFactory implements ServiceFactory {

	public Collection<Class<?>> getDependantServices() {
		// Declares no other services as needed before this one.
		return Collections.emptyList();
	}

	/**
	 * Ignores the registry and config; each call maps the interface to a fresh implementation.
	 */
	public Map<Class<?>, ?> buildServices(ServiceRegistry serviceRegistry, Map<String, ?> config) {
		Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();
		services.put(MDSPushService.class, new MDSPushServiceImpl());
		return services;
	}

}
