package standin.indoorengine;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * What the engine stand-in is given to show over the map besides the building: the planned route
 * (the route server's JSON, kept as it came) and the extension data. It draws neither. Extension
 * data in the stand-in's format: UTF-8 text, one "&lt;feature id&gt;|&lt;detail&gt;" a line.
 */
public final class Overlays {

	private static final Overlays INSTANCE = new Overlays();

	public static Overlays get() {
		return INSTANCE;
	}

	private String route = "";
	private final Map<String, String> extension = new HashMap<String, String>();

	private Overlays() {
	}

	public synchronized int setRoute(String json) {
		route = json == null ? "" : json;
		return 0;
	}

	public synchronized String route() {
		return route;
	}

	public synchronized void setExtensionData(byte[] data) {
		extension.clear();
		for (String line : new String(data == null ? new byte[0] : data, StandardCharsets.UTF_8).split("\r?\n")) {
			int bar = line.indexOf('|');
			if (bar > 0) {
				extension.put(line.substring(0, bar), line.substring(bar + 1));
			}
		}
	}

	/** The detail of the feature, "" when the extension data has none. */
	public synchronized String extensionDetail(String id) {
		String detail = extension.get(id);
		return detail == null ? "" : detail;
	}
}
