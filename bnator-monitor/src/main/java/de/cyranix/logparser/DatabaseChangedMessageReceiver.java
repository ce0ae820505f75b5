/*
 * Reacts to a notice that a BES database changed by triggering the database parser module that
 * owns the server's SQL server. The BES is looked up by service name. A users-changed message
 * becomes a refresh of just the listed users, a users-added message an add command, and any other
 * message a full forced run. The parser is fetched from the module manager by the SQL server's
 * module id; if it is absent, a warning is logged and nothing runs. An unknown BES name is logged
 * and ignored, and the response is always null.
 */
package de.cyranix.logparser;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.besdbparser.AddUsersCommand;
import de.cyranix.besdbparser.BES40DBParser;
import de.cyranix.besdbparser.RefreshUsersCommand;
import de.cyranix.besdbparser.StandaloneUsersCheckCommand;
import de.cyranix.comm.MessageHandler;
import de.cyranix.comm.Response;
import de.cyranix.comm.agent.DatabaseChangedMessage;
import de.cyranix.comm.agent.UsersAddedMessage;
import de.cyranix.comm.agent.UsersChangedMessage;
import de.cyranix.materials.BESSqlServerDBBean;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.modulemanager.ModuleManager;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.bes.BESService;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

class DatabaseChangedMessageReceiver implements MessageHandler<DatabaseChangedMessage> {

	private final Logger logger = Logger.getLogger(DatabaseChangedMessageReceiver.class);
	private final ServiceRegistry serviceRegistry;

	public DatabaseChangedMessageReceiver(ServiceRegistry serviceRegistry) {
		this.serviceRegistry = serviceRegistry;
	}

	public Response receive(String sender, DatabaseChangedMessage message) throws Exception {
		try {
			BESService besService = serviceRegistry.getService(BESService.class);

			String besName = message.getBesName();
			BESServerDBBean besServer = besService.getBESServerByServiceName(besName);
			BESSqlServerDBBean besSqlServer = besService.getBESSqlServer(besServer.getBesSqlServerId());

			StandaloneUsersCheckCommand command;

			if (message instanceof UsersChangedMessage) {
				UsersChangedMessage userChangedMessage = (UsersChangedMessage) message;

				List<BESUserDBBean.Id> userIds = new ArrayList<BESUserDBBean.Id>();
				for (Long userId : userChangedMessage.getUserIds()) {
					// Each id pairs the raw user number with the SQL server record it belongs to.
					userIds.add(new BESUserDBBean.Id(userId, besSqlServer));
				}

				command = new RefreshUsersCommand(userIds);
			} else if (message instanceof UsersAddedMessage) {
				command = new AddUsersCommand();
			} else {
				command = null;
			}

			Long moduleId = besSqlServer.getModuleId();
			ModuleManager moduleManager = ModuleManager.getInstance();
			// A module with this id that is not a BES40DBParser throws ClassCastException here,
			// which is not caught and reaches the caller.
			BES40DBParser dbParser = (BES40DBParser) moduleManager.getModule(moduleId);
			if (dbParser == null) {
				logger.warn("Module " + moduleId + " not found");
				return null;
			}

			if (command != null) {
				dbParser.runStandaloneUsersCheck(command);
			} else {
				dbParser.forceRun();
			}
		} catch (ItemNotFoundException e) {
			logger.warn("BES not found, ignoring DatabaseChangedCommand: " + e.getMessage());
		}
		return null;
	}

}
