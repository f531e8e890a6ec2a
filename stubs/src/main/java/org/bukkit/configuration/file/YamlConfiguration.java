// Stand-in for the Bukkit API: a YAML file as nested sections read and written by dotted paths, on SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration implements ConfigurationSection {
	private final Map<String, Object> map;

	public YamlConfiguration() { this(new LinkedHashMap<>()); }

	private YamlConfiguration(Map<String, Object> map) { this.map = map; }

	public static YamlConfiguration loadConfiguration(File file) {
		try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			Object data = new Yaml().load(reader);
			return new YamlConfiguration(data instanceof Map ? section((Map<?, ?>) data) : new LinkedHashMap<>());
		} catch (IOException | RuntimeException e) {
			System.err.println("Cannot load " + file + ": " + e);
			return new YamlConfiguration();
		}
	}

	private static Map<String, Object> section(Map<?, ?> from) {
		Map<String, Object> to = new LinkedHashMap<>();
		from.forEach((key, value) -> to.put(String.valueOf(key), value instanceof Map ? section((Map<?, ?>) value) : value));
		return to;
	}

	private Object get(String path) {
		Object value = map;
		for (String key : path.split("\\.")) {
			if (!(value instanceof Map)) return null;
			value = ((Map<?, ?>) value).get(key);
		}
		return value;
	}

	public boolean contains(String path) { return get(path) != null; }

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public int getInt(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public double getDouble(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).doubleValue() : 0;
	}

	public boolean getBoolean(String path) { return Boolean.TRUE.equals(get(path)); }

	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<>();
		Object value = get(path);
		if (value instanceof List)
			((List<?>) value).forEach(item -> list.add(String.valueOf(item)));
		return list;
	}

	@SuppressWarnings("unchecked")
	public ConfigurationSection getConfigurationSection(String path) {
		Object value = get(path);
		return value instanceof Map ? new YamlConfiguration((Map<String, Object>) value) : null;
	}

	/**
	 * Ignores deep and gives only the top-level keys, unlike Bukkit, which with deep true also
	 * lists every nested path.
	 */
	@Override
	public Set<String> getKeys(boolean deep) { return new LinkedHashSet<>(map.keySet()); }

	@SuppressWarnings("unchecked")
	public void set(String path, Object value) {
		String[] keys = path.split("\\.");
		Map<String, Object> section = map;
		for (int i = 0; i < keys.length - 1; i++) {
			Object next = section.get(keys[i]);
			if (!(next instanceof Map)) {
				if (value == null) return;
				section.put(keys[i], next = new LinkedHashMap<String, Object>());
			}
			section = (Map<String, Object>) next;
		}
		if (value == null)
			section.remove(keys[keys.length - 1]);
		else
			section.put(keys[keys.length - 1], value);
	}

	public void save(File file) throws IOException {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		Files.write(file.toPath(), new Yaml(options).dump(map).getBytes(StandardCharsets.UTF_8));
	}
}
