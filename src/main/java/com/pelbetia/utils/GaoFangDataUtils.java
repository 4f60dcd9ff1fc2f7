/*
 * Returns an ordered map of pattern names to symptom texts for a constitution type, sex and age.
 * LinkedHashMap keeps insertion order, so callers see entries as they are put, and every matched
 * type ends with the "无" entry. Sex and age only append extra text to at most two entries; unknown
 * types give an empty map.
 */
package com.pelbetia.utils;

import android.text.TextUtils;

import java.util.LinkedHashMap;

public class GaoFangDataUtils {

	public static LinkedHashMap<String, String> getData(String tizhi,
			String sex, String age_s) {
		LinkedHashMap<String, String> data = new LinkedHashMap<String, String>();
		// A null or empty age returns the empty map before any parsing; a non-numeric age makes
		// parseInt throw.
		if (TextUtils.isEmpty(age_s)) {
			return data;
		}
		int age = Integer.parseInt(age_s);
		if ("阳虚体质".equals(tizhi)) {
			data.put("心阳虚", "心胸憋闷或作痛，四肢发凉。");
			data.put("脾阳虚", "腹中冷痛，吃冷东西就腹泻。");
			String gaofang = "腰膝酸痛，或腰以下浮肿。";
			// Bounds are inclusive: males from 20 to 60 get the extra text, so age 30 does and age
			// 61 keeps the base text only.
			if ("male".equals(sex) && age>=20&&age<=60) {
				gaofang+="阳痿，早泄，";
			} else if ("female".equals(sex) && age>=20&&age<=45) {
				gaofang+="宫寒不孕,";
			}
			data.put("肾阳虚", gaofang);
			data.put("无", "无");
		} else if ("阴虚体质".equals(tizhi)) {
			data.put("心阴虚", "失眠多梦、盗汗，手足心热。");
			data.put("肝阴虚", "潮热盗汗，烦躁多梦。");
			data.put("脾阴虚", "饮食差，肌肉消瘦，痿软无力。");
			data.put("肺阴虚", "干咳、痰少、咳血，咽干口燥。");
			String gaofang="潮热盗汗，耳鸣，失眠多梦。";
			// Here males have no upper age bound.
			if ("male".equals(sex)&&age>=20) {
				gaofang+="阳强易举或阳痿、遗精";
			} else if ("female".equals(sex)&&age>=20&&age<=45) {
				gaofang+="经少经闭。";
			}
			data.put("肾阴虚", gaofang);
			data.put("胃阴虚", "口干唇燥，大便干结。");
			data.put("无", "无");
		} else if ("气虚体质".equals(tizhi)) {
			data.put("心气虚", "心悸、气短、自汗，胸闷不适。");
			data.put("脾气虚", "慢性腹泻、胃隐痛、四肢无力、肌肉萎缩。");
			data.put("肺气虚", "动则气喘吁吁，呼吸气促。");
			data.put("肝气虚", "头目昏花，视物模糊。或晨起四肢僵硬、酸冷。");
			String gaofang="小便次数多而清，腰膝酸软，听力减退，气短。";
			if ("male".equals(sex)&&age>=20) {
				gaofang += "滑精、早泄，尿后滴沥不尽。";
			} else if ("female".equals(sex)&&age>=20) {
				gaofang += "月经量少或闭经。";
			}
			data.put("肾气虚", gaofang);
			data.put("胃气虚", "胃部隐痛或胀满、喜按。");
			data.put("无", "无");
		} else if ("血瘀体质".equals(tizhi)) {
			data.put("心血瘀", "心胸疼痛，憋闷或隐痛不适，痛区固定，时发时休。");
			String gaofang="急躁易怒，胸胁胀痛，";
			// Females from 15 get extra liver text; the next entry reuses gaofang with a new base.
			if ("female".equals(sex)&&age>=15) {
				gaofang+="痛经或经期延后，经血紫暗有血块";
			}
			data.put("肝血瘀", gaofang);
			gaofang="腰背疼痛，偏头痛。";
			if ("female".equals(sex)&&age>=20) {
				gaofang+="乳腺包块，卵巢囊肿，子宫肌瘤。";
			}
			data.put("气滞血瘀", gaofang);
			data.put("外伤血瘀", "有外伤病史，伤处隐痛。");
			data.put("无", "无");
		} else if ("痰湿体质".equals(tizhi)) {
			data.put("痰湿阻脾", "面部浮肿、肢体困倦、嗜睡、胸闷。");
			data.put("痰湿阻肺", "咳嗽痰多，痰白易咳，胸闷气喘。");
			data.put("痰湿阻胃", "反酸，胃脘胀满，恶心。");
			data.put("无", "无");
		} else if ("湿热体质".equals(tizhi)) {
			data.put("脾胃湿热", "口干口苦，或口臭。");
			String gaofang="胁肋胀痛，小便黄。";
			if ("male".equals(sex)&&age>=20) {
				gaofang+="阴囊湿疹，或有睾丸肿胀热痛，";
			} else if ("female".equals(sex)&&age>=20) {
				gaofang+="乳腺包块，卵巢囊肿，子宫肌瘤。";
			}
			data.put("肝胆湿热", gaofang);
			data.put("小肠湿热", "心烦口渴，口舌生疮。");
			data.put("膀胱湿热", "尿频尿急，尿道涩痛，小便黄。");
			data.put("无", "无");
		} else if ("气郁体质".equals(tizhi)) {
			String gaofang="烦躁、情绪波动易怒、多梦易惊，胸胁胀痛。";
			if ("female".equals(sex)&&age>=20) {
				gaofang+="经期过短、月经量少、乳腺增生。";
			}
			data.put("肝气郁结", gaofang);
			data.put("胃气不舒", "胃脘胀闷不适，呃逆。");
			data.put("无", "无");
		}
		return data;
	}

}
