/*
 * Parses strings of semicolon-separated field=value pairs into a map from each field to the set of
 * distinct values seen across all the strings, and answers lookups from that map.
 */
package com.tallezo.mapleta.qbeditor.repository.tiles.select;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public class InfoFieldMap {
	private Map<String, Set<String>> infoMap = new HashMap<String, Set<String>>();

	public InfoFieldMap(Collection<String> infos) {
		buildMap(infos);
	}

	private void buildMap(Collection<String> infos) {
		Iterator<String> infoIter = infos.iterator();
		while (infoIter.hasNext()) {
			String info = infoIter.next();
			// For example, "topic=alg; level=2" and "topic=calc" give topic {alg, calc} and level
			// {2}. A token with no '=' or starting with '=' is skipped, and only the first '='
			// splits, so "a=b=c" maps a to "b=c".
			StringTokenizer st = new StringTokenizer(info.trim(), ";");
			while (st.hasMoreTokens()) {
				String tmp = st.nextToken();
				int i = tmp.indexOf("=");
				if (i > 0) {
					String field = tmp.substring(0, i).trim();
					String value = tmp.substring(i + 1, tmp.length()).trim();

					Set<String> values = infoMap.get(field);
					if (values == null) {
						values = new HashSet<String>();
					}
					values.add(value);
					infoMap.put(field, values);
				}
			}
		}
	}

	public Collection<String> getKeys() {
		// Returns the map's live key view.
		return infoMap.keySet();
	}

	public Collection<Set<String>> getValues() {
		return infoMap.values();
	}

	public Set<String> getValue(String key) {
		Set<String> values = infoMap.get(key);
		if (values == null) {
			// A missing key yields a new empty set that is not added to the map.
			values = new HashSet<String>();
		}
		return values;
	}
}
