package de.cyranix.web;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.SimpleBindRequest;

/**
 * An Active Directory played by an UnboundID in-memory directory on a free port: base
 * dc=example,dc=org, each user cn=&lt;name&gt; with sAMAccountName, the account type of a user,
 * mail &lt;name&gt;@example.org and the password ldap-&lt;name&gt;; a simple bind may name the user
 * as &lt;name&gt;@&lt;domain&gt;, as Active Directory allows.
 */
public class TestDirectory {

	public static final String BASE = "dc=example,dc=org";

	public static InMemoryDirectoryServer start(String... users) throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE);
		config.setSchema(null);
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 0));
		config.addInMemoryOperationInterceptor(new InMemoryOperationInterceptor() {
			@Override
			public void processSimpleBindRequest(InMemoryInterceptedSimpleBindRequest request) {
				SimpleBindRequest bind = request.getRequest();
				String name = bind.getBindDN();
				if (name.contains("@")) {
					request.setRequest(new SimpleBindRequest("cn=" + name.substring(0, name.indexOf('@')) + "," + BASE,
							bind.getPassword().getValue()));
				}
			}
		});
		InMemoryDirectoryServer directory = new InMemoryDirectoryServer(config);
		directory.add("dn: " + BASE, "objectClass: domain", "dc: example");
		for (String user : users) {
			directory.add("dn: cn=" + user + "," + BASE, "objectClass: user", "cn: " + user, "sAMAccountName: " + user,
					"sAMAccountType: 805306368", "mail: " + user + "@example.org", "userPassword: ldap-" + user);
		}
		directory.startListening();
		return directory;
	}
}
