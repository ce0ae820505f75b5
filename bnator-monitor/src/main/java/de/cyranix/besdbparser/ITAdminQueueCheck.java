package de.cyranix.besdbparser;

import de.cyranix.materials.bes.BESITAdminCommand;
import de.cyranix.materials.bes.BESUserDBBean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.apache.commons.logging.Log;

/**
 * Syncs the user's IT admin command map with the rows in the ITAdminQueue table, adding new
 * commands, updating status and times, and dropping types no longer present.
 */
class ITAdminQueueCheck extends BESDBCheck {

	private final Log logger;
	//"command type" in the BES SQL Server's database
	private static final Map<Integer, BESITAdminCommand.Type> TYPE_MAPPING = new HashMap<Integer, BESITAdminCommand.Type>();
	//"status type" in the BES SQL Server's database
	//"7" means we received an acknowledgement from the BB but it hasn't been applied yet
	private static final Map<Integer, BESITAdminCommand.Status> STATUS_MAPPING;
	//dates before this one are treated as not set
	private static final Date IGNORE_DATE;
	static {
		TYPE_MAPPING.put(1, BESITAdminCommand.Type.SET_HANDHELD_PASSWORD);
		TYPE_MAPPING.put(3, BESITAdminCommand.Type.SEND_IT_POLICY);
		TYPE_MAPPING.put(8, BESITAdminCommand.Type.SET_OWNER_INFORMATION);
		TYPE_MAPPING.put(10, BESITAdminCommand.Type.SEND_SERVICE_BOOK);
		
		STATUS_MAPPING = new HashMap<Integer, BESITAdminCommand.Status>();
		STATUS_MAPPING.put(1, BESITAdminCommand.Status.PENDING);
		STATUS_MAPPING.put(2, BESITAdminCommand.Status.PROCESSING);
		STATUS_MAPPING.put(3, BESITAdminCommand.Status.SENT);
		STATUS_MAPPING.put(4, BESITAdminCommand.Status.APPLIED_SUCCESSFULLY);
		STATUS_MAPPING.put(6, BESITAdminCommand.Status.REQUEST_ERROR);
		STATUS_MAPPING.put(7, BESITAdminCommand.Status.RECEIVED);
		
		// Epoch zero as the cutoff, so any timestamp before 1970 counts as unset.
		IGNORE_DATE = new Date(0);
	}

	private BESUserDBBean besUser;

	ITAdminQueueCheck(LoggerFactory logFactory, BESUserDBBean besUser) {
		this.besUser = besUser;
		logger = logFactory.getLog(ITAdminQueueCheck.class);
	}

	private static final String SELECT_IT_ADMIN_QUEUE = "SELECT Command, Status, TimeSent, TimeReceived FROM ITAdminQueue WHERE UserConfigId = ?";
	@Override
	protected void execute(Connection besSqlServerConnection) throws SQLException {
		logger.debug("Checking ITAdminQueue for user " + besUser);

		PreparedStatement stmt = besSqlServerConnection.prepareStatement(SELECT_IT_ADMIN_QUEUE);
		try {

		Set<BESITAdminCommand.Type> foundTypes = new HashSet<BESITAdminCommand.Type>();
		
		stmt.setLong(1, besUser.getId().getItemId());
		ResultSet resultSet = stmt.executeQuery();
		
		while (resultSet.next()) {
			//first translate the type of the current command from the BES SQL Server's to our value
			BESITAdminCommand.Type type = TYPE_MAPPING.get(resultSet.getInt("Command"));
			//if we can't get that we can't do anything here anyway
			if (type == null) continue;
			
			//now check the status
			BESITAdminCommand.Status status = STATUS_MAPPING.get(resultSet.getInt("Status"));
			//if it has an unknown status, we also can't do anything here, but we have to remove a existing command
			if (status == null) {
				// Dropped here and never added to foundTypes, so the final retainAll would remove
				// it anyway.
				if (besUser.getITAdminCommands().containsKey(type)) besUser.getITAdminCommands().remove(type);
				continue;
			}
			
			logger.debug("found command of type " + type + " with status " + status);
			
			BESITAdminCommand command = besUser.getITAdminCommands().get(type);
			//create the command object if it doesn't exist
			if (command == null) {
				command = new BESITAdminCommand();
				command.setBESUser(besUser);
				command.setType(type);
				besUser.getITAdminCommands().put(type, command);
			}
			
			//if its status has changed, update it
			if (!status.equals(command.getStatus())) command.setStatus(status);

			// Read in GMT so the stored value is not shifted by the local time zone; a NULL column
			// would make the before() check below throw.
			Date timeSent = resultSet.getTimestamp("TimeSent", Calendar.getInstance(TimeZone.getTimeZone("GMT")));
			if (timeSent.before(IGNORE_DATE)) timeSent = null;
			// Only calls the setter when the value differs, to avoid touching unchanged commands.
			if (!de.cyranix.utils.Utils.nullSafeEquals(timeSent, command.getTimeSent())) command.setTimeSent(timeSent);
			
			Date timeReceived = resultSet.getTimestamp("TimeReceived", Calendar.getInstance(TimeZone.getTimeZone("GMT")));
			if (timeReceived.before(IGNORE_DATE)) timeReceived = null;
			if (!de.cyranix.utils.Utils.nullSafeEquals(timeReceived, command.getTimeReceived())) command.setTimeReceived(timeReceived);
			
			//remember that we found this type, so we don't remove it
			foundTypes.add(type);
		}

		//remove all commands that aren't in the ITAdminQueue anymore
		besUser.getITAdminCommands().keySet().retainAll(foundTypes);
		} finally {
			// closing the statement also closes its ResultSet
			stmt.close();
		}
	}

}
