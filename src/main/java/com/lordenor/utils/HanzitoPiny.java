package com.lordenor.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.HashMap;
import java.util.Map;

/**
 * Pinyin of Chinese text, used as the search key of a city name.
 */
public final class HanzitoPiny {

	/**
	 * Characters with several readings whose reading in place names is not the one listed first
	 * (厦门 xiamen, 长沙 changsha, 重庆 chongqing, 成都 chengdu, 番禺 panyu ...).
	 */
	private static final Map<Character, String> PLACE_READINGS = new HashMap<Character, String>();

	static {
		String[] pairs = { "厦xia", "长chang", "重chong", "都du", "蚌beng", "六lu", "番pan", "单shan",
				"莘shen", "洞tong", "铅yan", "尉yu", "泌bi", "牟mu", "句ju", "枞zong", "涡guo", "蔚yu",
				"歙she" };
		for (String pair : pairs) {
			PLACE_READINGS.put(Character.valueOf(pair.charAt(0)), pair.substring(1));
		}
	}

	private HanzitoPiny() {
	}

	/**
	 * The pinyin of each character (its place-name reading, else the first one listed; lower
	 * case, no tones, "v" for ü) joined without spaces, e.g. "厦门" gives "xiamen". Other
	 * characters are kept, letters in lower case.
	 */
	public static String getSpells(String chinese) {
		if (chinese == null) {
			return "";
		}
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder sb = new StringBuilder();
		for (char c : chinese.toCharArray()) {
			String place = PLACE_READINGS.get(Character.valueOf(c));
			if (place != null) {
				sb.append(place);
				continue;
			}
			String[] readings = null;
			if (c > 127) {
				try {
					readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					readings = null;
				}
			}
			if (readings != null && readings.length > 0) {
				sb.append(readings[0]);
			} else {
				sb.append(Character.toLowerCase(c));
			}
		}
		return sb.toString();
	}
}
