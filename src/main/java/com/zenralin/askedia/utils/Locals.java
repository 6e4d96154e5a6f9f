/*
 * Lists the content languages as key/name pairs for the locale spinners. The single instance is
 * built once from CODES and NAMES and shared. GetLocalIndex turns a code back into a spinner
 * position, falling back to the position of DEFAULT_CODE.
 */
package com.zenralin.askedia.utils;

import android.content.Context;

import com.lannotro.collections.OAKeyValueContainer;
import com.zenralin.askediafree.R;

import java.util.ArrayList;

/**
 * The content languages a question or a quiz can be in, for the locale spinners:
 * key = language code, shown text = the language name.
 */
public class Locals {
	/** Language codes, in the order of the map */
	static final String[] CODES = {
		"cs", "da", "de", "en", "es", "fi", "fr", "it", "ja", "ko", "nb", "nl", "pt", "ru", "sv", "zh"
	};
	/** Names of the languages, same order as CODES */
	private static final int[] NAMES = {
		R.string.locale_cs, R.string.locale_da, R.string.locale_de, R.string.locale_en,
		R.string.locale_es, R.string.locale_fi, R.string.locale_fr, R.string.locale_it,
		R.string.locale_ja, R.string.locale_ko, R.string.locale_nb, R.string.locale_nl,
		R.string.locale_pt, R.string.locale_ru, R.string.locale_sv, R.string.locale_zh
	};
	/** Code used for a language that is not in the list */
	static final String DEFAULT_CODE = "en";

	/**
	 * Built by the first GetInstance call and kept for the life of the process.
	 */
	private static Locals instance = null;

	private final ArrayList<OAKeyValueContainer> map;

	/**
	 * CODES and NAMES are read by the same index, so both arrays must have the same length and
	 * order.
	 */
	private Locals(Context context) {
		map = new ArrayList<OAKeyValueContainer>();
		for (int i = 0; i < CODES.length; i++)
			map.add(new OAKeyValueContainer(CODES[i], context.getString(NAMES[i])));
	}

	public static Locals GetInstance(Context context) {
		// Only the first call's context is used: the names keep the language of that first
		// context.
		if (instance == null)
			instance = new Locals(context);
		return instance;
	}

	public ArrayList<OAKeyValueContainer> GetMap() {
		return map;
	}

	/**
	 * Position of a language code in the map; an unknown code gives the position of "en".
	 */
	public int GetLocalIndex(String code) {
		// Stays 0 if the map held no "en", so an unknown code then gives the first position.
		int default_index = 0;
		for (int i = 0; i < map.size(); i++) {
			String key = map.get(i).GetKey();
			// A null code never matches, so it falls through to the default position.
			if (key.equals(code))
				return i;
			// The scan goes on after finding "en" because the asked code may come later: for "xx"
			// every key is checked and the result is 3, the position of "en".
			if (key.equals(DEFAULT_CODE))
				default_index = i;
		}
		return default_index;
	}
}
