// Stand-in for the Bukkit API, not the real one.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** YAML settings whose dotted paths, such as Spawn.X, name nested sections. */
public class FileConfiguration {
	private final Map<String, Object> root;
	private FileConfiguration defaults;

	/** Reads the YAML in the stream; a null stream gives an empty configuration. */
	public FileConfiguration(InputStream in) {
		Map<String, Object> read = in == null ? null : new Yaml().load(in);
		root = read == null ? new LinkedHashMap<>() : read;
	}

	public void setDefaults(FileConfiguration defaults) {
		this.defaults = defaults;
	}

	public FileConfiguration options() {
		return this;
	}

	/** When true, keys missing here are taken from the defaults. */
	public void copyDefaults(boolean copy) {
		if (copy && defaults != null) {
			copyMissing(defaults.root, root);
		}
	}

	@SuppressWarnings("unchecked")
	private static void copyMissing(Map<String, Object> from, Map<String, Object> into) {
		from.forEach((key, value) -> {
			Object have = into.putIfAbsent(key, value);
			if (have instanceof Map && value instanceof Map) {
				copyMissing((Map<String, Object>) value, (Map<String, Object>) have);
			}
		});
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> section(String[] keys, boolean create) {
		Map<String, Object> map = root;
		for (int i = 0; i < keys.length - 1 && map != null; i++) {
			Object next = map.get(keys[i]);
			if (create && !(next instanceof Map)) {
				map.put(keys[i], next = new LinkedHashMap<String, Object>());
			}
			map = next instanceof Map ? (Map<String, Object>) next : null;
		}
		return map;
	}

	public void set(String path, Object value) {
		String[] keys = path.split("\\.");
		// A null value is stored under its key, while Bukkit removes the key.
		section(keys, true).put(keys[keys.length - 1], value);
	}

	/**
	 * This never looks at the defaults, while Bukkit falls back to them for a missing path; here
	 * only copyDefaults(true) brings them in.
	 */
	private Object get(String path) {
		String[] keys = path.split("\\.");
		Map<String, Object> map = section(keys, false);
		return map == null ? null : map.get(keys[keys.length - 1]);
	}

	public double getDouble(String path) {
		return get(path) instanceof Number number ? number.doubleValue() : 0;
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public void save(File file) throws IOException {
		file.getParentFile().mkdirs();
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (Writer out = new FileWriter(file, StandardCharsets.UTF_8)) {
			new Yaml(options).dump(root, out);
		}
	}
}
