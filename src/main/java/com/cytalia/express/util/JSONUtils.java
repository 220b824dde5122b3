/*
 * Copies values between plain Java objects and org.json objects by reflection over their public
 * methods. toJSON calls every public no-argument getter and collects the non-null results under
 * property names. toJavaBean does the reverse: it matches one-argument setters to keys and
 * converts each JSON value to the setter's parameter type. Both use decapitalize, so a getter and
 * setter pair map to the same key.
 */
package com.cytalia.express.util;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

	/**
	 * javabean转JSON：每个有值的属性(getX/isX)一个键，键按名称排序
	 */
	public static JSONObject toJSON(Object bean) {
		// A TreeMap keeps the keys sorted, so the JSON object is filled in name order. If a getX
		// and an isX give the same name, the one met later overwrites the other.
		Map<String, Object> values = new TreeMap<String, Object>();
		for (Method m : bean.getClass().getMethods()) {
			// getClass is declared on Object, so this check keeps a "class" key out of the result.
			if (Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != 0
					|| m.getDeclaringClass() == Object.class) {
				continue;
			}
			String name = m.getName();
			String property = null;
			// isX counts only for boolean or Boolean returns. For example, getId() gives key "id"
			// and a boolean isEmpty() gives "empty", but an int isSize() is ignored.
			if (name.startsWith("get") && name.length() > 3) {
				property = name.substring(3);
			} else if (name.startsWith("is") && name.length() > 2
					&& (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)) {
				property = name.substring(2);
			}
			if (property == null) {
				continue;
			}
			try {
				Object value = m.invoke(bean);
				// Null results are left out, so the key is absent rather than holding JSON null.
				if (value != null) {
					values.put(decapitalize(property), value);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		JSONObject json = new JSONObject();
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			try {
				json.put(entry.getKey(), entry.getValue());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return json;
	}

	/**
	 * JSON转javabean：按属性名(setX)取值，没有的键跳过，数字文本转为数字
	 */
	public static void toJavaBean(Object bean, JSONObject json) throws JSONException {
		for (Method m : bean.getClass().getMethods()) {
			String name = m.getName();
			if (Modifier.isStatic(m.getModifiers()) || !name.startsWith("set") || name.length() <= 3
					|| m.getParameterTypes().length != 1) {
				continue;
			}
			String property = decapitalize(name.substring(3));
			// A missing key or a JSON null leaves the setter uncalled, so the bean keeps its
			// current value.
			if (!json.has(property) || json.isNull(property)) {
				continue;
			}
			Class<?> type = m.getParameterTypes()[0];
			Object value;
			if (type == String.class) {
				value = json.getString(property);
			} else if (type == long.class || type == Long.class) {
				// org.json's typed getters convert numeric text, so "12" becomes 12L. A value that
				// cannot be converted throws a JSONException, which ends the whole copy.
				value = json.getLong(property);
			} else if (type == int.class || type == Integer.class) {
				value = json.getInt(property);
			} else if (type == double.class || type == Double.class) {
				value = json.getDouble(property);
			} else if (type == float.class || type == Float.class) {
				value = (float) json.getDouble(property);
			} else if (type == boolean.class || type == Boolean.class) {
				value = json.getBoolean(property);
			} else {
				// Any other type gets the raw JSON value, but only if it already is an instance of
				// the parameter type, such as a JSONObject for a JSONObject setter. Otherwise that
				// setter is skipped without error.
				value = json.get(property);
				if (!type.isInstance(value)) {
					continue;
				}
			}
			try {
				m.invoke(bean, value);
			} catch (Exception e) {
				// A failing setter ends the loop, so setters not yet reached are not applied, and
				// the exception names the property.
				throw new JSONException(property + ": " + e);
			}
		}
	}

	private static String decapitalize(String name) {
		// Names that start with two capitals stay as they are, so "URL" stays "URL", while "Name"
		// becomes "name". The callers' length checks guarantee at least one character here.
		if (name.length() > 1 && Character.isUpperCase(name.charAt(1)) && Character.isUpperCase(name.charAt(0))) {
			return name;
		}
		return Character.toLowerCase(name.charAt(0)) + name.substring(1);
	}
}
