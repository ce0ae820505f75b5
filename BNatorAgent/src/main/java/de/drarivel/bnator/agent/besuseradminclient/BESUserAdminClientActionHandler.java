/*
 * Runs an external user-admin command-line client for each incoming action and returns the
 * client's captured output as a result. receive limits how many runs happen at once with a fair
 * semaphore, then processAction dispatches on the action type to a method that builds arguments
 * and, for bulk operations, a temporary input file in the work directory. Each of these methods
 * goes through runAdminClient. It prepends the executable, version-specific flags and the admin
 * password, starts the process in the resourcekit directory, and masks secrets in both logged and
 * returned output. Successful user changes are reported to "Monitor" through the shared
 * messageClient.
 */
package de.drarivel.bnator.agent.besuseradminclient;

import de.cyranix.comm.ErrorResponse;
import de.cyranix.comm.MessageClient;
import de.cyranix.comm.MessageHandler;
import de.cyranix.comm.Response;
import de.cyranix.comm.actions.Result;
import de.cyranix.comm.actions.buac.AddUsersAction;
import de.cyranix.comm.actions.buac.AddUsersData;
import de.cyranix.comm.actions.buac.BESUserAdminClientAction;
import de.cyranix.comm.actions.buac.BESUserAdminClientResult;
import de.cyranix.comm.actions.buac.ChangeMDSAction;
import de.cyranix.comm.actions.buac.DeleteUsersAction;
import de.cyranix.comm.actions.buac.KillHandheldAction;
import de.cyranix.comm.actions.buac.MoveUsersAction;
import de.cyranix.comm.actions.buac.ResendP2PKeyAction;
import de.cyranix.comm.actions.buac.ResendServiceBookAction;
import de.cyranix.comm.actions.buac.SetEAPasswordAction;
import de.cyranix.comm.actions.buac.SetHandheldPasswordAction;
import de.cyranix.comm.actions.buac.SetITPolicyAction;
import de.cyranix.comm.actions.buac.SetInformationAction;
import de.cyranix.comm.actions.buac.SetUserGroupAction;
import de.cyranix.comm.actions.buac.UserModificationAction;
import de.cyranix.comm.agent.UsersAddedMessage;
import de.cyranix.comm.agent.UsersChangedMessage;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * runs the BES UserAdminClient
 * 
 */
class BESUserAdminClientActionHandler implements
    MessageHandler<BESUserAdminClientAction> {
    /**
     * Row terminator for every temporary input file, so these files use the platform's line
     * ending.
     */
    private static final String LINE_SEPARATOR = System
	    .getProperty("line.separator");

    private final Logger logger = Logger
	    .getLogger(BESUserAdminClientActionHandler.class);
    private final MessageClient messageClient;
    /**
     * Directory searched for a relative executable name, and the working directory of every client
     * process.
     */
    private final File resourcekitPath;
    /**
     * Holds the temporary input files written for bulk actions.
     */
    private final File workDir;

    private final String userAdminClientExe;
    /**
     * Selects the argument layout, the header lines and the completion check. Version 5 is handled
     * specially; every other value follows the version-4 paths, except add-user columns, which are
     * defined only for 4 and 5.
     */
    private final int userAdminClientVersion;
    private final String userAdminClientUsername;
    /**
     * Fair semaphore with 16 permits: at most 16 receive calls run the client at once, and waiting
     * callers get permits in arrival order.
     */
    private final Semaphore resourceKits = new Semaphore(16, true);

    /**
     * Validates the configuration up front, so a bad setup fails here instead of at the first
     * action. A missing resourcekit.path or resourcekit.workdir property makes new File throw
     * NullPointerException, and a non-numeric useradminclient.version makes parseInt throw
     * NumberFormatException.
     */
    BESUserAdminClientActionHandler(MessageClient messageClient,
	    Properties agentConfig) throws BESUserAdminClientConfigException {
	this.messageClient = messageClient;

	// check resourcekit directory
	resourcekitPath = new File(agentConfig.getProperty("resourcekit.path"));
	if (!resourcekitPath.exists() || !resourcekitPath.isDirectory())
	    throw new BESUserAdminClientConfigException(
		    "resourcekit path does not exist (" + resourcekitPath + ")");

	// check work directory
	workDir = new File(agentConfig.getProperty("resourcekit.workdir"));
	if (!workDir.exists() || !workDir.isDirectory()) {
	    // retry to create it
	    workDir.mkdirs();
	    if (!workDir.exists() || !workDir.isDirectory())
		throw new BESUserAdminClientConfigException(
			"work dir does not exist (" + workDir + ")");
	}

	// save executable name
	userAdminClientExe = agentConfig
		.getProperty("useradminclient.executable");

	// save current version (use version 4 as default)
	userAdminClientVersion = Integer.parseInt(agentConfig.getProperty(
		"useradminclient.version", "4"));
	// resource specific initialization
	switch (userAdminClientVersion) {
	// Only version 5 passes a username on the command line, so only it reads
	// useradminclient.username; for other versions the field stays null and is never read.
	case 5:
	    userAdminClientUsername = agentConfig
		    .getProperty("useradminclient.username");
	    break;
	default:
	    userAdminClientUsername = null;
	}
    }

    @Override
    public Response receive(String sender, BESUserAdminClientAction action)
	    throws IOException, InterruptedException {
	// Records whether a permit was taken, so finally releases only a permit this call holds; a
	// timeout or an interrupt while waiting leaves the count unchanged.
	boolean acquired = false;

	try {
	    // Waits up to 300 seconds. On timeout the caller gets an ErrorResponse instead of an
	    // exception, and no process is started.
	    if (!resourceKits.tryAcquire(5 * 60, TimeUnit.SECONDS))
		return new ErrorResponse(
			"Could not acquire a BlackBerry Administration Tool for 5 minutes");
	    acquired = true;

	    return processAction(action);
	} finally {
	    if (acquired)
		resourceKits.release();
	}
    }

    /**
     * Dispatches on the runtime type; an unknown type yields an unsuccessful result without
     * running anything. Every branch that runs the client returns a BESUserAdminClientResult, so
     * the notification check below applies to all of them.
     */
    Result processAction(BESUserAdminClientAction action) throws IOException,
	    InterruptedException {
	Result result;

	// user actions
	if (action instanceof AddUsersAction)
	    result = processAddUserAction((AddUsersAction) action);
	else if (action instanceof DeleteUsersAction)
	    result = processRemoveUserAction((DeleteUsersAction) action);
	else if (action instanceof MoveUsersAction)
	    result = processMoveUserAction((MoveUsersAction) action);

	// user modification actions
	else if (action instanceof SetHandheldPasswordAction)
	    result = processSetHandheldPasswordAction((SetHandheldPasswordAction) action);
	else if (action instanceof SetEAPasswordAction)
	    result = processSetEAPasswordAction((SetEAPasswordAction) action);
	else if (action instanceof KillHandheldAction)
	    result = processKillHandheldAction((KillHandheldAction) action);
	else if (action instanceof ChangeMDSAction)
	    result = processChangeMDSAction((ChangeMDSAction) action);
	else if (action instanceof SetITPolicyAction)
	    result = processChangeITPolicy((SetITPolicyAction) action);
	else if (action instanceof ResendP2PKeyAction)
	    result = processResendP2PKeyAction((ResendP2PKeyAction) action);
	else if (action instanceof SetInformationAction)
	    result = processSetInformationAction((SetInformationAction) action);
	else if (action instanceof SetUserGroupAction)
	    result = processSetUserGroupAction((SetUserGroupAction) action);
	else if (action instanceof ResendServiceBookAction)
	    result = processResendServiceBookAction((ResendServiceBookAction) action);

	else
	    result = new BESUserAdminClientResult(false, "unsupported action");

	// send user-changed-message
	// when the action was successful
	if (action instanceof UserModificationAction
		&& result instanceof BESUserAdminClientResult) {
	    // Only a successful UserModificationAction triggers a UsersChangedMessage for its single
	    // user id. sendMessageSync is called before the result is returned.
	    BESUserAdminClientResult besUserAdminClientResult = (BESUserAdminClientResult) result;
	    if (besUserAdminClientResult.isSuccess()) {
		UserModificationAction besUserAction = (UserModificationAction) action;
		messageClient.sendMessageSync("Monitor",
			new UsersChangedMessage(action.getBesServiceName(),
				besUserAction.getUserId()));
	    }
	}

	return result;
    }

    /**
     * Replaces each literal occurrence of the secret with as many asterisks as it has characters;
     * for example, mask("-p abc12", "abc12") gives "-p *****". A null or empty secret returns the
     * text unchanged, so filters that are absent have no effect.
     */
    private String mask(String text, String searchString) {
	if (StringUtils.isEmpty(searchString))
	    return text;
	// literal replacement, the secret is no regular expression
	return text.replace(searchString,
		StringUtils.repeat("*", searchString.length()));
    }

    /**
     * A relative executable name is first looked up as a regular file inside resourcekitPath, and
     * that path is returned if found. An absolute name, or a relative one not found there, is
     * returned as configured.
     */
    private String resolveExecutable() {
	File executable = new File(userAdminClientExe);
	if (!executable.isAbsolute()) {
	    File local = new File(resourcekitPath, userAdminClientExe);
	    if (local.isFile())
		return local.getPath();
	}
	return userAdminClientExe;
    }

    /**
     * Builds the command in this order: executable, version flags, admin password, then the
     * caller's parameters. textfilters lists extra secrets, such as new passwords, that are masked
     * together with the admin password in both the debug log and the returned lines. Success
     * requires exit code 0 and, outside version 5, an output line containing "main - Log End". For
     * example, version 4 with exit code 0 but no such line yields false.
     */
    private BESUserAdminClientResult runAdminClient(
	    BESUserAdminClientAction action, List<String> parameters,
	    String... textfilters) throws IOException, InterruptedException {
	// create command
	List<String> command = new ArrayList<String>();
	command.add(resolveExecutable());
	// version specific commands
	switch (userAdminClientVersion) {
	// Version 5 layout is -v INFO -username <name> -password, followed by the password value,
	// which is added after the switch for both layouts.
	case 5:
	    command.add("-v");
	    command.add("INFO");
	    command.add("-username");
	    command.add(String.valueOf(userAdminClientUsername));
	    command.add("-password");
	    break;
	// use version 4 as default
	default:
	    command.add("-v");
	    command.add("-p");
	}
	// String.valueOf turns null into the text "null", so a missing password or parameter never
	// leaves a null element in the command.
	command.add(String.valueOf(action.getBesUserAdminPassword()));
	for (String p : parameters) {
	    command.add(String.valueOf(p));
	}

	// log the command without passwords
	String loggedCommand = mask(StringUtils.join(command.iterator(), " "),
		action.getBesUserAdminPassword());
	for (String s : textfilters) {
	    loggedCommand = mask(loggedCommand, s);
	}
	logger.debug("execute : " + loggedCommand);

	// run command inside the resourcekit directory
	ProcessBuilder processBuilder = new ProcessBuilder(command);
	processBuilder.directory(resourcekitPath);
	// Merging stderr into stdout lets a single reader drain everything. The loop reads to the end
	// of the stream before waitFor, so the child cannot block on a full output pipe.
	processBuilder.redirectErrorStream(true);
	Process process = processBuilder.start();
	logger.debug("wait for process finish");

	// read output
	boolean outputComplete = false;
	InputStreamReader fileReader = new InputStreamReader(
		process.getInputStream());
	BufferedReader bufferedReader = new BufferedReader(fileReader);
	ArrayList<String> lines = new ArrayList<String>();
	{
	    String line = null;
	    while ((line = bufferedReader.readLine()) != null) {

		// filter out password
		line = mask(line, action.getBesUserAdminPassword());

		// filter out further passwords
		for (String s : textfilters) {
		    line = mask(line, s);
		}

		logger.debug(line);
		if (line.contains("main - Log End"))
		    outputComplete = true;
		lines.add(line);
	    }
	}
	bufferedReader.close();
	fileReader.close();

	int exitCode = process.waitFor();
	logger.debug("process finished");

	// version dependent checks
	switch (userAdminClientVersion) {
	// For version 5 the marker check is overridden after reading, so only the exit code decides
	// success.
	case 5:
	    // version 5 output does not contain "main - Log End"
	    outputComplete = true;
	    break;
	default:
	    // do nothing
	}

	return new BESUserAdminClientResult(exitCode == 0 && outputComplete,
		lines.toArray(new String[lines.size()]));
    }

    /**
     * Each constant selects one comma-separated field of an add-user row. The list built below
     * fixes the field order, and the switch in the row loop decides what each field writes.
     */
    private enum AddUserColumn {
	U, B, PIN, W, IT_POLICY, GROUP, PIMADDR, PIMMEMO
    };

    /**
     * Writes one comma-separated row per user into a temporary file, runs the client with -add -i
     * on it, and deletes the file in finally. Activation passwords with an expiry are not written
     * to the file: their W field stays empty, and a separate SetEAPasswordAction is queued and run
     * only after the add succeeds.
     */
    private Result processAddUserAction(AddUsersAction action)
	    throws IOException, InterruptedException {

	List<SetEAPasswordAction> setEAActions = new LinkedList<SetEAPasswordAction>();

	// create temporary input file
	File inputFile = File.createTempFile("adduser", ".txt", workDir);

	// create writer with CP 437 encoding
	Writer fileWriter = new OutputStreamWriter(new FileOutputStream(
		inputFile), Charset.forName("cp437"));
	BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);

	// get list of columns
	List<AddUserColumn> columns = new ArrayList<AddUserColumn>();
	// Version 4 writes rows only; version 5 first writes a header naming the flag for each column,
	// in the same order. Any other version leaves the column list empty, so each user becomes a
	// blank row. A mail store type of 2 appends the two PIM columns for both versions.
	switch (userAdminClientVersion) {
	case 4:
	    columns.add(AddUserColumn.U);
	    columns.add(AddUserColumn.B);
	    columns.add(AddUserColumn.PIN);
	    columns.add(AddUserColumn.W);
	    columns.add(AddUserColumn.IT_POLICY);
	    columns.add(AddUserColumn.GROUP);
	    switch (action.getMailStoreType()) {
	    case 2:
		columns.add(AddUserColumn.PIMADDR);
		columns.add(AddUserColumn.PIMMEMO);
		break;
	    }
	    break;
	case 5:
	    columns.add(AddUserColumn.U);
	    columns.add(AddUserColumn.B);
	    columns.add(AddUserColumn.W);
	    columns.add(AddUserColumn.IT_POLICY);
	    columns.add(AddUserColumn.GROUP);

	    bufferedWriter.write("-u,-b,-w,-it_policy,-group");
	    switch (action.getMailStoreType()) {
	    case 2:
		columns.add(AddUserColumn.PIMADDR);
		columns.add(AddUserColumn.PIMMEMO);
		bufferedWriter.write(",-pimaddr,-pimmemo");
		break;
	    }
	    bufferedWriter.write(LINE_SEPARATOR);
	    break;
	}
	;

	for (AddUsersData user : action.getUsers()) {
	    // A comma precedes every field except the first, and empty optional values still get their
	    // comma, so positions stay aligned. For example, a version-4 user with no PIN gives
	    // "name,service,,pw,policy,group".
	    boolean first = true;

	    for (AddUserColumn column : columns) {
		if (!first)
		    bufferedWriter.write(",");
		else
		    first = false;

		switch (column) {
		case U:
		    // username
		    bufferedWriter.write(user.getUsername());
		    break;

		case B:
		    // mds
		    bufferedWriter.write(action.getBesServiceName());
		    break;

		case PIN:
		    // pin
		    if (!StringUtils.isEmpty(user.getPin()))
			bufferedWriter.write(user.getPin());
		    break;

		case W:
		    // activation password
		    if (!StringUtils.isEmpty(user.getActivationPassword())) {
			// An expiry of 0 writes the password inline; otherwise the queued action carries the
			// expiry and this field stays empty.
			if (user.getActivationExpiryTime() == 0)
			    bufferedWriter.write(user.getActivationPassword());
			else {
			    SetEAPasswordAction eaaction = new SetEAPasswordAction(
				    user.getUsername(), 0,
				    user.getActivationPassword(),
				    user.getActivationExpiryTime());
			    setEAActions.add(eaaction);
			}
		    }
		    break;

		case IT_POLICY:
		    // it policy
		    if (!StringUtils.isEmpty(user.getItPolicy()))
			bufferedWriter.write(user.getItPolicy());
		    break;

		case GROUP:
		    if (!StringUtils.isEmpty(user.getGroup()))
			bufferedWriter.write(user.getGroup());
		    break;

		case PIMADDR:
		    // addressbook database
		    if (!StringUtils.isEmpty(user.getAddressbookDatabase()))
			bufferedWriter.write(user.getAddressbookDatabase());
		    break;

		case PIMMEMO:
		    // memo database
		    if (!StringUtils.isEmpty(user.getMemoDatabase()))
			bufferedWriter.write(user.getMemoDatabase());
		    break;

		default:
		    break;
		}
	    }

	    // close current row
	    bufferedWriter.write(LINE_SEPARATOR);
	}

	// close files
	bufferedWriter.close();
	fileWriter.close();

	// create parameters
	List<String> parameter = new ArrayList<String>();
	parameter.add("-add");
	parameter.add("-i");
	// The file is deleted once runAdminClient returns or throws.
	parameter.add(inputFile.getCanonicalPath());

	// add user
	BESUserAdminClientResult result;
	try {
	    result = runAdminClient(action, parameter);
	} finally {
	    // remove temporary file
	    if (inputFile.exists())
		inputFile.delete();
	}

	// on success
	if (result.isSuccess()) {
	    // set the activation passwords
	    for (SetEAPasswordAction eaaction : setEAActions) {
		// Queued actions were built without a service name or admin password, so both are copied
		// from the add action before running.
		eaaction.setBesServiceName(action.getBesServiceName());
		eaaction.setBesUserAdminPassword(action
			.getBesUserAdminPassword());

		BESUserAdminClientResult earesult = processSetEAPasswordAction(eaaction);

		// Output accumulates across passes: each pass starts from the current result lines and
		// appends the activation-password lines only when that call succeeded. For example, 3 add
		// lines plus two successful runs of 2 lines each end with 7 lines. A failed run does not
		// change the overall success flag.
		List<String> message = new LinkedList<String>();

		for (String line : result.getOutput())
		    message.add(line);
		if (earesult.isSuccess())
		    for (String line : earesult.getOutput())
			message.add(line);
		result.setOutput(message.toArray(new String[message.size()]));
	    }

	    // send message
	    messageClient.sendMessageSync("Monitor", new UsersAddedMessage(
		    action.getBesServiceName()));
	}

	return result;
    }

    /**
     * Writes "user,service" rows to a temporary file in the default charset, with a "-u,-b" header
     * for version 5. It then runs -delete, adding -hard and -f when requested, before -i. The file
     * is deleted after the run returns, and on success a single UsersChangedMessage lists all
     * affected user ids.
     */
    private Result processRemoveUserAction(DeleteUsersAction action)
	    throws IOException, InterruptedException {

	// create temporary input file
	File inputFile = File.createTempFile("removeuser", ".txt", workDir);
	FileWriter fileWriter = new FileWriter(inputFile);
	BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);

	// write header
	switch (userAdminClientVersion) {
	case 5:
	    bufferedWriter.write("-u,-b");
	    bufferedWriter.write(LINE_SEPARATOR);
	    ;
	    break;
	default:
	    // do nothing
	}

	// write users
	Iterator<String> iter = action.getUsers().iterator();
	while (iter.hasNext()) {
	    String email = iter.next();
	    bufferedWriter.write(email + "," + action.getBesServiceName());
	    bufferedWriter.write(LINE_SEPARATOR);
	}

	// close files
	bufferedWriter.close();
	fileWriter.close();

	// create command line command
	List<String> command = new ArrayList<String>();
	command.add("-delete");
	if (action.isHard())
	    command.add("-hard");
	if (action.isAllInformation())
	    command.add("-f");
	command.add("-i");
	command.add(inputFile.getCanonicalPath());

	// run command
	BESUserAdminClientResult result = runAdminClient(action, command);

	// delete input file
	if (inputFile.exists())
	    inputFile.delete();

	// on success
	if (result.isSuccess())
	    // send message
	    messageClient.sendMessageSync("Monitor",
		    new UsersChangedMessage(action.getBesServiceName(), action
			    .getUserIds()));

	return result;
    }

    /**
     * Each user array supplies the address at index 0 and an optional PIN at index 1, so every
     * array needs at least two elements. Rows are "user,service,target", plus ",pin" when the PIN
     * is non-null.
     */
    private Result processMoveUserAction(MoveUsersAction action)
	    throws IOException, InterruptedException {

	// create temporary input file
	File inputFile = File.createTempFile("moveuser", ".txt", workDir);
	FileWriter fileWriter = new FileWriter(inputFile);
	BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);

	// write header
	switch (userAdminClientVersion) {
	case 5:
	    bufferedWriter.write("-u,-b,-t");
	    bufferedWriter.write(LINE_SEPARATOR);
	    break;
	default:
	    // do nothing
	}

	for (String[] user : action.getUsers()) {
	    String email = user[0];
	    String pin = user[1];
	    bufferedWriter.write(email + ",");
	    bufferedWriter.write(action.getBesServiceName());
	    bufferedWriter.write("," + action.getTargetBESName());
	    if (pin != null)
		bufferedWriter.write("," + pin);

	    bufferedWriter.write(LINE_SEPARATOR);
	}

	// close files
	bufferedWriter.close();
	fileWriter.close();

	// create command line command
	List<String> command = new ArrayList<String>();
	command.add("-move");
	command.add("-i");
	command.add(inputFile.getCanonicalPath());

	// run command
	BESUserAdminClientResult result = runAdminClient(action, command);

	// delete input file
	if (inputFile.exists())
	    inputFile.delete();

	// on success
	if (result.isSuccess())
	    // send message
	    messageClient.sendMessageSync("Monitor",
		    new UsersChangedMessage(action.getBesServiceName(), action
			    .getUserIds()));

	return result;
    }

    /**
     * The new handheld password is passed as a text filter, so it is masked in the log and the
     * output just like the admin password.
     */
    private Result processSetHandheldPasswordAction(
	    SetHandheldPasswordAction action) throws IOException,
	    InterruptedException {
	List<String> command = new ArrayList<String>();
	command.add("-set_password");
	command.add(action.getHandheldPassword());
	command.add("-u");
	command.add(action.getIdentifier());
	command.add("-b");
	command.add(action.getBesServiceName());

	return runAdminClient(action, command, action.getHandheldPassword());
    }

    /**
     * Returns the concrete result type because processAddUserAction reads its output. -wt with the
     * expiry is added only for a nonzero expiry, matching the rule that zero means no expiry used
     * when writing add-user rows.
     */
    private BESUserAdminClientResult processSetEAPasswordAction(
	    SetEAPasswordAction action) throws IOException, InterruptedException {
	List<String> parameter = new ArrayList<String>();
	parameter.add("-change");
	parameter.add("-u");
	parameter.add(action.getIdentifier());
	parameter.add("-b");
	parameter.add(action.getBesServiceName());
	parameter.add("-w");
	parameter.add(action.getActivationPassword());

	if (action.getActivationExpiryTime() != 0) {
	    parameter.add("-wt");
	    parameter.add(String.valueOf(action.getActivationExpiryTime()));
	}

	return runAdminClient(action, parameter,
		action.getActivationPassword());
    }

    private Result processKillHandheldAction(KillHandheldAction action)
	    throws IOException, InterruptedException {
	List<String> command = new ArrayList<String>();
	command.add("-kill_handheld");
	command.add("-u");
	command.add(action.getIdentifier());
	command.add("-b");
	command.add(action.getBesServiceName());

	return runAdminClient(action, command);
    }

    private Result processChangeMDSAction(ChangeMDSAction action)
	    throws IOException, InterruptedException {
	List<String> command = new ArrayList<String>();
	command.add("-change");
	command.add("-u");
	command.add(action.getIdentifier());
	command.add("-b");
	command.add(action.getBesServiceName());
	// -em enables and -dm disables; exactly one of the two is always passed.
	if (action.isEnableMDS())
	    command.add("-em");
	else
	    command.add("-dm");

	return runAdminClient(action, command);
    }

    private Result processChangeITPolicy(SetITPolicyAction action)
	    throws IOException, InterruptedException {
	List<String> parameter = new ArrayList<String>();
	parameter.add("-change");
	parameter.add("-u");
	parameter.add(action.getIdentifier());
	parameter.add("-b");
	parameter.add(action.getBesServiceName());
	parameter.add("-it_policy");
	parameter.add(action.getItPolicy());

	return runAdminClient(action, parameter);
    }

    /**
     * Uses the same file layout as user removal: an optional version-5 header, then one
     * "user,service" row per user. The command is -resend_peer_to_peer_key -i followed by the file
     * path, and no Monitor message is sent from this method.
     */
    private Result processResendP2PKeyAction(ResendP2PKeyAction action)
	    throws IOException, InterruptedException {
	// create temporary input file
	File inputFile = File.createTempFile("resend", ".txt", workDir);
	FileWriter fileWriter = new FileWriter(inputFile);
	BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);

	// write header
	switch (userAdminClientVersion) {
	case 5:
	    bufferedWriter.write("-u,-b");
	    bufferedWriter.write(LINE_SEPARATOR);
	    ;
	    break;
	default:
	    // do nothing
	}

	// write users
	Iterator<String> iter = action.getUsers().iterator();
	while (iter.hasNext()) {
	    String userName = iter.next();
	    bufferedWriter.write(userName + "," + action.getBesServiceName());
	    bufferedWriter.write(LINE_SEPARATOR);
	}

	// close files
	bufferedWriter.close();
	fileWriter.close();

	// create command line command
	List<String> command = new ArrayList<String>();
	command.add("-resend_peer_to_peer_key");
	command.add("-i");
	command.add(inputFile.getCanonicalPath());

	// run command
	BESUserAdminClientResult result = runAdminClient(action, command);

	// delete input file
	if (inputFile.exists())
	    inputFile.delete();

	return result;
    }

    /**
     * Copies the info text into a temporary file line by line. readLine splits on \n, \r or \r\n,
     * so line endings are normalised to the platform separator; for example, "a\r\nb" becomes "a",
     * separator, "b", separator. The file path goes with -infofile and the full name with -name.
     */
    private Result processSetInformationAction(SetInformationAction action)
	    throws IOException, InterruptedException {
	// create temporary input file
	File infoTxt = File.createTempFile("info", ".txt", workDir);
	FileWriter fileWriter = new FileWriter(infoTxt);
	BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);

	// write lines
	StringReader stringReader = new StringReader(action.getInfo());
	BufferedReader bufferedReader = new BufferedReader(stringReader);
	String line = null;
	while ((line = bufferedReader.readLine()) != null) {
	    bufferedWriter.write(line);
	    bufferedWriter.write(LINE_SEPARATOR);
	}

	// close files
	bufferedReader.close();
	stringReader.close();
	bufferedWriter.close();
	fileWriter.close();

	// create command line command
	List<String> command = new ArrayList<String>();
	command.add("-set_owner_info");
	command.add("-u");
	command.add(action.getIdentifier());
	command.add("-b");
	command.add(action.getBesServiceName());
	command.add("-name");
	command.add(action.getFullName());
	command.add("-infofile");
	command.add(infoTxt.getCanonicalPath());

	// run command
	BESUserAdminClientResult result = runAdminClient(action, command);

	// delete input file
	if (infoTxt.exists())
	    infoTxt.delete();

	return result;
    }

    private Result processSetUserGroupAction(SetUserGroupAction action)
	    throws IOException, InterruptedException {
	List<String> parameter = new ArrayList<String>();
	parameter.add("-change");
	parameter.add("-b");
	parameter.add(action.getBesServiceName());
	parameter.add("-u");
	parameter.add(action.getIdentifier());

	// A null group clears the assignment with -cgroup; any non-null value, even an empty one, is
	// passed with -group.
	if (action.getGroup() != null) {
	    parameter.add("-group");
	    parameter.add(action.getGroup());
	} else
	    parameter.add("-cgroup");
	return runAdminClient(action, parameter);
    }

    /**
     * Needs no temporary file; the single user is named with -u on the service given with -b.
     */
    private Result processResendServiceBookAction(
	    ResendServiceBookAction action) throws IOException,
	    InterruptedException {
	List<String> parameter = new ArrayList<String>();
	parameter.add("-resend_service_book");
	parameter.add("-b");
	parameter.add(action.getBesServiceName());
	parameter.add("-u");
	parameter.add(action.getIdentifier());

	return runAdminClient(action, parameter);
    }
}
