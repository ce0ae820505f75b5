/*
 * Reads the running tasks from a Domino server's console as XML and reconciles them with the
 * server's stored task list. doDominoWork first drops stored entries that repeat a program name,
 * ignoring case. It then merges the counts parsed by parseTasks into the remaining entries and
 * adds tasks not yet stored. Stored tasks missing from the output are removed if optional, and
 * required ones get a count of 0. Required tasks whose count drops from nonzero to 0 go to the
 * Notificator in one batch. Parse, I/O and Notes errors are caught without logging before the
 * stored list is touched.
 */
package de.cyranix.dominomonitor;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.materials.ModuleTaskConfig;
import de.cyranix.materials.domino.DominoServer;
import de.cyranix.materials.domino.DominoTask;
import de.cyranix.notification.Notificator;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import lotus.domino.NotesException;
import lotus.domino.Session;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

class DominoTaskCheck extends DominoMonitorTask {

	private final Log logger = LogFactory.getLog(DominoTaskCheck.class);

	private DocumentBuilderFactory factory;

	private DocumentBuilder builder;

	/**
	 * Builds one DocumentBuilder per check instance, reused for every run of doDominoWork.
	 */
	DominoTaskCheck(ModuleTaskConfig task, ServiceRegistry serviceRegistry) {
		super(task, serviceRegistry);

		try {
			this.factory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities in the console output
			this.factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			this.factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			this.factory.setExpandEntityReferences(false);
			this.builder = this.factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
		}
	}

	@Override
	public void doDominoWork(Session session, DominoServer dominoServer) {

		logger.info("checking domino tasks");

		try {
			String consoleOutput = session.sendConsoleCommand("", "show tasks only -xml");
			InputSource inputSource = new InputSource(new StringReader(consoleOutput));
			Document document = this.builder.parse(inputSource);

			// Keyed case-insensitively, like parseTasks, so stored and parsed program names pair
			// up regardless of capitalization.
			Map<String, DominoTask> tasksOld = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
			// Iterating a HashSet copy lets duplicates be removed from the live list during the
			// loop. Which duplicate survives depends on the set's iteration order.
			for (DominoTask task : new HashSet<DominoTask>(dominoServer.getTasks())) {
				if (!tasksOld.containsKey(task.getProgramName())) {
					tasksOld.put(task.getProgramName(), task);
				} else {
					dominoServer.getTasks().remove(task);
				}
			}

			Collection<DominoTask> tasks = parseDocument(document);
			// Another reply, such as an error, leaves the stored task list unchanged, as a parse
			// failure does.
			if (tasks == null)
				return;
			for (DominoTask task : tasks) {
				task.setServer(dominoServer);
				if (tasksOld.containsKey(task.getProgramName())) {
					// Removing matched entries leaves in tasksOld only the stored tasks absent
					// from the console output. The program name is overwritten to take the
					// console's capitalization.
					DominoTask taskOld = tasksOld.remove(task.getProgramName());
					taskOld.setProgramName(task.getProgramName());
					taskOld.setName(task.getName());
					taskOld.setCount(task.getCount());
				} else {
					dominoServer.getTasks().add(task);
					logger.info("added new task " + task.getProgramName());
				}
			}

			List<DominoTask> notifyTasks = new ArrayList<DominoTask>();
			for (DominoTask task : tasksOld.values()) {
				if (!task.isRequired()) {
					dominoServer.getTasks().remove(task);
					logger.info("removed no longer existing task " + task.getProgramName());

				} else {
					// Notifies only on the change from running to stopped. The count is then set
					// to 0, so a required task that stays down is not reported again on the next
					// run.
					if (task.getCount() != 0) {
						notifyTasks.add(task);
					}
					task.setCount(0);
				}
			}

			if (notifyTasks.size() > 0) {
				Notificator.getInstance().addDominoServerTaskNotification(dominoServer, notifyTasks);
			}
		} catch (SAXException e) {
		} catch (IOException e) {
		} catch (NotesException e) {
		}
	}

	private static Collection<DominoTask> parseDocument(Document document) {
		Element element = document.getDocumentElement();
		if ("tasks".equals(element.getNodeName())) {
			return parseTasks(element);
		}

		// Any other root element yields null, which doDominoWork treats as no task list.
		return null;
	}

	/**
	 * Groups taskdata elements by their addin attribute, ignoring case, so each count is the
	 * number of instances of that program. Elements without a name are skipped, and the name of
	 * the first instance is kept.
	 */
	private static Collection<DominoTask> parseTasks(Element element) {
		Map<String, DominoTask> tasks = new TreeMap<String, DominoTask>(
		String.CASE_INSENSITIVE_ORDER);

		NodeList nodes = element.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element childElement = (Element) node;
			if ("taskdata".equals(childElement.getNodeName())) {
				String addin = childElement.getAttribute("addin");
				String[] data = parseTaskData(childElement);
				if (data[0] != null) {
					if (tasks.containsKey(addin)) {
						DominoTask task = tasks.get(addin);
						task.setCount(task.getCount() + 1);
					} else {
						DominoTask task = new DominoTask();
						task.setName(data[0]);
						task.setProgramName(addin);
						task.setCount(1);
						tasks.put(addin, task);
					}
				}
			}
		}
		return tasks.values();
	}

	/**
	 * Returns a one-element array holding the text of the first child of the name element, or null
	 * when there is none. With several name elements the last one wins; a name element containing
	 * Router yields Router.
	 */
	private static String[] parseTaskData(Element element) {
		String[] result = new String[1];
		NodeList nodes = element.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element childElement = (Element) node;
			if ("name".equals(childElement.getNodeName())) {
				Node firstChild = childElement.getFirstChild();
				if (firstChild != null) {
					result[0] = firstChild.getTextContent();
				}
			}
		}
		return result;
	}
}
