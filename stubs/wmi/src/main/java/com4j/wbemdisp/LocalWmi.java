package com4j.wbemdisp;

import com4j.Com4jObject;
import com4j.ComException;
import com4j.ComThread;
import com4j.EventCookie;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for WMI on Windows. Answers "SELECT * FROM class" from this machine:
 * <ul>
 * <li>root\cimv2: Win32_OperatingSystem (/etc/os-release, kernel release), Win32_LogicalDisk
 * (df), Win32_Service (the init scripts of the folder in system property wmi.services.dir,
 * default /etc/init.d: state from "status", StartService/StopService run "start"/"stop"),
 * Win32_Processor (/proc/cpuinfo), Win32_PerfRawData_PerfProc_Process (/proc/[pid]/stat) and the
 * formatted counters of memory (/proc/meminfo, /proc/vmstat), disks (/proc/diskstats) and network
 * interfaces (/proc/net/dev, /sys/class/net); rates are per second since the previous query.</li>
 * <li>root\MicrosoftExchangeV2: Exchange_&lt;class&gt; rows from the tab-separated file
 * &lt;class&gt;.tsv (first line: property names) in the folder of system property
 * wmi.exchange.dir.</li>
 * </ul>
 * Values are strings, as WMI hands out its 64 bit numbers.
 */
final class LocalWmi {
	private static final String CIMV2 = "root\\cimv2";
	private static final String EXCHANGE = "root\\MicrosoftExchangeV2";
	private static final Pattern QUERY = Pattern.compile("\\s*select\\s+\\*\\s+from\\s+(\\w+)\\s*",
			Pattern.CASE_INSENSITIVE);
	/** Linux reports process times in ticks of 1/100 s (USER_HZ); WMI in units of 100 ns. */
	private static final long TICK_IN_100NS = 100000L;
	/** 100 ns intervals between 1601-01-01 (Windows file time) and 1970-01-01. */
	private static final long EPOCH_IN_100NS = 116444736000000000L;
	private static final Map<String, long[]> lastSamples = new HashMap<String, long[]>();

	private LocalWmi() {
	}

	/** What com4j answers for any COM object; the stand-ins are plain Java objects. */
	abstract static class ComObject implements Com4jObject {
		public int getPtr() {
			throw new UnsupportedOperationException();
		}

		public long getPointer() {
			throw new UnsupportedOperationException();
		}

		public long getIUnknownPointer() {
			throw new UnsupportedOperationException();
		}

		public ComThread getComThread() {
			throw new UnsupportedOperationException();
		}

		public void dispose() {
		}

		public <T extends Com4jObject> boolean is(Class<T> type) {
			return type.isInstance(this);
		}

		public <T extends Com4jObject> T queryInterface(Class<T> type) {
			return type.isInstance(this) ? type.cast(this) : null;
		}

		public <T> EventCookie advise(Class<T> type, T receiver) {
			throw new UnsupportedOperationException();
		}

		public void setName(String name) {
		}
	}

	static class Locator extends ComObject implements ISWbemLocator {
		public ISWbemServices connectServer(String server, String namespace, String user, String password,
				String locale, String authority, int flags, Com4jObject context) {
			if (!"".equals(server) && !".".equals(server)) {
				throw new ComException("The RPC server is unavailable: " + server, 0x800706BA);
			}
			if (CIMV2.equalsIgnoreCase(namespace)) {
				return new Services(false);
			}
			if (EXCHANGE.equalsIgnoreCase(namespace) && exchangeDir().isDirectory()) {
				return new Services(true);
			}
			throw new ComException("Invalid namespace " + namespace, 0x8004100E);
		}
	}

	static class Services extends ComObject implements ISWbemServices {
		private final boolean exchange;

		Services(boolean exchange) {
			this.exchange = exchange;
		}

		public ISWbemObjectSet execQuery(String query, String language, int flags, Com4jObject context) {
			Matcher m = QUERY.matcher(query);
			if (!"WQL".equals(language) || !m.matches()) {
				throw new ComException("Invalid query " + query, 0x80041017);
			}
			String className = m.group(1);
			try {
				List<Map<String, Object>> rows = exchange ? exchangeRows(className) : win32Rows(className);
				if (rows == null) {
					throw new ComException("Invalid class " + className, 0x80041010);
				}
				List<Com4jObject> objects = new ArrayList<Com4jObject>();
				for (Map<String, Object> row : rows) {
					objects.add(new WbemObject(className, row));
				}
				return new ObjectSet(objects);
			} catch (IOException e) {
				throw new ComException(e.toString(), 0x80004005);
			}
		}
	}

	static class ObjectSet extends ComObject implements ISWbemObjectSet {
		private final List<Com4jObject> objects;

		ObjectSet(List<Com4jObject> objects) {
			this.objects = objects;
		}

		public Iterator<Com4jObject> iterator() {
			return objects.iterator();
		}

		public int count() {
			return objects.size();
		}
	}

	static class WbemObject extends ComObject implements ISWbemObject {
		private final String className;
		private final Map<String, Object> properties;

		WbemObject(String className, Map<String, Object> properties) {
			this.className = className;
			this.properties = properties;
		}

		public ISWbemProperty properties_(String name, int flags) {
			if (!properties.containsKey(name)) {
				throw new ComException("Not found: " + className + "." + name, 0x80041002);
			}
			return new Property(properties.get(name));
		}

		public ISWbemObject execMethod_(String method, Com4jObject in, int flags, Com4jObject context) {
			String action = "StartService".equals(method) ? "start" : "StopService".equals(method) ? "stop" : null;
			if (!"Win32_Service".equalsIgnoreCase(className) || action == null) {
				throw new ComException("Method not available: " + className + "." + method, 0x80041055);
			}
			Map<String, Object> out = new HashMap<String, Object>();
			out.put("ReturnValue", String.valueOf(run(properties.get("PathName").toString(), action)));
			return new WbemObject("__PARAMETERS", out);
		}
	}

	static class Property extends ComObject implements ISWbemProperty {
		private final Object value;

		Property(Object value) {
			this.value = value;
		}

		public Object value() {
			return value;
		}
	}

	private static File exchangeDir() {
		return new File(System.getProperty("wmi.exchange.dir", "exchange"));
	}

	private static List<Map<String, Object>> exchangeRows(String className) throws IOException {
		File file = new File(exchangeDir(), className + ".tsv");
		if (!className.startsWith("Exchange_") || !file.isFile()) {
			return null;
		}
		List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
		String[] names = lines.get(0).split("\t");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (String line : lines.subList(1, lines.size())) {
			String[] values = line.split("\t", -1);
			Map<String, Object> row = new HashMap<String, Object>();
			for (int i = 0; i < names.length; i++) {
				row.put(names[i], i < values.length && !values[i].isEmpty() ? values[i] : null);
			}
			rows.add(row);
		}
		return rows;
	}

	private static List<Map<String, Object>> win32Rows(String className) throws IOException {
		String name = className.toLowerCase();
		if (name.equals("win32_operatingsystem")) {
			return operatingSystem();
		} else if (name.equals("win32_logicaldisk")) {
			return logicalDisks();
		} else if (name.equals("win32_service")) {
			return services();
		} else if (name.equals("win32_processor")) {
			return processors();
		} else if (name.equals("win32_perfrawdata_perfproc_process")) {
			return processes();
		} else if (name.equals("win32_perfformatteddata_perfos_memory")) {
			return memory();
		} else if (name.equals("win32_perfformatteddata_perfdisk_logicaldisk")) {
			return diskPerformance();
		} else if (name.equals("win32_perfformatteddata_tcpip_networkinterface")) {
			return networkInterfaces();
		}
		return null;
	}

	private static Map<String, Object> row(Object... namesAndValues) {
		Map<String, Object> row = new HashMap<String, Object>();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			row.put((String) namesAndValues[i], namesAndValues[i + 1] == null ? null : namesAndValues[i + 1].toString());
		}
		return row;
	}

	private static List<String> lines(String file) throws IOException {
		return Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8);
	}

	/** Runs a command with its output discarded (a started daemon keeps it) and returns its exit code. */
	private static int run(String... command) {
		try {
			return new ProcessBuilder(command).redirectErrorStream(true)
					.redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
		} catch (Exception e) {
			throw new ComException(e.toString(), 0x80004005);
		}
	}

	/** Change per second of a counter since the previous call for the same key; 0 at the first call. */
	private static synchronized long rate(String key, long value) {
		long now = System.nanoTime();
		long[] last = lastSamples.put(key, new long[] {value, now});
		if (last == null || now == last[1]) {
			return 0;
		}
		return Math.round((value - last[0]) * 1e9 / (now - last[1]));
	}

	private static List<Map<String, Object>> operatingSystem() throws IOException {
		String caption = System.getProperty("os.name");
		for (String line : lines("/etc/os-release")) {
			if (line.startsWith("PRETTY_NAME=")) {
				caption = line.substring(12).replace("\"", "");
			}
		}
		// no service packs on Linux: the kernel release stands for the build
		return Arrays.asList(row("Caption", caption, "CSDVersion", "", "BuildNumber", System.getProperty("os.version")));
	}

	private static List<Map<String, Object>> logicalDisks() throws IOException {
		Process df = new ProcessBuilder("df", "-PT", "-B1", "-x", "tmpfs", "-x", "devtmpfs").start();
		List<String> lines = new ArrayList<String>(Arrays.asList(
				new String(df.getInputStream().readAllBytes(), StandardCharsets.UTF_8).split("\n")));
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (String line : lines.subList(1, lines.size())) {
			// Filesystem Type 1-blocks Used Available Capacity Mounted-on (which may hold blanks)
			String[] f = line.trim().split("\\s+", 7);
			if (f.length == 7) {
				rows.add(row("Caption", f[6], "VolumeName", f[0], "FileSystem", f[1], "Size", f[2], "FreeSpace", f[4]));
			}
		}
		return rows;
	}

	private static List<Map<String, Object>> services() throws IOException {
		File[] scripts = new File(System.getProperty("wmi.services.dir", "/etc/init.d")).listFiles();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		if (scripts == null) {
			return rows;
		}
		Arrays.sort(scripts);
		for (File script : scripts) {
			if (!script.isFile() || !script.canExecute()) {
				continue;
			}
			String displayName = script.getName();
			for (String line : Files.readAllLines(script.toPath(), StandardCharsets.ISO_8859_1)) {
				if (line.startsWith("# Short-Description:")) {
					displayName = line.substring(20).trim();
				}
			}
			// LSB status codes: 0 running, 1-3 not running, 4 unknown
			int status = run(script.getPath(), "status");
			String state = status == 0 ? "Running" : status <= 3 ? "Stopped" : "Unknown";
			rows.add(row("Name", script.getName(), "DisplayName", displayName, "PathName", script.getPath(),
					"StartName", Files.getOwner(script.toPath()).getName(), "State", state,
					"Status", status == 0 || status == 3 ? "OK" : status <= 2 ? "Degraded" : "Unknown"));
		}
		return rows;
	}

	private static List<Map<String, Object>> processors() throws IOException {
		Set<String> sockets = new HashSet<String>();
		for (String line : lines("/proc/cpuinfo")) {
			if (line.startsWith("physical id")) {
				sockets.add(line);
			}
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < Math.max(1, sockets.size()); i++) {
			rows.add(row("DeviceID", "CPU" + i));
		}
		return rows;
	}

	private static List<Map<String, Object>> processes() {
		String timestamp = String.valueOf(System.currentTimeMillis() * 10000 + EPOCH_IN_100NS);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (File dir : new File("/proc").listFiles()) {
			if (!dir.getName().matches("[0-9]+")) {
				continue;
			}
			try {
				String stat = new String(Files.readAllBytes(new File(dir, "stat").toPath()), StandardCharsets.UTF_8);
				// pid (comm) state ppid ...: utime and stime are the 14th and 15th field
				String[] f = stat.substring(stat.lastIndexOf(')') + 2).split(" ");
				long ticks = Long.parseLong(f[11]) + Long.parseLong(f[12]);
				rows.add(row("Name", stat.substring(stat.indexOf('(') + 1, stat.lastIndexOf(')')), "IDProcess",
						dir.getName(), "TimeStamp_Sys100NS", timestamp, "PercentProcessorTime", ticks * TICK_IN_100NS));
			} catch (IOException e) {
				// the process ended meanwhile
			}
		}
		return rows;
	}

	private static long field(List<String> lines, String name, int column) {
		for (String line : lines) {
			String[] f = line.trim().split("[\\s:]+");
			if (f[0].equals(name)) {
				return Long.parseLong(f[column]);
			}
		}
		return 0;
	}

	private static List<Map<String, Object>> memory() throws IOException {
		List<String> vmstat = lines("/proc/vmstat");
		// pages read for hard faults plus pages written out, as Windows counts "Pages/sec"
		long pages = rate("pages", field(vmstat, "pgmajfault", 1) + field(vmstat, "pswpout", 1));
		return Arrays.asList(row("CommittedBytes", field(lines("/proc/meminfo"), "Committed_AS", 1) * 1024,
				"PagesPersec", pages));
	}

	private static List<Map<String, Object>> diskPerformance() throws IOException {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		long total = 0;
		for (String line : lines("/proc/diskstats")) {
			// major minor name ... field 14: weighted milliseconds spent doing I/O
			String[] f = line.trim().split("\\s+");
			if (!new File("/sys/block", f[2]).exists() || f[2].matches("(loop|ram|zram).*")) {
				continue;
			}
			long ioMillisPerSecond = rate("disk." + f[2], Long.parseLong(f[13]));
			total += ioMillisPerSecond;
			rows.add(row("Name", f[2], "PercentDiskTime", ioMillisPerSecond / 10, "AvgDiskQueueLength",
					ioMillisPerSecond / 1000));
		}
		rows.add(row("Name", "_Total", "PercentDiskTime", total / 10, "AvgDiskQueueLength", total / 1000));
		return rows;
	}

	private static List<Map<String, Object>> networkInterfaces() throws IOException {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		List<String> lines = lines("/proc/net/dev");
		for (String line : lines.subList(2, lines.size())) {
			// name: rx bytes packets errs drop fifo frame compressed multicast, tx bytes packets errs ...
			String[] f = line.trim().split("[\\s:]+");
			long speed = 0;
			try {
				speed = Long.parseLong(new String(Files.readAllBytes(Paths.get("/sys/class/net", f[0], "speed"))).trim());
			} catch (IOException | NumberFormatException e) {
				// no link speed known (virtual interface)
			}
			// Linux keeps no output queue length per interface in /proc or /sys
			rows.add(row("Name", f[0], "BytesTotalPersec", rate("bytes." + f[0], Long.parseLong(f[1]) + Long.parseLong(f[9])),
					"CurrentBandwidth", Math.max(0, speed) * 1000000, "OutputQueueLength", 0,
					"PacketsOutboundErrors", f[11], "PacketsPersec",
					rate("packets." + f[0], Long.parseLong(f[2]) + Long.parseLong(f[10]))));
		}
		return rows;
	}
}
