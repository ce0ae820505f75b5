package de.cyranix;

import com.drarivel.bnator.utils.resources.ConfigResourceBundleProvider;
import com.drarivel.bnator.utils.resources.FactoryResourceBundleProvider;
import com.drarivel.bnator.utils.resources.ResourceBundleProvider;
import com.drarivel.hibernate.utils.PersistenceWrapper;
import com.drarivel.serviceregistry.ServiceRegistry;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import de.cyranix.agent.AgentConfigMessageHandler;
import de.cyranix.agent.AgentVersionMessageHandler;
import de.cyranix.agent.HeartbeatMessageHandler;
import de.cyranix.comm.JMSProvider;
import de.cyranix.comm.Message;
import de.cyranix.comm.MessageClient;
import de.cyranix.comm.MessageClientImpl;
import de.cyranix.comm.MessageHandler;
import de.cyranix.comm.MessageServerImpl;
import de.cyranix.comm.Response;
import de.cyranix.comm.agent.AgentConfigMessage;
import de.cyranix.comm.agent.AgentVersionMessage;
import de.cyranix.comm.agent.HeartbeatMessage;
import de.cyranix.materials.BESSqlServerDBBean;
import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.NotificationDBBean;
import de.cyranix.materials.User;
import de.cyranix.materials.UserGroup;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.bes.BESServerPermissions;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.materials.mail.ExchangeServer;
import de.cyranix.module.PeriodicModuleMBean;
import de.cyranix.modulemanager.ModuleManager;
import de.cyranix.notification.Notificator;
import de.cyranix.services.ConfigService;
import de.cyranix.services.LanguageService;
import de.cyranix.services.NotificationService;
import de.cyranix.services.UserService;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.bes.BESUserAdminClient;
import de.cyranix.services.host.HostService;
import de.cyranix.services.mail.MailServerService;
import de.cyranix.utils.Logging;
import de.cyranix.utils.SSLContextHelper;
import de.cyranix.utils.ToolBoxService;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.mail.internet.MimeMessage;
import javax.management.JMX;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.ActiveMQSslConnectionFactory;
import org.apache.activemq.broker.SslBrokerService;
import org.apache.activemq.broker.jmx.ManagementContext;
import org.apache.activemq.command.ActiveMQQueue;
import org.apache.activemq.store.memory.MemoryPersistenceAdapter;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * The monitor behind the licence gate, once per test JVM: the steps BNator.start() takes before
 * the gate that the jobs need (registry on the test database, SSL from ../conf/keystore,
 * languages, notificator, tool box), then what it does after the gate (broker with the vm and SSL
 * connectors, message server "Monitor" with its three handlers, MessageSystemExceptionListener,
 * message client, ModuleManager). The tests run in target/install/lib (surefire), so the ../conf,
 * ../web, ../logs and ../export the monitor reaches lie in target/install.
 */
public class TestMonitor {


	private static ServiceRegistry registry;

	private static int monitorPort;

	private static GreenMail smtp;

	public static synchronized ServiceRegistry start() throws Exception {
		if (registry != null) {
			return registry;
		}
		try (ServerSocket socket = new ServerSocket(0)) {
			monitorPort = socket.getLocalPort();
		}
		// conf/BNator.properties as the installer writes it (the Maintainer reads logPath from it)
		File logs = new File("../logs").getCanonicalFile();
		Properties properties = new Properties();
		properties.setProperty("logPath", logs.getPath());
		properties.setProperty("monitor.port", Integer.toString(monitorPort));
		new File("../conf").mkdirs();
		try (FileOutputStream out = new FileOutputStream("../conf/BNator.properties")) {
			properties.store(out, null);
		}
		new File(logs, "monitor").mkdirs();
		Logger.getRootLogger().setLevel(Level.INFO);
		Logging.initialize(Logger.getRootLogger(), logs.getPath() + "/monitor", "Others", Level.INFO);
		Logging.initialize("de.cyranix", logs.getPath() + "/monitor", "BNator", Level.DEBUG);

		ServiceRegistry registry = TestDatabase.registry();
		ConfigService configService = registry.getService(ConfigService.class);
		if (!new File("../conf", SSLContextHelper.KEYSTORE_FILE).exists()) {
			TestKeystore.create(new File("../conf"));
		}
		SSLContextHelper.initialize("../conf");
		LanguageService.initialize(registry, new ResourceBundleProvider[] {
				new ConfigResourceBundleProvider(configService),
				new FactoryResourceBundleProvider("de.cyranix.messages.default") });
		Notificator.initialize(registry);
		ToolBoxService.initialize(registry);

		// behind the licence gate, as BNator.start()
		MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
		ActiveMQQueue messageQueue = new ActiveMQQueue("BNator.Messages");
		SslBrokerService broker = new SslBrokerService();
		broker.setPersistent(false);
		broker.setPersistenceAdapter(new MemoryPersistenceAdapter());
		broker.setManagementContext(new ManagementContext(mbs));
		broker.addConnector("vm://localhost");
		broker.addSslConnector("ssl://localhost:" + monitorPort, SSLContextHelper.getKeyManagers(),
				SSLContextHelper.getTrustManagers(), null);

		ActiveMQConnectionFactory connectionFactory = new ActiveMQConnectionFactory();
		connectionFactory.setBrokerURL("vm://localhost?create=false");
		connectionFactory.setTrustedPackages(Arrays.asList("de.cyranix", "java.lang", "java.util", "sun.util.calendar"));
		connectionFactory.setDispatchAsync(true);
		JMSProvider provider = new JMSProvider(connectionFactory);

		MessageServerImpl serverImpl = new MessageServerImpl(provider, "Monitor", messageQueue);
		serverImpl.registerMessageHandler(HeartbeatMessage.class, new HeartbeatMessageHandler(registry));
		serverImpl.registerMessageHandler(AgentVersionMessage.class, new AgentVersionMessageHandler(registry, true));
		serverImpl.registerMessageHandler(AgentConfigMessage.class, new AgentConfigMessageHandler(registry));
		MessageClient client = new MessageClientImpl(provider, "Monitor", messageQueue);
		serverImpl.addExceptionListener(new MessageSystemExceptionListener(client));
		serverImpl.start();
		client.start();
		registry.getService(BESUserAdminClient.class).setMessageClient(client);

		ModuleManager.initialize(registry, monitorPort, serverImpl);
		ModuleManager.getInstance().startModuleManager();

		broker.start();
		provider.start();
		TestMonitor.registry = registry;
		return registry;
	}


	/**
	 * The SMTP server the monitor mails through (settings smtpHost, smtpFromAddress), once per JVM:
	 * GreenMail on 127.0.0.1:25, the port JavaMail uses when none is set. EMailService keeps the
	 * first mail session for the whole JVM, so every test that mails takes this one.
	 */
	public static synchronized GreenMail smtp() {
		if (smtp == null) {
			GreenMail greenMail = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
			try {
				greenMail.start();
			} catch (RuntimeException e) {
				throw new IllegalStateException("GreenMail cannot listen on 127.0.0.1:25 (taken, or not root)", e);
			}
			ConfigService configService = registry.getService(ConfigService.class);
			configService.setValue(ConfigService.ConfigKey.SMTP_HOST, "127.0.0.1");
			configService.setValue(ConfigService.ConfigKey.SMTP_FROM_ADDRESS, "bnator@example.org");
			smtp = greenMail;
		}
		return smtp;
	}

	/** the subjects of the mails the SMTP server took for an address */
	public static List<String> mails(String address) throws Exception {
		List<String> subjects = new ArrayList<String>();
		for (MimeMessage message : smtp().getReceivedMessages()) {
			if (Arrays.asList(message.getAllRecipients()).toString().contains(address)) {
				subjects.add(message.getSubject());
			}
		}
		return subjects;
	}

	/** runs work in one transaction of the registry's database, as the modules do */
	public static <T> T inTransaction(final Callable<T> work) {
		return new PersistenceWrapper<T>() {
			@Override
			protected T doWork() {
				try {
					return work.call();
				} catch (RuntimeException e) {
					throw e;
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		}.work(registry);
	}

	/** a new host row with the given name and address (the web's host page) */
	public static HostDBBean addHost(final String name, final String ip) {
		return inTransaction(new Callable<HostDBBean>() {
			public HostDBBean call() throws Exception {
				HostDBBean host = new HostDBBean();
				host.setHost(name);
				host.setIp(ip);
				host.setActive(true);
				registry.getService(HostService.class).addHost(host);
				return host;
			}
		});
	}

	/**
	 * a BES server (Exchange) on the given host as the BES database parser stores it, in a BES SQL
	 * server of its own named as the server; the host runs the users' Exchange server too. Its BES
	 * id (the ServerConfig id in the BES database) is 101, so that it never equals the id of its
	 * BES SQL server and calls that mix the two up are found out.
	 */
	public static BESServerDBBean addBES(final String name, final HostDBBean host) {
		final BESService besService = registry.getService(BESService.class);
		return inTransaction(new Callable<BESServerDBBean>() {
			public BESServerDBBean call() throws Exception {
				BESSqlServerDBBean database = new BESSqlServerDBBean();
				database.setDbName(name);
				database.setPort(1433);
				database.setHostId(host.getId());
				besService.addBESSqlServer(database);
				database = besService.getBESSqlDB(host.getId(), name)[0];
				BESServerDBBean server = new BESServerDBBean();
				server.setId(new BESServerDBBean.Id(101L, database.getId()));
				server.setName(name);
				server.setServiceName(name);
				server.setHost(host);
				server.setVersion("4.1.6");
				server.setBuild("");
				server.setMailStoreType(1);
				besService.addBESServer(server);
				ExchangeServer exchange = new ExchangeServer();
				exchange.setServerDN("/o=Example/ou=Site/cn=Configuration/cn=Servers/cn=" + name);
				exchange.setHost(host);
				registry.getService(MailServerService.class).addMailServer(exchange);
				return server;
			}
		});
	}

	/**
	 * a BlackBerry user of the given BES as the BES database parser stores it: display and user
	 * name &lt;name&gt;, mailbox &lt;name&gt;@example.org on the BES host's Exchange server, the
	 * given PIN
	 */
	public static BESUserDBBean addBESUser(final BESServerDBBean.Id besId, final long id, final String name, final String pin) {
		final BESService besService = registry.getService(BESService.class);
		return inTransaction(new Callable<BESUserDBBean>() {
			public BESUserDBBean call() throws Exception {
				BESUserDBBean user = new BESUserDBBean();
				BESSqlServerDBBean database = besService.getBESSqlServer(besId.getBesSqlServerId());
				user.setId(new BESUserDBBean.Id(id, database));
				user.setBesSqlServer(database);
				user.setBESServer(besService.getBESServerById(besId));
				user.setDisplayName(name);
				user.setUserName(name);
				user.setMailboxSMTPAddress(name + "@example.org");
				user.setMailboxDN("/o=Example/cn=" + name);
				user.setPin(pin);
				user.setMailServer(registry.getService(MailServerService.class).getExchangeServer(user.getBESServer().getHost()));
				besService.addBESUser(user);
				return user;
			}
		});
	}

	/**
	 * a monitor user &lt;name&gt;@example.org in a group of its own that is notified about the
	 * given BES server and its host (the web's user and group pages); returns the user's id
	 */
	public static Long addAdmin(final String name, final BESServerDBBean.Id besId) {
		return inTransaction(new Callable<Long>() {
			public Long call() throws Exception {
				UserService userService = registry.getService(UserService.class);
				User user = new User();
				user.setName(name);
				user.setEmail(name + "@example.org");
				user.setPassword("");
				user.setType(User.Type.ADMIN);
				userService.addUser(user);
				UserGroup group = new UserGroup();
				group.setName(name);
				userService.addGroup(group);
				userService.addUser2Group(user.getId(), group.getId());
				BESServerDBBean server = registry.getService(BESService.class).getBESServerById(besId);
				BESServerPermissions permissions = new BESServerPermissions();
				permissions.setPermission("view", true);
				permissions.setPermission("notify", true);
				permissions.setTarget(server);
				permissions.setUserGroup(group);
				server.getPermissions().put(group, permissions);
				return user.getId();
			}
		});
	}

	/** the types of the notifications stored for a user */
	public static List<Integer> notifications(Long userId) throws Exception {
		List<Integer> types = new ArrayList<Integer>();
		for (NotificationDBBean notification : registry.getService(NotificationService.class).getNotificationsForUser(userId)) {
			types.add(notification.getNotificationType());
		}
		return types;
	}

	/** the host row as it is stored now */
	public static HostDBBean host(final String name) {
		return inTransaction(new Callable<HostDBBean>() {
			public HostDBBean call() throws Exception {
				return registry.getService(HostService.class).getHost(name);
			}
		});
	}

	/** the MBean of a running module or of the module manager, as the web reaches them over JMX */
	public static <T> T mbean(String name, Class<T> type) throws Exception {
		MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
		ObjectName objectName = mbs.queryNames(new ObjectName(name), null).iterator().next();
		return JMX.newMBeanProxy(mbs, objectName, type);
	}

	/** waits up to two minutes for a condition the monitor brings about in its own threads */
	public static boolean await(Callable<Boolean> condition) throws Exception {
		return runUntil(null, condition);
	}

	/**
	 * Has the running periodic module of the given class run now (forceRun over its MBean, as the
	 * web's module page does), again every ten seconds, until the condition holds; at most two
	 * minutes.
	 */
	public static boolean runUntil(String module, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 120000;
		for (long nudge = 0; System.currentTimeMillis() < end; Thread.sleep(200)) {
			if (Boolean.TRUE.equals(condition.call())) {
				return true;
			}
			if (module != null && System.currentTimeMillis() > nudge) {
				mbean("com.drarivel.bnator:type=Module,subtype=" + module + ",*", PeriodicModuleMBean.class).forceRun();
				nudge = System.currentTimeMillis() + 10000;
			}
		}
		return false;
	}

	/**
	 * An agent on the given host as BNatorAgent connects it: SSL to the monitor port with the
	 * keystore's managers, a message server "Agent_&lt;host&gt;" for what the monitor sends it
	 * (received keeps it) and a message client for what it sends the monitor.
	 */
	public static class Agent implements MessageHandler<Message> {
		public final MessageClientImpl client;
		public final List<Message> received = Collections.synchronizedList(new ArrayList<Message>());
		private final JMSProvider provider;

		public Agent(String host) {
			ActiveMQSslConnectionFactory factory = new ActiveMQSslConnectionFactory();
			factory.setKeyAndTrustManagers(SSLContextHelper.getKeyManagers(), SSLContextHelper.getTrustManagers(), null);
			factory.setBrokerURL("ssl://localhost:" + monitorPort + "?wireFormat.maxInactivityDuration=0&socket.verifyHostName=false");
			factory.setTrustedPackages(Arrays.asList("de.cyranix", "java.lang", "java.util"));
			factory.setDispatchAsync(true);
			provider = new JMSProvider(factory);
			provider.start();
			ActiveMQQueue messageQueue = new ActiveMQQueue("BNator.Messages");
			MessageServerImpl server = new MessageServerImpl(provider, "Agent_" + host, messageQueue);
			server.registerMessageHandler(Message.class, this);
			server.start();
			client = new MessageClientImpl(provider, "Agent_" + host, messageQueue);
			client.start();
		}

		/** sends a message to the monitor and waits for its response */
		public Response send(Message message) {
			return client.sendMessageSync("Monitor", message);
		}

		public Response receive(String sender, Message message) {
			received.add(message);
			return null;
		}

		public void stop() {
			provider.stop();
		}
	}
}
